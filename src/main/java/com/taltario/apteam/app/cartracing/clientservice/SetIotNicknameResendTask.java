/*
 * Fetches a reply as plain text on the AsyncTask worker thread, parses it, and hands the result to
 * a SetIotNicknameResendEvent that reports it to clients. The raw text is also returned, so
 * onPostExecute receives it on the UI thread, where it is only logged.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class SetIotNicknameResendTask extends AsyncTask
{
    final TravelServiceBinder parent;

    SetIotNicknameResendTask(TravelServiceBinder parent)
    {
        this.parent = parent;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The params array must be a String[] at runtime, otherwise this cast throws
        // ClassCastException.
        return sendRegisterRequest((String[]) params);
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

    protected String sendRegisterRequest(String... params)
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
            // A null reply leaves reader null, and text that is not JSON also leaves it null after
            // the stack trace; the event is dispatched either way.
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
            cached = new org.json.JSONObject(this.parent.service.cachedMessage);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
        }
        // 37 is passed through as the worker's code, and str goes along unparsed to become the
        // event's msgString.
        new SetIotNicknameResendEvent(this, reader, cached, this.parent.service.getRefreshKey(), this.parent.service.instance, 37, str).dispatch();
        return str;
    }
}
