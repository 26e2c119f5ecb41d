/*
 * Runs a register-OTA request off the main thread. fetchInBackground fetches text with
 * requestServerText, parses it when it is non-null, and parses cachedMessage as the previous
 * request. It then dispatches a RegisterOtaEvent with result code 29 and the raw text, which the
 * event parses again and broadcasts. The returned text reaches onPostExecute, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterOtaTask extends AsyncTask<String, Void, String> {
    final TravelServiceBinder parent;

    RegisterOtaTask(TravelServiceBinder arg1) {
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
     * Only params[0] is read, and it must be supplied.
     */
    protected String fetchInBackground(String... params) {
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "AsyncTask doInBackground");
        String JsonOb_str;
        JSONObject reader = null;
        JsonOb_str = this.parent.service.requestServerText(params[0]);
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "JsonOb_str:" + JsonOb_str);

        try {
            // A null reply skips parsing, and invalid JSON is logged. In both cases reader stays
            // null and the event still runs.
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
            // Invalid cachedMessage JSON leaves the previous request null.
            lastOb = new JSONObject(parent.service.cachedMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RegisterOtaEvent event = new RegisterOtaEvent(this, reader, lastOb,
                parent.service.getRefreshKey(), parent.service.instance,
                29, JsonOb_str);
        // 29 is the same result code CheckOtaTask uses. The event is dispatched on the worker
        // thread before the text is returned.
        event.dispatch();
        return JsonOb_str;
    }

    protected void handlePostResult(String result) {
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        // Besides the debug log, only AsyncTask's default onPostExecute runs.
        super.onPostExecute(result);
    }

}
