package com.taltario.api.request;

/**
 * Request for action "send_verify_mail", carrying only the mail address.
 */
public class SendVerifyMailRequest {

	public final String action = "send_verify_mail";
	public final String mail;

	public SendVerifyMailRequest(String mail, int type) {
		this.mail = mail;
	}
	
	/**
	 * Returns "" if org.a.c is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.a.d jObj = new org.a.d();

		try {
			jObj.a("action", action);
			jObj.a("mail", mail); 
			retVal = jObj.toString();
		} catch (org.a.c e) { }
		return retVal;
	}
}
