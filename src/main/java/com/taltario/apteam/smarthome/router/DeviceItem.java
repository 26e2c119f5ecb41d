package com.taltario.apteam.smarthome.router;

/**
 * One row of a device picker: the name to show, the MAC and the IP address.
 */
public class DeviceItem {
    private String name = "";
    private String mac = "";
    private String ip = "";

    public DeviceItem(String name, String mac, String ip) {
        this.name = name;
        this.mac = mac;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    /**
     * The detail line is the IP address; PriorityDeviceAdapter passes it to onSave as the IP.
     */
    public String getDetail() {
        return ip;
    }
}
