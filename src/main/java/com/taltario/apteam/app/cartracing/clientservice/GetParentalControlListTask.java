/*
 * Runs a parental control list request in the background and hands the parsed reply and cached
 * message to a GetParentalControlListEvent, whose resend hook sends the request again through the
 * binder.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Fetches the parental control list off the main thread and dispatches a GetParentalControlListEvent
 * worker with request type 20.
 */
class GetParentalControlListTask extends AsyncTask<String,Void,String> {
	final TravelServiceBinder outer;

	GetParentalControlListTask(final TravelServiceBinder outer) {
		super();
		this.outer = outer;
	}

	@Override
	protected String doInBackground(String... params){
		return fetchParentalControlList(params);
	}

	/**
	 * Sends params[0] through the service and parses the reply if any. It then parses the cached
	 * message, dispatches the worker and returns the unparsed reply.
	 */
	protected String fetchParentalControlList(String... params){
		org.json.JSONObject jsonobj = null;
		if (DebugFlags.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}

		String resp_str=outer.service.requestServerText( params[0]);

		try {
			// A null reply skips parsing and invalid JSON is logged. Either way jsonobj stays null
			// and the worker receives null.
			if (resp_str != null){
				jsonobj = new org.json.JSONObject(resp_str);
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		org.json.JSONObject errorJsonObj = null;

		try {
			errorJsonObj = new org.json.JSONObject( outer.service.cachedMessage );
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		// this is passed so the worker can reach outer.service for logging and for resends.
		GetParentalControlListEvent worker = new GetParentalControlListEvent(this, jsonobj, errorJsonObj,  outer.service.getRefreshKey(), outer.service.instance, 20);
		worker.dispatch();
		return resp_str;
	}

	@Override
	protected void onPostExecute(String result){
		onParentalControlListResult(result);
	}

	/**
	 * Called on the main thread with the value returned by fetchParentalControlList; it only logs
	 * and calls the base implementation.
	 */
	protected void onParentalControlListResult(String result){
		if (DebugFlags.debugEnabled){
			Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		}
		super.onPostExecute(result);
	}
}
