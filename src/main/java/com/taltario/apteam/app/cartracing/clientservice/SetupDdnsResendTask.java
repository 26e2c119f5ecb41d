/*
 * Performs a DDNS setup request on an AsyncTask worker thread and hands the outcome, with request
 * type 33, to a SetupDdnsResendEvent. That event tells clients onResendRequired instead of
 * requesting again. Its client callbacks run on this worker thread, before onPostExecute.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class SetupDdnsResendTask extends AsyncTask<String, Void, String>
{

	final TravelServiceBinder  outer;

	SetupDdnsResendTask(TravelServiceBinder  outer)
    {
        super();
        this.outer = outer;
    }
	@Override
	protected String doInBackground(String... Setup_DDNS_Url)
	{
		if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask doInBackground");
		// Only the first argument is used as the URL, so execute must be given at least one.
		String JsonOb_str=outer.service.requestServerText(Setup_DDNS_Url[0]);
		if (DebugFlags.debugEnabled)Log.d(outer.service.logTag,"Setup_DDNS JsonOb_str==>" + JsonOb_str);
		
		org.json.JSONObject response = null;
		try
		{
			// A null reply or unparsable text leaves response null for the event.
			if (JsonOb_str!=null)response = new org.json.JSONObject(JsonOb_str);
		}
		catch (org.json.JSONException e1)
		{
			e1.printStackTrace();
		}
		org.json.JSONObject message = null;
		try
		{
			message  = new org.json.JSONObject(outer.service.cachedMessage);
		}
		catch (org.json.JSONException e1)
		{
			e1.printStackTrace();
		}
		new SetupDdnsResendEvent(this, response, message, outer.service.getRefreshKey(), outer.service.instance,
                33).dispatch();		
		// The raw reply text goes only to onPostExecute, which just logs.
		return JsonOb_str;
	}
	
	@Override
	protected void onPostExecute(String setup_ddns)
	{		
		if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		super.onPostExecute(setup_ddns);
	}

}
