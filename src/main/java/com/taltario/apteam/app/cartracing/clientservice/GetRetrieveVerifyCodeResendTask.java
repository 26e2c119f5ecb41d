/*
 * Runs a type-40 request on an AsyncTask thread and reports it through a
 * GetRetrieveVerifyCodeResendEvent. doInBackground sends the first argument through
 * parent.service.requestRegisterLogin and parses both the reply and the service's cachedMessage as
 * JSON. It then builds the worker with the refresh key and raw text and dispatches it, before
 * returning the raw text. onPostExecute then only logs on the main thread.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Sends the register-login request off the main thread and hands the reply to a
 * GetRetrieveVerifyCodeResendEvent built with 40.
 */
class GetRetrieveVerifyCodeResendTask
    extends AsyncTask
{
    /**
     * Binder whose service does the request and holds the cached message, refresh key and log tag.
     */
    final TravelServiceBinder
        parent;

    GetRetrieveVerifyCodeResendTask(TravelServiceBinder binder)
    {
        super();
        parent = binder;
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        // The cast needs the array given to execute to be a String[] at run time; only its first
        // element is used.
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
        String s1 = parent.service.requestRegisterLogin(s[0]);
        if(DebugFlags.debugEnabled)
            Log.d(parent.service.logTag, (new StringBuilder()).append("JsonOb_str:").append(s1).toString());
        // Stays null when the reply is null or not valid JSON; the worker gets it as is.
        org.json.JSONObject jsonobject = null;
        try
        {
            if(s1 != null)
                jsonobject = new org.json.JSONObject(s1);
            if(DebugFlags.debugEnabled)
                Log.d(parent.service.logTag, (new StringBuilder()).append("reader:").append(jsonobject).toString());
        }
        catch(org.json.JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        org.json.JSONObject jsonobject1;
        GetRetrieveVerifyCodeResendEvent requesttask2callback;
        try
        {
            jsonobject1 = new org.json.JSONObject(parent.service.cachedMessage);
        }
        catch(org.json.JSONException jsonexception1)
        {
            // Assigned here so jsonobject1 is definitely assigned when the worker is built; a
            // malformed cachedMessage gives the worker null.
            jsonobject1 = null;
            jsonexception1.printStackTrace();
        }
        requesttask2callback = new GetRetrieveVerifyCodeResendEvent(this, jsonobject, jsonobject1, parent.service.getRefreshKey(), parent.service.instance, 40, s1);
        // Dispatched on the background thread, before onPostExecute runs.
        requesttask2callback.dispatch();
        return s1;
    }

    protected void logPostExecute(String s)
    {
        if(DebugFlags.debugEnabled)
            Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        super.onPostExecute(s);
    }
}
