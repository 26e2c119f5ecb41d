/*
 * Reports the result of a router-bind request to all remote callbacks through onBindRouter. On
 * success it sends the parsed status and reason plus the raw reply text; on error it sends the
 * error code with the service's lastErrorMessage and no text. A resend is not reported to clients:
 * onResend passes the refresh key and the resend data and type to the binder's
 * setDataToEventWorkerFactory.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class BindRouterEvent extends EventWorker {
    /**
     * Task that created this event; its parent binder and service provide the log tag and error
     * message.
     */
    final BindRouterTask task;
    /**
     * Raw reply text, forwarded unchanged as the third onBindRouter argument.
     */
    final String originalString;

    BindRouterEvent(BindRouterTask task, org.json.JSONObject response, org.json.JSONObject original, String key, TravelService service, int type, String str) {
        super(response, original, key, service, type);
        this.task = task;
        this.originalString = str;
    }

    @Override
    public void onResponse() {
        int i;
        // Defaults used if the JSON read fails: status 0, null reason and null text, unless status
        // was already parsed.
        int s = 0;
        String r = null;
        String p = null;
        try {
            s = Integer.valueOf(this.response.getString("status")).intValue();
            r = this.response.getString("reason");
            p = this.originalString;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // Saved so the error text is available to later error reports.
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
                // A failing client is skipped so the others are still called.
                TravelService.callbacks.getBroadcastItem(i).onBindRouter(s, r, p);
            } catch (RemoteException e2) {
            }
        }
        // Must follow every beginBroadcast, or the next broadcast on the shared list cannot start.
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
                // Error reports carry no reply text, so the third argument is null.
                TravelService.callbacks.getBroadcastItem(i).onBindRouter(errorCode, this.task.parent.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String cmdName, int cmdCode) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "Bind_Router Handle_resend data:" + cmdName + "Bind_Router Handle_resend type:" + cmdCode);
        }
        try {
            // The resend is passed back to the binder with a fresh refresh key; a RemoteException
            // is only printed.
            this.task.parent.setDataToEventWorkerFactory(this.task.parent.service.getRefreshKey(), cmdName, cmdCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
