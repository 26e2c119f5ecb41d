/*
 * Fetches the router network-and-MAC reply in the background and passes it to
 * GetRouterNetworkAndMacEvent together with the parsed cached message. The raw AsyncTask works on
 * Object, so doInBackground and onPostExecute cast to String[] and String and forward to fetchJson
 * and handleResult, which do the work.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class GetRouterNetworkAndMacTask extends AsyncTask {
	final TravelServiceBinder outer;
	/**
	 * strurl[0] is the only URL read. The event receives null for a reply that is null or not
	 * JSON, and null for a cached message that fails to parse; the request goes on in both cases.
	 */
	protected String fetchJson(String strurl[]) {
		if(DebugFlags.debugEnabled) {
			Log.d(outer.travelService.logTag, (new StringBuilder("AsyncTask doInBackground")).toString());
		}	
		 
		String s = outer.travelService.requestServerText(strurl[0]);
		
		if(DebugFlags.debugEnabled) {
			Log.d(outer.travelService.logTag, (new StringBuilder("JsonOb_str:")).append(s).toString());
		}	
		org.json.JSONObject jsonobject = null;
		try {
			if (s != null) {
				org.json.JSONObject jsonobject1 = new org.json.JSONObject(s);
				jsonobject = jsonobject1;
			}
			if(DebugFlags.debugEnabled) {
				Log.d(outer.travelService.logTag, (new StringBuilder("reader:")).append(jsonobject).toString());
			}	
		}catch (org.json.JSONException jsonexception) {
			jsonexception.printStackTrace();
		}
		
		org.json.JSONObject jsonobject2;
		try {
			jsonobject2 = new org.json.JSONObject(outer.travelService.cachedMessage);
		}
		catch (org.json.JSONException jsonexception1) {
			jsonexception1.printStackTrace();
			org.json.JSONObject obj = null;
			jsonobject2 = obj;
		}
		(new GetRouterNetworkAndMacEvent(this, jsonobject, jsonobject2, outer.travelService.getRefreshKey(), outer.travelService.instance, 42)).dispatch();
		
		// The event has already been dispatched on the worker thread by the time this text reaches
		// onPostExecute.
		return s;
	}

	@Override
	protected Object doInBackground(Object aobj[]) {
		// The cast needs the array given to execute to be a String[] at run time.
		return fetchJson((String[])aobj);
	}

	protected void handleResult(String s) {
		if(DebugFlags.debugEnabled) {
				Log.d(outer.travelService.logTag, (new StringBuilder("AsyncTask onPostExecute")).toString());
		}	
		// super reaches AsyncTask's own onPostExecute, not the Object override below, so this does
		// not loop back.
		super.onPostExecute(s);
		
	}

	@Override
	protected void onPostExecute(Object obj) {
		handleResult((String)obj);
	}


	GetRouterNetworkAndMacTask(TravelServiceBinder outer)
	{
		super();
		this.outer = outer;
	}
}
