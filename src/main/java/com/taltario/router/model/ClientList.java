package com.taltario.router.model;

import java.util.ArrayList;

/**
 * Parses a client list reply. The public scalar fields serve as per-entry scratch, so after
 * parsing they hold the last entry's values.
 */
public class ClientList 
{
    public int                  result      = 0;
    public String               deviceList  = "";
    public String               name        = "";
    public String               mac         = "";
    public String               ip          = "";
    public String               routerMac   = "";
    public String               status      = "";
    public String               signal      = "";
    public String               rssi        = "";
    public String               band        = "";
    public String               bridge      = "";
    public String               snr         = "";
    ArrayList<DeviceInfo> clients = new ArrayList<>();

    public ClientList(String message)
    {
        try 
        {
            org.a.d json = new org.a.d(message);
            result          = json.j("result");
            if(result == 0)
            {
                // devicelist arrives as a string that holds an array, so it is parsed a second
                // time.
                deviceList = json.n("devicelist");
                org.a.b devices = new org.a.b(deviceList);
                for (int i = 0; i < devices.a(); i++)
                {
                    DeviceInfo info;
                    org.a.d oj = devices.l(i);
                    name      = oj.n("name");
                    mac       = oj.n("mac");
                    ip        = oj.n("ip");
                    routerMac = oj.n("routermac");
                    if( oj.d("status") )
                        status    = oj.n("status");
                    if( oj.d("signal") )
                        signal    = oj.n("signal");
                    if( oj.d("rssi") )
                        rssi  = oj.n("rssi");
                    if( oj.d("band") )
                        band  = oj.n("band");
                    if( oj.d("bridge") )
                        bridge  = oj.n("bridge");
                    if( oj.d("snr") )
                        snr  = oj.n("snr");
                    info      = new DeviceInfo( name, mac, ip, routerMac, status, signal, rssi, band, bridge, snr );
                    clients.add(info);
                }
            }
        }
        catch (org.a.c e) 
        {
            // Any parse failure aborts construction with an unchecked RuntimeException, instead of
            // leaving a partial list.
            throw new RuntimeException();
        }             
    }
    
    /**
     * Returns the internal list itself, so changes made by the caller are visible here.
     */
    public ArrayList<DeviceInfo> getClients()
    {
        return clients;
    }
}
