/*
 * Parses a JSON array of device records into a list of child instances, and serializes such a list
 * back to JSON with the same three keys. The parsing constructor reads "nickname", "eui64" and
 * "deviceEndpoint" from each element, builds a child from them, and appends it to devices, which
 * getDevices exposes. toJsonString works the other way, reading each entry through its getters.
 * The mac, deviceId and deviceType fields are not read or written by either path.
 */
package com.taltario.apteam.smarthome.iot;

import java.util.ArrayList;

public class DeviceInfoList {
    public String nickname = "";
    public String mac = "";
    public String deviceId = "";
    public String deviceType = "";
    public String eui64 ="";
    public String deviceEndpoint ="";

    /**
     * Scratch objects reused by toJsonString; each call replaces jsonArray with a fresh array, so
     * output never carries entries from an earlier call.
     */
    private org.json.JSONArray jsonArray;
    private org.json.JSONObject jsonObject;
    private ArrayList<DeviceInfoList> devices = new ArrayList<>();


    public DeviceInfoList() {

    }

    /**
     * Each element's values are also written into this instance's own fields, so after the loop
     * they hold the last parsed element's values, or stay empty for "[]".
     */
    public DeviceInfoList(String data) {
        try
        {
            org.json.JSONArray jsonArray =new org.json.JSONArray(data);

            for(int i =0; i< jsonArray.length();i++)
            {
                org.json.JSONObject object=jsonArray.getJSONObject(i);
                nickname = object.getString("nickname");
                eui64 =object.getString("eui64");
                deviceEndpoint = object.getString("deviceEndpoint");
                devices.add(new DeviceInfoList(nickname,eui64,deviceEndpoint));
            }
        }
        catch(org.json.JSONException e)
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
     * Serializes the list passed in, not this instance's devices field. For example, one entry
     * with nickname "Lamp" gives a one-object array holding the keys "nickname", "eui64" and
     * "deviceEndpoint"; an empty list gives "[]".
     */
    public String toJsonString(ArrayList<DeviceInfoList> devices)
    {
        try
        {
            jsonArray =new org.json.JSONArray();
            for (int i =0;i < devices.size();i++)
            {
                jsonObject =null;
                jsonObject =new org.json.JSONObject();
                jsonObject.put("nickname",devices.get(i).getNickname());
                jsonObject.put("eui64",devices.get(i).getEui64());
                jsonObject.put("deviceEndpoint",devices.get(i).getDeviceEndpoint());

                jsonArray.put(jsonObject);
            }
        }
        catch(org.json.JSONException e)
        {
            System.out.println(e.toString());
        }

        // If put throws partway through, the array still holds the objects added before the
        // failure and is returned as is.
        return jsonArray.toString();


    }


    public ArrayList<DeviceInfoList> getDevices() {
        return devices;
    }




}
