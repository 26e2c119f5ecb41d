/*
 * Reports the outcome of a CA location request to every client registered in
 * TravelService.callbacks. GetCaLocationTask builds it with the parsed response, the parsed cached
 * message and the raw server text. onResponse forwards the response's status and reason with the
 * raw text through onGetCaLocation. onError forwards a code with the service's lastErrorMessage,
 * and onResend asks the binder to send the data again with the current refresh key. All service
 * state is reached through owner.outer.service.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class GetCaLocationEvent extends EventWorker {
    /**
     * Raw response text; it reaches clients only when both status and reason parse.
     */
    final String jsonString;
    final GetCaLocationTask owner;

    GetCaLocationEvent(GetCaLocationTask service$7$49, org.json.JSONObject response, org.json.JSONObject cachedJson, String refreshKey, TravelService travelService, int requestType, String responseText) {
        super(response, cachedJson, refreshKey, travelService, requestType);
        owner = service$7$49;
        jsonString = responseText;
    }

    @Override
    public void onResponse() {
        String result = null;
        int status = 0;
        String reason = null;
        try {
            // status is stored as a string and converted; reason is read next and result is set
            // last, so a failure leaves result null.
            status = Integer.valueOf(response.getString("status")).intValue();
            reason = response.getString("reason");
            result = jsonString;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // On a parse failure, status and reason keep what was read before it, e.g. status "5"
            // with no reason gives clients 5, null and null; the exception text is stored in
            // lastErrorMessage, which onError also reads.
            this.owner.outer.service.lastErrorMessage = "JSONException:" + e;
        }
        // beginBroadcast snapshots the callback list and must be paired with the finishBroadcast
        // below, even when no client is registered.
        int beginBroadcast = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginBroadcast);
        }
        for (int index = 0; index < beginBroadcast; index++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "I = " + String.valueOf(index));
            }
            try {
                // A RemoteException from one client is dropped so the loop still reaches the rest.
                TravelService.callbacks.getBroadcastItem(index).onGetCaLocation(status, reason, result);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int errorCode) {
        int beginBroadcast = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginBroadcast);
        }
        for (int index = 0; index < beginBroadcast; index++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "I = " + String.valueOf(index));
            }
            try {
                // No result text is sent on error; the message is whatever lastErrorMessage holds
                // at this moment, which may come from an earlier parse failure.
                TravelService.callbacks.getBroadcastItem(index).onGetCaLocation(errorCode, this.owner.outer.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "Get_CA_Location Handle_resend data:" + data + "Get_CA_Location Handle_resend type:" + type);
        }
        try {
            // Resends through the binder with the service's current refresh key; a RemoteException
            // is only printed.
            this.owner.outer.resendRequest(this.owner.outer.service.getRefreshKey(), data, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
