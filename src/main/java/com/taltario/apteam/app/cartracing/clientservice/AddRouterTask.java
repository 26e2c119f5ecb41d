/*
 * Sends an add-router request on a worker thread through the service's requestAltServerText, using
 * only the first parameter. The reply and the service's cachedMessage are parsed into JSON
 * objects, each left null on a null or malformed string. An AddRouterEvent with type 9 is
 * dispatched there, and the raw reply is returned to onPostExecute for logging.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the request through requestAltServerText and dispatches a AddRouterEvent worker with
 * api type 9.
 */
class AddRouterTask extends AsyncTask {
  TravelServiceBinder outer;

	AddRouterTask(TravelServiceBinder outer) {
		this.outer = outer;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.runRequest(((String[]) params));
	}

	@Override
	protected void onPostExecute(Object value) {
		// Casting to String picks the overload below instead of re-entering this method.
		onPostExecute(((String) value));
	}

	protected String runRequest(String[] params) {
		if (DebugFlags.debugEnabled) Log.d(outer.service.logTag, "AsyncTask doInBackground");
		// Only params[0] is sent, through the alternate server call.
		String JsonOb_str = outer.service.requestAltServerText(params[0]);
		if (DebugFlags.debugEnabled) Log.d(outer.service.logTag, "JsonOb_str:" + JsonOb_str);
		JSONObject reader = null;
		try {
			if (JsonOb_str != null) {
				reader = new JSONObject(JsonOb_str);

			}
			if (DebugFlags.debugEnabled) Log.d(outer.service.logTag, "reader:" + reader);
		} catch (final JSONException e) {
			e.printStackTrace();
		}



		// Left null when cachedMessage is not valid JSON; the worker is still created.
		JSONObject messaObj = null;
		try {
			messaObj = new JSONObject(outer.service.cachedMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AddRouterEvent worker = new AddRouterEvent(this,reader,messaObj,outer.service.getRefreshKey(),outer.service.instance,9);
		worker.dispatch();
		return JsonOb_str;
	}

	protected void onPostExecute(String JsonOb_str) {
		if (DebugFlags.debugEnabled) Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		// Reaches AsyncTask's base method directly, since super calls are not dispatched to this
		// class's overrides.
		super.onPostExecute(JsonOb_str);
	}

}
