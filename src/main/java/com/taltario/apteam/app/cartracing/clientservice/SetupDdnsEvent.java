/*
 * Turns the outcome of a DDNS setup request into onSetupDdns calls on every client in
 * TravelService.callbacks. SetupDdnsTask builds this worker on its background thread with the
 * parsed reply and the cached message, then calls dispatch. A parsed reply yields status, reason
 * and profile. The error path yields the error code, the service's shared lastErrorMessage and a
 * null profile. A resend demand asks the binder to send the request again with the service's
 * current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Worker for request type 33 that reports to every registered client through onSetupDdns.
 */
class SetupDdnsEvent extends EventWorker
{
	/**
	 * Task that created this worker. outer.outer is its binder, and outer.outer.service is the
	 * TravelService that holds logTag and lastErrorMessage.
	 */
	final SetupDdnsTask outer;

	SetupDdnsEvent(SetupDdnsTask outer, org.json.JSONObject response, org.json.JSONObject message, String refreshKey, TravelService service, int requestType)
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
            // status arrives as a JSON string and is converted to int. Keys are read in the order
            // status, reason, profile, so a JSONException keeps whatever was read before it. For
            // example, with no "profile" key, clients get the real status and reason but a null
            // profile.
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
            // This text stays on the shared service after the broadcast below, and onError reports
            // whatever this field last held.
            outer.outer.service.lastErrorMessage = "JSONException:" + e;
        }		

        // Broadcast to all clients
        final int N = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(outer.outer.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        // N is the number of callbacks captured by beginBroadcast, and each one is called once. A
        // RemoteException from one client is caught so the rest still get the result.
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
        // finishBroadcast must follow beginBroadcast, or the callback list cannot start another
        // broadcast.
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
                // The error code fills the status slot and the profile is null. The reason is
                // lastErrorMessage as it stands now, which may still hold a JSONException text
                // left by an earlier onResponse.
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

    @Override
    public void onResend(String msg, int requestType)
    {
    	if(DebugFlags.debugEnabled)
            Log.d(outer.outer.service.logTag, "Setup_DDNS Handle_resend data:" + msg + "Setup_DDNS Handle_resend type:" + requestType);
        try
        {
            // A fresh refresh key is taken from the service for each resend. If the binder call
            // throws RemoteException, it is only printed and no client is told.
            outer.outer.resendRequest(outer.outer.service.getRefreshKey(), msg, requestType);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
