package com.taltario.mesh.router.data.model;

/**
 * One node of the mesh topology. type is "cap" or "re", status is "on" or "off", and connectedMac
 * is the MAC of the node it is connected to.
 */
public class RouterInfo
{
    public String type          = "";
    public String status        = "";
    public String name          = "";
    public String model         = "";
    public String mac           = "";
    public String connectedMac  = "";
}
