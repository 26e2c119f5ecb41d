/*
 * Holds one cluster's id and type as plain strings; IotDevices builds these while parsing and
 * reads them back when serializing.
 */
package com.taltario.router.model;

public class ClusterInfo
{
    public String clusterId    = "";
    public String clusterType  = "";
    
    public ClusterInfo( String id, String clusterType )
    { 
        this.clusterId = id;
        this.clusterType = clusterType;
    }
}
