/*
 * Holds one mesh node's identity and placement as strings, filled either from a JSON object or
 * directly through the second constructor. toJsonObject writes the same six keys the parsing
 * constructor reads, so its output can be parsed back into the same set of fields.
 */
package com.taltario.router.model;

public class DeviceInfo2
{
    public String serialNumber     = "";
    public String macAddress       = "";
    public String name             = "";
    public String location         = "";
    public String meshGroupId      = "";
    public String networkPrimary   = "";
	
	/**
	 * Keys are read in order and a failure is only printed, so fields from the failing key onward
	 * keep "". For example, with no "location" key the serial number, MAC and name are set, while
	 * location, group id and primary stay empty.
	 */
	public DeviceInfo2( String message ) 
    {
		try 
        {
            org.json.JSONObject json = new org.json.JSONObject(message);
            	
            this.serialNumber   = json.getString("serial_number");
            this.macAddress     = json.getString("mac_address");
            this.name           = json.getString("name");
            this.location       = json.getString("location");
            this.meshGroupId    = json.getString("mesh_group_id");
            this.networkPrimary = json.getString("network_primary");
		} 
        catch (org.json.JSONException e) 
        {
			System.out.println(e.toString());
		}        
    }
    
    public DeviceInfo2( String serialNumber, String macAddress, String name, String location, String groupId,
            String networkPri )
    {
        this.serialNumber    = serialNumber;
        this.macAddress      = macAddress;
        this.name            = name;
        this.location        = location;
        this.meshGroupId     = groupId;
        this.networkPrimary  = networkPri;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getMacAddress()
    {
        return macAddress;
    }
    
    public String getNetworkPrimary()
    {
        return networkPrimary;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
	/**
	 * A failing put is only printed, and the object built up to that point is still returned.
	 */
	public org.json.JSONObject toJsonObject()
    {
		org.json.JSONObject obj = new org.json.JSONObject();
		
		try
		{
			obj.put("serial_number", serialNumber);
            obj.put("mac_address", macAddress);
            obj.put("name", name);
            obj.put("location", location);
            obj.put("mesh_group_id", meshGroupId);
            obj.put("network_primary", networkPrimary);
		} 
        catch (org.json.JSONException e)
        {
			System.out.println(e.toString());
		}
		
		return obj;
	}
}
