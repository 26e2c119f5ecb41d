/*
 * Builds the JSON body of an "off_iot" call, which sends the access key, the device name under the
 * key router, and a payload string supplied by the caller.
 */
package com.taltario.api.request;

import org.json.JSONException;
import org.json.JSONObject;

public class OffIotRequest {
    public final String action;
    public final String accesskey;
    public final String router;
    public final String payload;
    public final String type="type";

    public OffIotRequest(String accessKey, String deviceName, String payload) {
        this.action = "off_iot";
        this.accesskey = accessKey;
        this.router = deviceName;
        this.payload = payload;
    }

    public String toJson() {
        String requestJson = "";

        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("action", this.action);
            requestJsonObj.put("accesskey", this.accesskey);
            requestJsonObj.put("router", this.router);
            // The payload is put in as a string value, so any JSON text it holds is sent escaped
            // inside a string, not as a nested object.
            requestJsonObj.put("payload", this.payload);
            requestJson = requestJsonObj.toString();
        } catch (JSONException e) {

        }

        return requestJson;

    }
}
