/*
 * Sends a multi-item firmware check request on a background thread and dispatches a
 * CheckOtaMultiResendEvent with type 43. The reply text and the service's cachedMessage are each
 * parsed into JSON, or left null on failure. The raw text is passed to the event and returned as
 * the task result.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class CheckOtaMultiResendTask extends AsyncTask<String, Integer, String>
{
    /**
     * Binder whose service runs the request and provides the cache, refresh key and log tag.
     */
    final TravelServiceBinder outer;

    CheckOtaMultiResendTask(TravelServiceBinder outer)
    {
        this.outer = outer;
    }

    @Override
    protected String doInBackground(String... args)
    {
        JSONObject jsonobject;
        String s;
        JSONObject jsonobject2;
        if (DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask doInBackground");
        // Only the first argument is sent; at least one is required.
        s = outer.service.requestServerText(args[0]);
        if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag,"JsonOb_str:"+s);
        jsonobject = null;
	 // A null reply and a parse failure both leave jsonobject null.
	 try {
            if (s != null)
                jsonobject2 = new JSONObject(s);
            else
                jsonobject2 = null;
            jsonobject = jsonobject2;
            if(DebugFlags.debugEnabled)
                Log.d(outer.service.logTag,"reader:"+jsonobject);
        } catch(JSONException jsonexception) {
            // This log line is written even when debugging is off.
            Log.d(outer.service.logTag, "JSONException=>" + jsonexception);
            jsonexception.printStackTrace();
        }
        try {
            // The variable is reused for the cached message; a parse failure sets it back to null.
            jsonobject2 = new JSONObject(outer.service.cachedMessage);
        } catch(JSONException jsonexception) {
            jsonobject2 = null;
            jsonexception.printStackTrace();
        }
	 // The raw text is passed along with the parsed objects because the event rebuilds its
	 // response from that text.
	 new CheckOtaMultiResendEvent(this, jsonobject, jsonobject2, outer.service.getRefreshKey(), outer.service.instance, 43, s).dispatch();
        return s;
    }

    @Override
    protected void onPostExecute(String s)
    {
        if (DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask onPostExecute");
        // Runs on the main thread after the event has been dispatched.
        super.onPostExecute(s);
    }
}
