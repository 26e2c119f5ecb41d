/*
 * Runs a verify-code request off the main thread. Unlike the other tasks, fetchInBackground gets
 * its text from requestRegisterLogin. It parses the text when it is non-null, parses cachedMessage
 * as the previous request, and dispatches a VerifyCodeEvent with result code 39 and the raw text.
 * The text is returned to onPostExecute, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeTask extends AsyncTask<String, Void, String> {
    final TravelServiceBinder parent;

    VerifyCodeTask(TravelServiceBinder arg1) {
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
        // Only params[0] is used and must be present.
        JsonOb_str = this.parent.service.requestRegisterLogin(params[0]);
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "JsonOb_str:" + JsonOb_str);

        try {
            // A null or invalid reply leaves reader null, and a parse failure is only printed. The
            // event is dispatched regardless.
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

        VerifyCodeEvent event = new VerifyCodeEvent(this, reader, lastOb, parent.service.getRefreshKey(),
                parent.service.instance, 39, JsonOb_str);
        // dispatch runs on the worker thread, before the text is returned.
        event.dispatch();
        return JsonOb_str;
    }

    protected void handlePostResult(String result) {
        if (DebugFlags.debugEnabled) Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        // Apart from logging, this defers to AsyncTask's own onPostExecute.
        super.onPostExecute(result);
    }

}
