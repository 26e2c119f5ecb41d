package com.taltario.router.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One Zigbee/IoT device endpoint of the CAP. Several getters are aliases: getType() and
 * getDeviceType() return deviceType, getEndpoint() and getEndpointStr() return endpoint, and
 * getName() and getNickName() return nickName.
 */
public class IotDevice
{
    /**
     * The device picked for deletion, returned by getInstance. It is null until setInstance is
     * called.
     */
    private static IotDevice instance;

    public String                   nodeId      = "";
    public String                   deviceType  = "";
    public String                   endpoint    = "";
    public String                   eui64       = "";
    /**
     * Stays null when the JSON has no deviceState key; callers treat null as "no state".
     */
    public String                   deviceState;
    public String                   nickName    = "";
    public ArrayList<ClusterInfo>   clusters    = new ArrayList<>();

    /**
     * Parses one device object with the keys IotDevices reads: nodeId, deviceType, deviceState and
     * deviceEndpoint, which holds endpoint, eui64 and clusterInfo. Missing keys keep their
     * defaults, and a parse failure is only logged.
     */
    public IotDevice( String json )
    {
        try
        {
            JSONObject obj = new JSONObject(json);

            this.nodeId      = obj.optString("nodeId");
            this.deviceType  = obj.optString("deviceType");
            this.deviceState = obj.optString("deviceState", null);
            JSONObject deviceEndpoint = obj.optJSONObject("deviceEndpoint");
            if( deviceEndpoint != null )
            {
                this.endpoint = deviceEndpoint.optString("endpoint");
                this.eui64    = deviceEndpoint.optString("eui64");
                // A reply sends clusterInfo as a string that holds an array, while IotDevices.toJson
                // writes a real array, so both forms are accepted.
                Object clusterInfo = deviceEndpoint.opt("clusterInfo");
                JSONArray list = null;
                if( clusterInfo instanceof JSONArray )
                    list = (JSONArray) clusterInfo;
                else if( clusterInfo instanceof String )
                    list = new JSONArray((String) clusterInfo);
                if( list != null )
                {
                    for (int i = 0; i < list.length(); i++)
                    {
                        JSONObject cluster = list.getJSONObject(i);
                        clusters.add(new ClusterInfo(cluster.optString("clusterId"), cluster.optString("clusterType")));
                    }
                }
            }
        }
        catch (JSONException e)
        {
            System.out.println(e.toString());
        }
    }

    /**
     * The list is kept as given, not copied.
     */
    public IotDevice( String nodeId, String deviceType, String endpoint, String eui64, String deviceState,
            ArrayList<ClusterInfo> clusters )
    {
        this.nodeId      = nodeId;
        this.deviceType  = deviceType;
        this.endpoint    = endpoint;
        this.eui64       = eui64;
        this.deviceState = deviceState;
        this.clusters    = clusters;
    }

    /**
     * Returns the device set by setInstance, or null if none was set. IotGridAdapter deletes this
     * device, so the activity sets it when a device is selected.
     */
    public static IotDevice getInstance()
    {
        return instance;
    }

    public static void setInstance( IotDevice device )
    {
        instance = device;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public String getEui64()
    {
        return eui64;
    }

    public String getName()
    {
        return nickName;
    }

    public String getNickName()
    {
        return nickName;
    }

    public String getType()
    {
        return deviceType;
    }

    public String getDeviceType()
    {
        return deviceType;
    }

    /**
     * A decimal string; callers pass it to Integer.valueOf.
     */
    public String getEndpoint()
    {
        return endpoint;
    }

    public String getEndpointStr()
    {
        return endpoint;
    }

    /**
     * Returns nodeId: IotGridAdapter sends the delete command (3) with getMac() and getDeviceId()
     * where the menu fragments send nodeId and endpoint.
     */
    public String getMac()
    {
        return nodeId;
    }

    /**
     * Returns endpoint, for the same reason as getMac.
     */
    public String getDeviceId()
    {
        return endpoint;
    }
}
