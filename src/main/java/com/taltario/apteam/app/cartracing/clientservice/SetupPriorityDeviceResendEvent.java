/*
 * Handles the outcome of the resend variant of the priority-device request. onResponse and onError
 * broadcast through onSetupPriorityDevice to every registered client: either status, reason and
 * payload, or the error code with lastErrorMessage and null. onResend sends nothing to the server
 * and instead notifies every client through onResendRequired.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Reports a SetupPriorityDeviceResendTask outcome to listeners through onSetupPriorityDeviceResult.
 */
class SetupPriorityDeviceResendEvent
    extends EventWorker
{
    final SetupPriorityDeviceResendTask
        task;

    SetupPriorityDeviceResendEvent(SetupPriorityDeviceResendTask requesttask21, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        task = requesttask21;
    }

    @Override
    public void onError(int i)
    {
        int j = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for(int k = 0; k < j; k++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try
            {
                // The error path has no payload, so null is sent as the third value.
                TravelService.callbacks.getBroadcastItem(k).onSetupPriorityDevice(i, task.parent.service.lastErrorMessage, null);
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
        // The count comes from beginBroadcast and is closed by finishBroadcast; a RemoteException
        // from one client is swallowed so the others are still reached.
        int j = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for(int k = 0; k < j; k++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try
            {
                // Passes the inherited resultCode, not the type argument i, plus two empty
                // strings; the data argument s is used only in the debug log.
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
            // For example {"status":"2","reason":"busy","payload":"x"} broadcasts (2, "busy",
            // "x"). If reason is absent, the JSONException leaves j at 2 and both strings null,
            // and the call still goes out through onSetupPriorityDevice.
            j = Integer.valueOf(response.getString("status")).intValue();
            s1 = response.getString("reason");
            s = response.getString("payload");
        }
        catch(org.json.JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            // lastErrorMessage lives on the shared service, so this text is also what any later
            // onError broadcast reports as its reason until it is overwritten.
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
                TravelService.callbacks.getBroadcastItem(l).onSetupPriorityDevice(j, s1, s);
            }
            catch(RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }
}
