/*
 * Sends the first argument to requestRegisterLogin on a background thread. The parsed reply, the
 * parsed cachedMessage, the refresh key, type 40 and the raw text go to a
 * GetRetrieveVerifyCodeEvent. That worker's onResend sends the request again rather than asking
 * clients to.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class GetRetrieveVerifyCodeTask extends AsyncTask<String, Void, String>
{

	final TravelServiceBinder  outer;

	GetRetrieveVerifyCodeTask(TravelServiceBinder  outer)
    {
        super();
        this.outer = outer;
    }
	
	@Override
	protected String doInBackground(String... Get_DDNS_Url)
	{
		if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask doInBackground");
		
		String JsonOb_str=outer.service.requestRegisterLogin(Get_DDNS_Url[0]);
		if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "JsonOb_str:" + JsonOb_str);
		org.json.JSONObject reader = null;
		try
		{
			// A null reply skips parsing and leaves reader null; invalid JSON is printed and also
			// leaves it null.
			if (JsonOb_str!=null)reader = new org.json.JSONObject(JsonOb_str);
			if(DebugFlags.debugEnabled)
                Log.d(outer.service.logTag, "reader:" + reader);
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
		
		// The raw reply is handed on as well, the worker passes it to the clients
		new GetRetrieveVerifyCodeEvent(this, reader, message, outer.service.getRefreshKey(), outer.service.instance,
                40, JsonOb_str).dispatch();		
		// Returned so onPostExecute receives it, where it is only logged.
		return JsonOb_str;
	}
	
	@Override
	protected void onPostExecute(String Get_DDNS)
	{
		if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask onPostExecute");
		super.onPostExecute(Get_DDNS);
	}
}
