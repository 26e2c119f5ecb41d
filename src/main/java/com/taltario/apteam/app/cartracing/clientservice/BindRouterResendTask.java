/*
 * Sends a router-bind resend request on a background thread and reports it through a
 * BindRouterResendEvent created with type 25. The reply text and the service's cachedMessage are
 * each turned into JSON or null. The event is dispatched before the raw text is returned as the
 * task result.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class BindRouterResendTask extends AsyncTask<String, Void, String> {
    /**
     * Binder whose service performs the request and supplies the cache and refresh key.
     */
    final TravelServiceBinder outer;

    BindRouterResendTask(TravelServiceBinder travelService$7) {
        super();
        this.outer = travelService$7;
    }

    protected String registerInBackground(String... requests) {
        org.json.JSONObject responseJson;
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        // Only the first request string is used; at least one must be given.
        String requestServerText = this.outer.service.requestServerText(requests[0]);
        try {
            // Null text and unparsable text both lead to a null response object.
            responseJson = requestServerText != null ? new org.json.JSONObject(requestServerText) : null;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            responseJson = null;
        }
        org.json.JSONObject cachedJson;
        try {
            // Failure here leaves the cached object null without affecting the response object.
            cachedJson = new org.json.JSONObject(this.outer.service.cachedMessage);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            cachedJson = null;
        }
        // Dispatched from the worker thread, ahead of onPostExecute.
        new BindRouterResendEvent(this, responseJson, cachedJson, this.outer.service.getRefreshKey(), this.outer.service.instance, 25, requestServerText).dispatch();
        return requestServerText;
    }

    protected String doInBackground(String... requests) {
        return registerInBackground(requests);
    }

    protected void handleRegisterPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        // The base onPostExecute runs after the optional log line.
        super.onPostExecute(result);
    }

    protected void onPostExecute(String result) {
        handleRegisterPostExecute(result);
    }
}
