/*
 * Runs a request off the main thread and parses both the reply and the service's cachedMessage as
 * JSON. It then hands both to a GetIotListFirstResendEvent, which broadcasts the outcome to
 * listeners; onPostExecute only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class GetIotListFirstResendTask extends AsyncTask {
    final TravelServiceBinder parent;

    GetIotListFirstResendTask(TravelServiceBinder parent) {
        this.parent = parent;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires the array given to execute to be a String[] at runtime; params[0] is
        // the request text passed to requestServerText.
        return sendAddRequest((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        logPostExecute((String) result);
    }

    protected String sendAddRequest(String... params) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask doInBackground");
        }
        String str = this.parent.service.requestServerText(params[0]);
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "JsonOb_str:" + str);
        }
        org.json.JSONObject reader = null;
        try {
            // A null reply skips parsing, so the event is dispatched with a null reader; invalid
            // JSON also leaves reader null after the stack trace.
            if (str != null) {
                reader = new org.json.JSONObject(str);
            }
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.service.logTag, "reader:" + reader);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        org.json.JSONObject Cached_JsonObject = null;

        try {
            Cached_JsonObject = new org.json.JSONObject(this.parent.service.cachedMessage);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // This is dispatched on the background thread before the raw text is returned; 36 is the
        // same code GetIotListFirstTask passes.
        new GetIotListFirstResendEvent(this, reader, Cached_JsonObject, this.parent.service.getRefreshKey(), this.parent.service.instance, 36).dispatch();
        return str;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
        }
        super.onPostExecute(result);
    }
}
