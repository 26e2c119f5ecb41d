/*
 * Runs a parental-control setup request on an AsyncTask worker thread. doInBackground delegates to
 * requestSetupParentalControl, which fetches param[0] and parses both the reply and the service's
 * cachedMessage. It then dispatches a SetupParentalControlEvent with type 21. The event's client
 * callbacks therefore run before onPostExecute, which goes through onSetupParentalControlTaskDone
 * and only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class SetupParentalControlTask extends AsyncTask<String, Integer, String> {
    final TravelServiceBinder outer;

    SetupParentalControlTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    @Override
    protected String doInBackground(String... param) {
        return requestSetupParentalControl(param);
    }

    @Override
    protected void onPostExecute(String setupParentalControlTaskResult) {
        onSetupParentalControlTaskDone(setupParentalControlTaskResult);
    }

    protected String requestSetupParentalControl(String... param) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask doInBackground");
        }
        String result = this.outer.service.requestServerText(param[0]);
        // Holds the parsed server reply, which becomes the event's response. It is null if the
        // fetch returned null or the text is not valid JSON.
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
            // A cachedMessage that fails to parse leaves responseObject null, and the exception is
            // only printed.
            responseObject = new JSONObject(this.outer.service.cachedMessage);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        new SetupParentalControlEvent(this, requestObject, responseObject, this.outer.service.getRefreshKey(), this.outer.service.instance, 21).dispatch();
        return result;
    }

    protected void onSetupParentalControlTaskDone(String setupParentalControlTaskResult) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.service.logTag, "AsyncTask onPostExecute");
        }
        // super is required here, because this method is called from the overriding onPostExecute
        // and calling that again would recurse.
        super.onPostExecute(setupParentalControlTaskResult);
    }
}
