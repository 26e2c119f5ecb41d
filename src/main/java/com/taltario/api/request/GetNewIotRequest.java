package com.taltario.api.request;

/**
 * Request for action "get_new_iot", keyed by eui64 rather than router.
 */
public class GetNewIotRequest {

	public final String action = "get_new_iot";
	public final String accessKey;
	public final String eui64;

	public GetNewIotRequest(String accessKey, String eui64) {
		this.accessKey = accessKey;
		this.eui64 = eui64;
	}

	/**
	 * Returns "" if org.a.c is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();
		
		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("eui64", eui64);
			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}
}
