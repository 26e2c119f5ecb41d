/*
 * Turns the verify-mail reply into onSendVerifyMail calls on every registered client callback.
 * SendVerifyMailTask builds this worker with the parsed reply and the raw text and dispatches it.
 * onResponse reports the server's status, reason and text, and onError reports the error code with
 * the service's last error message. A parse failure in onResponse is written to that same
 * lastErrorMessage field, which onError reads.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Result handler for the verify-mail request. Every outcome reaches all callbacks through
 * onSendVerifyMail.
 */
class SendVerifyMailEvent extends EventWorker
{
    /**
     * Creating task; outer.outer is the binder, whose travelService supplies the log tag, the
     * error message and the refresh key.
     */
    final SendVerifyMailTask outer;
    /**
     * Raw server text, sent to callbacks as the third argument.
     */
    final String jsonString;

    @Override
    public void onResponse()
    {
        int i;
        int j;
        String rc = null;
        String jString = null;
        // i is only the loop start; j is the status and stays 0 until it is parsed.
        i = 0;
        j = 0;
        try
        {
            // The status arrives as a string and is converted. reason is required too, so a
            // missing reason throws and leaves rc and jString null while j keeps the parsed value:
            // {"status":"3"} reaches callbacks as (3, null, null).
            j = Integer.valueOf(response.getString("status")).intValue();
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("status:").append(j).toString());
            rc = response.getString("reason");
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("errMsg:").append(rc).toString());
            jString = jsonString;
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("jString:").append(jString).toString());
        }
        catch (org.json.JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            // Stored on the shared service, where onError reads it for its reason argument.
            outer.outer.travelService.lastErrorMessage = (new StringBuilder()).append("JSONException:")
                .append(jsonexception)
                .toString();
        }
        // Must be paired with the finishBroadcast below; the static list allows only one broadcast
        // at a time.
        int k = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(k).toString());
        for (int l = i; l < k; l++)
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(l)).toString());
            try {
                // A RemoteException from one callback is dropped so the rest are still called.
                TravelService.callbacks.getBroadcastItem(l).onSendVerifyMail(j, rc, jString);
            }
            catch (RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int i)
    {
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());

        for (int k = 0; k < j; k++)
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // The error code stands in for status and no raw text is sent.
                TravelService.callbacks.getBroadcastItem(k).onSendVerifyMail(i, outer.outer.travelService.lastErrorMessage, null);
            }
            catch (RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String s, int i)
    {
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder())
            .append("Send_Verify_Mail Handle_resend data:")
            .append(s)
            .append("Send_Verify_Mail Handle_resend type:")
            .append(i)
            .toString());
        try {
            // Resends through the outer object with the current refresh key instead of
            // broadcasting onResendRequired.
            outer.outer.resend(outer.outer.travelService.getRefreshKey(), s, i);
        }
        catch (RemoteException remoteexception) {
            // A RemoteException from resend is only printed; no callback is told.
            remoteexception.printStackTrace();
        }
    }

    /**
     * Passes reply, cached JSON, refresh key, service and request type to EventWorker.
     */
    SendVerifyMailEvent(SendVerifyMailTask outer, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i, String s1)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        this.outer = outer;
        jsonString = s1;
    }

}
