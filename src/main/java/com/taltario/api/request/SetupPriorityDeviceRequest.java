/*
 * Wraps a data string in a "setup_prioritydevice" call for one router; all three fields are public
 * and mutable, and buildRequest reads their values at call time.
 */
package com.taltario.api.request;

public class SetupPriorityDeviceRequest {
	public final String action = "setup_prioritydevice";
	public String accessKey = "";
	public String router = "";
	public String data;

	public SetupPriorityDeviceRequest(String accessKey, String router, String data) {

		this.accessKey = accessKey;
		this.router = router;
		this.data = data;
	}

	/**
	 * data is passed through as one String. Returns "" on org.json.JSONException.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		  
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);
			

			// A null data omits the key, leaving three keys.
			jObj.put("data", data);

			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
