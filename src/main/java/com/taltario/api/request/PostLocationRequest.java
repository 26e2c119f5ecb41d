/*
 * Builds the JSON body of a "post_location" call. It wraps the coordinates, timestamp and radium
 * argument in a LocationFix, then flattens that object's getters into top-level request keys.
 */
package com.taltario.api.request;

import com.taltario.router.model.LocationFix;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLocationRequest {
    public final String action;
    public final String accesskey;
    private final LocationFix location;

    public PostLocationRequest(String accessKey, double latitude, double longitude, long timeStamp, int radium) {
        this.action = "post_location";
        this.accesskey = accessKey;
        // The location is built once here and is private, so toJson serialises the values given at
        // construction.
        this.location = new LocationFix(latitude, longitude, timeStamp, radium);
    }

    public String toJson() {
        String requestJson = "";

        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("action", this.action);
            requestJsonObj.put("accesskey", this.accesskey);
            // Coordinates are sent as separate top-level keys, not as a nested location object.
            requestJsonObj.put("longitude", this.location.getLongitude());
            requestJsonObj.put("latitude", this.location.getLatitude());
            requestJsonObj.put("timestamp", this.location.getTimestamp());
            requestJsonObj.put("accuracy", this.location.getAccuracy());
            requestJson = requestJsonObj.toString();
        } catch (JSONException e) {

        }

        return requestJson;
    }
}
