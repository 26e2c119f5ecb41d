/*
 * Delivers the outcome of a resent Zigbee control request to every registered listener.
 * ControlZigbeeIotResendTask creates this event with type code 41 and dispatches it. Success
 * replies and errors both go out through onControlZigbeeIoT, carrying the task's requestCode. A
 * resend request leads to onResendRequired on each listener rather than to another server call.
 * Every path brackets its loop with beginBroadcast and finishBroadcast on the shared callback
 * list.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class ControlZigbeeIotResendEvent extends EventWorker {
    /**
     * Supplies the binder, the log tag and the requestCode that is passed on to listeners.
     */
    final ControlZigbeeIotResendTask task;

    ControlZigbeeIotResendEvent(ControlZigbeeIotResendTask task, org.json.JSONObject response, org.json.JSONObject original, String key, TravelService service, int type) {
        super(response, original, key, service, type);
        this.task = task;
    }

    @Override
    public void onResponse() {
        int i;
        int s = 0;
        String r = null;
        String p = null;
        try {
            // The parse order is status, reason, payload. A JSONException at any step leaves the
            // remaining fields at their defaults of 0 and null, and records the error text on the
            // service.
            s = Integer.valueOf(this.response.getString("status")).intValue();
            r = this.response.getString("reason");
            p = this.response.getString("payload");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            this.task.parent.service.lastErrorMessage = "JSONException:" + e;
        }
        // N is the number of listeners available for this broadcast, and indices 0 to N-1 are read
        // below.
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // A failing listener is skipped silently, and the others still receive the result.
                TravelService.callbacks.getBroadcastItem(i).onControlZigbeeIoT(s, r, p, this.task.requestCode);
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
                // Errors carry the given code and the service's last error message, with a null
                // payload.
                TravelService.callbacks.getBroadcastItem(i).onControlZigbeeIoT(errorCode, this.task.parent.service.lastErrorMessage, null, this.task.requestCode);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String cmdName, int cmdCode) {
        if (DebugFlags.debugEnabled) {
            // The command name and code are only logged and do not appear in what listeners
            // receive.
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
                // Listeners get the inherited resultCode and two empty strings.
                TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode, "", "");
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }
}
