/*
 * Runs the verify-mail request off the main thread. The first argument goes to requestServerText,
 * the reply and the service's cached message are parsed where possible, and SendVerifyMailEvent
 * reports to clients. It differs from SendVerifyMailResendTask only in the event class, whose
 * onResend repeats the request through the binder. onPostExecute receives the raw text and only
 * logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Background task for the verify-mail request. It dispatches a SendVerifyMailEvent with type 38
 * and the raw server text.
 */
class SendVerifyMailTask extends AsyncTask
{
    final TravelServiceBinder outer;

    @Override
    protected Object doInBackground(Object[] aobj)
    {
        // Raw AsyncTask bridge; the params array must be a String[] at runtime.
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
        // Only as[0] is sent, so execute needs at least one argument.
        String s = outer.travelService.requestServerText(as[0]);
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, (new StringBuilder())
            .append("Send_Verify_Mail JsonOb_str==>")
            .append(s)
            .toString());
        org.json.JSONObject jsonobject = null;
        // Parsing is skipped for a null reply; invalid JSON also leaves jsonobject null.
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
            // Parsed per request; on failure jsonobject1 is null.
            jsonobject1 = new org.json.JSONObject(outer.travelService.cachedMessage);
        }
        catch (org.json.JSONException jsonexception2) {
            jsonexception2.printStackTrace();
        }

        new SendVerifyMailEvent(this, jsonobject, jsonobject1, outer.travelService.getRefreshKey(), outer.travelService.instance, 38, s).dispatch();
        return s;
    }

    protected void onPostExecute(String s)
    {
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, "AsyncTask onPostExecute");
        super.onPostExecute(s);
    }

    SendVerifyMailTask(TravelServiceBinder outer)
    {
        super();
        this.outer = outer;
    }
}
