/*
 * Sends the outcome of a bind-status request made by GetBindStatusResendTask to every registered
 * listener. A parsed reply goes out through onGetBindStatus as its status, its reason and the raw
 * reply text. An error goes out as the given code and the service's last error message. A resend
 * request does not trigger another server call; listeners are told through onResendRequired
 * instead. Every path brackets its listener loop with beginBroadcast and finishBroadcast on the
 * shared callback list.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Relays the outcome of the type 3 request started by GetBindStatusResendTask to every registered
 * callback as a bind-status result.
 */
class GetBindStatusResendEvent extends EventWorker {

    /**
     * Task that created this event. Its outer binder gives the service's log tag and last error
     * message.
     */
    final GetBindStatusResendTask task;
    /**
     * Unparsed server reply, sent to listeners in place of a payload field.
     */
    final String responseText;

    GetBindStatusResendEvent(GetBindStatusResendTask task, org.json.JSONObject responseJson,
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
        reason = null;
        status = 0;
        String text;
        try {
            // Integer.valueOf returns an Integer that is unboxed into status.
            status = Integer.valueOf(response.getString("status"));
            reason = response.getString("reason");
            // The raw text is sent only if both status and reason parsed. A JSONException makes
            // text null, and status and reason keep whatever was already read.
            text = responseText;
        } catch (org.json.JSONException jsonexception) {
            jsonexception.printStackTrace();
            text = null;
        }
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // A RemoteException from one listener is ignored so that the loop continues.
                TravelService.callbacks.getBroadcastItem(k).onGetBindStatus(status, reason, text);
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
                // Errors carry the given code, the service's last stored message and no text.
                TravelService.callbacks.getBroadcastItem(k).onGetBindStatus(i, task.outer.travelService.lastErrorMessage, null);
            } catch (RemoteException remoteexception) {

            }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String s, int i) {
        // The data and type are only logged and are not sent to listeners.
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("Register Handle_resend data:").append(s).append("Register Handle_resend type:").append(i).toString());
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // Listeners receive the inherited resultCode and two empty strings.
                TravelService.callbacks.getBroadcastItem(k).onResendRequired(resultCode, "", "");
            } catch (RemoteException remoteexception) {

            }
        }

        TravelService.callbacks.finishBroadcast();
    }

}
