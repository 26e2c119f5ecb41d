package com.taltario.router.sdk.api.model;

import com.taltario.router.model.DeviceInfo2;

/**
 * One cell of the main router grid: a router record plus its group, type, state and signal.
 * title, mac and modelName are aliases of name, macAddress and serialNumber, set from the same
 * arguments.
 */
public class RouterItem extends DeviceInfo2
{
    public String group       = "";
    public String type        = "";
    public String state       = "";
    public String title       = "";
    public String signal      = "";
    public String mac         = "";
    public String modelName   = "";

    /**
     * The first six arguments are DeviceInfo2's, in its order. signal is the level "strong",
     * "medium" or "weak", or "" when unknown. rssiMac is the MAC of the RSSI entry the signal came
     * from; it is accepted but not kept, since nothing reads it. modelName takes the serial number,
     * whose prefix ("H7A") names the model.
     */
    public RouterItem( String serialNumber, String macAddress, String name, String location, String groupId,
            String networkPri, String group, String type, String state, String signal, String rssiMac )
    {
        super(serialNumber, macAddress, name, location, groupId, networkPri);
        this.group      = group;
        this.type       = type;
        this.state      = state;
        this.signal     = signal;
        this.title      = name;
        this.mac        = macAddress;
        this.modelName  = serialNumber;
    }
}
