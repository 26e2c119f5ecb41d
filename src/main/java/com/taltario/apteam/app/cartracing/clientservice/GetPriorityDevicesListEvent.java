/*
 * Unlike the parental control workers, it copies a JSON parse failure of the reply into the
 * service's lastErrorMessage before broadcasting. Service access goes through task.parent, the
 * binder that started the request, which also performs resends.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Reports a GetPriorityDevicesListTask outcome to listeners through onGetPriorityDeviceResult. A resend repeats
 * the request instead of notifying listeners.
 */
class GetPriorityDevicesListEvent
    extends EventWorker
{
    /**
     * Requesting task; only its parent binder is used, to reach the service and to call
     * sendRequest on resend.
     */
    final GetPriorityDevicesListTask
        task;

    /**
     * The JSON objects, key, service and type go to EventWorker unchanged; the task is kept for
     * later access to the binder.
     */
    GetPriorityDevicesListEvent(GetPriorityDevicesListTask requesttask22, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        task = requesttask22;
    }

    @Override
    public void onError(int i)
    {
        // j is the number of callbacks snapshotted by beginBroadcast; finishBroadcast after the
        // loop closes the broadcast.
        int j = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for(int k = 0; k < j; k++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try
            {
                // Failure sends the error code i as status, the service's lastErrorMessage and a
                // null payload.
                TravelService.callbacks.getBroadcastItem(k).onGetPriorityDevice(i, task.parent.service.lastErrorMessage, null);
            }
            catch(RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String s, int i)
    {
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("Get_PriorityDevice Handle_resend data:").append(s).append("Get_PriorityDevice Handle_resend type:").append(i).toString());
        try
        {
            // The request is sent again with the current refresh key and the data s and type i
            // given to this hook. A RemoteException is only logged.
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
        String s = null;
        int j = 0;
        String s1 = null;
        try
        {
            // status, reason and payload are read in that order. A missing key stops the reads, so
            // a reply without payload still broadcasts its status and reason with a null payload.
            j = Integer.valueOf(response.getString("status")).intValue();
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("status:").append(j).toString());
            s = response.getString("reason");
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("errMsg:").append(s).toString());
            s1 = response.getString("payload");
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("errMsg:").append(s1).toString());
        }
        catch(org.json.JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            // lastErrorMessage is overwritten with the exception text, but the broadcast below
            // uses the locally parsed values, not this message.
            task.parent.service.lastErrorMessage = (new StringBuilder()).append("JSONException:").append(jsonexception).toString();
        }
        // Listeners are notified whether or not parsing succeeded; if status was missing, they
        // receive 0.
        int k = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(k).toString());
        for(int l = 0; l < k; l++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(l)).toString());
            try
            {
                // A listener's RemoteException is ignored so the loop continues.
                TravelService.callbacks.getBroadcastItem(l).onGetPriorityDevice(j, s, s1);
            }
            catch(RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }
}
