/*
 * Sends the first argument through requestServerText on an AsyncTask thread. The parsed reply, the
 * parsed cachedMessage, the refresh key and request type 19 go to a GetRouterConnectListEvent,
 * whose onResend sends again rather than asking clients to. The raw text is returned and only
 * logged in onPostExecute on the main thread.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class GetRouterConnectListTask extends AsyncTask<String, Void, String>
{

	final TravelServiceBinder outer;

	 GetRouterConnectListTask(TravelServiceBinder outer)
    {
        super();
        this.outer = outer;
    }
	
	@Override
    protected String doInBackground(String... getRouterConnectList_Url)
    {
        if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask doInBackground");
                    
        String JsonOb_str=outer.service.requestServerText(getRouterConnectList_Url[0]);  
        if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "JsonOb_str:" + JsonOb_str);
          
        org.json.JSONObject reader = null;
        try
        {
            // A null reply or invalid JSON leaves reader null; the worker is still dispatched with
            // it.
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
        
        
        // Called from the background thread, so the dispatch call returns before onPostExecute
        // runs.
        new GetRouterConnectListEvent(this, reader, message, outer.service.getRefreshKey(), outer.service.instance,
                19).dispatch();
              
        return JsonOb_str;
    }
	
    @Override
    protected void onPostExecute(String JsonOb_str)
    {
        if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask onPostExecute");
        // Runs on the main thread after doInBackground has returned JsonOb_str.
        super.onPostExecute(JsonOb_str);
    }

}
