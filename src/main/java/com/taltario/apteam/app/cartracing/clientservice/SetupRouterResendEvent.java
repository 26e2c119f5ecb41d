/*
 * Reports the router setup result to every client in TravelService.callbacks. onResponse sends the
 * reply's status, reason and payload through onSetupRouter, and onError sends the error code with
 * the service's lastErrorMessage. onResend only announces the need to resend through
 * onResendRequired. The service is reached through task.parent.service.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class SetupRouterResendEvent extends EventWorker {
    /**
     * The task that created this event; through it the methods reach the service's log tag and
     * error text.
     */
    final SetupRouterResendTask task;

    /**
     * The five arguments go unchanged to EventWorker; SetupRouterResendTask passes type 13.
     */
    SetupRouterResendEvent(SetupRouterResendTask task, org.json.JSONObject response, org.json.JSONObject original, String key, TravelService service, int type) {
        super(response, original, key, service, type);
        this.task = task;
    }

    @Override
    public void onResponse() {
        int i;
        // These are the defaults sent when the reply lacks fields: status 0, reason and payload
        // null.
        int s = 0;
        String r = null;
        String p = null;
        try {
            s = Integer.valueOf(this.response.getString("status")).intValue();
            r = this.response.getString("reason");
            p = this.response.getString("payload");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // Fields read before the failure are still sent, so a reply with status and reason but
            // no payload reaches clients as (status, reason, null).
            this.task.parent.service.lastErrorMessage = "JSONException:" + e;
        }
        // A RemoteCallbackList allows one broadcast at a time, so the finishBroadcast below must
        // always follow.
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                TravelService.callbacks.getBroadcastItem(i).onSetupRouter(s, r, p);
            } catch (RemoteException e2) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int errorCode) {
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // The error code takes the status slot, and no payload is sent.
                TravelService.callbacks.getBroadcastItem(i).onSetupRouter(errorCode, this.task.parent.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String cmdName, int cmdCode) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "Register Handle_resend data:" + cmdName + "Register Handle_resend type:" + cmdCode);
        }
        // Instead of resending, report the registration result to every callback
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // resultCode comes from EventWorker; cmdName and cmdCode are only logged.
                TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode, "", "");
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }
}
