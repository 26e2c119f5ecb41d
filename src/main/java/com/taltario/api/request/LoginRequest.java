/*
 * Builds the JSON body of a login call: the constructor takes the credentials and device
 * identifiers, and toJson writes them under the wire keys, with action fixed to "login".
 */
package com.taltario.api.request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {
    public final String action;
    public final String username;
    public final String password;
    public final String gcmId;
    public final String androidId;
    public final String type;

    public LoginRequest(String username, String password, String gcmId, String androidId, String type) {
        this.action = "login";
        this.username = username;
        this.password = password;
        this.gcmId = gcmId;
        this.androidId = androidId;
        this.type = type;
    }

    public String toJson() {
        String requestJson = "";

        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("action", this.action);
            requestJsonObj.put("username", this.username);
            requestJsonObj.put("password", this.password);
            // The Java fields are camelCase but the wire keys are snake_case, so gcmId is sent as
            // gcm_id and androidId as android_id.
            requestJsonObj.put("gcm_id", this.gcmId);
            requestJsonObj.put("android_id", this.androidId);
            requestJsonObj.put("type", this.type);

            requestJson = requestJsonObj.toString();
        } catch (JSONException e) {

        }

        // The string is assigned only after all six keys are added, so if any put throws, the
        // empty string is returned instead of partial JSON.
        return requestJson;
    }
}
