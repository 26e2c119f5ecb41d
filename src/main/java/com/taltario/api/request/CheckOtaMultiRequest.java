package com.taltario.api.request;

/**
 * Same fields as CheckOtaRequest; only the action "check_ota_multi" differs.
 */
public class CheckOtaMultiRequest {

	public final String action = "check_ota_multi";
	public final String accessKey;
	public final String router;

	public CheckOtaMultiRequest(String accessKey, String router) {
		this.accessKey = accessKey;
		this.router = router;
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
			jObj.a("router", router);

			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}

}
