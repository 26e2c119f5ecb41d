package com.taltario.router.model;

public class Ipv6Config
{
    public int    result        = 0;
    public String wanIp6Addr    = "";
    public String lanIp6Addr    = "";
    public String gateway       = "";
    public String dns1          = "";
    public String dns2          = "";
    public String username      = "";
    public String password      = "";
    public String proto         = "";
    public String ipv4Dns;
    public String ipv6Dns;

	/**
	 * Fields are read only when result is 0. On any other result they keep their empty defaults,
	 * and ipv4Dns and ipv6Dns stay null rather than empty.
	 */
	public Ipv6Config(String message) 
    {
		try 
        {
            org.a.d json = new org.a.d(message);
            result         = json.j("result");
            if(result == 0)
            {
                wanIp6Addr = json.n("wanip6addr");
                lanIp6Addr = json.n("lanip6addr");
                gateway    = json.n("ipv6gataway");
                dns1       = json.n("ipv6dns1");
                dns2       = json.n("ipv6dns2");
                username   = json.n("ipv6username");
                password   = json.n("ipv6password");
                ipv4Dns    = json.n("ipv4dns");
                ipv6Dns    = json.n("ipv6dns");
                proto      = json.n("ipv6proto");
            }
		} 
        catch (org.a.c e) 
        {
            // A failure is only printed. Fields read before the failing key keep their parsed
            // values, the rest keep their defaults, and result may still read 0.
            e.printStackTrace();
		}        
    }
	
	/**
	 * Serializes the given config, not this instance, under the same keys the constructor reads.
	 */
	public String toJson(Ipv6Config config)
    {
		org.a.d obj = new org.a.d();
		
		try
		{
            obj.a("result", config.result);
            obj.a("wanip6addr", config.wanIp6Addr);
            obj.a("lanip6addr", config.lanIp6Addr);
            obj.a("ipv6gataway", config.gateway);
            obj.a("ipv6dns1", config.dns1);
            obj.a("ipv6dns2", config.dns2);
            obj.a("ipv6username", config.username);
            obj.a("ipv6password", config.password);
            obj.a("ipv4dns", config.ipv4Dns);
            obj.a("ipv6dns", config.ipv6Dns);
            obj.a("ipv6proto", config.proto);
        } 
        catch (org.a.c e)
        {
            e.printStackTrace();
        }
        return obj.toString();
	}
}
