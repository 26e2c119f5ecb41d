/*
 * Serializes a "retrieve_token" call pairing an access key with a refresh token; both are fixed at
 * construction, so one instance always builds the same JSON text.
 */
package com.taltario.api.request;

public class RetrieveTokenRequest {

	public final String action = "retrieve_token";
	public final String accessKey;
	public final String refreshToken;

	public RetrieveTokenRequest(String accessKey, String refreshToken) {
		this.accessKey = accessKey;
		this.refreshToken = refreshToken;
	}

	/**
	 * Keys are all lowercase: "accesskey" and "refreshtoken". Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			// Omitted by org.json if refreshToken is null.
			jObj.put("refreshtoken", refreshToken);

			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
