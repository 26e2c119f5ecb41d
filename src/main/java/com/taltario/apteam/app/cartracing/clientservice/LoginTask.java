/*
 * Sends the login request off the main thread and parses both the reply and the service's cached
 * message. It then dispatches a LoginEvent carrying them, plus the refresh key and the raw reply
 * text.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the login request off the main thread and hands the result to a LoginEvent worker
 * with api type 1.
 */
class LoginTask extends AsyncTask {
  TravelServiceBinder outer;

	LoginTask(TravelServiceBinder outer) {
		this.outer = outer;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The execute arguments must arrive as a String array for this cast, and only the first
		// element is used as the request.
		return this.runRequest(((String[]) params));
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast selects the JSONObject overload below rather than this method, so there is no
		// recursion.
		onPostExecute(((JSONObject) result));
	}

	protected JSONObject runRequest(String[] params) {
		if (DebugFlags.debugEnabled) Log.d(outer.service.logTag, "AsyncTask doInBackground");
		String JsonOb_str = outer.service.requestRegisterLogin(params[0]);
		org.json.JSONObject JsonAccept = null;
		if (JsonOb_str != null) {
			try {
				JsonAccept = new org.json.JSONObject(JsonOb_str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject messaObj = null;
		try {
			// If the cached message is not valid JSON, messaObj stays null and is passed to the
			// worker as null.
			messaObj = new JSONObject(outer.service.cachedMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoginEvent worker = new LoginEvent(this,JsonAccept,messaObj,outer.service.getRefreshKey(),outer.service.instance,1,JsonOb_str);
		worker.dispatch();
		return JsonAccept;
	}

	protected void onPostExecute(JSONObject JsonAccept) {
		if (DebugFlags.debugEnabled) Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
		super.onPostExecute(JsonAccept);
	}
}
