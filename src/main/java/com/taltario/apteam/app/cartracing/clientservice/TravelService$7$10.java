package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Fetches the router connection list off the main thread and dispatches a TravelService$7$10$1
 * worker with request type 19.
 */
class TravelService$7$10 extends AsyncTask<String,Void,String> {
	final TravelService$7 outer;

	TravelService$7$10(final TravelService$7 outer) {
		super();
		this.outer = outer;
	}

	@Override
	protected String doInBackground(String... params){
		return fetchRouterConnectList(params);
	}

	protected String fetchRouterConnectList(String... params){
		org.a.d routerobj = null;
		if (DebugConfig.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}

		String resp_str = outer.service.requestServerText( params[0]);
		if (DebugConfig.debugEnabled) {
			Log.d(outer.service.logTag, "JsonOb_str:" + resp_str);
		}
		try {
			// A null response skips parsing, so the worker gets a null routerobj.
			if (resp_str != null){
				routerobj = new org.a.d(resp_str);
			}
			if (DebugConfig.debugEnabled) {
				Log.d(outer.service.logTag, "reader:" + routerobj);
			}

		} catch (org.a.c e) {
			e.printStackTrace();
		}
		org.a.d errorJsonObj = null;

		try {
			// If cachedMessage fails to parse, errorJsonObj stays null and the worker is still
			// dispatched.
			errorJsonObj = new org.a.d( outer.service.cachedMessage );
		} catch (org.a.c e) {
			e.printStackTrace();
		}
		TravelService$7$10$1 worker = new TravelService$7$10$1(this, routerobj, errorJsonObj,  outer.service.getRefreshKey(), outer.service.instance, 19);
		worker.dispatch();
		// The raw response string is returned, not the parsed object.
		return resp_str;
	}

	@Override
	protected void onPostExecute(String result){
		onRouterConnectListResult(result);
	}

	protected void onRouterConnectListResult(String result){
		if (DebugConfig.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		}
		super.onPostExecute(result);
	}
}
