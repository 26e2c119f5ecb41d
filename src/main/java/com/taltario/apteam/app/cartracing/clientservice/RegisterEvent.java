/*
 * Handles the reply of a RegisterTask request. On status 1 it saves the account's mail, nickname,
 * access key, refresh token and user id to the service's SharedPreferences, then rebuilds
 * service.parameterMap from every String preference. Whatever the status, it then calls onRegister
 * on each registered client. onError forwards the code with the service's lastErrorMessage.
 * onResend issues the request again through the binder, using the current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

import com.taltario.router.response.RegisterResponse;

import java.util.HashMap;
import java.util.Map;

class RegisterEvent extends EventWorker {
	/**
	 * Task that built this worker; outer leads to the binder and service.
	 */
	final RegisterTask task;
	/**
	 * Raw reply text, used both to build RegisterResponse and as the payload sent to clients.
	 */
	final String responseString;

	RegisterEvent(final RegisterTask task, final org.json.JSONObject response, org.json.JSONObject errorResponse, String key, final TravelService service, final int requestType, String responseString) {
		super(response, errorResponse, key, service, requestType);
		this.task = task;
		this.responseString = responseString;
	}

	@Override
	public void onResponse() {
		String  l_responsestr = null, _errMsg = null, l_key = null, l_id = null, _refreshkey = null;
		int status_int = 0 ;
		try {
			// Keys are read in order; a missing key leaves it and every later value null. A status
			// that was already parsed stays as it is. l_responsestr is set only when all five keys
			// were read.
			status_int = Integer.valueOf(response.getString("status"));
			_errMsg = response.getString("reason") ;
			l_key = response.getString("accesskey");
			l_id = response.getString("user_id");
			_refreshkey = response.getString("refreshtoken");
			if(DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "REGISTER refreshtoken received");
			}
			l_responsestr = responseString ;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		if(status_int == 1){
			// The map is replaced rather than cleared, so it holds only what the loop further down
			// copies in.
			task.outer.service.parameterMap = new HashMap<String, String>();
			if (DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "status 1, save key");
			}
			// The account data comes from the raw text, not the parsed reply; this local shadows
			// the inherited response field.
			RegisterResponse response = new RegisterResponse(l_responsestr);
			if(DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "_is_3rd_register:"+ task.outer.thirdParty);
			}
			String _mail = response.getAccount().getMail();
			// Each put uses its own editor with apply(), which updates the in-memory preferences
			// at once and writes to disk later.
			task.outer.service.prefs.edit().putString("USER_MAIL", _mail).apply();
			String _nickname = response.getAccount().getNickname();
			task.outer.service.prefs.edit().putString("USER_NICKNAME", _nickname).apply();
			task.outer.service.prefs.edit().putString("USER_KEY", l_key).apply();
			task.outer.service.prefs.edit().putString("USER_REFRESHKEY", _refreshkey).apply();
			task.outer.service.prefs.edit().putString("USER_ID", l_id).apply();
			task.outer.service.prefs.edit().commit();

			// retry storing the access key while it is missing from the preferences
			if (!task.outer.service.prefs.contains("USER_KEY")){
				// Because apply() updates memory immediately, USER_KEY is missing here when l_key
				// is null, since putString with null removes the entry. The loop then runs for
				// value_retry 0 through 10: up to 11 puts with 500 ms sleeps each, about 5.5 s on
				// the current thread.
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

			// Only String values are copied, so int, long, float, boolean and string-set
			// preferences are left out of parameterMap.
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
		// Clients are notified for every status, including 0 after a parse failure.
		int i = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled){
			Log.d(task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + i);
		}
		for (int j = 0; j < i; j++) {
			if (DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "I = " + String.valueOf(j));
			}
			try {
				// A RemoteException from a dead client is ignored, and the next client is still
				// called.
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
				// There is no payload on error; the message is the service's last stored error
				// text.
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
		try {
			Log.d(task.outer.service.logTag, "Register");
			// Sends the same data and type again through the binder, using the refresh key as it
			// stands now.
			task.outer.sendRequest(task.outer.service.getRefreshKey(), re_data, resend_ec);
		}catch (RemoteException e){
			e.printStackTrace();
		}
	}
}
