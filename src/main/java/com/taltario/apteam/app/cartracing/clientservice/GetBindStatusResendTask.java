/*
 * Repeats a bind-status request on a background thread and has GetBindStatusResendEvent report the
 * result. The generic doInBackground and onPostExecute only cast and forward to the String
 * overloads. The String doInBackground sends the first argument through requestServerText and
 * parses the reply and the service's cached message into JSON, each left null on failure. It then
 * dispatches the event with type code 3, the refresh key and the raw reply.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

// Referenced classes of package com.taltario.apteam.app.cartracing.clientservice:
//            TravelService, EventWorker

class GetBindStatusResendTask extends AsyncTask {

    /**
     * Binder that owns the travel service used for the request, the cache and logging.
     */
    final TravelServiceBinder outer;

    @Override
    protected Object doInBackground(Object params[]) {
        // The String[] cast makes this call resolve to the String overload below.
        return doInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Forwards to the String overload, which logs before calling the base onPostExecute.
        onPostExecute((String) result);
    }

    protected String doInBackground(String args[]) {
        if (DebugFlags.debugEnabled)
            Log.d(outer.travelService.logTag, "AsyncTask doInBackground");
        // Only the first argument is sent. A null reply leaves responseJson null.
        String responseText = outer.travelService.requestServerText(args[0]);
        org.json.JSONObject responseJson = null;
        if (responseText != null) {
            try {
                responseJson = new org.json.JSONObject(responseText);
            } catch (org.json.JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
        org.json.JSONObject cachedJson = null;
        try {
            // The cached message is parsed again on every run. A parse error leaves cachedJson
            // null.
            cachedJson = new org.json.JSONObject(outer.travelService.cachedMessage);
        } catch (org.json.JSONException jsonexception) {
            jsonexception.printStackTrace();
        }

        (new GetBindStatusResendEvent(this, responseJson, cachedJson, outer.travelService.getRefreshKey(), outer.travelService.instance, 3, responseText)).dispatch();
        // The same raw text that was given to the event is returned for onPostExecute.
        return responseText;
    }

    protected void onPostExecute(String s) {
        if (DebugFlags.debugEnabled)
            Log.d(outer.travelService.logTag, "AsyncTask onPostExecute");
        super.onPostExecute(s);
    }

    /**
     * No request type is passed in here; the event's type code is fixed at 3.
     */
    GetBindStatusResendTask(TravelServiceBinder parent) {
        outer = parent;
    }
}
