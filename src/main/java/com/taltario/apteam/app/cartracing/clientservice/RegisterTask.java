/*
 * Sends a register request off the main thread and passes the reply to a RegisterEvent.
 * registerInBackground calls requestRegisterLogin with the first argument and parses the reply and
 * the service's cachedMessage as JSON. It dispatches the worker with the refresh key, the service
 * instance, request type 0 and the raw text, and returns the parsed reply. onPostExecute commits
 * the preferences editor and logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs the register request off the main thread and hands the result to a RegisterEvent
 * worker with request type 0.
 */
class RegisterTask extends AsyncTask<String,Void,org.json.JSONObject> {
	/**
	 * Binder that owns this task and gives access to the service.
	 */
	final TravelServiceBinder outer;

	RegisterTask(final TravelServiceBinder outer) {
		super();
		this.outer = outer;
	}

	@Override
	protected org.json.JSONObject doInBackground(String... params){
		return registerInBackground(params);
	}

	protected org.json.JSONObject registerInBackground(String... params){
		org.json.JSONObject jsonObj = null;
		if (DebugFlags.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}
		// Only params[0] is read, so execute needs at least one string.
		String resp_str = outer.service.requestRegisterLogin( params[0]);
		if (resp_str != null){
			try {
				jsonObj = new org.json.JSONObject(resp_str);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
		org.json.JSONObject errorJsonObj = null;

		try {
			// A cachedMessage that does not parse leaves the second object null; the worker is
			// still dispatched.
			errorJsonObj = new org.json.JSONObject( outer.service.cachedMessage );
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		// The refresh key is read here, on the background thread that also runs dispatch.
		RegisterEvent worker = new RegisterEvent(this, jsonObj, errorJsonObj,  outer.service.getRefreshKey(), outer.service.instance, 0, resp_str);
		worker.dispatch();
		return jsonObj;
	}

	@Override
	protected void onPostExecute(org.json.JSONObject result){
		// Called on the main thread once registerInBackground, including the worker's dispatch,
		// has returned.
		onRegisterResult(result);
	}

	protected void onRegisterResult(org.json.JSONObject result){
		outer.service.prefs.edit().commit();
		if (DebugFlags.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask onPostExecute reg");
		}
	}
}
