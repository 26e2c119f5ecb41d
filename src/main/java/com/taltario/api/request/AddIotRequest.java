package com.taltario.api.request;

/**
 * Request for action "add_iot".
 */
public class AddIotRequest {

	public final String action = "add_iot";
	public final String accessKey;
	public final String router;
	public final String payload;

	public AddIotRequest(String accessKey, String router, String payload) {
		this.accessKey = accessKey;
		this.router = router;
		this.payload = payload;
	}

	/**
	 * payload is passed as the given String under "payload". Returns "" if org.a.c is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();

		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("router", router);
			jObj.a("payload", payload);

			retVal = jObj.toString();
		} catch (org.a.c e) {}
		return retVal;
	}
}
