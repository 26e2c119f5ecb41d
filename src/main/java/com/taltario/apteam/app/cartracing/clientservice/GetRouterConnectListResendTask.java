/*
 * Sends the first argument through requestServerText on an AsyncTask thread and parses the reply
 * and the service's cachedMessage as JSON. With these and the refresh key it dispatches a
 * GetRouterConnectListResendEvent of type 19. The raw reply is returned for onPostExecute, which
 * only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Fetches the router connection list off the main thread and dispatches a GetRouterConnectListResendEvent
 * worker with request type 19.
 */
class GetRouterConnectListResendTask extends AsyncTask<String,Void,String> {
	final TravelServiceBinder outer;

	GetRouterConnectListResendTask(final TravelServiceBinder outer) {
		super();
		this.outer = outer;
	}

	@Override
	protected String doInBackground(String... params){
		return fetchRouterConnectList(params);
	}

	protected String fetchRouterConnectList(String... params){
		// Stays null when the reply is null or not valid JSON, and the worker receives it that
		// way.
		org.json.JSONObject routerobj = null;
		if (DebugFlags.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}

		String resp_str = outer.service.requestServerText( params[0]);
		if (DebugFlags.debugEnabled) {
			Log.d(outer.service.logTag, "JsonOb_str:" + resp_str);
		}
		try {
			if (resp_str != null){
				routerobj = new org.json.JSONObject(resp_str);
			}
			if (DebugFlags.debugEnabled) {
				Log.d(outer.service.logTag, "reader:" + routerobj);
			}

		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		org.json.JSONObject errorJsonObj = null;

		try {
			// A malformed cachedMessage leaves errorJsonObj null; the worker is built anyway.
			errorJsonObj = new org.json.JSONObject( outer.service.cachedMessage );
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		GetRouterConnectListResendEvent worker = new GetRouterConnectListResendEvent(this, routerobj, errorJsonObj,  outer.service.getRefreshKey(), outer.service.instance, 19);
		// Dispatched on the background thread, before onPostExecute runs on the main thread.
		worker.dispatch();
		return resp_str;
	}

	@Override
	protected void onPostExecute(String result){
		onRouterConnectListResult(result);
	}

	protected void onRouterConnectListResult(String result){
		if (DebugFlags.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		}
		super.onPostExecute(result);
	}
}
