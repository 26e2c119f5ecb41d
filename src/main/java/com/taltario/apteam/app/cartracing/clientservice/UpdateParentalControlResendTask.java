package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the parental-control update request again after a key refresh. The server call and
 * client callbacks run on the background thread.
 */
class UpdateParentalControlResendTask extends AsyncTask<String, Integer, String> {
    final TravelServiceBinder outer;

    UpdateParentalControlResendTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    @Override
    protected String doInBackground(String... param) {
        return requestRegisterProfile(param);
    }

    @Override
    protected void onPostExecute(String registerProfileTaskResult) {
        onRegisterProfileTaskDone(registerProfileTaskResult);
    }

    protected String requestRegisterProfile(String... param) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        // Only param[0] is read; an empty argument list cannot be used. A null reply leaves
        // requestObject null.
        String result = this.outer.service.requestServerText(param[0]);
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
            // The cached message is parsed separately from the reply.
            responseObject = new JSONObject(this.outer.service.cachedMessage);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        new UpdateParentalControlResendEvent(this, requestObject, responseObject, this.outer.service.getRefreshKey(), this.outer.service.instance, 22).dispatch();
        // Returns the unparsed reply, possibly null.
        return result;
    }

    protected void onRegisterProfileTaskDone(String registerProfileTaskResult) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        // Main-thread step only; the base method does nothing.
        super.onPostExecute(registerProfileTaskResult);
    }
}
