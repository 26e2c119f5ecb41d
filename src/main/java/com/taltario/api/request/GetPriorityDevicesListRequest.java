package com.taltario.api.request;

/**
 * Request for action "get_prioritydevices_list".
 */
public class GetPriorityDevicesListRequest {
	public final String action = "get_prioritydevices_list";
	public final String accessKey;
	public final String router;

	public GetPriorityDevicesListRequest(String accessKey, String router, long cloudLogLevel) {
		this.accessKey = accessKey;
		this.router = router;
	}

	/**
	 * Only action, accesskey and router are written. Returns "" if org.a.c is thrown.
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
