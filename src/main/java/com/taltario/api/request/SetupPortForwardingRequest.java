package com.taltario.api.request;

/**
 * Request for action "setup_portforwarding".
 */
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
	 * data is passed through as one String, not parsed here. Returns "" if org.a.c is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();
		  
		try {
			jObj.a("action", action );
			jObj.a("accesskey", accessKey);
			jObj.a("router", router);
			

			jObj.a("data", data);;

			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}

}
