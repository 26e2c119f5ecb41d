package com.taltario.router.model;

public class WifiConfig
{
    public int    result        = 0;
    public String mainSsid      = "";
    public String mainKey       = "";
    public String guestSsid     = "";
    public String guestKey      = "";
    public String ip            = "";
    public String netmask       = "";
    public String gateway       = "";
    public String dns1          = "";
    public String dns2          = "";
    public String username      = "";
    public String password      = "";
    public String proto         = "";
    public int    guestEnable;
    public int    guestEncryption;

	/**
	 * The remaining fields are read only when result is 0. On a non-zero result the strings stay
	 * empty, and guestEnable and guestEncryption stay 0.
	 */
	public WifiConfig(String message) 
    {
		try 
        {
            org.a.d json = new org.a.d(message);
            result               = json.j("result");
            if(result == 0)
            {
                this.mainSsid        = json.n("mainssid");
                this.mainKey         = json.n("mainkey");
                this.guestSsid       = json.n("guestssid");
                this.guestKey        = json.n("guestkey");
                this.guestKey        = json.n("guestkey");
                this.guestEnable     = json.j("guest_enable");
                this.guestEncryption = json.j("guest_encryption");
                this.ip              = json.n("ip");
                this.netmask         = json.n("netmask");
                this.gateway         = json.n("gateway");
                this.dns1            = json.n("dns1");
                this.dns2            = json.n("dns2");
                this.username        = json.n("username");
                this.password        = json.n("password");
                this.proto           = json.n("proto");
                this.guestEnable     = json.j("guest_enable");
            }
		} 
        catch (org.a.c e) 
        {
            // A failure is only printed and is not rethrown. Fields read before the failing key
            // keep their parsed values, and the rest keep their defaults.
            e.printStackTrace();
		}        
    }
	
	/**
	 * Serializes the given config rather than this instance, under the same key names the
	 * constructor reads.
	 */
	public String toJson(WifiConfig config)
    {
		org.a.d obj = new org.a.d();
		
		try
		{
            obj.a("result", config.result);
            obj.a("mainssid", config.mainSsid);
            obj.a("mainkey", config.mainKey);
            obj.a("guestssid", config.guestSsid);
            obj.a("guestkey", config.guestKey);
            obj.a("guest_enable", config.guestEnable);
            obj.a("guest_encryption", config.guestEncryption);
            obj.a("ip", config.ip);
            obj.a("netmask", config.netmask);
            obj.a("gateway", config.gateway);
            obj.a("dns1", config.dns1);
            obj.a("dns2", config.dns2);
            obj.a("username", config.username);
            obj.a("password", config.password);
            obj.a("proto", config.proto);
            obj.a("guest_enable", config.guestEnable);
        } 
        catch (org.a.c e)
        {
            e.printStackTrace();
        }
        return obj.toString();
	}
}
