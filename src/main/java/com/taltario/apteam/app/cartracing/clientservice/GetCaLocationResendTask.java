/*
 * Runs a CA location request in the background through the raw AsyncTask type. The Object bridges
 * cast into the String overloads. doInBackground fetches the text for the first argument, parses
 * it and the service's cachedMessage into JSON, and dispatches the event before returning the
 * text. onPostExecute only logs and defers to AsyncTask.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Background task for registration. It dispatches a GetCaLocationResendEvent with type 32 and also
 * hands it the raw server text.
 */
class GetCaLocationResendTask extends AsyncTask
{
    final TravelServiceBinder outer;

    /**
     * With the raw AsyncTask type this is the override the framework calls; the cast succeeds only
     * when the array passed in is a String[].
     */
    @Override
    protected Object doInBackground(Object[] aobj)
    {
        return doInBackground((String[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        // Cast to String so the typed overload below handles it.
        onPostExecute((String)obj);
    }

    protected String doInBackground(String as[])
    {
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, "AsyncTask doInBackground");
        String s = outer.travelService.requestServerText(as[0]);
        // Stays null when the request returns null or the text is not valid JSON.
        org.json.JSONObject jsonobject = null;
        if (s != null)
        {
            try {
                jsonobject = new org.json.JSONObject(s);
            }
            catch (org.json.JSONException jsonexception){
                jsonexception.printStackTrace();
            } 
        }

        // Parsed on every run; a parse error leaves it null for the event.
        org.json.JSONObject jsonobject1 = null;
        try {
            jsonobject1 = new org.json.JSONObject(outer.travelService.cachedMessage);
        }
        catch (org.json.JSONException jsonexception1) {
            jsonexception1.printStackTrace();
        }

        new GetCaLocationResendEvent(this, jsonobject, jsonobject1, outer.travelService.getRefreshKey(), outer.travelService.instance, 32, s).dispatch();
        // The returned text, possibly null, reaches onPostExecute after the event was dispatched.
        return s;
    }

    protected void onPostExecute(String s)
    {
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, "AsyncTask onPostExecute");
        super.onPostExecute(s);
    }

    GetCaLocationResendTask(TravelServiceBinder outer)
    {
        super();
        this.outer = outer;
    }
}
