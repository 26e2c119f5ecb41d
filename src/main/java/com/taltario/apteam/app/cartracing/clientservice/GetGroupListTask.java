/*
 * Runs the group-list request on an AsyncTask background thread and parses both the reply and the
 * service's cached message. It then dispatches a GetGroupListEvent of type 27 that broadcasts the
 * result to clients.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Background task for the group-list request. It dispatches a GetGroupListEvent with type 27.
 */
class GetGroupListTask extends AsyncTask
{
    final TravelServiceBinder outer;

    @Override
    protected Object doInBackground(Object[] aobj)
    {
        // The cast selects the String[] overload below, where the work runs. The array passed to
        // execute must be a String[] with at least one element.
        return doInBackground((String[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onPostExecute((String)obj);
    }

    protected String doInBackground(String as[])
    {
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, "AsyncTask doInBackground");
        String s = outer.travelService.requestRegisterLogin(as[0]);
        org.json.JSONObject jsonobject = null;
        // A null reply leaves jsonobject null, and the event is still dispatched.
        if (s != null)
        {
            try {
                jsonobject = new org.json.JSONObject(s);
            }
            catch (org.json.JSONException jsonexception1) {
                jsonexception1.printStackTrace();
            } 
        }

        org.json.JSONObject jsonobject1 = null;
        try {
            jsonobject1 = new org.json.JSONObject(outer.travelService.cachedMessage);
        }
        catch (org.json.JSONException jsonexception2) {
            jsonexception2.printStackTrace();
        }

        // The raw reply s is passed as well, because the event reads "group" from it.
        new GetGroupListEvent(this, jsonobject, jsonobject1, outer.travelService.getRefreshKey(), outer.travelService.instance, 27, s).dispatch();
        return s;
    }

    protected void onPostExecute(String s)
    {
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, "AsyncTask onPostExecute");
        // super reaches AsyncTask's own onPostExecute, which does nothing, rather than the Object
        // override above, so there is no loop.
        super.onPostExecute(s);
    }

    GetGroupListTask(TravelServiceBinder outer)
    {
        super();
        this.outer = outer;
    }
}
