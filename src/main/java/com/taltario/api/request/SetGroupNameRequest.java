/*
 * Renders a "set_group_name" call for one router as JSON. Its three fields are public and mutable,
 * so buildRequest reflects whatever values they hold when it is called.
 */
package com.taltario.api.request;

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
	 * groupName is sent as "group_name". Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();

		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);
			// A null groupName sends no "group_name" key at all.
			jObj.put("group_name", groupName);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) {}
		return retVal;
	}
}
