package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs the token refresh request off the main thread and hands it to a TravelService$7$12$1
 * worker, which gets no error response.
 */
class TravelService$7$12 extends AsyncTask<String,Void,org.a.d> {
	final TravelService$7 outer;

	TravelService$7$12(final TravelService$7 outer) {
		super();
		this.outer = outer;
	}

	@Override
	protected org.a.d doInBackground(String... params){
		return requestTokenRefresh(params);
	}

	protected org.a.d requestTokenRefresh(String... params){
		org.a.d jsonObj = null;
		if (DebugConfig.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}
		String resp_str = outer.service.requestRegisterLogin(params[0]);
		if (resp_str != null){
			try {
				jsonObj = new org.a.d(resp_str);
			} catch (org.a.c e) {
				e.printStackTrace();
			}
		}
		// Dispatched even when jsonObj is null.
		TravelService$7$12$1 worker = new TravelService$7$12$1(this, jsonObj, resp_str);
		worker.dispatch();
		return jsonObj;
	}

	@Override
	protected void onPostExecute(org.a.d result){
		onTokenRefreshResult(result);
	}

	protected void onTokenRefreshResult(org.a.d result){
		// Runs on the main thread, where commit() writes synchronously.
		outer.service.prefs.edit().commit();
		if (DebugConfig.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask onPostExecute reg");
		}
	}
}
