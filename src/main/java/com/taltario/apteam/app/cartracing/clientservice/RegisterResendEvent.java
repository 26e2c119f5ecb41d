/*
 * Handles the reply to a register request repeated by RegisterResendTask, and broadcasts it
 * through onRegister. On status 1 it stores mail, nickname, access key, refresh token and user id
 * in SharedPreferences and rebuilds service.parameterMap from the String preferences, as
 * RegisterEvent does. onError forwards the code with the service's lastErrorMessage. onResend does
 * not send again; it asks every client to handle the resend through onResendRequired.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

import com.taltario.router.response.RegisterResponse;

import java.util.HashMap;
import java.util.Map;

class RegisterResendEvent extends EventWorker {
	/**
	 * Task that created this worker; outer gives the binder and service.
	 */
	final RegisterResendTask task;
	/**
	 * Raw reply text, used for RegisterResponse and as the onRegister payload.
	 */
	final String responseString;

	/**
	 * Only the parsed reply is passed to EventWorker; unlike RegisterEvent, no error response,
	 * key, service or request type is given.
	 */
	RegisterResendEvent(final RegisterResendTask task, final org.json.JSONObject response, String responseString) {
		super(response);
		this.task = task;
		this.responseString = responseString;
	}

	@Override
	public void onResponse() {
		int  status_int =0;
		String l_responsestr = responseString, _errMsg = null, l_key = null, l_id = null, _refreshkey = null;
		// Status is read first. A throw on a later key keeps the parsed status but leaves that key
		// and the rest null; l_responsestr is already set from the response string.
		try {
			status_int = Integer.valueOf(response.getString("status"));
			_errMsg = response.getString("reason") ;
			l_key = response.getString("accesskey");
			l_id = response.getString("user_id");
			_refreshkey = response.getString("refreshtoken");
			l_responsestr = responseString;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		if(status_int == 1){
			task.outer.service.parameterMap = new HashMap<String, String>();
			if (DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "status 1, save key");
			}
			// Account fields are taken from the raw text; this local hides the inherited response
			// field.
			RegisterResponse response = new RegisterResponse(l_responsestr);
			if(DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "_is_3rd_register:"+ task.outer.thirdParty);
			}
			// Each put is applied separately, and memory is updated before the next line runs.
			task.outer.service.prefs.edit().putString("USER_MAIL", response.getAccount().getMail()).apply();
			task.outer.service.prefs.edit().putString("USER_NICKNAME", response.getAccount().getNickname()).apply();
			task.outer.service.prefs.edit().putString("USER_KEY", l_key).apply();
			task.outer.service.prefs.edit().putString("USER_REFRESHKEY", _refreshkey).apply();
			task.outer.service.prefs.edit().putString("USER_ID", l_id).apply();
			task.outer.service.prefs.edit().commit();

			// retry storing the access key while it is missing from the preferences
			if (!task.outer.service.prefs.contains("USER_KEY")){
				// When l_key is null, putString removes the entry, so the loop runs for
				// value_retry 0 through 10: 11 attempts 500 ms apart, about 5.5 s.
				int value_retry = 0;
				try {
					while(!task.outer.service.prefs.contains("USER_KEY") && value_retry <=10){
						if (DebugFlags.debugEnabled){
							Log.d(task.outer.service.logTag, "[add access key]");
						}
						task.outer.service.prefs.edit().putString("USER_KEY", l_key).apply();
						value_retry++;
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					if (DebugFlags.debugEnabled){
						Log.d(task.outer.service.logTag, e.toString());
					}
				}
			}

			// Copies every String-valued preference into the new parameterMap and skips values of
			// other types.
			for (Map.Entry<String, ?> entry : task.outer.service.prefs.getAll().entrySet()){
				String _key = entry.getKey();
				Object value = entry.getValue();
				if (value.getClass().equals(String.class)){
					if (DebugFlags.debugEnabled){
						Log.d(task.outer.service.logTag, "[set global] key:" + _key);
					}
					task.outer.service.parameterMap.put(_key, (String) value);
				}
			}
		}
		// This runs for any status, so clients also hear about failures, which have status 0 or
		// whatever the server sent.
		int i = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled){
			Log.d(task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + i);
		}
		for (int j = 0; j < i; j++) {
			if (DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "I = " + String.valueOf(j));
			}
			try {
				// The raw text goes out even when parsing failed, because l_responsestr was set
				// before the try.
				TravelService.callbacks.getBroadcastItem(j).onRegister(status_int, _errMsg, l_responsestr);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onError(int errorCode){
		int i = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled){
			Log.d(task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + i);
		}
		for (int j = 0; j < i; j++) {
			if (DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "handle error code I = " + String.valueOf(j));
			}
			try {
				// Error path: the given code, the service's stored message and a null payload.
				TravelService.callbacks.getBroadcastItem(j).onRegister(errorCode, task.outer.service.lastErrorMessage, null);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onResend(String re_data, int resend_ec){
		if (DebugFlags.debugEnabled){
			Log.d(task.outer.service.logTag,"Register Handle_resend data:"+re_data+ "Register Handle_resend type:" +resend_ec);
		}

		// The data and type are only logged; each client gets the inherited resultCode and two
		// empty strings.
		int i = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled){
			Log.d(task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + i);
		}
		for (int j = 0; j < i; j++) {
			if (DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "I = " + String.valueOf(j));
			}
			try {
				TravelService.callbacks.getBroadcastItem(j).onResendRequired(this.resultCode,"","");
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		TravelService.callbacks.finishBroadcast();
	}
}
