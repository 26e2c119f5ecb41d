/*
 * Sends the register request again off the main thread and passes the reply to a
 * RegisterResendEvent. requestTokenRefresh calls requestRegisterLogin with the first argument and
 * parses the reply when there is one. It dispatches the worker on the background thread and
 * returns the parsed object. onPostExecute then commits the preferences editor and logs, on the
 * main thread.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs the register request again after a key refresh, off the main thread, and hands the reply
 * to a RegisterResendEvent worker, which gets no error response.
 */
class RegisterResendTask extends AsyncTask<String,Void,org.json.JSONObject> {
	/**
	 * Binder that owns this task and gives access to the service.
	 */
	final TravelServiceBinder outer;

	RegisterResendTask(final TravelServiceBinder outer) {
		super();
		this.outer = outer;
	}

	@Override
	protected org.json.JSONObject doInBackground(String... params){
		return requestTokenRefresh(params);
	}

	protected org.json.JSONObject requestTokenRefresh(String... params){
		org.json.JSONObject jsonObj = null;
		if (DebugFlags.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}
		// Only params[0] is used; execute must be called with at least one string.
		String resp_str = outer.service.requestRegisterLogin(params[0]);
		if (resp_str != null){
			try {
				jsonObj = new org.json.JSONObject(resp_str);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
		// The worker gets only the parsed reply and the raw text, so a null reply reaches it as
		// null, null.
		RegisterResendEvent worker = new RegisterResendEvent(this, jsonObj, resp_str);
		worker.dispatch();
		return jsonObj;
	}

	@Override
	protected void onPostExecute(org.json.JSONObject result){
		// Runs on the main thread after the background work, including dispatch, has finished.
		onTokenRefreshResult(result);
	}

	protected void onTokenRefreshResult(org.json.JSONObject result){
		outer.service.prefs.edit().commit();
		if (DebugFlags.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask onPostExecute reg");
		}
	}
}
