/*
 * Sends one request through requestServerText off the main thread, parses the reply and the
 * service's cachedMessage into JSON, and dispatches a SetIotNicknameEvent built from both plus the
 * raw text. The raw text is also the task result, which onPostExecute only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class SetIotNicknameTask extends AsyncTask
{
    final TravelServiceBinder parent;

    SetIotNicknameTask(TravelServiceBinder parent)
    {
        this.parent = parent;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Works only when execute was given a String[]; any other array type fails this cast.
        return sendSetNicknameRequest((String[]) params);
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

    protected String sendSetNicknameRequest(String... params)
    {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask doInBackground");
        }
        String str = this.parent.service.requestServerText(params[0]);
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "JsonOb_str:" + str);
        }
        org.json.JSONObject reader = null;
        try
        {
            // Null or unparseable text both leave reader null, and the event is still built and
            // dispatched.
            if (str != null) {
                reader = new org.json.JSONObject(str);
            }
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.service.logTag, "reader:" + reader);
            }
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
        }
        org.json.JSONObject cached = null;
        try
        {
            // A cachedMessage that fails to parse reaches the event as null.
            cached = new org.json.JSONObject(this.parent.service.cachedMessage);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
        }
        // The event keeps a reference to this task, and its handlers reach the service through
        // parent.parent.
        new SetIotNicknameEvent(this, reader, cached, this.parent.service.getRefreshKey(), this.parent.service.instance, 37, str).dispatch();
        return str;
    }
}
