/*
 * Background request for a multi-item firmware check whose result goes to a CheckOtaMultiEvent
 * created with type 43. The reply for the first argument is parsed into JSON, or left null if
 * absent or invalid. The service's cachedMessage is parsed the same way, and the raw reply text is
 * both given to the event and returned.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class CheckOtaMultiTask extends AsyncTask<String, Integer, String>
{
    /**
     * Binder whose service performs the request and holds the cached message.
     */
    final TravelServiceBinder parent;

    CheckOtaMultiTask(TravelServiceBinder outer)
    {
        this.parent = outer;
    }

    @Override
    protected String doInBackground(String... args)
    {
        JSONObject jsonobject;
        String s;
        JSONObject jsonobject2;
        if (DebugFlags.debugEnabled)
            Log.d(parent.service.logTag, "AsyncTask doInBackground");
        // Requires at least one argument; only the first is used.
        s = parent.service.requestServerText(args[0]);
        if(DebugFlags.debugEnabled)
            Log.d(parent.service.logTag,"JsonOb_str:"+s);
        jsonobject = null;
	 // jsonobject is assigned only after a successful parse, so any failure leaves it null.
	 try {
            if (s != null)
                jsonobject2 = new JSONObject(s);
            else
                jsonobject2 = null;
            jsonobject = jsonobject2;
            if(DebugFlags.debugEnabled)
                Log.d(parent.service.logTag,"reader:"+jsonobject);
        } catch(JSONException jsonexception) {
            // This log line is written whether or not debugging is enabled.
            Log.d(parent.service.logTag, "JSONException=>" + jsonexception);
            jsonexception.printStackTrace();
        }
        try {
            // Parsing the cache reuses jsonobject2, which becomes null if the cached text is not
            // valid JSON.
            jsonobject2 = new JSONObject(parent.service.cachedMessage);
        } catch(JSONException jsonexception) {
            jsonobject2 = null;
            jsonexception.printStackTrace();
        }
	 // Dispatched on the worker thread, before onPostExecute can run.
	 new CheckOtaMultiEvent(this, jsonobject, jsonobject2, parent.service.getRefreshKey(), parent.service.instance, 43, s).dispatch();
        return s;
    }

    @Override
    protected void onPostExecute(String s)
    {
        if (DebugFlags.debugEnabled)
            Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        // Logs when debugging is on, then defers to the base method.
        super.onPostExecute(s);
    }
}
