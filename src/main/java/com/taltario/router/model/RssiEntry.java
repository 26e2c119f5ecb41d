package com.taltario.router.model;

/**
 * One entry of an RSSI_VALUE list: the RE's MAC, its signal level, the BSSID it is connected to
 * and the raw RSSI.
 */
public class RssiEntry
{
    public String   mac             = "";
    public String   signal          = "";
    private String  connectionBssid = "";
    private String  rssi            = "";

    /**
     * The argument order matches the keys RE, SIGNAL, CONNECTION_BSSID and RSSI.
     */
    public RssiEntry( String mac, String signal, String connectionBssid, String rssi )
    {
        this.mac             = mac;
        this.signal          = signal;
        this.connectionBssid = connectionBssid;
        this.rssi            = rssi;
    }

    public String getMac()
    {
        return mac;
    }

    public String getSignal()
    {
        return signal;
    }

    public String getConnectionBssid()
    {
        return connectionBssid;
    }

    public String getRssi()
    {
        return rssi;
    }
}
