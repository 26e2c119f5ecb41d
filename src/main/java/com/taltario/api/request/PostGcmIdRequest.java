/*
 * Builds the JSON body of a "post_GCM_ID" call. It sends the same gcm_id, android_id and type keys
 * as the login request, but identifies the caller by access key instead of username and password.
 */
package com.taltario.api.request;

import org.json.JSONException;
import org.json.JSONObject;

public class PostGcmIdRequest {
    public final String action;
    public final String accesskey;
    public final String gcmId;
    public final String androidId;
    public final String type;

    public PostGcmIdRequest(String accessKey, String gcmId, String androidId, String type) {
        // The action value has mixed case and is sent exactly as written.
        this.action = "post_GCM_ID";
        this.accesskey = accessKey;
        this.gcmId = gcmId;
        this.androidId = androidId;
        this.type = type;
    }

    public String toJson() {
        String requestJson = "";

        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("action", this.action);
            requestJsonObj.put("accesskey", this.accesskey);
            requestJsonObj.put("gcm_id", this.gcmId);
            requestJsonObj.put("android_id", this.androidId);
            requestJsonObj.put("type", this.type);
            requestJson = requestJsonObj.toString();
        } catch (JSONException e) {

        }

        return requestJson;
    }
}
