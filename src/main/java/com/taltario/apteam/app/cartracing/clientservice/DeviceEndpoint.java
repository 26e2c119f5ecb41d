/*
 * Holds one device endpoint: an eui64 string, an endpoint number and optional cluster data.
 */
package com.taltario.apteam.app.cartracing.clientservice;

public class DeviceEndpoint {
    public String eui64;
    public int endpoint;
    public int clusterInfoSize;
    public Marker clusterInfo;

    DeviceEndpoint(String _eui64, int _endpoint, int _clusterInfoSize, Marker _clusterInfo) {
        eui64 = _eui64;
        endpoint = _endpoint;
        clusterInfoSize = _clusterInfoSize;
        clusterInfo = _clusterInfo;
    }

    /**
     * Leaves clusterInfoSize at 0 and clusterInfo null; only the package-private constructor sets
     * them.
     */
    public DeviceEndpoint(String _eui64, int _endpoint) {
        eui64 = _eui64;
        endpoint = _endpoint;
    }
}
