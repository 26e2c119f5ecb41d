/*
 * Holds a router's Wi-Fi and WAN settings from a JSON reply: main and guest network names and
 * keys, guest switches, address settings and login. toJson writes a config back out with the same
 * keys, including "result".
 */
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

	public WifiConfig(String message) 
    {
		try 
        {
            org.json.JSONObject json = new org.json.JSONObject(message);
            // Fields are read only when "result" is 0, and a nonzero result is not an error. For
            // example, {"result":1} yields a config with result 1, empty strings and guest values
            // of 0, while with result 0 every key below is required.
            result               = json.getInt("result");
            if(result == 0)
            {
                this.mainSsid        = json.getString("mainssid");
                this.mainKey         = json.getString("mainkey");
                this.guestSsid       = json.getString("guestssid");
                this.guestKey        = json.getString("guestkey");
                this.guestKey        = json.getString("guestkey");
                this.guestEnable     = json.getInt("guest_enable");
                this.guestEncryption = json.getInt("guest_encryption");
                this.ip              = json.getString("ip");
                this.netmask         = json.getString("netmask");
                this.gateway         = json.getString("gateway");
                this.dns1            = json.getString("dns1");
                this.dns2            = json.getString("dns2");
                this.username        = json.getString("username");
                this.password        = json.getString("password");
                this.proto           = json.getString("proto");
                this.guestEnable     = json.getInt("guest_enable");
            }
		} 
        catch (org.json.JSONException e) 
        {
            // A failure is printed and rethrown, so a partly read config is never returned.
            e.printStackTrace();
            // The JSONException is attached as the cause, so the failing key and its message
            // remain visible to the caller.
            throw new IllegalArgumentException("Incomplete Wi-Fi configuration", e);
		}        
    }
	
	/**
	 * Serializes the config argument, not this instance. A put failure is only printed, and the
	 * text of whatever was added so far is returned.
	 */
	public String toJson(WifiConfig config)
    {
		org.json.JSONObject obj = new org.json.JSONObject();
		
		try
		{
            obj.put("result", config.result);
            obj.put("mainssid", config.mainSsid);
            obj.put("mainkey", config.mainKey);
            obj.put("guestssid", config.guestSsid);
            obj.put("guestkey", config.guestKey);
            obj.put("guest_enable", config.guestEnable);
            obj.put("guest_encryption", config.guestEncryption);
            obj.put("ip", config.ip);
            obj.put("netmask", config.netmask);
            obj.put("gateway", config.gateway);
            obj.put("dns1", config.dns1);
            obj.put("dns2", config.dns2);
            obj.put("username", config.username);
            obj.put("password", config.password);
            obj.put("proto", config.proto);
            obj.put("guest_enable", config.guestEnable);
        } 
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
	}
}
