/*
 * Fetches CA location text on a worker thread and dispatches a GetCaLocationEvent with type 32,
 * the same type the resend task uses. doInBackground delegates to getCaLocationInBackground. That
 * method parses the response and the service's cachedMessage into JSON, with null on failure, and
 * passes both on with the raw text and refresh key. onPostExecute delegates to a method that logs
 * and calls AsyncTask's own onPostExecute.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class GetCaLocationTask extends AsyncTask<String, Void, String> {
    /**
     * Binder whose service field supplies the request, log tag, cache and refresh key.
     */
    final TravelServiceBinder outer;

    GetCaLocationTask(TravelServiceBinder travelService$7) {
        super();
        this.outer = travelService$7;
    }

    protected String getCaLocationInBackground(String... requests) {
        org.json.JSONObject responseJson;
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        // Only the first request string is used.
        String requestServerText = this.outer.service.requestServerText(requests[0]);
        try {
            // A null response yields null without a parse attempt; invalid JSON yields null in the
            // catch below.
            responseJson = requestServerText != null ? new org.json.JSONObject(requestServerText) : null;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            responseJson = null;
        }
        org.json.JSONObject cachedJson;
        try {
            cachedJson = new org.json.JSONObject(this.outer.service.cachedMessage);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            cachedJson = null;
        }
        // Called on the worker thread, so the event is dispatched before onPostExecute can run.
        new GetCaLocationEvent(this, responseJson, cachedJson, this.outer.service.getRefreshKey(), this.outer.service.instance, 32, requestServerText).dispatch();
        return requestServerText;
    }

    protected String doInBackground(String... requests) {
        return getCaLocationInBackground(requests);
    }

    protected void handleGetCaLocationPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }

    protected void onPostExecute(String result) {
        handleGetCaLocationPostExecute(result);
    }
}
