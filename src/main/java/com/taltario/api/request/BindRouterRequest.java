/*
 * Serializes a "bind_router" call holding an access key, a router, a location and a group name.
 * The fields are public and not final, so changes made after construction show up in the next
 * buildRequest.
 */
package com.taltario.api.request;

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
	 * org.json.JSONException.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);
			// A null location or groupName makes org.json drop that key.
			jObj.put("location", location);
			jObj.put("group_name", groupName);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) {}
		return retVal;
	}
}
