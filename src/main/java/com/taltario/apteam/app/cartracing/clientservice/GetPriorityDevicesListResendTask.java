/*
 * The raw AsyncTask hooks cast their arguments and forward them, to runRequest on the worker
 * thread and to the String overload of onPostExecute on the main thread.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the request through requestServerText and dispatches a GetPriorityDevicesListResendEvent worker with
 * api type 24.
 */
class GetPriorityDevicesListResendTask extends AsyncTask {
  /**
   * Binder through which the service is reached; it is set once in the constructor.
   */
  TravelServiceBinder outer;

	GetPriorityDevicesListResendTask(TravelServiceBinder outer) {
		this.outer = outer;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.runRequest(((String[]) params));
	}

	@Override
	protected void onPostExecute(Object value) {
		// value is cast to String, which selects the String overload below rather than calling
		// this method again.
		onPostExecute(((String) value));
	}

	protected String runRequest(String[] params) {
		if (DebugFlags.debugEnabled) Log.d(outer.service.logTag, "AsyncTask doInBackground");
		// Blocks on the network; only params[0] is used.
		String JsonOb_str = outer.service.requestServerText(params[0]);
		org.json.JSONObject JsonAccept = null;
		// JsonAccept stays null for a missing or unparsable reply.
		if (JsonOb_str != null) {
			try {
				JsonAccept = new org.json.JSONObject(JsonOb_str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject messaObj = null;
		try {
			// The cached message becomes the worker's second object, or null if it does not parse.
			messaObj = new JSONObject(outer.service.cachedMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetPriorityDevicesListResendEvent worker = new GetPriorityDevicesListResendEvent(this,JsonAccept,messaObj,outer.service.getRefreshKey(),outer.service.instance,24);
		worker.dispatch();
		return JsonOb_str;
	}

	protected void onPostExecute(String JsonOb_str) {
		if (DebugFlags.debugEnabled) Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		// The typed overload only logs and calls the base AsyncTask hook.
		super.onPostExecute(JsonOb_str);
	}

}
