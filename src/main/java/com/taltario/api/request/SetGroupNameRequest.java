package com.taltario.api.request;

/**
 * Request for action "set_group_name". Every field except action is mutable.
 */
public class SetGroupNameRequest {

	public final String action = "set_group_name";
	public String accessKey;
	public String router;
	public String groupName;

	
	public SetGroupNameRequest(String accessKey, String router, String groupName) {
		this.accessKey = accessKey;
		this.router = router;
		this.groupName = groupName;
	}

	/**
	 * groupName is sent as "group_name". Returns "" if org.a.c is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();

		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("router", router);
			jObj.a("group_name", groupName);
			retVal = jObj.toString();
		} catch (org.a.c e) {}
		return retVal;
	}
}
