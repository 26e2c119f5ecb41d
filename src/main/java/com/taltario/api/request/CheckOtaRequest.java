/*
 * Turns an access key and a router into the JSON body of a "check_ota" call, with keys action,
 * accesskey and router; a null argument is left out of the output by org.json.
 */
package com.taltario.api.request;

public class CheckOtaRequest {

	public final String action = "check_ota";
	public final String accessKey;
	public final String router;

	public CheckOtaRequest(String accessKey, String router) {
		this.accessKey = accessKey;
		this.router = router;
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
			jObj.put("router", router);

			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}

}
