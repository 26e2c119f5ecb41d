/*
 * Delivers router-bind results from a resend request to every registered remote callback. Success
 * and error both go through onBindRouter, and each broadcast is closed with finishBroadcast after
 * the loop. onResend does not retry: it asks each client to resend through onResendRequired.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Delivers the router-bind outcome, built with request type 25. The result handed to callbacks is the
 * whole raw response text.
 */
class BindRouterResendEvent extends EventWorker {
    /**
     * Raw reply text sent to clients as the result on success.
     */
    final String jsonString;
    /**
     * Task that created this event; its outer binder leads to the service holding the log tag and
     * error message.
     */
    final BindRouterResendTask owner;

    BindRouterResendEvent(BindRouterResendTask service$7$46, org.json.JSONObject response, org.json.JSONObject cachedJson, String refreshKey, TravelService travelService, int requestType, String responseText) {
        super(response, cachedJson, refreshKey, travelService, requestType);
        owner = service$7$46;
        jsonString = responseText;
    }

    @Override
    public void onResponse() {
        String result = null;
        // Stays 0 when status cannot be read; reason and result then stay null as well.
        int status = 0;
        String reason = null;
        try {
            // Status text is converted to an int, for example "3" gives 3.
            status = Integer.valueOf(response.getString("status")).intValue();
            reason = response.getString("reason");
            result = jsonString;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // Saved on the service so onError reports can carry the parse failure.
            this.owner.outer.service.lastErrorMessage = "JSONException:" + e;
        }
        int beginBroadcast = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginBroadcast);
        }
        // With 0 registered clients the loop does nothing and the broadcast is closed at once.
        for (int index = 0; index < beginBroadcast; index++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "I = " + String.valueOf(index));
            }
            try {
                // A RemoteException from one client is dropped and the loop continues.
                TravelService.callbacks.getBroadcastItem(index).onBindRouter(status, reason, result);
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
                // Errors carry the service's last error message and a null result.
                TravelService.callbacks.getBroadcastItem(index).onBindRouter(errorCode, this.owner.outer.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
        }
        // The incoming data and type are only logged; clients get this event's resultCode and
        // empty strings.
        int beginBroadcast = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginBroadcast);
        }
        for (int index = 0; index < beginBroadcast; index++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "I = " + String.valueOf(index));
            }
            try {
                TravelService.callbacks.getBroadcastItem(index).onResendRequired(this.resultCode, "", "");
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }
}
