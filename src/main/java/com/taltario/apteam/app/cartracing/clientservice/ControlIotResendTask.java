/*
 * Runs one control request on a background thread and passes the server's reply to
 * ControlIotResendEvent for delivery. doInBackground casts its arguments to strings and sends only
 * the first one through requestServerText. The reply and the service's cached message are each
 * parsed to JSON and left null if parsing fails. They are then dispatched with type code 12 and
 * the current refresh key. The raw reply text is returned to onPostExecute, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class ControlIotResendTask extends AsyncTask
{
    final TravelServiceBinder parent;
    /**
     * Copied into every onControlIoT call made by the event.
     */
    final int type;

    ControlIotResendTask(TravelServiceBinder parent, int type)
    {
        super();
        this.parent = parent;
        this.type = type;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return sendRegisterQuietRequest((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        logPostExecute((String) result);
    }

    protected void logPostExecute(String result)
    {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }

    protected String sendRegisterQuietRequest(String... params)
    {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask doInBackground");
        }
        // This runs on the AsyncTask worker thread, so the blocking server call does not hold up
        // the main thread. A null reply skips parsing and leaves reader null.
        String str = this.parent.service.requestServerText(params[0]);
        org.json.JSONObject reader = null;
        if (str != null)
        {
            try
            {
                reader = new org.json.JSONObject(str);
            }
            catch (org.json.JSONException e)
            {
                e.printStackTrace();
            }
        }
        org.json.JSONObject cached = null;
        try
        {
            // Parsed again on each run, so a malformed cachedMessage leaves cached null rather
            // than reusing an earlier value.
            cached = new org.json.JSONObject(this.parent.service.cachedMessage);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
        }
        // Dispatch starts here on the worker thread, before onPostExecute runs.
        new ControlIotResendEvent(this, reader, cached, this.parent.service.getRefreshKey(), this.parent.service.instance, 12).dispatch();
        return str;
    }
}
