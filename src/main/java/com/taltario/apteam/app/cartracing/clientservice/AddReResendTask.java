/*
 * Background task that resends an add-RE request. doInBackground sends the first parameter through
 * requestServerText and parses the reply and the service's cachedMessage into JSON objects. It
 * then builds an AddReResendEvent with type 10 that also carries the raw reply text and dispatches
 * it on the worker thread. The raw text is returned to onPostExecute, which logs it and calls the
 * base implementation.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class AddReResendTask
		extends AsyncTask
	{

		final TravelServiceBinder outer;

		protected String fetchJson(String as[])
		{
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.travelService.logTag, "AsyncTask doInBackground");
			}			
			
			// Only the first parameter is sent.
			String s = outer.travelService.requestServerText(as[0]);
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.travelService.logTag, (new StringBuilder("JsonOb_str:")).append(s).toString());
			}	
			
			org.json.JSONObject jsonobject = null;
			try
			{
				// A null reply skips parsing, and malformed text is caught below; in both cases
				// jsonobject stays null.
				if (s != null) {
					org.json.JSONObject jsonobject1 = new org.json.JSONObject(s);
					jsonobject = jsonobject1;
				}
				if(DebugFlags.debugEnabled) {
					Log.d(outer.travelService.logTag, (new StringBuilder("reader:")).append(jsonobject).toString());
				}	
				
			}
			catch (org.json.JSONException jsonexception)
			{
				jsonexception.printStackTrace();
			}
			org.json.JSONObject jsonobject2;
			
			// An unparsable cachedMessage yields a null message object instead of stopping the
			// task.
			try {
				jsonobject2 = new org.json.JSONObject(outer.travelService.cachedMessage);
			}
			catch (org.json.JSONException jsonexception1)
			{
				jsonexception1.printStackTrace();
				Object obj = null;
				jsonobject2 = ((org.json.JSONObject) (obj));
			}
			(new AddReResendEvent(this, jsonobject, jsonobject2, outer.travelService.getRefreshKey(), outer.travelService.instance, 10, s)).dispatch();
			return s;
		}


		@Override
		protected Object doInBackground(Object aobj[])
		{
			// Raw AsyncTask signature, so the cast assumes execute was called with String
			// arguments.
			return fetchJson((String[])aobj);
		}

		protected void handleResult(String s)
		{
			if(DebugFlags.debugEnabled) {
				Log.d(outer.travelService.logTag, "AsyncTask onPostExecute");
			}	
			
			super.onPostExecute(s);
		}

		@Override
		protected void onPostExecute(Object obj)
		{
			handleResult((String)obj);
		}

		
		AddReResendTask(TravelServiceBinder outer)
		{
			super();
			this.outer = outer;
		}
	}
