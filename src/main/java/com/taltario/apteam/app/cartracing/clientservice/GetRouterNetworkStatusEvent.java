/*
 * Reports the router network status request to clients. GetRouterNetworkStatusTask builds it on
 * its background thread from the parsed reply and cached message, then calls dispatch. A reply is
 * read into status, reason and payload and broadcast through onGetRouterNetworkStatus. An error
 * broadcasts the code with the service's lastErrorMessage. A resend request notifies no client and
 * goes back to the binder's resend with the current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Result handler for the task in GetRouterNetworkStatusTask. Every outcome goes to all registered callbacks
 * through onRouterNetworkStatus.
 */
class GetRouterNetworkStatusEvent extends EventWorker
{
    /**
     * outer.outer is the TravelServiceBinder; its travelService supplies the log tag and
     * lastErrorMessage.
     */
    final GetRouterNetworkStatusTask outer;

    @Override
    public void onResponse()
    {
        // Index for the broadcast loop below.
        int i = 0;
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, "Handle_response" + "");
        int j = 0;
        String s = null;
        String s1 = null;
        try {
            // j, s1 and s hold status, reason and payload. Reading stops at a missing key, so
            // {"status":"2","reason":"x"} gives 2, "x" and a null payload.
            j = Integer.valueOf(response.getString("status")).intValue();
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, "GetupRouterNetworkStatus status:" + j);
            s1 = response.getString("reason");
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, "errMsg:" + s1);
            s = response.getString("payload");
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, "payload:" + s);
        }
        catch (org.json.JSONException ex) {
            ex.printStackTrace();
            // The parse error is saved in lastErrorMessage, which onError reads; the broadcast
            // below still runs.
            outer.outer.travelService.lastErrorMessage = (new StringBuilder()).append("JSONException:" + ex).toString();
        }
        int k = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, "mCallbacks.beginBroadcast() :" + k);
        while (i < k) 
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, "I = " + String.valueOf(i));
            try {
                // A RemoteException from one client is dropped so the loop can reach the others.
                TravelService.callbacks.getBroadcastItem(i).onGetRouterNetworkStatus(j, s1, s);
            }
            catch (RemoteException ex) { }
            i++;
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int i)
    {
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, "mCallbacks.beginBroadcast() :" + j);
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, "I = " + String.valueOf(k));
            try {
                // The payload is always null on the error path.
                TravelService.callbacks.getBroadcastItem(k).onGetRouterNetworkStatus(i, outer.outer.travelService.lastErrorMessage, null);
            }
            catch (RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String s, int i)
    {
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder())
            .append("GetupRouterNetworkStatus Handle_resend data:")
            .append(s)
            .append("GetupRouterNetworkStatus Handle_resend type:")
            .append(i)
            .toString());
        try {
            // Hands s and i back to the binder's resend along with the refresh key read at this
            // moment; a RemoteException from it is only printed, and no client is told.
            outer.outer.resend(outer.outer.travelService.getRefreshKey(), s, i);
        }
        catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

    GetRouterNetworkStatusEvent(GetRouterNetworkStatusTask outer, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        this.outer = outer;
    }

}
