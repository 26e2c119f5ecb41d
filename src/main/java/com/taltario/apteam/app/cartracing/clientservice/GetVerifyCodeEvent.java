/*
 * Reports the verify-code request to every client in TravelService.callbacks. GetVerifyCodeTask
 * builds it from the parsed reply, the cached message and the unparsed reply text, then calls
 * dispatch. onResponse sends the status and reason read from the JSON, together with that raw
 * text, through onGetVerifyCode. onError sends the code with the service's lastErrorMessage.
 * onResend passes the request back to the binder's sendRequest with the current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class GetVerifyCodeEvent extends EventWorker {

    final GetVerifyCodeTask task;
    /**
     * Unparsed reply text, handed to clients as the third onGetVerifyCode argument in place of a
     * payload field.
     */
    final String responseText;

    GetVerifyCodeEvent(GetVerifyCodeTask task, org.json.JSONObject responseJson,
            org.json.JSONObject cachedJson, String refreshKey, TravelService travelservice,
            int type, String responseText) {
        super(responseJson, cachedJson, refreshKey, travelservice, type);
        this.task = task;
        this.responseText = responseText;
    }

    @Override
    public void onResponse() {
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, "Handle_response");
        String reason;
        int status;
        reason = null;
        // These defaults reach clients when status cannot be read: 0 and null.
        status = 0;

        String text;
        try {
            // Only status and reason are read here; there is no payload key as in the router
            // events.
            status = Integer.valueOf(response.getString("status"));
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("Get_Verify_Code status:").append(status).toString());
            reason = response.getString("reason");
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("errMsg:").append(reason).toString());
            // The raw text is passed on only when both keys were read, and a missing key makes
            // text null. Example: {"status":"1"} alone gives 1, a null reason and null text.
            text = responseText;
        } catch (org.json.JSONException jsonexception) {
            jsonexception.printStackTrace();
            // Recorded for onError, which reads lastErrorMessage; the broadcast still follows.
            task.outer.travelService.lastErrorMessage = (new StringBuilder()).append("JSONException:").append(jsonexception).toString();
            text = null;
        }
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // A RemoteException from one client is ignored so the loop continues.
                TravelService.callbacks.getBroadcastItem(k).onGetVerifyCode(status, reason, text);
            } catch (RemoteException remoteexception) {

            }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int i) {
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // No text is sent on the error path.
                TravelService.callbacks.getBroadcastItem(k).onGetVerifyCode(i, task.outer.travelService.lastErrorMessage, null);
            } catch (RemoteException remoteexception) {

            }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String s, int i) {
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("Get_Verify_Code Handle_resend data:").append(s).append("Get_Verify_Code Handle_resend type:").append(i).toString());
        try {
            // s and i are sent back unchanged; a RemoteException is only printed.
            task.outer.sendRequest(task.outer.travelService.getRefreshKey(), s, i);
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

}
