/*
 * Background half of the IPv6 router setup request. params[0] is posted through requestServerText.
 * The reply, the re-parsed cachedMessage, the refresh key and type 15 go into a
 * SetupRouterIpv6Event, which is dispatched before doInBackground returns. onPostExecute only
 * logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that fetches the IPv6 router reply and dispatches it to a SetupRouterIpv6Event
 * worker.
 */
class SetupRouterIpv6Task extends AsyncTask
{
	SetupRouterIpv6Task(TravelServiceBinder outer)
	{
		this.outer = outer;
	}

	protected String queryRouterIpv6InBackground(String... params)
	{
		if (DebugFlags.debugEnabled)
		{
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}
		String s = outer.service.requestServerText(params[0]);
		JSONObject jsonobject = null;
		// An unparsable reply is printed and leaves jsonobject null; s keeps the raw text for the
		// event.
		if (s != null)
		{
			try
			{
				jsonobject = new JSONObject(s);
			}
			catch (JSONException jsonexception1)
			{
				jsonexception1.printStackTrace();
			}
		}
		JSONObject jsonobject1;
		try
		{
			jsonobject1 = new JSONObject(outer.service.cachedMessage);
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
			jsonobject1 = null;
		}
		(new SetupRouterIpv6Event(this, jsonobject, jsonobject1, outer.service.getRefreshKey(), outer.service.instance, 15, s)).dispatch();
		return s;
	}

	protected void onRouterIpv6Loaded(String s)
	{
		if (DebugFlags.debugEnabled)
		{
			Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		}
		super.onPostExecute(s);
	}

	/**
	 * The task is untyped, so the Object[] is cast to String[] here and the result is cast back to
	 * String in onPostExecute.
	 */
	@Override
	protected Object doInBackground(Object args[])
	{
		return queryRouterIpv6InBackground((String[])args);
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		onRouterIpv6Loaded((String)obj);
	}

	final TravelServiceBinder outer;

}
