package com.taltario.api.request;

/**
 * Request for action "setuprouter".
 */
public class SetupRouterRequest {
	
	public final String action = "setuprouter";
	public final String wifiSettingKey = "wifi_setting";
	public final String guestSettingKey = "guest_setting";
	public final String ipv4SettingKey = "ipv4_setting";
	public int code = 99;
	public final String accessKey;
	public final String router;
	public String data;
	public int topicType;

	public SetupRouterRequest(String accessKey, String router, String data, int topicType) {
		this.accessKey = accessKey;
		this.router = router;
		this.data = data;
		this.topicType = topicType;
	}

	/**
	 * topicType is sent as an int under "topictype". data is passed as the given String and is not
	 * parsed here. Returns "" on org.json.JSONException.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		  
		try {
			jObj.put("action", action );
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);
			jObj.put("topictype", topicType);
			
			jObj.put("data", data);

			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}

}
