/*
 * Builds a "set_nickname" call tying a nickname to a user id and an endpoint; userId and nickname
 * stay reassignable after construction, the access key and endpoint do not.
 */
package com.taltario.api.request;

public class SetNicknameRequest {

	public final String action = "set_nickname";
	public final String accessKey;
	public String userId;
	public final String endpoint;
	public String nickname;
	
	
	public SetNicknameRequest(String accessKey, String userId, String endpoint, String nickname) {
		this.accessKey = accessKey;
		this.userId = userId;
		this.endpoint = endpoint;
		this.nickname = nickname;		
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
			jObj.put("user_id", userId);
			// endpoint and nickname keep their field names as keys; a null value omits the key.
			jObj.put("endpoint", endpoint);
			jObj.put("nickname", nickname);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) {}
		return retVal;
	}
}
