/*
 * Serializes a "get_group_router_list_first" query for a router, adding an rssi value only when
 * the caller supplied one.
 */
package com.taltario.api.request;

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
		org.json.JSONObject jObj = new org.json.JSONObject();
		
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);
			// -1 means no value: rssi -1 gives no "rssi" key, while rssi -62 adds "rssi":-62.
			if (rssi != -1) {
				jObj.put("rssi", rssi);
			}
			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
