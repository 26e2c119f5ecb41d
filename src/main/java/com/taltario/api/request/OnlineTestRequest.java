/*
 * Builds the JSON body of an "online_test" call that names one device by access key and device
 * name.
 */
package com.taltario.api.request;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTestRequest {
    public final String action;
    public final String accesskey;
    public final String router;

    public OnlineTestRequest(String accessKey, String deviceName) {
        this.action = "online_test";
        this.accesskey = accessKey;
        this.router = deviceName;
    }

    public String toJson() {
        String requestJson = "";

        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("action", this.action);
            requestJsonObj.put("accesskey", this.accesskey);
            // The device name is sent under the key router, as in the off_iot request.
            requestJsonObj.put("router", this.router);
            requestJson = requestJsonObj.toString();
        } catch (JSONException e) {

        }

        return requestJson;
    }
}
