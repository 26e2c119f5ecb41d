/*
 * Holds one mesh group's controller details as strings, read from a JSON object and written back
 * to one with the same eight keys.
 */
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
	 * A JSON error is only printed, and fields from the failing key onward keep "". "cap_mac" is
	 * read before "cap_eui64", so a missing MAC also leaves the eui64, nickname, online, key and
	 * group name empty.
	 */
	public GroupInfo(String message) 
    {
		try 
        {
            org.json.JSONObject json = new org.json.JSONObject(message);
            	
            this.groupId     = json.getString("group_id");
            this.capSn       = json.getString("cap_sn");
            this.capMac      = json.getString("cap_mac");
            this.capEui64    = json.getString("cap_eui64");
            this.capNickname = json.getString("cap_nickname");
            this.online      = json.getString("online");
            this.capKey      = json.getString("cap_key");
            this.groupName   = json.getString("group_name");
		} 
        catch (org.json.JSONException e) 
        {
			System.out.println(e.toString());
		}        
    }
    
	/**
	 * Even "online" is written as text, because every field here is a String; a failing put is
	 * printed and the partly built object is returned.
	 */
	public org.json.JSONObject toJsonObject()
    {
		org.json.JSONObject obj = new org.json.JSONObject();
		
		try
		{
			obj.put("group_id", groupId);
            obj.put("cap_sn", capSn);
            obj.put("cap_mac", capMac);
            obj.put("cap_eui64", capEui64);
            obj.put("cap_nickname", capNickname);
            obj.put("online", online);
            obj.put("cap_key", capKey);
            obj.put("group_name", groupName);
		} 
        catch (org.json.JSONException e)
        {
			System.out.println(e.toString());
		}
		
		return obj;
	}
}
