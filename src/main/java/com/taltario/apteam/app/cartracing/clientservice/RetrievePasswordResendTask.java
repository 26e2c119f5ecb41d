/*
 * Runs a retrieve-password request off the main thread and hands the reply to
 * RetrievePasswordResendEvent. doInBackground sends the first argument through
 * requestRegisterLogin and parses both the reply and the service's cached message into JSON, using
 * null when either fails. It then dispatches the event from the worker thread and returns the raw
 * text, which onPostExecute only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class RetrievePasswordResendTask extends AsyncTask<String, Void, String> {
    final TravelServiceBinder outer;

    RetrievePasswordResendTask(TravelServiceBinder travelService$7) {
        super();
        this.outer = travelService$7;
    }

    protected String retrievePasswordTaskInBackground(String... requests) {
        org.json.JSONObject responseJson;
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        // Only requests[0] is used, so execute must get at least one argument.
        String requestRegisterLogin = this.outer.service.requestRegisterLogin(requests[0]);
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "Retrieve_Password JsonOb_str==>" + requestRegisterLogin);
        }
        try {
            // A null reply or unparsable text leaves responseJson null; the raw text is still
            // passed to the event.
            responseJson = requestRegisterLogin != null ? new org.json.JSONObject(requestRegisterLogin) : null;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            responseJson = null;
        }
        org.json.JSONObject cachedJson;
        try {
            // The cached message is parsed again on each run; a parse failure passes null on.
            cachedJson = new org.json.JSONObject(this.outer.service.cachedMessage);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            cachedJson = null;
        }
        // Uses the same request type 26 as RetrievePasswordTask.
        new RetrievePasswordResendEvent(this, responseJson, cachedJson, this.outer.service.getRefreshKey(), this.outer.service.instance, 26, requestRegisterLogin).dispatch();
        // The raw text reaches onPostExecute, which does nothing with it beyond the base call.
        return requestRegisterLogin;
    }

    protected String doInBackground(String... requests) {
        return retrievePasswordTaskInBackground(requests);
    }

    protected void handleRetrievePasswordTaskPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }

    protected void onPostExecute(String result) {
        handleRetrievePasswordTaskPostExecute(result);
    }
}
