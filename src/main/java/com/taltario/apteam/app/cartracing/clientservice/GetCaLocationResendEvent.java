/*
 * Reports CA location results for GetCaLocationResendTask the same way GetCaLocationEvent does for
 * GetCaLocationTask, with service access through outer.outer.travelService. onResponse and onError
 * notify clients as that class does. onResend differs: it sends nothing again, and only broadcasts
 * onResendRequired with the inherited resultCode and empty strings. Each handler opens and closes
 * its own broadcast over TravelService.callbacks.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * CA location result handler. Outcomes reach every callback through onGetCaLocation, and
 * resend requests through onResendRequired.
 */
class GetCaLocationResendEvent extends EventWorker
{
    /**
     * Task that created this event; its outer binder leads to the service.
     */
    final GetCaLocationResendTask outer;
    /**
     * Raw server text, passed on as the third argument of onGetCaLocation.
     */
    final String jsonString;

    @Override
    public void onResponse()
    {
        // Defaults of 0 and null are sent if reading status or reason fails first.
        int i = 0;
        String s = null;
        String s1;
        try
        {
            i = Integer.valueOf(response.getString("status")).intValue();
            s = response.getString("reason");
            s1 = jsonString;
        }
        catch (org.json.JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            outer.outer.travelService.lastErrorMessage = (new StringBuilder()).append("JSONException:")
                .append(jsonexception)
                .toString();
            // Only the text is cleared on failure; i and s keep any value read before the
            // exception, and the message goes into lastErrorMessage, which onError reports.
            s1 = null;
        }
        // Count of callbacks in this broadcast snapshot; zero skips the loop but still reaches
        // finishBroadcast.
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++)
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // Dead clients raise RemoteException, which is ignored so later clients are still
                // told.
                TravelService.callbacks.getBroadcastItem(k).onGetCaLocation(i, s, s1);
            }
            catch (RemoteException remoteexception) { }
        }

        // Must run after every beginBroadcast, or the next beginBroadcast on callbacks throws
        // IllegalStateException.
        TravelService.callbacks.finishBroadcast();
    }

    /**
     * i is the error code supplied through EventWorker; it is sent with lastErrorMessage and a
     * null result.
     */
    @Override
    public void onError(int i)
    {
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++)
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                TravelService.callbacks.getBroadcastItem(k).onGetCaLocation(i, outer.outer.travelService.lastErrorMessage, null);
            }
            catch (RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    /**
     * s and i go only to the debug log; the broadcast below does not use them.
     */
    @Override
    public void onResend(String s, int i)
    {
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder())
            .append("Register Handle_resend data:")
            .append(s)
            .append("Register Handle_resend type:")
            .append(i)
            .toString());
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++)
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // resultCode is inherited from EventWorker, and its value is set there, not in
                // this class.
                TravelService.callbacks.getBroadcastItem(k).onResendRequired(resultCode, "", "");
            }
            catch (RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    /**
     * Hands response, cached message, refresh key, service and type to EventWorker and keeps s1 as
     * the raw text.
     */
    GetCaLocationResendEvent(GetCaLocationResendTask outer, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i, String s1)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        this.outer = outer;
        jsonString = s1;
    }

}
