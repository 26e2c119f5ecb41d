package com.taltario.api.request;

/**
 * Request for action "get_group_list", keyed by the access key alone.
 */
public class GetGroupListRequest {
	public final String action = "get_group_list";
	public final String accessKey;

	public GetGroupListRequest(String accessKey, long cloudLogLevel) {
		this.accessKey = accessKey;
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
			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}
}
