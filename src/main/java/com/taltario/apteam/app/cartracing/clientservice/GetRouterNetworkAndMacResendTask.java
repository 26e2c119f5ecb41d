/*
 * Runs the resend router network-and-MAC request off the main thread and hands the result to
 * GetRouterNetworkAndMacResendEvent. doInBackground fetches the text for the first argument,
 * parses it and the service's cached message, and dispatches the event on the worker thread;
 * onPostExecute only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class GetRouterNetworkAndMacResendTask extends AsyncTask<String, Void, String> {
    final TravelServiceBinder parent;

    GetRouterNetworkAndMacResendTask(TravelServiceBinder parent) {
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
        // Only params[0] is used; further arguments are ignored and an empty array throws.
        String jsonOb_str = this.parent.service.requestServerText(params[0]);
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "JsonOb_str:" + jsonOb_str);
        }
        org.json.JSONObject reader = null;
        try {
            // A null reply leaves reader null, and so does text that is not valid JSON, because
            // the exception is only printed.
            if (jsonOb_str != null) {
                reader = new org.json.JSONObject(jsonOb_str);
            }
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.service.logTag, "reader:" + reader);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        org.json.JSONObject orig = null;
        try {
            // orig stays null when the cached message does not parse, and the event is created
            // either way.
            orig = new org.json.JSONObject(this.parent.service.cachedMessage);
        } catch (org.json.JSONException e2) {
            e2.printStackTrace();
        }
        // Dispatch happens here on the worker thread, before onPostExecute runs; 42 goes to the
        // EventWorker constructor unchanged.
        new GetRouterNetworkAndMacResendEvent(this, reader, orig, this.parent.service.getRefreshKey(), this.parent.service.instance, 42).dispatch();
        // The raw text, not the parsed object, becomes the result passed to onPostExecute.
        return jsonOb_str;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }
}
