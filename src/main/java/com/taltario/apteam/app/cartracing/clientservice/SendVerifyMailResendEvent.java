/*
 * Reports the reply to a verify-mail resend request to every registered client.
 * SendVerifyMailResendTask builds this worker with the parsed reply and the raw text, then
 * dispatches it. onResponse reads status and reason, and onError uses the service's
 * lastErrorMessage, the same field a parse failure in onResponse writes before its broadcast.
 * Every handler opens the shared TravelService.callbacks list with beginBroadcast and closes it
 * with finishBroadcast.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Reports through onSendVerifyMail, like SendVerifyMailEvent. Unlike it, this answers a
 * resend by broadcasting onResendRequired instead of calling resend.
 */
class SendVerifyMailResendEvent extends EventWorker
{
    /**
     * Creating task; its outer binder supplies travelService.
     */
    final SendVerifyMailResendTask outer;
    /**
     * Raw server text, forwarded as the third callback argument.
     */
    final String jsonString;

    @Override
    public void onResponse()
    {
        // i starts the loop at 0; j holds the status and stays 0 if parsing fails.
        int i = 0;
        String s = null;
        int j = 0;
        String s1 = null;
        try
        {
            // Status is read before reason, and a JSONException skips the rest: {"status":"5"}
            // without a reason reaches callbacks as (5, null, null).
            j = Integer.valueOf(response.getString("status")).intValue();
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("status:").append(j).toString());
            s1 = response.getString("reason");
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("errMsg:").append(s1).toString());
            // The raw text is forwarded only when both fields were read.
            s = jsonString;
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("jString:").append(s).toString());
        }
        catch (org.json.JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            // Kept on the service, where onError reads it.
            outer.outer.travelService.lastErrorMessage = (new StringBuilder()).append("JSONException:")
                .append(jsonexception)
                .toString();
        }
        // The count of registered callbacks; finishBroadcast must follow before this static list
        // can be broadcast again.
        int k = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(k).toString());
        for (int l = i; l < k; l++)
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(l)).toString());
            try {
                // RemoteException is ignored so a failing callback does not stop the loop.
                TravelService.callbacks.getBroadcastItem(l).onSendVerifyMail(j, s1, s);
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
                // The error code takes the place of status and the text argument is null.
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
            .append("Register Handle_resend data:")
            .append(s)
            .append("Register Handle_resend type:")
            .append(i)
            .toString());
        // data and type are only logged; each client gets the inherited resultCode with two empty
        // strings.
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++)
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                TravelService.callbacks.getBroadcastItem(k).onResendRequired(resultCode, "", "");
            }
            catch (RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    /**
     * Passes reply, cached JSON, refresh key, service and request type to EventWorker.
     */
    SendVerifyMailResendEvent(SendVerifyMailResendTask outer, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i, String s1)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        this.outer = outer;
        jsonString = s1;
    }

}
