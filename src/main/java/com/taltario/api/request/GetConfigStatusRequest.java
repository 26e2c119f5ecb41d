/*
 * Renders a "get_config_status" query as JSON from an access key and a user id list; buildRequest
 * yields "" if org.json throws.
 */
package com.taltario.api.request;

public class GetConfigStatusRequest {

	public final String action = "get_config_status";
	public final String accessKey;
	public String userIdList;

	public GetConfigStatusRequest(String accessKey, String userIdList) {
		this.accessKey = accessKey;
		this.userIdList = userIdList;
	}
	
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			// The list is written as a single string value, not as a JSON array.
			jObj.put("user_id_list", userIdList);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
