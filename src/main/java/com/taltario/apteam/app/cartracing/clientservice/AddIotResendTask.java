/*
 * Runs a resent add-IoT request off the main thread. doInBackground sends the first string
 * parameter through the service and parses both the reply and the service's cachedMessage. It
 * hands both to an AddIotResendEvent with type 8 and calls that worker's dispatch on the worker
 * thread. The raw reply text is returned to onPostExecute, which only logs it.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that sends the add-IoT request and dispatches the reply to a
 * AddIotResendEvent worker.
 */
class AddIotResendTask extends AsyncTask
{
	AddIotResendTask(TravelServiceBinder outer)
	{
		this.outer = outer;
	}

	protected String parseAddIotInBackground(String... params)
	{
		if (DebugFlags.debugEnabled)
		{
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}
		// Only params[0] is used; a null reply leaves jsonobject null, and so does malformed text
		// once the exception has been printed.
		String s = outer.service.requestServerText(params[0]);
		if (DebugFlags.debugEnabled)
		{
			Log.d(outer.service.logTag, (new StringBuilder("JsonOb_str:")).append(s).toString());
		}
		JSONObject jsonobject = null;
		try
		{
			if (s != null)
			{
				jsonobject = new JSONObject(s);
			}
			if (DebugFlags.debugEnabled)
			{
				Log.d(outer.service.logTag, (new StringBuilder("reader:")).append(jsonobject).toString());
			}
		}
		catch (JSONException jsonexception1)
		{
			jsonexception1.printStackTrace();
		}
		JSONObject jsonobject1;
		try
		{
			// A cachedMessage that is not valid JSON gives a null second object instead of
			// stopping the request.
			jsonobject1 = new JSONObject(outer.service.cachedMessage);
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
			jsonobject1 = null;
		}
		(new AddIotResendEvent(this, jsonobject, jsonobject1, outer.service.getRefreshKey(), outer.service.instance, 8)).dispatch();
		return s;
	}

	protected void onAddIotParsed(String s)
	{
		if (DebugFlags.debugEnabled)
		{
			Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		}
		super.onPostExecute(s);
	}

	@Override
	protected Object doInBackground(Object args[])
	{
		// Raw AsyncTask signature, so the cast assumes execute was given String arguments.
		return parseAddIotInBackground((String[])args);
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		onAddIotParsed((String)obj);
	}

	final TravelServiceBinder outer;

}
