/*
 * Relays results of GetConfigStatusResendTask to clients through TravelService.callbacks.
 * onResponse and onError behave as in GetConfigStatusEvent: either the response's status and
 * reason with the raw text, or an error code with the service's lastErrorMessage. Each of the
 * three handlers opens one broadcast, notifies every registered callback in index order and closes
 * it before returning. All service access goes through task.outer.travelService.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Uses the same type 4 and config status callback as GetConfigStatusEvent, but a resend is
 * reported as failed instead of being sent again.
 */
class GetConfigStatusResendEvent extends EventWorker {

    /**
     * Creating task, used only to reach its binder's travelService.
     */
    final GetConfigStatusResendTask task;
    /**
     * Raw server text, the third argument to onGetConfigStatus after a clean parse.
     */
    final String responseText;

    /**
     * Passes response, cached message, refresh key, service and type to EventWorker.
     */
    GetConfigStatusResendEvent(GetConfigStatusResendTask task, org.json.JSONObject responseJson,
            org.json.JSONObject cachedJson, String refreshKey, TravelService travelservice,
            int type, String responseText) {
        super(responseJson, cachedJson, refreshKey, travelservice, type);
        this.task = task;
        this.responseText = responseText;
    }

    @Override
    public void onResponse() {
        String reason;
        int status;
        // Sent as 0 and null if reading the response fails before they are set.
        reason = null;
        status = 0;

        String text;
        try {
            status = Integer.valueOf(response.getString("status"));
            reason = response.getString("reason");
            text = responseText;
        } catch (org.json.JSONException jsonexception) {
            jsonexception.printStackTrace();
            // The raw text is cleared but lastErrorMessage is left unchanged, so this failure does
            // not show in later onError messages.
            text = null;
        }
        // Snapshot count of callbacks; zero skips the loop but finishBroadcast still runs.
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // Dead clients throw RemoteException, which is ignored so the loop continues.
                TravelService.callbacks.getBroadcastItem(k).onGetConfigStatus(status, reason, text);
            } catch (RemoteException remoteexception) {

            }
        }

        // Pairs with the beginBroadcast above and must run before the next broadcast opens.
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int i) {
        // i is the error code from EventWorker; the text argument is null.
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // lastErrorMessage is read at this moment and is set by code outside this class.
                TravelService.callbacks.getBroadcastItem(k).onGetConfigStatus(i, task.outer.travelService.lastErrorMessage, null);
            } catch (RemoteException remoteexception) {

            }
        }

        TravelService.callbacks.finishBroadcast();
    }

    /**
     * Nothing is sent again here. Every callback gets onResendRequired with empty strings, and s and
     * i reach only the log.
     */
    @Override
    public void onResend(String s, int i) {
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("Register Handle_resend data:").append(s).append("Register Handle_resend type:").append(i).toString());
        // A separate broadcast from the response path, opened only for this resend notice.
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // resultCode is inherited from EventWorker; its value is decided outside this
                // class.
                TravelService.callbacks.getBroadcastItem(k).onResendRequired(resultCode, "", "");
            } catch (RemoteException remoteexception) {

            }
        }

        TravelService.callbacks.finishBroadcast();
    }

}
