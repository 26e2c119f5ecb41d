/*
 * Runs a retrieve-password request in the background and reports it through RetrievePasswordEvent.
 * The first argument goes through requestRegisterLogin, and the reply and the service's cached
 * message are parsed where possible. The event is dispatched from the worker thread with this
 * task, so it can reach the mail address kept in userMail. The raw text is then returned to
 * onPostExecute, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class RetrievePasswordTask extends AsyncTask<String, Void, String> {
    final TravelServiceBinder outer;
    /**
     * Package-visible and final, set once at construction.
     */
    final String userMail;

    RetrievePasswordTask(TravelServiceBinder travelService$7, String mail) {
        super();
        this.outer = travelService$7;
        this.userMail = mail;
    }

    protected String retrievePasswordInBackground(String... requests) {
        org.json.JSONObject responseJson;
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        // Only requests[0] is sent, so execute needs at least one argument.
        String requestRegisterLogin = this.outer.service.requestRegisterLogin(requests[0]);
        org.json.JSONObject cachedJson;
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "Retrieve_Password JsonOb_str==>" + requestRegisterLogin);
        }
        try {
            // A null reply or invalid JSON gives a null responseJson, while requestRegisterLogin's
            // raw text still goes to the event.
            responseJson = requestRegisterLogin != null ? new org.json.JSONObject(requestRegisterLogin) : null;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            responseJson = null;
        }
        try {
            // cachedMessage is parsed afresh for every request; on failure cachedJson is null.
            cachedJson = new org.json.JSONObject(this.outer.service.cachedMessage);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            cachedJson = null;
        }
        // Request type 26 is shared with RetrievePasswordResendTask.
        new RetrievePasswordEvent(this, responseJson, cachedJson, this.outer.service.getRefreshKey(), this.outer.service.instance, 26, requestRegisterLogin).dispatch();
        // Returned whether or not it parsed, and possibly null.
        return requestRegisterLogin;
    }

    protected String doInBackground(String... requests) {
        return retrievePasswordInBackground(requests);
    }

    protected void handleRetrievePasswordPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }

    protected void onPostExecute(String result) {
        handleRetrievePasswordPostExecute(result);
    }
}
