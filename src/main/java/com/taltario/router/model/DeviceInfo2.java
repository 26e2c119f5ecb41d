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
	 * Builds the record from a JSON message. A failure is only logged, and unread fields keep
	 * their empty defaults.
	 */
	public DeviceInfo2( String message ) 
    {
		try 
        {
            org.a.d json = new org.a.d(message);
            	
            this.serialNumber   = json.n("serial_number");
            this.macAddress     = json.n("mac_address");
            this.name           = json.n("name");
            this.location       = json.n("location");
            this.meshGroupId    = json.n("mesh_group_id");
            this.networkPrimary = json.n("network_primary");
		} 
        catch (org.a.c e) 
        {
			System.out.println(e.toString());
		}        
    }
    
    /**
     * groupId is stored in meshGroupId, and networkPri in networkPrimary.
     */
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
	 * Uses the same keys as the parsing constructor. If a write fails partway, the partly filled
	 * object is returned.
	 */
	public org.a.d toJsonObject()
    {
		org.a.d obj = new org.a.d();
		
		try
		{
			obj.a("serial_number", serialNumber);
            obj.a("mac_address", macAddress);
            obj.a("name", name);
            obj.a("location", location);
            obj.a("mesh_group_id", meshGroupId);
            obj.a("network_primary", networkPrimary);
		} 
        catch (org.a.c e)
        {
			System.out.println(e.toString());
		}
		
		return obj;
	}
}
