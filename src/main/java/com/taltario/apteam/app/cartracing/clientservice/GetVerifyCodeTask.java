/*
 * Runs the verify-code request on an AsyncTask worker thread and dispatches GetVerifyCodeEvent
 * with the reply. It fetches through the service's requestRegisterLogin, not requestServerText,
 * and also passes the raw reply text to the event. The Object overrides of the raw AsyncTask cast
 * their arguments and forward to the String overloads.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

// Referenced classes of package com.taltario.apteam.app.cartracing.clientservice:
//            TravelService, EventWorker

class GetVerifyCodeTask extends AsyncTask {

    final TravelServiceBinder outer;

    @Override
    protected Object doInBackground(Object params[]) {
        // The cast chooses the String[] overload below; the array given to execute must be a
        // String[] at run time.
        return doInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast selects the String overload, not this method.
        onPostExecute((String) result);
    }

    protected String doInBackground(String args[]) {
        if (DebugFlags.debugEnabled)
            Log.d(outer.travelService.logTag, "AsyncTask doInBackground");
        // args[0] is the only argument sent.
        String responseText = outer.travelService.requestRegisterLogin(args[0]);
        if (DebugFlags.debugEnabled)
            Log.d(outer.travelService.logTag, (new StringBuilder()).append("JsonOb_str:").append(responseText).toString());
        org.json.JSONObject responseJson = null;
        // the "reader:" line is only logged when parsing did not fail
        try {
            // responseJson stays null when the text is null or does not parse, but responseText is
            // still passed to the event.
            if (responseText != null)
                responseJson = new org.json.JSONObject(responseText);
            if (DebugFlags.debugEnabled)
                Log.d(outer.travelService.logTag, (new StringBuilder()).append("reader:").append(responseJson).toString());
        } catch (org.json.JSONException jsonexception) {
            jsonexception.printStackTrace();
        }

        org.json.JSONObject cachedJson = null;
        try {
            // A cached message that does not parse becomes null for the event.
            cachedJson = new org.json.JSONObject(outer.travelService.cachedMessage);
        } catch (org.json.JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        (new GetVerifyCodeEvent(this, responseJson, cachedJson, outer.travelService.getRefreshKey(), outer.travelService.instance, 39, responseText)).dispatch();
        // The event has already been dispatched on the worker thread, so onPostExecute only logs.
        return responseText;
    }

    protected void onPostExecute(String s) {
        if (DebugFlags.debugEnabled)
            Log.d(outer.travelService.logTag, "AsyncTask onPostExecute");
        // super reaches AsyncTask's onPostExecute and does not re-enter the Object override.
        super.onPostExecute(s);
    }

    GetVerifyCodeTask(TravelServiceBinder parent) {
        outer = parent;
    }
}
