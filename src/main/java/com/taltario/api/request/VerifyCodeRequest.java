/*
 * Builds the JSON body of a "get_verify_code" call for a mail address.
 */
package com.taltario.api.request;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeRequest {
    public final String action;
    public final String mail;
    public int type;

    public VerifyCodeRequest(String mail, int type) {
        this.action = "get_verify_code";
        this.mail = mail;
        this.type = type;
    }

    public String toJson() {
        String requestJson = "";

        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("action",this.action);
            requestJsonObj.put("mail", this.mail);
            // type is an int, so it is written as a JSON number, unlike the string type of the
            // login and gcm requests; the field is not final and can change before toJson runs.
            requestJsonObj.put("type",this.type);

            requestJson = requestJsonObj.toString();
        } catch (JSONException e) {

        }

        return requestJson;
    }
}
