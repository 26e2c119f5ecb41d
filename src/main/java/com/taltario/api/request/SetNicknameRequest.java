package com.taltario.api.request;

/**
 * Request for action "set_nickname". userId and nickname may be reassigned after construction.
 */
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
	 * userId is sent as "user_id". Returns "" if org.a.c is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();
		
		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("user_id", userId);
			jObj.a("endpoint", endpoint);
			jObj.a("nickname", nickname);
			retVal = jObj.toString();
		} catch (org.a.c e) {}
		return retVal;
	}
}
