package com.taltario.router.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one JSON object; the getters return fixed defaults instead of throwing when a key is
 * missing.
 */
public abstract class BaseResponse {
	
	private JSONObject json;
	
	public BaseResponse() {
		
	}
	
	public BaseResponse( String json ) {
		try {
			this.json = new JSONObject( json );			
		} catch ( JSONException e ) {
			// invalid JSON leaves an empty object, so the getters return defaults
			this.json = new JSONObject();
		}
	}
	
	public int getStatus() {
		// -999 is returned when status is absent or not convertible to an int.
		int status = -999;
		try {
			status = json.getInt( "status" );
		} catch ( JSONException e ) {
			// missing key: keep the default
		}
		return status;
	}
	
	public String getReason() {
		String reason = "";
		try {
			reason = json.getString( "reason" );
		} catch ( JSONException e ) {
			// missing key: keep the default
		}
		return reason;
	}
	
	/**
	 * Returns "" when the key is absent, so callers cannot tell a missing key from an empty value.
	 */
	public String getString( String key ) {
		String ret = "";
		try {
			ret = json.getString( key );
		} catch ( JSONException e ) {
			// missing key: keep the default
		}
		return ret;
	}

}
