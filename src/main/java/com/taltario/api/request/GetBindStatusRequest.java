/*
 * Builds the JSON text of a "get_bind_status" query from an access key and a user id, both fixed
 * at construction, so every buildRequest call returns the same text.
 */
package com.taltario.api.request;

public class GetBindStatusRequest {

	public final String action = "get_bind_status";
	public final String accessKey;
	public final String userId;

	public GetBindStatusRequest(String accessKey, String userId) {
		this.accessKey = accessKey;
		this.userId = userId;
	}
	
	/**
	 * userId is sent as "user_id". Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();

		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			// Omitted by org.json when userId is null.
			jObj.put("user_id", userId);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
