/*
 * Collects the data of a "register" call (user name, nickname, password, mail, device ids, a type,
 * an optional verify code and a third-party flag) and renders it as one JSON object in
 * buildRequest. Only verifyCode can change after construction; the other fields are final.
 */
package com.taltario.api.request;

public class RegisterRequest {

	public final String action = "register";
	public final String username;
	public final String nickname;
	public final String password;
	public final String mail;
	public final String gcmId;
	public final String androidId;
	public final String type;
	public String verifyCode = null;
	public final int thirdParty;

	public RegisterRequest(String username, String nickname, String password, String mail, String gcmId,
	        String androidId, String type, String verifyCode, int thirdParty) {
		this.username = username;
		this.nickname = nickname;
		this.password = password;
		this.mail = mail;
		this.gcmId = gcmId;
		this.androidId = androidId;
		this.type = type;
		this.verifyCode = verifyCode;
		this.thirdParty = thirdParty;
	}
	
	/**
	 * Field names map to snake_case keys, for example gcmId to "gcm_id". Returns "" if org.json.JSONException is
	 * thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		  
		try {
			jObj.put("action", action);
			jObj.put("username", username);
			jObj.put("nickname", nickname);
			jObj.put("mail", mail); 
			jObj.put("gcm_id", gcmId); 
			jObj.put("password", password); 
			jObj.put("android_id", androidId );
			jObj.put("type", type);
			// Empty and null codes are both skipped, so verifyCode "" sends no "verify_code" key,
			// while "1234" sends "verify_code":"1234".
			if (verifyCode != null && !verifyCode.isEmpty()) {
				jObj.put("verify_code", verifyCode);
			}
			// Always written, since an int cannot be null; 0 is sent as "is_3rd":0.
			jObj.put("is_3rd", thirdParty);
			  
			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}

}
