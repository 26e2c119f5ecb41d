package com.taltario.router.model;

import java.util.ArrayList;

/**
 * Parses an IoT device list. The public scalar fields act as per-device scratch and keep the last
 * device's values after parsing.
 */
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
    
    public IotDevices(String message)
    {
        try 
        {
            org.a.d obj  = new org.a.d(message);
            // There is no result check here: the devices array is read directly from the message.
            org.a.b devices = obj.p("devices");
            for (int i = 0; i < devices.a(); i++)
            {
                org.a.b clusters;
                IotDevice iot;
                // A fresh list is made for each device, so cluster entries are never shared
                // between devices.
                ArrayList<ClusterInfo> list = new ArrayList<>();
                org.a.d oj = devices.l(i);
                nodeId = oj.n("nodeId");
                deviceState = oj.n("deviceState");
                deviceType = oj.n("deviceType");
                org.a.d deviceEndpoint = oj.r("deviceEndpoint");
                endpoint = deviceEndpoint.n("endpoint");
                eui64 = deviceEndpoint.n("eui64");
                // clusterInfo arrives as a string that holds an array, and it is parsed again
                // below.
                clusterInfo = deviceEndpoint.n("clusterInfo");

                clusters = new org.a.b(clusterInfo);

                for (int j = 0; j < clusters.a(); j++)
                {
                    org.a.d cluster = clusters.l(j);
                    clusterId = cluster.n("clusterId");
                    clusterType = cluster.n("clusterType");
                    list.add(new ClusterInfo(clusterId, clusterType));
                }

                iot = new IotDevice( nodeId, deviceType, endpoint, eui64, deviceState, list );
                this.devices.add(iot);
            }
        }
        catch (org.a.c e) 
        {
            // Any parse failure aborts construction with an unchecked RuntimeException.
            throw new RuntimeException();
        }             
    }
    
    /**
     * Serializes the given devices, not the ones parsed into this instance. json is reset first
     * and then overwritten with the new output.
     */
    public String toJson( ArrayList<IotDevice> devices )
    {
        try 
        {
            json = "";
            org.a.b data = new org.a.b();
            org.a.d obj = new org.a.d();
            for (int i = 0; i < devices.size(); i++)
            {
                org.a.b clustesrs = new org.a.b();
                org.a.d node = new org.a.d();
                node.a("nodeId", devices.get(i).nodeId); 
                node.a("deviceState", devices.get(i).deviceState);
                node.a("deviceType", devices.get(i).deviceType);
                org.a.d endpoint = new org.a.d();
                endpoint.a("eui64", devices.get(i).eui64);
                endpoint.a("endpoint", devices.get(i).endpoint);
                for (int j = 0; j < devices.get(i).clusters.size(); j++) 
                {
                    org.a.d cluster = new org.a.d();
                    ArrayList<ClusterInfo> list = devices.get(i).clusters;
                    cluster.a("clusterId", list.get(j).clusterId);
                    cluster.a("clusterType", list.get(j).clusterType);
                    clustesrs.a(cluster);
                }
                endpoint.a("clusterInfo", clustesrs);
                node.a("deviceEndpoint", endpoint);
                data.a(node);
            }
            obj.a("devices", data);
            json = obj.toString();
        }
        catch (org.a.c e) 
        {
            throw new RuntimeException();
        }             
        return json;
    }
    
    public ArrayList<IotDevice> getDevices()
    {
        return devices;
    }
}
