/*
 * Fetches server text on an AsyncTask worker thread and parses it and the service's cached
 * outgoing message into two JSON objects. Both go, with the current refresh key and service
 * instance, to a SetupPortForwardingResendEvent, and its dispatch runs on that same worker thread.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same flow as SetupPortForwardingTask, and it uses the same message id 30.
 */
class SetupPortForwardingResendTask extends AsyncTask<String, Integer, String>
{
    final TravelServiceBinder outer;

    SetupPortForwardingResendTask(TravelServiceBinder outer)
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
        // If requestServerText returns null, parsing is skipped and the event gets a null response
        // object; text that fails to parse also ends as null after the stack trace.
        s = outer.service.requestServerText(args[0]);
	 if (s != null)
			try {
                jsonobject = new JSONObject(s);
            } catch(JSONException jsonexception) {
                jsonobject = null;
                jsonexception.printStackTrace();
            }
        else
                jsonobject = null;
            // Only the assignment above belongs to the else, so this parse runs whatever the reply
            // was; a bad cached message gives a null second object on its own.
            try {
                jsonobject2 = new JSONObject(outer.service.cachedMessage);
            } catch(JSONException jsonexception) {
                jsonobject2 = null;
                jsonexception.printStackTrace();
        	 }
        new SetupPortForwardingResendEvent(this, jsonobject, jsonobject2, outer.service.getRefreshKey(), outer.service.instance, 30).dispatch();
        return s;
    }

    @Override
    protected void onPostExecute(String s)
    {
        if (DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask onPostExecute");
        super.onPostExecute(s);
    }
}
