package com.taltario.api.request;

/**
 * Request for action "get_iot_list_first". It has the same fields as GetIotListRequest.
 */
public class GetIotListFirstRequest {

	public final String action = "get_iot_list_first";
	public final String accessKey;
	public final String router;

	public GetIotListFirstRequest(String accessKey, String router) {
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
		} catch (org.a.c e) {}
		return retVal;
	}
}
