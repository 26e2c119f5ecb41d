/*
 * Builds the JSON body of a logout call, which holds only the action "logout" and the access key.
 */
package com.taltario.api.request;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest {
    public final String action;
    public final String accesskey;

    // uniqueID is accepted but not sent
    public LogoutRequest(String accessKey, String uniqueID) {
        this.action = "logout";
        this.accesskey = accessKey;
    }

    public String toJson() {
        String requestJson = "";

        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("action", this.action);
            // The wire key is the all-lowercase accesskey, matching the field name but not the
            // accessKey constructor parameter.
            requestJsonObj.put("accesskey", this.accesskey);
            requestJson = requestJsonObj.toString();
        } catch (JSONException e) {

        }

        // Returns the empty string if serialising throws.
        return requestJson;
    }
}
