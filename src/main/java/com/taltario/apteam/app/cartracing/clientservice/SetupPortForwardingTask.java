/*
 * Performs a server request on an AsyncTask worker thread, turns the reply text and the service's
 * cached message into JSON objects, and dispatches them through a SetupPortForwardingEvent with
 * message id 30. The raw reply is returned only so that onPostExecute receives it on the main
 * thread, and onPostExecute only logs when debugging is on.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class SetupPortForwardingTask extends AsyncTask<String, Integer, String>
{
    final TravelServiceBinder outer;

    SetupPortForwardingTask(TravelServiceBinder outer)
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
        s = outer.service.requestServerText(args[0]);
	 // The cached-message parse below sits outside this if/else and runs on every path; here a
	 // null or unparseable reply leaves the first object null.
	 if (s != null)
			try {
                jsonobject = new JSONObject(s);
            } catch(JSONException jsonexception) {
                jsonobject = null;
                jsonexception.printStackTrace();
            }
        else
                jsonobject = null;
            try {
                jsonobject2 = new JSONObject(outer.service.cachedMessage);
            } catch(JSONException jsonexception) {
                jsonobject2 = null;
                jsonexception.printStackTrace();
        	 }
        new SetupPortForwardingEvent(this, jsonobject, jsonobject2, outer.service.getRefreshKey(), outer.service.instance, 30).dispatch();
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
