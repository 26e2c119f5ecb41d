package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs the register request off the main thread and hands the result to a TravelService$7$1$1
 * worker with request type 0.
 */
class TravelService$7$1 extends AsyncTask<String,Void,org.a.d> {
	final TravelService$7 outer;

	TravelService$7$1(final TravelService$7 outer) {
		super();
		this.outer = outer;
	}

	@Override
	protected org.a.d doInBackground(String... params){
		return registerInBackground(params);
	}

	protected org.a.d registerInBackground(String... params){
		org.a.d jsonObj = null;
		if (DebugConfig.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}
		String resp_str = outer.service.requestRegisterLogin( params[0]);
		if (resp_str != null){
			try {
				jsonObj = new org.a.d(resp_str);
			} catch (org.a.c e) {
				e.printStackTrace();
			}
		}
		org.a.d errorJsonObj = null;

		try {
			errorJsonObj = new org.a.d( outer.service.cachedMessage );
		} catch (org.a.c e) {
			e.printStackTrace();
		}
		// The worker is dispatched even when jsonObj or errorJsonObj is null, because the request
		// returned null or parsing threw.
		TravelService$7$1$1 worker = new TravelService$7$1$1(this, jsonObj, errorJsonObj,  outer.service.getRefreshKey(), outer.service.instance, 0, resp_str);
		worker.dispatch();
		return jsonObj;
	}

	@Override
	protected void onPostExecute(org.a.d result){
		onRegisterResult(result);
	}

	protected void onRegisterResult(org.a.d result){
		// Runs on the main thread, where commit() writes synchronously.
		outer.service.prefs.edit().commit();
		if (DebugConfig.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask onPostExecute reg");
		}
	}
}
