/*
 * Runs the router network status request through a raw AsyncTask. The Object overrides cast their
 * arguments and forward to the String overloads, which hold the logic. Those overloads fetch the
 * text for the first argument, parse it and the cached message, dispatch
 * GetRouterNetworkStatusEvent on the worker thread, and then log in onPostExecute. The event may
 * send a resend back through the binder held in outer.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Background task that fetches server text and dispatches the result to a GetRouterNetworkStatusEvent
 * worker with type 16.
 */
class GetRouterNetworkStatusTask extends AsyncTask
{
    final TravelServiceBinder outer;

    @Override
    protected Object doInBackground(Object[] aobj)
    {
        // Casting to String[] picks the more specific overload below, so this does not recurse;
        // the runtime array must really be a String[].
        return doInBackground((String[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        // The String cast likewise selects the overload below.
        onPostExecute((String)obj);
    }

    protected String doInBackground(String as[])
    {
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, "AsyncTask doInBackground");
        // Only as[0] is fetched.
        String s = outer.travelService.requestServerText(as[0]);
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, (new StringBuilder()).append("JsonOb_str:").append(s).toString());
        org.json.JSONObject jsonobject = null;
        try {
            // jsonobject stays null for a null reply or for text that does not parse.
            if (s != null)
            {
                jsonobject = new org.json.JSONObject(s);
            }
            if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, (new StringBuilder()).append("reader:").append(jsonobject).toString());
        }
        catch (org.json.JSONException jsonexception) {
            jsonexception.printStackTrace();
        }

        org.json.JSONObject jsonobject1 = null;
        try {
            // On a parse failure jsonobject1 stays null and the request still proceeds.
            jsonobject1 = new org.json.JSONObject(outer.travelService.cachedMessage);
        }
        catch (org.json.JSONException jsonexception1) {
            jsonexception1.printStackTrace();
        }

        new GetRouterNetworkStatusEvent(this, jsonobject, jsonobject1, outer.travelService.getRefreshKey(), outer.travelService.instance, 16).dispatch();
        return s;
    }

    protected void onPostExecute(String s)
    {
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, "AsyncTask onPostExecute");
        // super calls AsyncTask's own onPostExecute, so the Object override is not entered again.
        super.onPostExecute(s);
    }

    GetRouterNetworkStatusTask(TravelServiceBinder outer)
    {
        super();
        this.outer = outer;
    }
}
