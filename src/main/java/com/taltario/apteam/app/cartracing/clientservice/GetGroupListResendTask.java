/*
 * Fetches the group reply on an AsyncTask background thread. It dispatches a
 * GetGroupListResendEvent of type 27 with that reply, the service's cached message and the current
 * refresh key. The reply text is returned so that onPostExecute receives it, where it is only
 * logged.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that fetches the group reply and hands it to a GetGroupListResendEvent worker.
 */
class GetGroupListResendTask extends AsyncTask
{
	GetGroupListResendTask(TravelServiceBinder outer)
	{
		this.outer = outer;
	}

	protected String loadGroupInBackground(String... params)
	{
		if (DebugFlags.debugEnabled)
		{
			Log.d(outer.service.logTag, "AsyncTask doInBackground");
		}
		// Only the first parameter is used, so execute must be given at least one.
		String s = outer.service.requestRegisterLogin(params[0]);
		JSONObject jsonobject = null;
		// A null or unparsable reply leaves jsonobject null, and the event is still dispatched
		// with it.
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
		(new GetGroupListResendEvent(this, jsonobject, jsonobject1, outer.service.getRefreshKey(), outer.service.instance, 27, s)).dispatch();
		return s;
	}

	protected void onGroupLoaded(String s)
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
		// The array given to execute must really be a String[] for this cast to succeed.
		return loadGroupInBackground((String[])args);
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		onGroupLoaded((String)obj);
	}

	final TravelServiceBinder outer;

}
