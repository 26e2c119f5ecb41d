/*
 * Builds a "setup_portforwarding" call that carries a data string for one router; accessKey and
 * router are final, while data can be swapped before the next build.
 */
package com.taltario.api.request;

public class SetupPortForwardingRequest {
	public final String action = "setup_portforwarding";
	public int code = 99;
	public final String accessKey;
	public final String router;
	public String data;

	public SetupPortForwardingRequest(String accessKey, String router, String data) {
		this.accessKey = accessKey;
		this.router = router;
		this.data = data;
	}

	/**
	 * data is passed through as one String, not parsed here. Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		  
		try {
			jObj.put("action", action );
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);
			

			// A null data value makes org.json drop the key, leaving only action, accesskey and
			// router.
			jObj.put("data", data);;

			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}

}
