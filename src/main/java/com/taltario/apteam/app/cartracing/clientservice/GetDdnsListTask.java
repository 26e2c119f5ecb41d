/*
 * Runs one DDNS list request on a background thread and hands the parsed reply, with the cached
 * message, to a GetDdnsListEvent as type 34. That worker may send the request again through
 * resendRequest on the same binder.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class GetDdnsListTask extends AsyncTask {
    final TravelServiceBinder parent;
    GetDdnsListTask(TravelServiceBinder parent2) {
        super();
        parent = parent2;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // With the raw AsyncTask signature, execute must be given String arguments or this cast
        // fails.
        return runRequest((String[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        handleResult((String) object);
    }

    protected String runRequest(String... uri) {
        if (DebugFlags.debugEnabled) Log.d(parent.travelService.logTag, "AsyncTask doInBackground");
        // Only uri[0] is sent. A null reply skips parsing, and a non-JSON reply is printed and
        // leaves jsonResponse null, yet the worker is still dispatched.
        String result = parent.travelService.requestServerText(uri[0]);
        JSONObject jsonResponse = null;
        if (result != null) {
            try {
                jsonResponse = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject refreshTokenResponse = null;
        try {
            // cachedMessage is parsed afresh on every run, and a failure passes null.
            refreshTokenResponse = new JSONObject(parent.travelService.cachedMessage);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        EventWorker worker = new GetDdnsListEvent(this, jsonResponse, refreshTokenResponse, parent.travelService.getRefreshKey(), parent.travelService.instance, 34);
        worker.dispatch();
        return result;
    }

    protected void handleResult(String result) {
        if (DebugFlags.debugEnabled) Log.d(parent.travelService.logTag, "AsyncTask onPostExecute");
        super.onPostExecute(result);
    }
}
