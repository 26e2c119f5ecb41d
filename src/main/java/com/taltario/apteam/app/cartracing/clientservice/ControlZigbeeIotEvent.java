/*
 * Reports the result of a Zigbee control request to every registered listener through
 * onControlZigbeeIoT, tagged with the task's requestCode. ControlZigbeeIotTask builds this event
 * after its server call and dispatches it. onResponse parses status, reason and payload from the
 * reply, and onError sends the given code with the service's last error message. onResend does not
 * notify listeners. Instead, it hands the command back to the binder with the current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class ControlZigbeeIotEvent extends EventWorker {
    /**
     * Source of the binder, the log tag and the requestCode that is passed on to listeners.
     */
    final ControlZigbeeIotTask task;

    ControlZigbeeIotEvent(ControlZigbeeIotTask task, org.json.JSONObject response, org.json.JSONObject original, String key, TravelService service, int type) {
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
            // Status is read first and payload last, so on a JSONException the payload is always
            // null, while status and reason keep any values already read. For example, a reply
            // with status "2" and no reason sends 2, null, null.
            s = Integer.valueOf(this.response.getString("status")).intValue();
            r = this.response.getString("reason");
            p = this.response.getString("payload");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // Stored so that a later onError can report this parse failure as its message.
            this.task.parent.service.lastErrorMessage = "JSONException:" + e;
        }
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                if (DebugFlags.debugEnabled) {
                    // Logs the exact values each listener is about to receive.
                    Log.d(this.task.parent.service.logTag, "payload-errMsg-status :" + p + "-" + r + "-" + s + "-" + this.task.requestCode);
                }
                // A RemoteException from one listener is swallowed so that the loop continues with
                // the next one.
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
                // The payload is null for errors, and the message comes from the service's shared
                // lastErrorMessage.
                TravelService.callbacks.getBroadcastItem(i).onControlZigbeeIoT(errorCode, this.task.parent.service.lastErrorMessage, null, this.task.requestCode);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String cmdName, int cmdCode) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "ControlZigneeIoT Handle_resend data:" + cmdName + "ControlZigneeIoT Handle_resend type:" + cmdCode);
        }
        try {
            // The command name and code are handed to the binder with the service's current
            // refresh key. A RemoteException from that call is only printed.
            this.task.parent.setDataToEventWorkerFactory(this.task.parent.service.getRefreshKey(), cmdName, cmdCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
