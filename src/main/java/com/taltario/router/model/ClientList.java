/*
 * Parses a router's client-list reply into DeviceInfo objects that getClients returns. The
 * constructor reads "result" first and walks the device list only when it is 0. For each entry it
 * copies the keys into the public scalar fields, then passes those fields to a new DeviceInfo, so
 * after construction the scalars hold the last device's values. Any JSON error becomes an
 * unchecked RuntimeException that carries no message or cause.
 */
package com.taltario.router.model;

import java.util.ArrayList;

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
            org.json.JSONObject json = new org.json.JSONObject(message);
            result          = json.getInt("result");
            if(result == 0)
            {
                // The device list is read with getString and then parsed again as an array, so the
                // reply carries it as a nested value under "devicelist". A nonzero result skips
                // this and leaves clients empty.
                deviceList = json.getString("devicelist");
                org.json.JSONArray devices = new org.json.JSONArray(deviceList);
                for (int i = 0; i < devices.length(); i++)
                {
                    DeviceInfo info;
                    org.json.JSONObject oj = devices.getJSONObject(i);
                    name      = oj.getString("name");
                    mac       = oj.getString("mac");
                    ip        = oj.getString("ip");
                    routerMac = oj.getString("routermac");
                    // Resetting the optional fields for each entry stops one device's values
                    // leaking into the next: if device 1 has "snr" and device 2 lacks it, device 2
                    // gets "" rather than device 1's value.
                    status = signal = rssi = band = bridge = snr = "";
                    if( oj.has("status") )
                        status    = oj.getString("status");
                    if( oj.has("signal") )
                        signal    = oj.getString("signal");
                    if( oj.has("rssi") )
                        rssi  = oj.getString("rssi");
                    if( oj.has("band") )
                        band  = oj.getString("band");
                    if( oj.has("bridge") )
                        bridge  = oj.getString("bridge");
                    if( oj.has("snr") )
                        snr  = oj.getString("snr");
                    // The required keys name, mac, ip and routermac are read before this point, so
                    // a missing one aborts the whole parse rather than skipping the entry.
                    info      = new DeviceInfo( name, mac, ip, routerMac, status, signal, rssi, band, bridge, snr );
                    clients.add(info);
                }
            }
        }
        catch (org.json.JSONException e) 
        {
            throw new RuntimeException();
        }             
    }
    
    /**
     * Returns the list object itself rather than a copy, so changes made through it are seen by
     * this instance.
     */
    public ArrayList<DeviceInfo> getClients()
    {
        return clients;
    }
}
