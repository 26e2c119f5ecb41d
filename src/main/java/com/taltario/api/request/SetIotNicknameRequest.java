package com.taltario.api.request;

/**
 * Request for action "set_iot_nickname". router and nickname are not final, so they can change
 * between construction and buildRequest.
 */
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
	 * "" on org.a.c.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();
		
		try {
			jObj.a("action", action);
			jObj.a("accesskey", accessKey);
			jObj.a("router", router);
			jObj.a("eui64", eui64);
			jObj.a("nickname", nickname);
			jObj.a("manufacture", manufacture);
			jObj.a("device_type", deviceType);
			retVal = jObj.toString();
		} catch (org.a.c e) {}
		return retVal;
	}
}
