/*
 * Turns an access key and a router into the JSON text of a "get_iot_list_first" query, with the
 * same three keys as the "get_iot_list" request and only a different action.
 */
package com.taltario.api.request;

public class GetIotListFirstRequest {

	public final String action = "get_iot_list_first";
	public final String accessKey;
	public final String router;

	public GetIotListFirstRequest(String accessKey, String router) {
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
		} catch (org.json.JSONException e) {}
		return retVal;
	}
}
