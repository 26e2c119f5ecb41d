package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs the token refresh request off the main thread and hands it to a TravelService$7$12$1
 * worker, which gets no error response.
 */
class TravelService$7$12 extends AsyncTask<String,Void,org.json.JSONObject> {
	final TravelService$7 outer;

	TravelService$7$12(final TravelService$7 outer) {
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
		String resp_str = outer.service.requestRegisterLogin(params[0]);
		if (resp_str != null){
			try {
				jsonObj = new org.json.JSONObject(resp_str);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
		// Dispatched even when jsonObj is null.
		TravelService$7$12$1 worker = new TravelService$7$12$1(this, jsonObj, resp_str);
		worker.dispatch();
		return jsonObj;
	}

	@Override
	protected void onPostExecute(org.json.JSONObject result){
		onTokenRefreshResult(result);
	}

	protected void onTokenRefreshResult(org.json.JSONObject result){
		// Runs on the main thread, where commit() writes synchronously.
		outer.service.prefs.edit().commit();
		if (DebugFlags.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask onPostExecute reg");
		}
	}
}
