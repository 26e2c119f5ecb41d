/*
 * Builds a "send_verify_mail" JSON object holding only the action and the mail address given at
 * construction.
 */
package com.taltario.api.request;

public class SendVerifyMailRequest {

	public final String action = "send_verify_mail";
	public final String mail;

	public SendVerifyMailRequest(String mail, int type) {
		this.mail = mail;
	}
	
	/**
	 * Returns "" if org.json.JSONException is thrown.
	 */
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();

		try {
			jObj.put("action", action);
			// A null mail leaves just the action key.
			jObj.put("mail", mail); 
			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
