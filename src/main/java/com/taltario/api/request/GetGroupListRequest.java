/*
 * Builds a "get_group_list" JSON object that carries only the action and the access key, the
 * latter fixed at construction.
 */
package com.taltario.api.request;

public class GetGroupListRequest {
	public final String action = "get_group_list";
	public final String accessKey;

	public GetGroupListRequest(String accessKey, long cloudLogLevel) {
		this.accessKey = accessKey;
	}

	/**
	 * Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		
		try {
			jObj.put("action", action);
			// A null access key leaves only the action in the output.
			jObj.put("accesskey", accessKey);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
