/*
 * Holds a router's IPv6 WAN settings read from a JSON reply, and can write a config back out with
 * the same keys, including "result".
 */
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
	 * Fields are filled only when "result" is 0. A JSON error is printed and leaves the fields
	 * from the failing key onward at their defaults: "" for most, and null for ipv4Dns and
	 * ipv6Dns. If "result" itself is missing, it keeps its initial 0.
	 */
	public Ipv6Config(String message) 
    {
		try 
        {
            org.json.JSONObject json = new org.json.JSONObject(message);
            result         = json.getInt("result");
            if(result == 0)
            {
                wanIp6Addr = json.getString("wanip6addr");
                lanIp6Addr = json.getString("lanip6addr");
                gateway    = json.getString("ipv6gataway");
                dns1       = json.getString("ipv6dns1");
                dns2       = json.getString("ipv6dns2");
                username   = json.getString("ipv6username");
                password   = json.getString("ipv6password");
                ipv4Dns    = json.getString("ipv4dns");
                ipv6Dns    = json.getString("ipv6dns");
                proto      = json.getString("ipv6proto");
            }
		} 
        catch (org.json.JSONException e) 
        {
            e.printStackTrace();
		}        
    }
	
	/**
	 * Serializes the config argument, not this instance. org.json's put with a null value removes
	 * the key, so a config whose ipv4Dns or ipv6Dns is still null produces output without
	 * "ipv4dns" or "ipv6dns".
	 */
	public String toJson(Ipv6Config config)
    {
		org.json.JSONObject obj = new org.json.JSONObject();
		
		try
		{
            obj.put("result", config.result);
            obj.put("wanip6addr", config.wanIp6Addr);
            obj.put("lanip6addr", config.lanIp6Addr);
            obj.put("ipv6gataway", config.gateway);
            obj.put("ipv6dns1", config.dns1);
            obj.put("ipv6dns2", config.dns2);
            obj.put("ipv6username", config.username);
            obj.put("ipv6password", config.password);
            obj.put("ipv4dns", config.ipv4Dns);
            obj.put("ipv6dns", config.ipv6Dns);
            obj.put("ipv6proto", config.proto);
        } 
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
	}
}
