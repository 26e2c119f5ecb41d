/*
 * Sends the result of an OnlineTestTask fetch to every client registered in
 * TravelService.callbacks through onOnlineTest. The task builds this worker on its background
 * thread and calls dispatch(). It passes in the parsed reply, the parsed cached message, the
 * refresh key, the service instance, type 28 and the raw reply text. onResponse forwards the
 * status and reason read from the reply along with the raw text. onError forwards the given code
 * with the service's lastErrorMessage and no payload. onResend notifies nobody and sends the
 * request again through the binder instead.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Reports the outcome of a OnlineTestTask to every registered listener through
 * onRequestType28Result.
 */
class OnlineTestEvent
    extends EventWorker
{
    /**
     * Owning task, used to reach the binder and, through it, the service's log tag,
     * lastErrorMessage and refresh key.
     */
    final OnlineTestTask
        task;
    /**
     * Reply text exactly as received, handed to listeners as the third argument of onOnlineTest.
     */
    final String
        rawResponse;

    OnlineTestEvent(OnlineTestTask requesttask18, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i, String s1)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        task = requesttask18;
        rawResponse = s1;
    }

    @Override
    public void onError(int i)
    {
        // beginBroadcast takes a snapshot of the registered clients and must be matched by the
        // finishBroadcast call below before the list can be broadcast again; with no clients the
        // count is 0 and the loop is skipped.
        int j = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for(int k = 0; k < j; k++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try
            {
                // A client whose process has died throws RemoteException; it is ignored so the
                // remaining clients are still called.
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
        // The resend data and type go back unchanged; only the refresh key is taken fresh from the
        // service.
        try
        {
            // The request is re-issued through the token refresh with the refresh key read now.
            task.parent.sendRequest(task.parent.service.getRefreshKey(), s, i);
        }
        catch(RemoteException remoteexception)
        {
            remoteexception.printStackTrace();
        }
    }

    @Override
    public void onResponse()
    {
        int j = 0;
        String s = null;
        String s1 = null;
        try
        {
            // The status arrives as a string, for example "1" becomes 1. Keys are read in order,
            // so a reply with status "1" but no reason reaches listeners as 1, null, null.
            j = Integer.valueOf(response.getString("status")).intValue();
            s = response.getString("reason");
            s1 = rawResponse;
        }
        catch(org.json.JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            // The parse failure is kept on the service, but the broadcast below still runs with
            // whatever values were read.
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
                TravelService.callbacks.getBroadcastItem(l).onOnlineTest(j, s, s1);
            }
            catch(RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }
}
