/*
 * Sends a Zigbee control request again on a background thread and passes the reply to
 * ControlZigbeeIotResendEvent. Only the first string argument is used as the request for
 * requestServerText. The reply and the service's cached message are each parsed into JSON, left
 * null on a missing reply or a parse error. They are dispatched with type code 41 and the current
 * refresh key. The unparsed reply is returned so that onPostExecute can log that the task ended.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class ControlZigbeeIotResendTask extends AsyncTask<String, Void, String> {
    /**
     * Given to the event, which copies it into every onControlZigbeeIoT call.
     */
    final int requestCode;
    final TravelServiceBinder parent;

    ControlZigbeeIotResendTask(TravelServiceBinder parent, int i) {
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
        // Blocking server call that runs on the worker thread. A null result skips JSON parsing
        // and leaves reader null.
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
            // Rebuilt from the service's cachedMessage on every run. A parse error leaves orig
            // null.
            orig = new org.json.JSONObject(this.parent.service.cachedMessage);
        } catch (org.json.JSONException e2) {
            e2.printStackTrace();
        }
        // Dispatch starts here, before the result is handed back to the main thread.
        new ControlZigbeeIotResendEvent(this, reader, orig, this.parent.service.getRefreshKey(), this.parent.service.instance, 41).dispatch();
        return jsonOb_str;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        // The base onPostExecute is called with the reply string after the optional log line.
        super.onPostExecute(result);
    }
}
