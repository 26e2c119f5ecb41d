/*
 * Handles the reply to a router IPv6 status request. It reads status, reason and payload from the
 * response JSON and passes them to every registered callback's onGetRouterNetworkIpv6Status.
 * onError passes the given reason code together with the service's lastErrorMessage. onResend does
 * not send anything again: it calls onResendRequired on each callback with this event's
 * resultCode. Each of the three loops is enclosed by a beginBroadcast/finishBroadcast pair on the
 * shared TravelService.callbacks.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class Ipv6StatusEvent extends EventWorker {
    final Ipv6StatusTask task;
    Ipv6StatusEvent(Ipv6StatusTask task, JSONObject response, JSONObject oldreq, String oldmac, TravelService service, int resultCode) {
        super(response, oldreq, oldmac, service, resultCode);
        this.task = task;
    }
    @Override
    public void onResponse() {
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "Handle_response");
        }
        // These defaults, status 0 and null texts, are what callbacks get for any field not read
        // before a JSON error.
        int status = 0;
        String errMsg = null;
        String data = null;

        try {
            // The fields are read in order, and the first missing key stops the reading. For
            // example, a reply without "payload" still delivers status and reason but a null data.
            // A JSON error also sets lastErrorMessage.
            status = Integer.valueOf(response.getString("status"));
            if (DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, "GetupRouterNetworkIPV6Status status:" + status);
            errMsg = response.getString("reason");
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "errMsg:" + errMsg);
            data = response.getString("payload");
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "payload:" + data);

        } catch (JSONException e) {
            e.printStackTrace();
            task.parent.service.lastErrorMessage = "JSONException:" + e;
        }

        // n is the number of callbacks for this broadcast, and the loop uses only that many.
        final int n = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + n);
        for (int i = 0; i < n; i++) {
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            try {
                // A RemoteException from one callback is ignored, so the others still get the
                // result.
                TravelService.callbacks.getBroadcastItem(i).onGetRouterNetworkIpv6Status(
                        status, errMsg, data);
            } catch (RemoteException ignored) {
            }

        }

        // Each beginBroadcast must be matched by this call before the next broadcast starts.
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int reason) {
        final int n = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + n);
        for (int i = 0; i < n; i++) {
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            try {
                // The error reason is sent in the status position, with no payload.
                TravelService.callbacks.getBroadcastItem(i).onGetRouterNetworkIpv6Status(reason,
                        task.parent.service.lastErrorMessage, null);
            } catch (RemoteException ignored) {
            }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type) {

        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "Register Handle_resend data:" + data +
                "Register Handle_resend type:" + type);

        final int n = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + n);
        for (int i = 0; i < n; i++) {
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            try {
                // The data and type passed in are only logged. Callbacks get the result code (17
                // from Ipv6StatusTask) and two empty strings.
                TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode,
                        "", ""
                );
            } catch (RemoteException ignored) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

}
