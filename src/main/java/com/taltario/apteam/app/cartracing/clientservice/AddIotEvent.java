/*
 * Turns the server reply to an add-IoT request into onAddIoT calls on every client registered in
 * TravelService.callbacks. AddIotTask builds this worker on its background thread and passes in
 * the parsed reply, the parsed cached message and the refresh key. onResponse forwards status,
 * reason and payload read from the reply. onError forwards the given code with the service's
 * lastErrorMessage. onResend hands the request back to the binder's resendRequest.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Delivers the add-IoT outcome to every registered callback. It is built by AddIotTask
 * with request type 8.
 */
class AddIotEvent extends EventWorker {
    /**
     * Task that created this worker, reached through owner.outer.service for the log tag and the
     * shared lastErrorMessage.
     */
    final AddIotTask owner;

    AddIotEvent(AddIotTask service$7$45, org.json.JSONObject response, org.json.JSONObject cachedJson, String refreshKey, TravelService travelService, int requestType) {
        super(response, cachedJson, refreshKey, travelService, requestType);
        owner = service$7$45;
    }

    @Override
    public void onResponse() {
        String reason = null;
        String payload = null;
        int status = 0;
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "Handle_response");
        }
        // Fields are read in the order status, reason, payload, and a JSONException stops at the
        // first one that is missing; a reply with status "3" but no reason delivers 3, null, null,
        // and the broadcast below still runs.
        try {
            // The status arrives as a string and must hold a decimal integer, so "0" becomes 0.
            status = Integer.valueOf(response.getString("status")).intValue();
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "Add_IoT status:" + status);
            }
            reason = response.getString("reason");
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "errMsg:" + reason);
            }
            payload = response.getString("payload");
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "payload:" + payload);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // Kept on the service so a later onError broadcast can report it.
            this.owner.outer.service.lastErrorMessage = "JSONException:" + e;
        }
        // beginBroadcast returns the client count and must be matched by finishBroadcast before
        // the list can be broadcast again.
        int beginBroadcast = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginBroadcast);
        }
        for (int index = 0; index < beginBroadcast; index++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "I = " + String.valueOf(index));
            }
            // A RemoteException from one client is swallowed so the remaining clients are still
            // called.
            try {
                TravelService.callbacks.getBroadcastItem(index).onAddIoT(status, reason, payload);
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
                // Payload is null on error, and the message is whatever lastErrorMessage last held
                // on the service.
                TravelService.callbacks.getBroadcastItem(index).onAddIoT(errorCode, this.owner.outer.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "Add_iot Handle_resend data:" + data + "Add_iot Handle_resend type:" + type);
        }
        try {
            // Resends through the binder with the service's current refresh key, passing data and
            // type unchanged.
            this.owner.outer.resendRequest(this.owner.outer.service.getRefreshKey(), data, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
