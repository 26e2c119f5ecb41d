/*
 * Converts a list of IoT devices between JSON and IotDevice objects. The message constructor walks
 * the "devices" array and reads each node's endpoint and cluster list. It builds ClusterInfo
 * entries and adds one IotDevice per node to devices. toJson writes a given list back in the same
 * nesting, and the public scalar fields are per-node scratch that hold the last node's values
 * after parsing.
 */
package com.taltario.router.model;

import java.util.ArrayList;

public class IotDevices
{
    public String reserved          = "";
    public String nodeId            = "";
    public String deviceType        = "";
    public String eui64             = "";
    public String endpoint          = "";
    public String deviceState;
    public String clusterInfo;
    public String clusterId;
    public String clusterType;
    String action          = "TransIoT";
    String json;

    ArrayList<IotDevice> devices = new ArrayList<>();

    public IotDevices()
    {}
    
    /**
     * No "result" key is checked. The reply must hold a "devices" array whose entries each have
     * nodeId, deviceState, deviceType and a deviceEndpoint object with endpoint, eui64 and
     * clusterInfo. Otherwise a RuntimeException without message or cause is thrown.
     */
    public IotDevices(String message)
    {
        try 
        {
            org.json.JSONObject obj  = new org.json.JSONObject(message);
            org.json.JSONArray devices = obj.getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++)
            {
                org.json.JSONArray clusters;
                IotDevice iot;
                // A fresh list for each node keeps one device's clusters out of the next device's
                // IotDevice.
                ArrayList<ClusterInfo> list = new ArrayList<>();
                org.json.JSONObject oj = devices.getJSONObject(i);
                nodeId = oj.getString("nodeId");
                deviceState = oj.getString("deviceState");
                deviceType = oj.getString("deviceType");
                org.json.JSONObject deviceEndpoint = oj.getJSONObject("deviceEndpoint");
                endpoint = deviceEndpoint.getString("endpoint");
                eui64 = deviceEndpoint.getString("eui64");
                clusterInfo = deviceEndpoint.getString("clusterInfo");

                // The cluster list is read as text under clusterInfo and parsed again here, and
                // every cluster needs both clusterId and clusterType.
                clusters = new org.json.JSONArray(clusterInfo);

                for (int j = 0; j < clusters.length(); j++)
                {
                    org.json.JSONObject cluster = clusters.getJSONObject(j);
                    clusterId = cluster.getString("clusterId");
                    clusterType = cluster.getString("clusterType");
                    list.add(new ClusterInfo(clusterId, clusterType));
                }

                iot = new IotDevice( nodeId, deviceType, endpoint, eui64, deviceState, list );
                this.devices.add(iot);
            }
        }
        catch (org.json.JSONException e) 
        {
            throw new RuntimeException();
        }             
    }
    
    /**
     * Serializes the list argument, not this instance's devices. Each device's clusters are
     * written as a nested array under deviceEndpoint.clusterInfo, beside eui64 and endpoint.
     */
    public String toJson( ArrayList<IotDevice> devices )
    {
        try 
        {
            // json is cleared first; on a JSON error the RuntimeException leaves before the
            // return, so this empty value is not handed back.
            json = "";
            org.json.JSONArray data = new org.json.JSONArray();
            org.json.JSONObject obj = new org.json.JSONObject();
            for (int i = 0; i < devices.size(); i++)
            {
                org.json.JSONArray clustesrs = new org.json.JSONArray();
                org.json.JSONObject node = new org.json.JSONObject();
                node.put("nodeId", devices.get(i).nodeId); 
                node.put("deviceState", devices.get(i).deviceState);
                node.put("deviceType", devices.get(i).deviceType);
                org.json.JSONObject endpoint = new org.json.JSONObject();
                endpoint.put("eui64", devices.get(i).eui64);
                endpoint.put("endpoint", devices.get(i).endpoint);
                for (int j = 0; j < devices.get(i).clusters.size(); j++) 
                {
                    org.json.JSONObject cluster = new org.json.JSONObject();
                    ArrayList<ClusterInfo> list = devices.get(i).clusters;
                    cluster.put("clusterId", list.get(j).clusterId);
                    cluster.put("clusterType", list.get(j).clusterType);
                    clustesrs.put(cluster);
                }
                endpoint.put("clusterInfo", clustesrs);
                node.put("deviceEndpoint", endpoint);
                data.put(node);
            }
            obj.put("devices", data);
            json = obj.toString();
        }
        catch (org.json.JSONException e) 
        {
            throw new RuntimeException();
        }             
        return json;
    }
    
    /**
     * Returns the list object itself rather than a copy.
     */
    public ArrayList<IotDevice> getDevices()
    {
        return devices;
    }
}
