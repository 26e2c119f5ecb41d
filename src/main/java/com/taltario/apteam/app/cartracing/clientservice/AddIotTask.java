/*
 * Generic AsyncTask form of the add-IoT request. It sends the first parameter through
 * requestServerText and turns the reply into a JSONObject, which is null when the reply is null or
 * malformed. It parses the service's cachedMessage the same way, then passes both objects with the
 * refresh key and type 8 to a new AddIotEvent and calls its dispatch on the worker thread. The raw
 * reply is returned to onPostExecute, which logs it before calling the base method.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class AddIotTask extends AsyncTask<String, Void, String> {
    /**
     * Binder whose service supplies the server call, log tag, cached message and refresh key;
     * AddIotEvent reaches the service through this field too.
     */
    final TravelServiceBinder outer;

    AddIotTask(TravelServiceBinder travelService$7) {
        super();
        this.outer = travelService$7;
    }

    protected String addIotInBackground(String... requests) {
        org.json.JSONObject responseJson;
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        String requestServerText = this.outer.service.requestServerText(requests[0]);
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "JsonOb_str:" + requestServerText);
        }
        try {
            // A null reply maps to a null object without any parse attempt.
            responseJson = requestServerText != null ? new org.json.JSONObject(requestServerText) : null;
            if (DebugFlags.debugEnabled) {
                Log.d(this.outer.service.logTag, "reader:" + responseJson);
            }
        } catch (org.json.JSONException e) {
            responseJson = null;
            e.printStackTrace();
        }
        org.json.JSONObject cachedJson;
        try {
            // A malformed cachedMessage makes cachedJson null, and the event is still dispatched.
            cachedJson = new org.json.JSONObject(this.outer.service.cachedMessage);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            cachedJson = null;
        }
        new AddIotEvent(this, responseJson, cachedJson, this.outer.service.getRefreshKey(), this.outer.service.instance, 8).dispatch();
        return requestServerText;
    }

    protected String doInBackground(String... requests) {
        return addIotInBackground(requests);
    }

    protected void handleAddIotPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }

    protected void onPostExecute(String result) {
        handleAddIotPostExecute(result);
    }
}
