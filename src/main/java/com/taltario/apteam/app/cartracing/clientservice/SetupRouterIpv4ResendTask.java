/*
 * Runs the IPv4 router resend request on an AsyncTask worker thread and parses the reply and the
 * service's cached message into JSON. It then dispatches, from that same thread, a
 * SetupRouterIpv4ResendEvent carrying message id 14 and the raw reply text. The raw-type overrides
 * only cast and delegate to the typed helpers.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that sends a request and dispatches the reply to a SetupRouterIpv4ResendEvent worker.
 */
class SetupRouterIpv4ResendTask extends AsyncTask
{
	SetupRouterIpv4ResendTask(TravelServiceBinder outer)
	{
		this.outer = outer;
	}

	protected String loadRegisterInBackground(String... params)
	{
		if (DebugFlags.debugEnabled)
		{
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}
		String s = outer.service.requestServerText(params[0]);
		JSONObject jsonobject = null;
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
		// This is parsed apart from the reply, so a bad cached message only sets this object to
		// null; the event is then dispatched before the method returns.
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
		(new SetupRouterIpv4ResendEvent(this, jsonobject, jsonobject1, outer.service.getRefreshKey(), outer.service.instance, 14, s)).dispatch();
		return s;
	}

	protected void onRegisterLoaded(String s)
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
		return loadRegisterInBackground((String[])args);
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		onRegisterLoaded((String)obj);
	}

	final TravelServiceBinder outer;

}
