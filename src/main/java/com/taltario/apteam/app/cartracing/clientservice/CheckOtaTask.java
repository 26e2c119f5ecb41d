/*
 * Runs one OTA check request off the main thread. fetchInBackground fetches text with
 * requestServerText, turns it into a JSONObject when it is non-null, and parses the service's
 * cachedMessage as the previous request. It then builds a CheckOtaEvent with result code 29 and
 * the raw text, and dispatches it. The text is returned to onPostExecute, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class CheckOtaTask extends AsyncTask<String, Void, String> {
    final TravelServiceBinder parent;
    CheckOtaTask(TravelServiceBinder arg1) {
        super();
        this.parent = arg1;
    }
    @Override
    protected String doInBackground(String[] params) {
        return this.fetchInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        this.handlePostResult(result);
    }
    /**
     * Only params[0] is used, and it must be present. Any further parameters are ignored.
     */
    protected String fetchInBackground(String... params) {
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "AsyncTask doInBackground");
        String JsonOb_str;
        JSONObject reader = null;
        JsonOb_str = this.parent.service.requestServerText(params[0]);
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "JsonOb_str:" + JsonOb_str);

        try {
            // A null reply leaves reader null, and so does text that is not valid JSON (that case
            // is logged). The event is still built and dispatched either way.
            if (JsonOb_str != null) {
                reader = new JSONObject(JsonOb_str);
            }
            if (DebugFlags.debugEnabled) Log.d(parent.service.logTag,
                    "reader:" + reader);
        } catch (JSONException e) {
            Log.d(parent.service.logTag,
                    "JSONException=>" + e);
            e.printStackTrace();
        }

        JSONObject lastOb = null;
        try {
            // If cachedMessage is not valid JSON, the previous request passed to the event is
            // null.
            lastOb = new JSONObject(parent.service.cachedMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CheckOtaEvent event = new CheckOtaEvent(this, reader, lastOb,
                parent.service.getRefreshKey(), parent.service.instance,
                29, JsonOb_str);
        // dispatch is called from fetchInBackground on the worker thread, before onPostExecute
        // runs.
        event.dispatch();
        return JsonOb_str;
    }

    protected void handlePostResult(String result) {
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        // Apart from a debug log, this only calls AsyncTask's own onPostExecute, so the returned
        // text is not used here.
        super.onPostExecute(result);
    }

}
