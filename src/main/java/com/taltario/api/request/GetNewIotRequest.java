/*
 * Produces the JSON text of a "get_new_iot" query keyed by an eui64 value rather than a router;
 * the access key and eui64 are fixed at construction.
 */
package com.taltario.api.request;

public class GetNewIotRequest {

	public final String action = "get_new_iot";
	public final String accessKey;
	public final String eui64;

	public GetNewIotRequest(String accessKey, String eui64) {
		this.accessKey = accessKey;
		this.eui64 = eui64;
	}

	/**
	 * Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			// Left out when eui64 is null.
			jObj.put("eui64", eui64);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
