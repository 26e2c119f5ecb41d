package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Worker for request type 33 with the same response and error handling as the 87 worker, also
 * through onSetupDdns. Its resend path does not request again.
 */
class SetupDdnsResendEvent extends EventWorker
{
	
	final SetupDdnsResendTask outer;

	SetupDdnsResendEvent(SetupDdnsResendTask outer, org.json.JSONObject response, org.json.JSONObject message, String refreshKey, TravelService service, int requestType)
    {
        super(response, message, refreshKey, service, requestType);
        this.outer = outer;
    }
	
    @Override
    public void onResponse()
    {
        int status = 0;
        String errMsg = null ;
        String jString = null;

        try
        {
            // If this first lookup throws, status stays 0 and both strings stay null for the
            // broadcast.
            status = (Integer.valueOf(response.getString("status"))).intValue();
            if(DebugFlags.debugEnabled)
                Log.d(outer.outer.service.logTag, "status:" + status);
            errMsg = response.getString("reason");
            if(DebugFlags.debugEnabled)
                Log.d(outer.outer.service.logTag, "errMsg:" + errMsg);
            jString = response.getString("profile");
            if(DebugFlags.debugEnabled)
                Log.d(outer.outer.service.logTag, "jString:" + jString);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            // onError passes lastErrorMessage to the clients as the error text.
            outer.outer.service.lastErrorMessage = "JSONException:" + e;
        }		

        // Broadcast to all clients
        final int N = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(outer.outer.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        for(int i = 0; i < N; i++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(outer.outer.service.logTag, "I = " + String.valueOf(i));
            try
            {
                TravelService.callbacks.getBroadcastItem(i).onSetupDdns(status, errMsg,jString);

            }
            catch (RemoteException e)
            {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        // Ends the broadcast begun above. Only one broadcast may be open on the list, so leaving
        // it open makes the next beginBroadcast throw.
        TravelService.callbacks.finishBroadcast();

    }

    @Override
    public void onError(int errorCode)
    {
        final int N = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(outer.outer.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        for(int i = 0; i < N; i++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(outer.outer.service.logTag, "I = " + String.valueOf(i));
            try
            {
                TravelService.callbacks.getBroadcastItem(i).onSetupDdns(errorCode, outer.outer.service.lastErrorMessage,null);
            }
            catch (RemoteException e)
            {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    /**
     * No request is sent again here. Every client gets onResendRequired with resultCode and two
     * empty strings. msg and requestType reach only the debug log.
     */
    @Override
    public void onResend(String msg, int requestType)
    {
        if(DebugFlags.debugEnabled)
            Log.d(outer.outer.service.logTag, "Register Handle_resend data:" + msg + "Register Handle_resend type:" + requestType);	
        final int N = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(outer.outer.service.logTag, "mCallbacks.beginBroadcast() :" + N);	
        for(int i = 0; i < N; i++){
            if(DebugFlags.debugEnabled)
                Log.d(outer.outer.service.logTag, "I = " + String.valueOf(i));	 
            try
            {
                TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode,"","");

            }
            catch (RemoteException e)
            {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        TravelService.callbacks.finishBroadcast();
        
    }

}
