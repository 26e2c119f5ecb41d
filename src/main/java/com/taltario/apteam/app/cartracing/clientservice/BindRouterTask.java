/*
 * Sends a router-bind request in the background and reports the result through a BindRouterEvent
 * created with type 25. The reply text and the service's cachedMessage are parsed into JSON, each
 * left null if missing or invalid. The raw text is returned as the task result, and onPostExecute
 * only logs and calls the base method.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class BindRouterTask extends AsyncTask<String, Void, String> {
    /**
     * Binder giving access to the service that runs the request.
     */
    final TravelServiceBinder parent;

    BindRouterTask(TravelServiceBinder parent) {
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
        // Stays null when the reply is null or not valid JSON.
        org.json.JSONObject reader = null;
        if (jsonOb_str != null) {
            try {
                reader = new org.json.JSONObject(jsonOb_str);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        // Stays null if the cached message cannot be parsed.
        org.json.JSONObject orig = null;
        try {
            orig = new org.json.JSONObject(this.parent.service.cachedMessage);
        } catch (org.json.JSONException e2) {
            e2.printStackTrace();
        }
        // The event is dispatched on the worker thread before the text is returned.
        new BindRouterEvent(this, reader, orig, this.parent.service.getRefreshKey(), this.parent.service.instance, 25, jsonOb_str).dispatch();
        return jsonOb_str;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        // Called on the main thread once the request and dispatch have finished.
        super.onPostExecute(result);
    }
}
