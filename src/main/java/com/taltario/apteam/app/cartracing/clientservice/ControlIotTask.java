/*
 * Sends one control command to the server off the main thread and has ControlIotEvent report the
 * result. The first string argument is the request given to requestServerText. The reply and the
 * service's cached message are parsed into JSON objects, each left null when parsing fails. Both
 * are dispatched with type code 12 and the service's refresh key. The raw reply string is passed
 * through to onPostExecute, which only writes a debug log.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class ControlIotTask extends AsyncTask {
    final TravelServiceBinder parent;
    /**
     * Kept so the event created here can read it back through its task reference.
     */
    final int type;

    ControlIotTask(final TravelServiceBinder parent, final int type) {
        super();
        this.parent = parent;
        this.type = type;
    }

    protected void logPostExecute(final String s) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute((Object)s);
    }

    protected String sendControlRequest(final String... params) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask doInBackground");
        }
        // Any extra arguments after the first are ignored. A null reply means jsonObject stays
        // null when the event is built.
        final String response = this.parent.service.requestServerText(params[0]);
        org.json.JSONObject jsonObject = null;
        if (response != null) {
            try {
                jsonObject = new org.json.JSONObject(response);
            }
            catch (org.json.JSONException ex) {
                ex.printStackTrace();
            }
        }
        org.json.JSONObject jsonObject2 = null;
        try {
            // The cached message is read from the service each time the task runs, not when the
            // task is constructed.
            jsonObject2 = new org.json.JSONObject(this.parent.service.cachedMessage);
        }
        catch (org.json.JSONException ex2) {
            ex2.printStackTrace();
        }
        // The event is created and dispatched on the worker thread, and the raw response is
        // returned afterwards.
        new ControlIotEvent(this, jsonObject, jsonObject2, this.parent.service.getRefreshKey(), this.parent.service.instance, 12).dispatch();
        return response;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // The cast relies on execute having been called with String arguments.
        return this.sendControlRequest((String[])params);
    }

    @Override
    protected void onPostExecute(final Object o) {
        this.logPostExecute((String)o);
    }
}
