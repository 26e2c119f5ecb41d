/*
 * Carries the access key, router and payload of a "control_iot" call and renders them as JSON in
 * buildRequest. payload is not final, so it can be replaced between builds, while accessKey and
 * router stay fixed.
 */
package com.taltario.api.request;

public class ControlIotRequest {
	public final String action = "control_iot";
	public final String typeKey="type";
	public final String deviceEui64Key="deviceEui64";
	public final String endpointKey="endpoint";
	public int code = 99;
	public final String accessKey;
	public final String router;
	public String payload;

	public ControlIotRequest(String accessKey, String router, String payload) {
		this.accessKey = accessKey;
		this.router = router;
		this.payload = payload;
	}

	/**
	 * Only action, accesskey, router and payload are written. payload goes in as the given String.
	 * Returns "" on org.json.JSONException.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();

		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);			
			// A payload of {"on":1} travels as a quoted, escaped string, not as a nested object.
			jObj.put("payload", payload);

			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}

}
