/*
 * Runs the verify-mail resend request on a background thread. doInBackground sends the first
 * argument through the service's requestServerText and parses the reply and the cached message
 * into JSON where possible. It then dispatches a SendVerifyMailResendEvent, so a needed resend is
 * broadcast to clients rather than repeated. The text goes back to onPostExecute, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Background task that dispatches a SendVerifyMailResendEvent with the raw server text and type 38, the
 * same type SendVerifyMailTask uses.
 */
class SendVerifyMailResendTask extends AsyncTask
{
    final TravelServiceBinder outer;

    @Override
    protected Object doInBackground(Object[] aobj)
    {
        // Raw AsyncTask bridge: params must be a String[] at runtime, and the cast then selects
        // the String[] overload.
        return doInBackground((String[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        // Bridge to the typed overload; the value is the raw reply text, possibly null.
        onPostExecute((String)obj);
    }

    protected String doInBackground(String as[])
    {
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, "AsyncTask doInBackground");
        // Same request path as SendVerifyMailTask: requestServerText on as[0], so at least one
        // argument is required.
        String s = outer.travelService.requestServerText(as[0]);
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, (new StringBuilder())
            .append("Send_Verify_Mail JsonOb_str==>")
            .append(s)
            .toString());
        org.json.JSONObject jsonobject = null;
        // A null reply or invalid JSON leaves jsonobject null while s still goes to the event.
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
            // The cached message is parsed per request; on failure jsonobject1 stays null.
            jsonobject1 = new org.json.JSONObject(outer.travelService.cachedMessage);
        }
        catch (org.json.JSONException jsonexception2) {
            jsonexception2.printStackTrace();
        }

        new SendVerifyMailResendEvent(this, jsonobject, jsonobject1, outer.travelService.getRefreshKey(), outer.travelService.instance, 38, s).dispatch();
        // Returned so onPostExecute receives it, even when null.
        return s;
    }

    protected void onPostExecute(String s)
    {
        if (DebugFlags.debugEnabled) Log.d(outer.travelService.logTag, "AsyncTask onPostExecute");
        super.onPostExecute(s);
    }

    SendVerifyMailResendTask(TravelServiceBinder outer)
    {
        super();
        this.outer = outer;
    }
}
