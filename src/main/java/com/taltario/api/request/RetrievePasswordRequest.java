package com.taltario.api.request;

/**
 * Request for action "retrieve_password". Apart from mail, every field may be null.
 */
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
	
	/**
	 * Only action and mail are always written.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();

		try {
			jObj.a("action", action);
			jObj.a("mail", mail); 
			// Each optional key is written only for a non-null field. An empty string is still
			// sent, unlike in RegisterRequest.
			if(verifyCode != null)jObj.a("verify_code", verifyCode);
			// newPassword is sent under "new_pwd".
			if(newPassword != null)jObj.a("new_pwd", newPassword);
			retVal = jObj.toString();
			if(type != null)jObj.a("type", type);
			if(gcmId != null)jObj.a("gcm_id", gcmId);
			if(androidId != null)jObj.a("android_id", androidId );

			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}
	
}
