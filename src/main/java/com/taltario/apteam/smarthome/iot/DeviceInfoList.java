package com.taltario.apteam.smarthome.iot;

import java.util.ArrayList;

/**
 * Serves both as one device record and, through the string constructor, as the holder of a parsed
 * device list.
 */
public class DeviceInfoList {
    public String nickname = "";
    public String mac = "";
    public String deviceId = "";
    public String deviceType = "";
    public String eui64 ="";
    public String deviceEndpoint ="";

    private org.a.b jsonArray;
    private org.a.d jsonObject;
    private ArrayList<DeviceInfoList> devices = new ArrayList<>();


    public DeviceInfoList() {

    }

    /**
     * Each element becomes an entry in devices. This object's own three fields end up holding the
     * last element's values, or stay empty for an empty array. On a parse failure the error is
     * printed and the entries read so far are kept.
     */
    public DeviceInfoList(String data) {
        try
        {
            org.a.b jsonArray =new org.a.b(data);

            for(int i =0; i< jsonArray.a();i++)
            {
                org.a.d object=jsonArray.l(i);
                nickname = object.n("nickname");
                eui64 =object.n("eui64");
                deviceEndpoint = object.n("deviceEndpoint");
                devices.add(new DeviceInfoList(nickname,eui64,deviceEndpoint));
            }
        }
        catch(org.a.c e)
        {
            System.out.println(e.toString());
        }
    }

    public DeviceInfoList(String nickname, String eui64, String deviceEndpoint) {

        this.nickname = nickname;
        this.eui64 = eui64;
        this.deviceEndpoint = deviceEndpoint;
    }

    public String getNickname() {
        return nickname;
    }
    public String getEui64() {
        return eui64;
    }

    public String getDeviceEndpoint() {
        return deviceEndpoint;
    }

    /**
     * Writes only nickname, eui64 and deviceEndpoint, the keys the string constructor reads, so
     * mac, deviceId and deviceType are lost in a round trip. Serializes the argument, not this
     * object's devices.
     */
    public String toJsonString(ArrayList<DeviceInfoList> devices)
    {
        try
        {
            jsonArray =new org.a.b();
            for (int i =0;i < devices.size();i++)
            {
                jsonObject =null;
                jsonObject =new org.a.d();
                jsonObject.a("nickname",(Object) devices.get(i).getNickname());
                jsonObject.a("eui64",(Object) devices.get(i).getEui64());
                jsonObject.a("deviceEndpoint",(Object) devices.get(i).getDeviceEndpoint());

                jsonArray.a(jsonObject);
            }
        }
        catch(org.a.c e)
        {
            System.out.println(e.toString());
        }

        return jsonArray.toString();


    }


    public ArrayList<DeviceInfoList> getDevices() {
        return devices;
    }




}
