package com.taltario.api.request;

/**
 * Request for action "get_ca_location".
 */
public class GetCaLocationRequest {

	public final String action = "get_ca_location";
	public String accessKey;
	public String router;

	public GetCaLocationRequest(String accessKey, String router) {
		this.accessKey = accessKey;
		this.router = router;
	}

	/**
	 * Writes action, accesskey and router. Returns "" if org.a.c is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();
		
		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("router", router);
			retVal = jObj.toString();
		} catch (org.a.c e) {}
		return retVal;
	}
}
