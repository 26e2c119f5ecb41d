/*
 * Runs a router setup request off the main thread. doInBackground posts params[0] and parses both
 * the reply and the service's cachedMessage. It then dispatches a SetupRouterResendEvent with type
 * 13 before returning the raw text. onPostExecute only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class SetupRouterResendTask extends AsyncTask<String, Void, String> {
    final TravelServiceBinder parent;

    SetupRouterResendTask(TravelServiceBinder parent) {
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
        String jsonOb_str = this.parent.service.requestServerText(params[0]);
        org.json.JSONObject reader = null;
        // A null reply skips parsing and an unparsable one is printed; either way the event gets a
        // null response object.
        if (jsonOb_str != null) {
            try {
                reader = new org.json.JSONObject(jsonOb_str);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        org.json.JSONObject orig = null;
        try {
            // The cached request is parsed again; a parse failure passes null as the event's
            // original request.
            orig = new org.json.JSONObject(this.parent.service.cachedMessage);
        } catch (org.json.JSONException e2) {
            e2.printStackTrace();
        }
        new SetupRouterResendEvent(this, reader, orig, this.parent.service.getRefreshKey(), this.parent.service.instance, 13).dispatch();
        return jsonOb_str;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }
}
