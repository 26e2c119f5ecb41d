/*
 * Same flow as SetupRouterResendTask, except that the reply goes to a SetupRouterEvent. params[0]
 * is posted through requestServerText. The event is built with the parsed reply, the parsed
 * cachedMessage, the refresh key and type 13, then dispatched on the background thread.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class SetupRouterTask extends AsyncTask<String, Void, String> {
    final TravelServiceBinder parent;

    SetupRouterTask(TravelServiceBinder parent) {
        super();
        this.parent = parent;
    }

    @Override
    protected String doInBackground(String... params) {
        return loadJsonResponse(params);
    }

    @Override
    protected void onPostExecute(String result) {
        logPostExecute(result);
    }

    protected String loadJsonResponse(String... params) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask doInBackground");
        }
        // A null result skips the parsing below and leaves reader null for the event.
        String jsonOb_str = this.parent.service.requestServerText(params[0]);
        org.json.JSONObject reader = null;
        if (jsonOb_str != null) {
            try {
                reader = new org.json.JSONObject(jsonOb_str);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        org.json.JSONObject orig = null;
        try {
            // A cachedMessage that fails to parse is printed and leaves orig null.
            orig = new org.json.JSONObject(this.parent.service.cachedMessage);
        } catch (org.json.JSONException e2) {
            e2.printStackTrace();
        }
        new SetupRouterEvent(this, reader, orig, this.parent.service.getRefreshKey(), this.parent.service.instance, 13).dispatch();
        // The raw text returned here reaches onPostExecute, which only logs it.
        return jsonOb_str;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }
}
