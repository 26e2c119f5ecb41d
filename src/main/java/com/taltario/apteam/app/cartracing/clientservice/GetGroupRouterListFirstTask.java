/*
 * Runs the router-list request on an AsyncTask background thread and parses both the reply and the
 * service's cached message. It dispatches a GetGroupRouterListFirstEvent of type 6 that reports
 * the result to clients. The reply text is then returned and only logged in onPostExecute.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

// Referenced classes of package com.taltario.apteam.app.cartracing.clientservice:
//            TravelService, EventWorker

class GetGroupRouterListFirstTask extends AsyncTask {

    final TravelServiceBinder outer;

    @Override
    protected Object doInBackground(Object params[]) {
        // The cast picks the String[] overload below, so execute must be given a String[] with at
        // least one element.
        return doInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((String) result);
    }

    protected String doInBackground(String args[]) {
        if (DebugFlags.debugEnabled)
            Log.d(outer.travelService.logTag, "AsyncTask doInBackground");
        String responseText = outer.travelService.requestRouterList(args[0]);
        org.json.JSONObject responseJson = null;
        // A null or unparsable reply leaves responseJson null, and the event is still dispatched.
        if (responseText != null) {
            try {
                responseJson = new org.json.JSONObject(responseText);
            } catch (org.json.JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
        org.json.JSONObject cachedJson = null;
        try {
            cachedJson = new org.json.JSONObject(outer.travelService.cachedMessage);
        } catch (org.json.JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        (new GetGroupRouterListFirstEvent(this, responseJson, cachedJson, outer.travelService.getRefreshKey(), outer.travelService.instance, 6)).dispatch();
        return responseText;
    }

    protected void onPostExecute(String s) {
        if (DebugFlags.debugEnabled)
            Log.d(outer.travelService.logTag, "AsyncTask onPostExecute");
        // super goes to AsyncTask's own onPostExecute, not back to the Object override above.
        super.onPostExecute(s);
    }

    GetGroupRouterListFirstTask(TravelServiceBinder parent) {
        outer = parent;
    }
}
