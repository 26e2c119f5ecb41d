/*
 * Issues a priority device list request from the AsyncTask worker thread. It passes the parsed
 * reply and cached message to a GetPriorityDevicesListEvent of type 24, which broadcasts the
 * result or resends through this task's parent binder. The raw doInBackground and onPostExecute
 * cast and delegate to fetchInBackground and logPostExecute.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class GetPriorityDevicesListTask
    extends AsyncTask
{
    /**
     * Binder that started the task. GetPriorityDevicesListEvent reads it as task.parent for
     * logging, error text and resends.
     */
    final TravelServiceBinder
        parent;

    GetPriorityDevicesListTask(TravelServiceBinder binder)
    {
        super();
        parent = binder;
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        // Forwards the raw argument array to fetchInBackground.
        return fetchInBackground((String[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        logPostExecute((String) obj);
    }

    protected String fetchInBackground(String... s)
    {
        if(DebugFlags.debugEnabled)
            Log.d(parent.service.logTag, "AsyncTask doInBackground");
        // Only s[0] is sent; the call blocks until the server text or null comes back.
        String s1 = parent.service.requestServerText(s[0]);
        org.json.JSONObject jsonobject = null;
        // Parsing is tried only for a non-null reply, and a parse failure leaves jsonobject null.
        if(s1 != null)
            try
            {
                jsonobject = new org.json.JSONObject(s1);
            }
            catch(org.json.JSONException jsonexception2)
            {
                jsonexception2.printStackTrace();
            }
        org.json.JSONObject jsonobject1 = null;
        try
        {
            jsonobject1 = new org.json.JSONObject(parent.service.cachedMessage);
        }
        catch(org.json.JSONException jsonexception1)
        {
            jsonexception1.printStackTrace();
        }
        // The worker is built with a freshly read refresh key and dispatched before the raw reply
        // is returned.
        GetPriorityDevicesListEvent requesttask22callback = new GetPriorityDevicesListEvent(this, jsonobject, jsonobject1, parent.service.getRefreshKey(), parent.service.instance, 24);
        requesttask22callback.dispatch();
        return s1;
    }

    /**
     * Completion on the main thread; it logs and defers to the base implementation.
     */
    protected void logPostExecute(String s)
    {
        if(DebugFlags.debugEnabled)
            Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        super.onPostExecute(s);
    }
}
