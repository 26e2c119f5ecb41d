/*
 * Turns the outcome of the resend router network-and-MAC request into calls on every client in
 * TravelService.callbacks. GetRouterNetworkAndMacResendTask creates it on its background thread
 * with the parsed reply and the cached message, then calls the inherited dispatch. onResponse and
 * onError report through onGetRouterNetworkAndMac. onResend does not retry the request; it only
 * broadcasts onResendRequired. Each method opens its loop with beginBroadcast and closes it with
 * finishBroadcast, and it ignores a RemoteException from one client so the rest are still called.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class GetRouterNetworkAndMacResendEvent extends EventWorker
{
    /**
     * Task that created this worker; parent.parent.service reaches the service for its log tag and
     * lastErrorMessage.
     */
    final GetRouterNetworkAndMacResendTask parent;

    GetRouterNetworkAndMacResendEvent(GetRouterNetworkAndMacResendTask parent, org.json.JSONObject body, org.json.JSONObject cached, String key, TravelService service, int code)
    {
        super(body, cached, key, service, code);
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode)
    {
        int i = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "mCallbacks.beginBroadcast() :" + i);
        }
        for (int j = 0; j < i; j++)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "I = " + j + "");
            }
            try
            {
                TravelService.callbacks.getBroadcastItem(j).onGetRouterNetworkAndMac(errorCode, this.parent.parent.service.lastErrorMessage, null);
            }
            catch (RemoteException e)
            {
            }
        }
        // Closes the broadcast opened above; it runs even when zero clients were counted.
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type)
    {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
        }
        int i = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "mCallbacks.beginBroadcast() :" + i);
        }
        for (int j = 0; j < i; j++)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "I = " + j + "");
            }
            try
            {
                TravelService.callbacks.getBroadcastItem(j).onResendRequired(resultCode, "", "");
            }
            catch (RemoteException e)
            {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResponse()
    {
        // Index for the broadcast loop further down.
        int i = 0;
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "Handle_response");
        }
        String reason = null;
        int status = 0;
        String payload = null;
        try
        {
            // Keys are read in the order status, reason, payload, and getString throws on the
            // first missing one, so later values keep their defaults. Example: {"status":"3"} with
            // no reason gives status 3, reason null and payload null.
            status = Integer.valueOf(response.getString("status")).intValue();
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "GetupRouterNetworkandMac status:" + status);
            }
            reason = response.getString("reason");
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "errMsg:" + reason);
            }
            payload = response.getString("payload");
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "payload:" + payload);
            }
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            // The parse error is kept in the shared lastErrorMessage, which onError reads; clients
            // are still notified below with whatever was read.
            this.parent.parent.service.lastErrorMessage = ("JSONException:" + e);
        }
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "mCallbacks.beginBroadcast() :" + j);
        }
        for (; i < j; i++)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "I = " + i + "");
            }
            try
            {
                // When parsing failed before status was read, clients receive 0, null and null.
                TravelService.callbacks.getBroadcastItem(i).onGetRouterNetworkAndMac(status, reason, payload);
            }
            catch (RemoteException e)
            {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }
}
