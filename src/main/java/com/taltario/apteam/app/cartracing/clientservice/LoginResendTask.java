/*
 * Runs a register/login request off the main thread and hands the reply, both parsed and raw, to a
 * LoginResendEvent, which it dispatches on the background thread before returning the parsed
 * reply.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class LoginResendTask extends AsyncTask<String, Boolean, JSONObject> {
    final TravelServiceBinder parent;

    LoginResendTask(TravelServiceBinder task) {
        parent = task;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        String jsonString = null;
        JSONObject jsonObject = null;
        if (DebugFlags.debugEnabled) {
            Log.d(parent.service.logTag, "AsyncTask doInBackground");
        }
        jsonString = parent.service.requestRegisterLogin(urls[0]);
        if (jsonString != null) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The worker is dispatched even when the reply was null or not valid JSON, with jsonObject
        // null in that case.
        new LoginResendEvent(this, jsonObject, jsonString).dispatch();
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (DebugFlags.debugEnabled) {
            Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }
}
