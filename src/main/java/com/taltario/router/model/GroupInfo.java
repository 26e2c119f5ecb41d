package com.taltario.router.model;

public class GroupInfo
{
    public String groupId       = "";
    public String capSn         = "";
    public String capNickname   = "";
    public String capEui64      = "";
    public String capMac        = "";
    public String online        = "";
    public String capKey        = "";
    public String groupName     = "";
	
	/**
	 * Unlike the models that carry a result, nothing is checked first: every key is read straight
	 * from the message.
	 */
	public GroupInfo(String message) 
    {
		try 
        {
            org.a.d json = new org.a.d(message);
            	
            this.groupId     = json.n("group_id");
            this.capSn       = json.n("cap_sn");
            this.capMac      = json.n("cap_mac");
            this.capEui64    = json.n("cap_eui64");
            this.capNickname = json.n("cap_nickname");
            this.online      = json.n("online");
            this.capKey      = json.n("cap_key");
            this.groupName   = json.n("group_name");
		} 
        catch (org.a.c e) 
        {
			// A failure is only logged, so the fields after the failing key keep their empty
			// defaults.
			System.out.println(e.toString());
		}        
    }
    
	/**
	 * Uses the same keys as the constructor. If a write fails partway, the partly filled object is
	 * still returned.
	 */
	public org.a.d toJsonObject()
    {
		org.a.d obj = new org.a.d();
		
		try
		{
			obj.a("group_id", groupId);
            obj.a("cap_sn", capSn);
            obj.a("cap_mac", capMac);
            obj.a("cap_eui64", capEui64);
            obj.a("cap_nickname", capNickname);
            obj.a("online", online);
            obj.a("cap_key", capKey);
            obj.a("group_name", groupName);
		} 
        catch (org.a.c e)
        {
			System.out.println(e.toString());
		}
		
		return obj;
	}
}
