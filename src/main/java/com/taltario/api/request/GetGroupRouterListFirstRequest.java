package com.taltario.api.request;

/**
 * Request for action "get_group_router_list_first". rssi defaults to -1, meaning unset.
 */
public class GetGroupRouterListFirstRequest {

	public final String action = "get_group_router_list_first";
	public String accessKey;
	public String router;
	public int rssi = -1;
	
	public GetGroupRouterListFirstRequest(String accessKey, String router, long cloudLogLevel, int rssi) {
		this.accessKey = accessKey;
		this.router = router;
		this.rssi = rssi;
	}

	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();
		
		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("router", router);
			// -1 is the unset marker, so a reading of exactly -1 is never sent.
			if (rssi != -1) {
				jObj.a("rssi", rssi);
			}
			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}
}
