package com.taltario.api.request;

/**
 * Request for action "bind_router". Every field except action is mutable.
 */
public class BindRouterRequest {

	public final String action = "bind_router";
	public String accessKey;
	public String router;
	public String location;
	public String groupName;

	public BindRouterRequest(String accessKey, String router, String location, String groupName) {
		this.accessKey = accessKey;
		this.router = router;
		this.location = location;
		this.groupName = groupName;
	}
		
	/**
	 * location and groupName ("group_name") are written without null checks. Returns "" on
	 * org.a.c.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();
		
		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("router", router);
			jObj.a("location", location);
			jObj.a("group_name", groupName);
			retVal = jObj.toString();
		} catch (org.a.c e) {}
		return retVal;
	}
}
