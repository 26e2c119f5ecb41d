package com.taltario.api.request;

/**
 * Request for action "retrieve_token".
 */
public class RetrieveTokenRequest {

	public final String action = "retrieve_token";
	public final String accessKey;
	public final String refreshToken;

	public RetrieveTokenRequest(String accessKey, String refreshToken) {
		this.accessKey = accessKey;
		this.refreshToken = refreshToken;
	}

	/**
	 * Keys are all lowercase: "accesskey" and "refreshtoken". Returns "" if org.a.c is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();
		
		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("refreshtoken", refreshToken);

			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}
}
