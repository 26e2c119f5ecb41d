/*
 * Turns the login reply into stored credentials and client notifications. LoginTask builds it with
 * the parsed reply, the cached message and a payload string, then calls the inherited dispatch. On
 * a status of 1, onResponse parses the payload with LoginResponse and stores mail, nickname,
 * access key, refresh token and user id in the service's preferences. It then restarts location
 * updates before clients get onLogin. onError sends the code with lastErrorMessage, and onResend
 * asks the binder to resend with the current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import com.taltario.router.response.LoginResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the login reply for LoginTask. Every path ends by broadcasting onLoginResult to
 * all registered callbacks.
 */
class LoginEvent extends EventWorker {
	LoginTask owner;
	/**
	 * Text parsed by LoginResponse on success and forwarded to clients as the third onLogin
	 * argument.
	 */
	String payload;

	LoginEvent(LoginTask owner, JSONObject response, JSONObject message, String refreshKey, TravelService service, int apiType, String payload) {
		super(response,message,refreshKey,service,apiType);

		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public void onResponse() {
		int status=0,beginCount=0;
		String errMsg=null,accesskey=null,user_id=null,refreshkey=null,jString=null;

		try {
			status = Integer.valueOf(this.response.getString("status"));
			// optString returns null for a missing reason without throwing, unlike the getString
			// calls after it.
			errMsg = this.response.optString("reason", null);
			// accesskey, user_id and refreshtoken are required; the first one missing throws, and
			// the keys after it are not read.
			accesskey = this.response.getString("accesskey");

			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "login accesskey:"+(accesskey != null ? "***" : null));
			user_id = this.response.getString("user_id");
			refreshkey = this.response.getString("refreshtoken");

			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "login refreshtoken:"+(refreshkey != null ? "***" : null));

			// jString is set only after all required keys were read, so it stays null on a parse
			// failure.
			jString = payload;
			Log.d(owner.outer.service.logTag, "login jString:"+(jString != null ? "***" : null));
		}catch (JSONException e) {
			e.printStackTrace();
			// A status of 1 read before the failure becomes 0, so incomplete credentials are never
			// saved. Example: status "1" with no refreshtoken gives status 0, and clients get
			// onLogin(0, reason, null). Other statuses are kept as read.
			if (status == 1) {
				status = 0;
			}
		}

		if (status == 1){
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "status 1, save key");

			// Reached only when every key was read, so jString holds the payload given to the
			// constructor.
			LoginResponse LoginResponse= new LoginResponse(jString);

			String json_mail=LoginResponse.getAccount().getMail();
			if (DebugFlags.debugEnabled) Log.d("mailtrace", "mail:"+json_mail);
			// Each value gets its own editor and apply call.
			owner.outer.service.prefs.edit().putString("USER_MAIL", json_mail).apply();
			// Called after USER_MAIL has been written.
			owner.outer.onUserMailSaved();
			if (DebugFlags.debugEnabled) Log.d("mailtrace", "mail:"+json_mail);
			String json_nickname=LoginResponse.getAccount().getNickname();
			owner.outer.service.prefs.edit().putString("USER_NICKNAME", json_nickname).apply();

			owner.outer.service.prefs.edit().putString("USER_KEY", accesskey).apply();
			owner.outer.service.prefs.edit().putString("USER_REFRESHKEY", refreshkey).apply();
			owner.outer.service.prefs.edit().putString("USER_ID", user_id).apply();
			// Runs after every key is written, and apply has already updated the preferences'
			// in-memory copy.
			owner.outer.service.restartLocationUpdates();

		}

		// Clients are told after the keys are stored, whatever the status.
		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			try {
				// A RemoteException from one client is ignored so the others are still called.
				TravelService.callbacks.getBroadcastItem(i).onLogin(status,
						errMsg, jString);
			} catch (final RemoteException e) {

			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onError(int statusCode) {
		int beginCount=0;
		String errMsg=owner.outer.service.lastErrorMessage;
		// No payload is sent on the error path.
		String JsonOb_str=null;

		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			try {
				TravelService.callbacks.getBroadcastItem(i).onLogin(statusCode,
						errMsg, JsonOb_str);
			} catch (final RemoteException e) {

			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onResend(String accesskey, int Api_type) {
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "login Handle_resend data:"
				+ accesskey
				+ "login Handle_resend type:" + Api_type);

		Log.d(owner.outer.service.logTag, "login");
		try {
			// accesskey is the resend data handed to onResend and goes to the binder unchanged; a
			// RemoteException is only printed.
			owner.outer.resendRequest(owner.outer.service.getRefreshKey(), accesskey, Api_type);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

}
