/*
 * doInBackground runs through requestRegister, which fetches the URL and parses both the reply and
 * the service's cachedMessage. It then dispatches a SetupParentalControlResendEvent with type 21
 * on the worker thread. onPostExecute then goes through onRegisterTaskDone, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the parental-control setup request again after a key refresh on a worker thread,
 * where its EventWorker also notifies clients.
 */
class SetupParentalControlResendTask extends AsyncTask<String, Integer, String> {
    final TravelServiceBinder outer;

    SetupParentalControlResendTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    @Override
    protected String doInBackground(String... param) {
        return requestRegister(param);
    }

    @Override
    protected void onPostExecute(String registerTaskResult) {
        onRegisterTaskDone(registerTaskResult);
    }

    protected String requestRegister(String... param) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        // Only param[0] is used, so at least one URL must be passed.
        String result = this.outer.service.requestServerText(param[0]);
        // requestObject holds the parsed server reply and goes into the event's response slot. It
        // stays null when the reply is null or not valid JSON.
        JSONObject requestObject = null;
        if (result != null) {
            try {
                requestObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject responseObject = null;
        try {
            // responseObject holds the cached message and is passed as the event's second
            // argument. It is null if cachedMessage does not parse.
            responseObject = new JSONObject(this.outer.service.cachedMessage);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        new SetupParentalControlResendEvent(this, requestObject, responseObject, this.outer.service.getRefreshKey(), this.outer.service.instance, 21).dispatch();
        return result;
    }

    protected void onRegisterTaskDone(String registerTaskResult) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        // The super call is required here: onRegisterTaskDone is itself called from the overriding
        // onPostExecute, so calling onPostExecute on this would recurse.
        super.onPostExecute(registerTaskResult);
    }
}
