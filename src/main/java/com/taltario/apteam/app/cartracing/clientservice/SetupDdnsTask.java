/*
 * Fetches the DDNS setup URL on an AsyncTask worker thread. It parses the reply and the service's
 * cachedMessage into JSON and passes both to a SetupDdnsEvent with request type 33 through
 * dispatch. The client broadcasts happen inside doInBackground, before onPostExecute, which only
 * logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class SetupDdnsTask extends AsyncTask<String, Void, String>
{

	final TravelServiceBinder outer;

	SetupDdnsTask(TravelServiceBinder outer)
    {
        super();
        this.outer = outer;
    }
	
	@Override
	protected String doInBackground(String... Get_DDNS_Url)
	{
		if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask doInBackground");
		// Get_DDNS_Url[0] must exist; any further arguments are ignored.
		String JsonOb_str=outer.service.requestServerText(Get_DDNS_Url[0]);
		if (DebugFlags.debugEnabled)Log.d(outer.service.logTag,"Setup_DDNS JsonOb_str==>" + JsonOb_str);
		
		org.json.JSONObject response = null;
		try
		{
			if (JsonOb_str!=null)response = new org.json.JSONObject(JsonOb_str);
		}
		catch (org.json.JSONException e1)
		{
			e1.printStackTrace();
		}
		org.json.JSONObject message = null;
		try
		{
			// A cachedMessage that is not valid JSON leaves message null, and the exception is
			// only printed.
			message  = new org.json.JSONObject(outer.service.cachedMessage);
		}
		catch (org.json.JSONException e1)
		{
			e1.printStackTrace();
		}
		
		new SetupDdnsEvent(this, response, message, outer.service.getRefreshKey(), outer.service.instance,
                33).dispatch();
		
		return JsonOb_str;
	}
	
	@Override
	protected void onPostExecute(String JsonOb_str)
	{
		if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		super.onPostExecute(JsonOb_str);
	}

}
