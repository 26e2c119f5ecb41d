package com.taltario.router.model;

/**
 * One client device attached to a router, as listed in a client list reply. Callers reach the
 * same data under more than one name, so each alias field is set from the same argument.
 */
public class DeviceInfo
{
    public String               name        = "";
    public String               hostName    = "";
    public String               mac         = "";
    public String               macAddress  = "";
    public String               ipAddress   = "";
    public String               routerMac   = "";
    public String               signal      = "";

    /**
     * name also fills hostName, mac also fills macAddress, and ip fills ipAddress. status, rssi,
     * band, bridge and snr are accepted in the reply's order but not kept, since nothing reads them.
     */
    public DeviceInfo( String name, String mac, String ip, String routerMac, String status, String signal,
            String rssi, String band, String bridge, String snr )
    {
        this.name       = name;
        this.hostName   = name;
        this.mac        = mac;
        this.macAddress = mac;
        this.ipAddress  = ip;
        this.routerMac  = routerMac;
        this.signal     = signal;
    }

    public String getMacAddress()
    {
        return mac;
    }

    public String getIp()
    {
        return ipAddress;
    }
}
