/*
 * Reports replies to a resent request of type 40, built by GetRetrieveVerifyCodeResendTask, to
 * each registered client. onResponse reads status and reason and passes them with the raw reply
 * text to onGetRetrieveVerifyCode. onError passes the error code and the service's
 * lastErrorMessage with a null payload through that same callback. onResend sends nothing again:
 * it tells each client through onResendRequired, passing the inherited resultCode and two empty
 * strings. A JSON failure while reading the reply is stored in the service's lastErrorMessage,
 * which onError later reports.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Reports the outcome of a GetRetrieveVerifyCodeResendTask to every listener through onRetrieveVerifyCodeResult.
 */
class GetRetrieveVerifyCodeResendEvent
    extends EventWorker
{
    /**
     * Task that built this worker; task.parent is the TravelServiceBinder whose service supplies
     * the log tag and lastErrorMessage.
     */
    final GetRetrieveVerifyCodeResendTask
        task;
    final String
        rawResponse;

    GetRetrieveVerifyCodeResendEvent(GetRetrieveVerifyCodeResendTask requesttask2, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i, String s1)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        task = requesttask2;
        rawResponse = s1;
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
                // Errors reuse onGetRetrieveVerifyCode, with the error code in the status slot and
                // a null payload.
                TravelService.callbacks.getBroadcastItem(k).onGetRetrieveVerifyCode(i, task.parent.service.lastErrorMessage, null);
            }
            catch(RemoteException remoteexception) { }
        }

        // Each beginBroadcast must be paired with finishBroadcast before the callback list can be
        // broadcast again.
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String s, int i)
    {
        // The data and type arguments are only logged; each client receives resultCode from
        // EventWorker instead.
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("Register Handle_resend data:").append(s).append("Register Handle_resend type:").append(i).toString());
        int j = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for(int k = 0; k < j; k++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try
            {
                TravelService.callbacks.getBroadcastItem(k).onResendRequired(resultCode, "", "");
            }
            catch(RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResponse()
    {
        String s;
        int i;
        int j;
        String s1;
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, "Handle_response");
        // Defaults kept when a key is missing, so a reply without "reason" reaches clients as
        // (status, null, null).
        s = null;
        j = 0;
        s1 = null;
        try
        {
            j = Integer.valueOf(response.getString("status")).intValue();
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("Get_Retrieve_Verify_Code status:").append(j).toString());
            s1 = response.getString("reason");
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("errMsg:").append(s1).toString());
            s = rawResponse;
        }
        catch(org.json.JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            task.parent.service.lastErrorMessage = (new StringBuilder()).append("JSONException:").append(jsonexception).toString();
        }
        // The broadcast still runs after a JSON failure, so clients hear of a reply that did not
        // parse, with whatever values were read.
        i = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(i).toString());
        for(int k = 0; k < i; k++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try
            {
                TravelService.callbacks.getBroadcastItem(k).onGetRetrieveVerifyCode(j, s1, s);
            }
            catch(RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }
}
