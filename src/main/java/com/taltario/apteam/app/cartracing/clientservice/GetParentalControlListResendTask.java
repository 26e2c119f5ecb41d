/*
 * Performs a parental control list request on the AsyncTask worker thread and routes the outcome
 * to a GetParentalControlListResendEvent with request type 20. doInBackground and onPostExecute
 * only forward to requestProfileList and onProfileListTaskDone.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class GetParentalControlListResendTask extends AsyncTask<String, Integer, String> {
    /**
     * Binder whose service performs the request and supplies the cached message, refresh key and
     * service instance.
     */
    final TravelServiceBinder outer;

    GetParentalControlListResendTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    @Override
    protected String doInBackground(String... param) {
        return requestProfileList(param);
    }

    @Override
    protected void onPostExecute(String profileListTaskResult) {
        onProfileListTaskDone(profileListTaskResult);
    }

    protected String requestProfileList(String... param) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        // Only param[0] is sent. The call blocks, so it must stay on the background thread.
        String result = this.outer.service.requestServerText(param[0]);
        JSONObject requestObject = null;
        // requestObject stays null when there is no reply or the reply is not valid JSON.
        if (result != null) {
            try {
                requestObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(this.outer.service.cachedMessage);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The reply object, the parsed cached message and a freshly read refresh key go to the
        // worker; the raw reply string is still returned afterwards.
        new GetParentalControlListResendEvent(this, requestObject, responseObject, this.outer.service.getRefreshKey(), this.outer.service.instance, 20).dispatch();
        return result;
    }

    protected void onProfileListTaskDone(String profileListTaskResult) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        // Only logs and defers to the base hook, since the reply has already gone to the worker.
        super.onPostExecute(profileListTaskResult);
    }
}
