/*
 * Delivers a router-setup outcome to every client in TravelService.callbacks through
 * onSetupRouter. onResponse sends the parsed status, reason and payload. onError sends the error
 * code with the service's lastErrorMessage and a null payload. onResend passes the command name
 * and code back to the binder's setDataToEventWorkerFactory with a fresh refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class SetupRouterEvent extends EventWorker {
    /**
     * The originating task; its binder and service provide the log tag, the shared error text and
     * the resend entry point.
     */
    final SetupRouterTask task;

    SetupRouterEvent(SetupRouterTask task, org.json.JSONObject response, org.json.JSONObject original, String key, TravelService service, int type) {
        super(response, original, key, service, type);
        this.task = task;
    }

    @Override
    public void onResponse() {
        int i;
        // These defaults are sent when a key is missing: status 0 and null strings, except for
        // keys already read before the exception.
        int s = 0;
        String r = null;
        String p = null;
        try {
            s = Integer.valueOf(this.response.getString("status")).intValue();
            r = this.response.getString("reason");
            p = this.response.getString("payload");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // The error text is only stored; clients still receive the defaults through
            // onSetupRouter, not through onError.
            this.task.parent.service.lastErrorMessage = "JSONException:" + e;
        }
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        // RemoteExceptions from single clients are dropped so one unreachable client does not stop
        // the loop; finishBroadcast closes the beginBroadcast above.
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
                TravelService.callbacks.getBroadcastItem(i).onSetupRouter(errorCode, this.task.parent.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String cmdName, int cmdCode) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "Setup_Router Handle_resend data:" + cmdName + "Setup_Router Handle_resend type:" + cmdCode);
        }
        try {
            this.task.parent.setDataToEventWorkerFactory(this.task.parent.service.getRefreshKey(), cmdName, cmdCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
