package com.taltario.api.request;

/**
 * Request for action "setup_ddns". The constructor always overwrites the "" defaults.
 */
public class SetupDdnsRequest {
	public final String action = "setup_ddns";
	public String accessKey = "";
	public String router = "";
	public String data;

	public SetupDdnsRequest(String accessKey, String router, String data) {
		this.accessKey = accessKey;
		this.router = router;
		this.data = data;
	}

	/**
	 * data is passed through as one String. Returns "" on org.a.c.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();
		  
		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("router", router);
			

			jObj.a("data", data);

			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}
}
