/*
 * Builds the JSON body of an "add_re" call from four values fixed at construction; buildRequest
 * can run any number of times and yields the same text each time.
 */
package com.taltario.api.request;

public class AddRouterRequest {

	public final String action = "add_re";
	public final String accessKey;
	public final String router;
	public final String mac;
	public final String nickname;

	public AddRouterRequest(String accessKey, String router, String mac, String nickname) {
		this.accessKey = accessKey;
		this.router = router;
		this.mac = mac;
		this.nickname = nickname;
	}

	/**
	 * Returns jObj.toString() with all five keys, or "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();

		try {
			jObj.put("action", action);
			// A null argument is not written: org.json removes a key put with null instead of
			// storing null, so fewer than five keys can appear.
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);
			jObj.put("mac", mac);
			jObj.put("nickname", nickname);

			retVal = jObj.toString();
		} catch (org.json.JSONException e) {}
		return retVal;
	}
}
