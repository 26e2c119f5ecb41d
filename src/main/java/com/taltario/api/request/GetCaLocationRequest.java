/*
 * Serializes a "get_ca_location" query for one router; accessKey and router are public and
 * mutable, and buildRequest reads their current values each time it runs.
 */
package com.taltario.api.request;

public class GetCaLocationRequest {

	public final String action = "get_ca_location";
	public String accessKey;
	public String router;

	public GetCaLocationRequest(String accessKey, String router) {
		this.accessKey = accessKey;
		this.router = router;
	}

	/**
	 * Writes action, accesskey and router. Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			// A null value here is dropped rather than sent as JSON null.
			jObj.put("router", router);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) {}
		return retVal;
	}
}
