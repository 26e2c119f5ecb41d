/*
 * Runs an IPv6 status request off the main thread. fetchInBackground gets text from
 * requestServerText, parses it when it is non-null, and parses cachedMessage as the previous
 * request. It then dispatches an Ipv6StatusEvent with result code 17, which reads status, reason
 * and payload from the parsed reply. The raw text is returned to onPostExecute, which only logs
 * it.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class Ipv6StatusTask extends AsyncTask<String, Void, String> {
    final TravelServiceBinder parent;

    Ipv6StatusTask(TravelServiceBinder arg1) {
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

    protected String fetchInBackground(String... params) {
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "AsyncTask doInBackground");
        String JsonOb_str;
        JSONObject reader = null;
        // Only params[0] is used and it must exist. The reply may be null.
        JsonOb_str = this.parent.service.requestServerText(params[0]);
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "JsonOb_str:" + JsonOb_str);

        try {
            // A null or unparseable reply leaves reader null. Unlike the OTA tasks, a parse
            // failure is only printed, not logged to the service tag.
            if (JsonOb_str != null) {
                reader = new JSONObject(JsonOb_str);
            }
            if (DebugFlags.debugEnabled) Log.d(parent.service.logTag,
                    "reader:" + reader);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject lastOb = null;
        try {
            // Invalid JSON in cachedMessage leaves the previous request null.
            lastOb = new JSONObject(parent.service.cachedMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ipv6StatusEvent event = new Ipv6StatusEvent(this, reader, lastOb, parent.service.getRefreshKey(),
                parent.service.instance, 17);
        // The event is dispatched on the worker thread whatever the parse outcome, and the text is
        // returned afterwards.
        event.dispatch();
        return JsonOb_str;
    }

    protected void handlePostResult(String result) {
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        // The returned text is not used beyond AsyncTask's default onPostExecute.
        super.onPostExecute(result);
    }

}
