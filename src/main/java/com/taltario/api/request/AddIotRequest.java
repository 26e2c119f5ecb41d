/*
 * Packs an access key, a router value and a payload into the JSON text of an "add_iot" call;
 * buildRequest reads only final fields, so repeated calls give the same text.
 */
package com.taltario.api.request;

public class AddIotRequest {

	public final String action = "add_iot";
	public final String accessKey;
	public final String router;
	public final String payload;

	public AddIotRequest(String accessKey, String router, String payload) {
		this.accessKey = accessKey;
		this.router = router;
		this.payload = payload;
	}

	/**
	 * payload is passed as the given String under "payload". Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();

		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);
			// A null payload makes org.json drop the key, so the output then holds only action,
			// accesskey and router.
			jObj.put("payload", payload);

			retVal = jObj.toString();
		} catch (org.json.JSONException e) {}
		return retVal;
	}
}
