package com.taltario.api.request;

/**
 * Request for action "control_iot".
 */
public class ControlIotRequest {
	public final String action = "control_iot";
	public final String typeKey="type";
	public final String deviceEui64Key="deviceEui64";
	public final String endpointKey="endpoint";
	public int code = 99;
	public final String accessKey;
	public final String router;
	public String payload;

	public ControlIotRequest(String accessKey, String router, String payload) {
		this.accessKey = accessKey;
		this.router = router;
		this.payload = payload;
	}

	/**
	 * Only action, accesskey, router and payload are written. payload goes in as the given String.
	 * Returns "" on org.a.c.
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
		} catch (org.a.c e) { }
		return retVal;
	}

}
