/*
 * Builds a "retrieve_password" call from a mail address and up to five optional values;
 * buildRequest writes action and mail and adds each optional value only when it is non-null.
 */
package com.taltario.api.request;

public class RetrievePasswordRequest {

	public final String action = "retrieve_password";
	public final String mail;
	public String verifyCode = null;
	public String newPassword = null;
	public String type = null;
	public String gcmId = null;
	public String androidId = null;

	public RetrievePasswordRequest(String mail, String verifyCode, String newPassword, String type, String gcmId, String androidId) {
		this.mail = mail;
		this.verifyCode = verifyCode;
		this.newPassword = newPassword;
		this.type = type;
		this.gcmId = gcmId;
		this.androidId = androidId;
	}
	
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();

		try {
			jObj.put("action", action);
			jObj.put("mail", mail); 
			// Unlike the register request, an empty verifyCode is still written here, as
			// "verify_code":""; only null skips it.
			if(verifyCode != null)jObj.put("verify_code", verifyCode);
			if(newPassword != null)jObj.put("new_pwd", newPassword);
			retVal = jObj.toString();
			if(type != null)jObj.put("type", type);
			if(gcmId != null)jObj.put("gcm_id", gcmId);
			if(androidId != null)jObj.put("android_id", androidId );

			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
	
}
