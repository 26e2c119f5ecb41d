package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the parental-control update request. Everything up to the client callbacks runs on the
 * background thread.
 */
class UpdateParentalControlTask extends AsyncTask<String, Integer, String> {
    final TravelServiceBinder outer;

    UpdateParentalControlTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    @Override
    protected String doInBackground(String... param) {
        return requestUpdateParentalControl(param);
    }

    @Override
    protected void onPostExecute(String updateParentalControlTaskResult) {
        onUpdateParentalControlTaskDone(updateParentalControlTaskResult);
    }

    protected String requestUpdateParentalControl(String... param) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        // Only param[0] is read, so callers must supply at least one string. A null reply leaves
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
            // cachedMessage is parsed even when the server call failed, so the worker always gets
            // that object.
            responseObject = new JSONObject(this.outer.service.cachedMessage);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        new UpdateParentalControlEvent(this, requestObject, responseObject, this.outer.service.getRefreshKey(), this.outer.service.instance, 22).dispatch();
        // Returns the raw server text, which may be null.
        return result;
    }

    protected void onUpdateParentalControlTaskDone(String updateParentalControlTaskResult) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        // Runs on the main thread once clients have already been told; the base method does
        // nothing.
        super.onPostExecute(updateParentalControlTaskResult);
    }
}
