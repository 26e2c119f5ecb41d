package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class TravelService$7$91$1 extends EventWorker {
    final TravelService$7$91 parent;

    TravelService$7$91$1(TravelService$7$91 parent2, JSONObject response, JSONObject originalRequest, String requestData, TravelService service, int requestType) {
        super(response, originalRequest, requestData, service, requestType);
        parent = parent2;
    }

    @Override
    public void Handle_response() {
        int status = 0;
        String reason = null;
        String current_profilelist = null;
        try {
            status = Integer.valueOf(onWorkerCompletion.getString("status")).intValue();
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "status:" + status);
            reason = onWorkerCompletion.getString("reason");
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "errMsg:" + reason);
            current_profilelist = onWorkerCompletion.getString("payload");
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "current_profilelist:" + current_profilelist);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        int i = 0;
        int N = TravelService.mCallbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "Handle_response mCallbacks.beginBroadcast() :" + N);
        for (i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "I = " + String.valueOf(i));
            try {
                TravelService.mCallbacks.getBroadcastItem(i).onCameraChanged(status, reason, current_profilelist);
            } catch (RemoteException e2) {
            }
        }
        TravelService.mCallbacks.finishBroadcast();
    }

    @Override
    public void Handle_errorcode(int Error_code) {
        int i = 0;
        int N = TravelService.mCallbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "Handle_errorcode mCallbacks.beginBroadcast() :" + N);
        for (i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "I = " + String.valueOf(i));
            try {
                TravelService.mCallbacks.getBroadcastItem(i).onCameraChanged(Error_code, parent.parent.travelService.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.mCallbacks.finishBroadcast();
    }

    @Override
    public void Handle_resend(String data, int type) {
        if (DebugFlags.debugEnabled) {
            Log.d(parent.parent.travelService.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
        }
        int i = 0;
        int N = TravelService.mCallbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(parent.parent.travelService.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "I = " + String.valueOf(i));
            try {
                TravelService.mCallbacks.getBroadcastItem(i).onStatusPublished(Register_re_code, "", "");
            } catch (RemoteException e) {
            }
        }
        TravelService.mCallbacks.finishBroadcast();
    }
}
