package com.taltario.api.request;

/**
 * Request for action "get_bind_status".
 */
public class GetBindStatusRequest {

	public final String action = "get_bind_status";
	public final String accessKey;
	public final String userId;

	public GetBindStatusRequest(String accessKey, String userId) {
		this.accessKey = accessKey;
		this.userId = userId;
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
			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}
}
