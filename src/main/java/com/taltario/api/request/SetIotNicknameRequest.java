/*
 * Serializes a "set_iot_nickname" call carrying an eui64, a nickname, a manufacture and a device
 * type for a router. router and nickname can be reassigned between builds, while the access key
 * and the other values stay fixed.
 */
package com.taltario.api.request;

public class SetIotNicknameRequest {

	public final String action = "set_iot_nickname";
	public final String accessKey;
	public String router;
	public final String eui64;
	public String nickname;
	public final String manufacture;
	public final String deviceType;

	public SetIotNicknameRequest(String accessKey, String router, String eui64, String nickname,
	        String manufacture, String deviceType) {
		this.accessKey = accessKey;
		this.router = router;
		this.eui64 = eui64;
		this.nickname = nickname;
		this.manufacture = manufacture;
		this.deviceType = deviceType;
	}

	/**
	 * All six values are written without null checks. deviceType is sent as "device_type". Returns
	 * "" on org.json.JSONException.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			jObj.put("router", router);
			jObj.put("eui64", eui64);
			// Even without null checks, org.json drops any key whose value is null, so a null
			// nickname removes "nickname" from the output.
			jObj.put("nickname", nickname);
			jObj.put("manufacture", manufacture);
			jObj.put("device_type", deviceType);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) {}
		return retVal;
	}
}
