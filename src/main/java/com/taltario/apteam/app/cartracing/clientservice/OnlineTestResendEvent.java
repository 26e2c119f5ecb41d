/*
 * Reports the outcome of a repeated online-test request to every client in
 * TravelService.callbacks; OnlineTestResendTask builds this worker with type 28. Success and error
 * go out through onOnlineTest, with the same arguments OnlineTestEvent uses. When another resend
 * is asked for, this worker does not call the binder. Instead it tells each client through
 * onResendRequired, so no further request is issued from this class.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Reports the outcome of a OnlineTestResendTask to every registered listener through
 * onRequestType28Result.
 */
class OnlineTestResendEvent
    extends EventWorker
{
    /**
     * Task that built this worker; its binder leads to the service's log tag and lastErrorMessage.
     */
    final OnlineTestResendTask
        task;
    /**
     * Raw reply text, passed on unchanged when the reply is reported.
     */
    final String
        rawResponse;

    OnlineTestResendEvent(OnlineTestResendTask requesttask19, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i, String s1)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        task = requesttask19;
        rawResponse = s1;
    }

    @Override
    public void onError(int i)
    {
        // Must stay paired with finishBroadcast below; the count is the number of clients
        // snapshotted, and 0 skips the loop.
        int j = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for(int k = 0; k < j; k++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try
            {
                // The error code comes from the caller; the message is whatever the service last
                // stored, and there is no payload.
                TravelService.callbacks.getBroadcastItem(k).onOnlineTest(i, task.parent.service.lastErrorMessage, null);
            }
            catch(RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String s, int i)
    {
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("Register Handle_resend data:").append(s).append("Register Handle_resend type:").append(i).toString());
        // The data and type arguments are only logged. Each client receives the inherited
        // resultCode with two empty strings.
        int j = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for(int k = 0; k < j; k++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try
            {
                // Dead clients throw RemoteException, which is swallowed so the loop continues.
                TravelService.callbacks.getBroadcastItem(k).onResendRequired(resultCode, "", "");
            }
            catch(RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResponse()
    {
        int j = 0;
        String s = null;
        String s1 = null;
        try
        {
            // For a reply like {"status":"1","reason":"ok"}, listeners get 1, "ok" and the raw
            // text. If a key is missing, that value and every later one keep their defaults: 0 or
            // null.
            j = Integer.valueOf(response.getString("status")).intValue();
            s = response.getString("reason");
            s1 = rawResponse;
        }
        catch(org.json.JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            // The error text is saved on the service, and listeners are still notified below.
            task.parent.service.lastErrorMessage = (new StringBuilder()).append("JSONException:").append(jsonexception).toString();
        }
        int k = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(k).toString());
        for(int l = 0; l < k; l++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(l)).toString());
            try
            {
                // The same three values go to every client in the snapshot.
                TravelService.callbacks.getBroadcastItem(l).onOnlineTest(j, s, s1);
            }
            catch(RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }
}
