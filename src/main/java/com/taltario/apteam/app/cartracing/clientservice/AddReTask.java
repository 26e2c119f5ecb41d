/*
 * Sends an add-RE request on an AsyncTask worker thread. The reply to the first parameter and the
 * service's cachedMessage are each parsed into a JSONObject, with null standing in when either
 * cannot be parsed. An AddReEvent is built with type 10, the refresh key and the raw reply text,
 * and dispatched before doInBackground returns. onPostExecute receives that same raw text and only
 * logs it.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class AddReTask
		extends AsyncTask 
	{

		final TravelServiceBinder outer;

		protected String fetchJson(String as[])
		{
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.travelService.logTag, "AsyncTask doInBackground");
			}		
			
			// Only as[0] is sent; any further parameters are ignored.
			String s = outer.travelService.requestServerText(as[0]);
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.travelService.logTag, (new StringBuilder("JsonOb_str:")).append(s).toString());
			}	
				
			org.json.JSONObject jsonobject = null;
			try
			{
				// A null reply leaves jsonobject null without calling the parser.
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
			
			// If cachedMessage is malformed the message object becomes null and the event is still
			// dispatched.
			try {
				jsonobject2 = new org.json.JSONObject(outer.travelService.cachedMessage);
			}
			catch (org.json.JSONException jsonexception1)
			{				
				jsonexception1.printStackTrace();
				Object obj = null;
				jsonobject2 = ((org.json.JSONObject) (obj));
			}
			(new AddReEvent(this, jsonobject, jsonobject2, outer.travelService.getRefreshKey(), outer.travelService.instance, 10, s)).dispatch();
			// The returned text reaches onPostExecute, which logs it and calls the base method.
			return s;
		}

		@Override
		protected Object doInBackground(Object aobj[])
		{
			// The cast assumes the task was executed with String arguments.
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

		
		AddReTask(TravelServiceBinder outer)
		{
			super();
			this.outer = outer;
		}
	}
