package com.taltario.api.request;

/**
 * Request for action "add_re". All fields are final and set once in the constructor.
 */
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
	 * Returns jObj.toString() with all five keys, or "" if org.a.c is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();

		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("router", router);
			jObj.a("mac", mac);
			jObj.a("nickname", nickname);

			retVal = jObj.toString();
		} catch (org.a.c e) {}
		return retVal;
	}
}
