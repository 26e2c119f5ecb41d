/*
 * Runs a request in the background and dispatches a GetIotListEvent carrying the parsed reply, the
 * parsed cachedMessage, the refresh key, the service instance and code 35. The unparsed reply text
 * goes to onPostExecute, which only logs when debugging is on.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class GetIotListTask extends AsyncTask<String, Boolean, String> {
    final TravelServiceBinder parent;

    GetIotListTask(TravelServiceBinder task7) {
        parent = task7;
    }

    @Override
    protected String doInBackground(String... urls) {
        String jsonString = null;
        if (DebugFlags.debugEnabled) {
            Log.d(parent.service.logTag, "AsyncTask doInBackground");
        }
        // Only urls[0] is sent; further arguments are ignored.
        jsonString = parent.service.requestServerText(urls[0]);
        JSONObject job = null;
        if (DebugFlags.debugEnabled) {
            Log.d(parent.service.logTag, "JsonOb_str:" + jsonString);
        }
        try {
            if (jsonString != null) {
                job = new JSONObject(jsonString);
            }
            if (DebugFlags.debugEnabled) {
                Log.d(parent.service.logTag, "reader:" + job);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Either JSON object may be null when its text is missing or invalid, and the event is
        // dispatched regardless.
        JSONObject jsonObject3 = null;
        try {
            jsonObject3 = new JSONObject(parent.service.cachedMessage);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        // The event is built and dispatched on the worker thread.
        new GetIotListEvent(this, job, jsonObject3, parent.service.getRefreshKey(), parent.service.instance, 35).dispatch();
        return jsonString;
    }

    @Override
    protected void onPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }
}
