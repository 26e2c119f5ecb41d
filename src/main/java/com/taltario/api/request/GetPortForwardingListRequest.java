/*
 * Turns an access key and a router into the JSON text of a "get_portforwarding_list" query; the
 * result depends only on those two final fields, so every call returns the same string.
 */
package com.taltario.api.request;

public class GetPortForwardingListRequest {
	public final String action = "get_portforwarding_list";
	public final String accessKey;
	public final String router;

	public GetPortForwardingListRequest(String accessKey, String router, long cloudLogLevel) {
		this.accessKey = accessKey;
		this.router = router;
	}

	/**
	 * Only action, accesskey and router are written. Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			// A null router is omitted from the output.
			jObj.put("router", router);			
			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
