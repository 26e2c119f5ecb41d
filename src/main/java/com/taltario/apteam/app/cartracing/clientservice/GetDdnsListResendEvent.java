/*
 * Reports the outcome of a type 34 request made by GetDdnsListResendTask to every registered
 * callback. A reply goes out through onGetDdns with status, reason and the payload string. An
 * error code goes out through onGetDdns with the service's lastErrorMessage. A resend is not sent
 * again but is announced to clients through onResendRequired. The task builds this worker with the
 * parsed reply and cached message and calls dispatch from its background thread.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class GetDdnsListResendEvent extends EventWorker {
    final GetDdnsListResendTask parent;

    /**
     * The third argument reaches the superclass in the same position where the tasks pass the
     * current refresh key.
     */
    GetDdnsListResendEvent(GetDdnsListResendTask parent2, JSONObject response, JSONObject originalRequest, String requestData, TravelService service, int requestType) {
        super(response, originalRequest, requestData, service, requestType);
        parent = parent2;
    }

    @Override
    public void onResponse() {
        int status = 0;
        String reason = null;
        String current_profilelist = null;
        // The three reads run in order, so a failure keeps whatever was read before it. For
        // example, a reply with status "2" and a reason but no payload sends 2, that reason and a
        // null payload. lastErrorMessage is left unchanged here.
        try {
            status = Integer.valueOf(response.getString("status")).intValue();
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "status:" + status);
            reason = response.getString("reason");
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "errMsg:" + reason);
            current_profilelist = response.getString("payload");
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "current_profilelist:" + current_profilelist);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        int i = 0;
        // beginBroadcast must be matched by finishBroadcast below before another broadcast can
        // start. A RemoteException from one client is ignored so the loop still reaches the rest.
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "Handle_response mCallbacks.beginBroadcast() :" + N);
        for (i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "I = " + String.valueOf(i));
            try {
                TravelService.callbacks.getBroadcastItem(i).onGetDdns(status, reason, current_profilelist);
            } catch (RemoteException e2) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int Error_code) {
        int i = 0;
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "Handle_errorcode mCallbacks.beginBroadcast() :" + N);
        for (i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "I = " + String.valueOf(i));
            try {
                // The payload is always null on this path.
                TravelService.callbacks.getBroadcastItem(i).onGetDdns(Error_code, parent.parent.travelService.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled) {
            Log.d(parent.parent.travelService.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
        }
        int i = 0;
        // No request is repeated here. data and type reach only the log, and each client gets the
        // inherited resultCode with two empty strings.
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(parent.parent.travelService.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) Log.d(parent.parent.travelService.logTag, "I = " + String.valueOf(i));
            try {
                TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode, "", "");
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }
}
