/*
 * Sends a Zigbee control request on a background thread and hands the reply to
 * ControlZigbeeIotEvent. The first string argument goes to requestServerText, and any others are
 * ignored. The reply and the service's cached message are parsed into JSON, each kept null when
 * parsing fails. Both are dispatched with type code 41 and the service's refresh key. The raw
 * reply is then returned, and onPostExecute only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class ControlZigbeeIotTask extends AsyncTask<String, Void, String> {
    /**
     * Read back by the event and sent to listeners with each result or error.
     */
    final int requestCode;
    final TravelServiceBinder parent;

    ControlZigbeeIotTask(TravelServiceBinder parent, int i) {
        super();
        this.parent = parent;
        this.requestCode = i;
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
        // A null reply leaves reader null when the event is built.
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
            // The cached message is read when the task runs, not when the task is created.
            orig = new org.json.JSONObject(this.parent.service.cachedMessage);
        } catch (org.json.JSONException e2) {
            e2.printStackTrace();
        }
        // The event gets this task, so it can reach the binder and the requestCode.
        new ControlZigbeeIotEvent(this, reader, orig, this.parent.service.getRefreshKey(), this.parent.service.instance, 41).dispatch();
        return jsonOb_str;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        // The base onPostExecute receives the raw reply after the debug log.
        super.onPostExecute(result);
    }
}
