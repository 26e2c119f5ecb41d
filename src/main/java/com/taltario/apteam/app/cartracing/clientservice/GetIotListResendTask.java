/*
 * Sends urls[0] through requestServerText off the main thread, then parses the reply and the
 * service's cachedMessage into JSON. It dispatches a GetIotListResendEvent with them, the refresh
 * key, the service instance and code 35, the same code GetIotListTask passes. The raw reply text
 * is returned to onPostExecute, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class GetIotListResendTask extends AsyncTask<String, Boolean, String> {
    final TravelServiceBinder parent;

    GetIotListResendTask(TravelServiceBinder task) {
        this.parent = task;
    }

    @Override
    protected String doInBackground(String... urls) {
        String jsonString = null;
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask doInBackground");
        }
        jsonString = this.parent.service.requestServerText(urls[0]);
        JSONObject jsonObject = null;
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "JsonOb_str:" + jsonString);
        }
        try {
            // No reply, or text that isn't valid JSON, leaves jsonObject null, and the event below
            // is still dispatched.
            if (jsonString != null) {
                jsonObject = new JSONObject(jsonString);
            }
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.service.logTag, "reader:" + jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject cached = null;
        try {
            cached = new JSONObject(this.parent.service.cachedMessage);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        // dispatch runs on the background thread, before the raw reply is returned.
        new GetIotListResendEvent(this, jsonObject, cached, this.parent.service.getRefreshKey(), this.parent.service.instance, 35).dispatch();
        return jsonString;
    }

    @Override
    protected void onPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }
}
