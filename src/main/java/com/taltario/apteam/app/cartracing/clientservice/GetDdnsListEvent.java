/*
 * Handles the result of a DDNS list request made by GetDdnsListTask, with service access through
 * outer.parent.service. Unlike the other events it keeps no raw text, and every value sent comes
 * from the parsed response. onError sends a code with the service's lastErrorMessage and a null
 * payload. onResend hands the data back to the binder's resendRequest with the current refresh
 * key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Worker that reports status, reason and the "payload" entry to every client through
 * onGetDdns.
 */
class GetDdnsListEvent extends EventWorker
{
	/**
	 * Creating task; outer.parent is the binder and outer.parent.service the service.
	 */
	final GetDdnsListTask outer;

	/**
	 * Passes response, cached message, refresh key, service and type to EventWorker; no raw text
	 * is kept.
	 */
	GetDdnsListEvent(GetDdnsListTask outer, org.json.JSONObject response, org.json.JSONObject message, String refreshKey, TravelService service, int requestType)
    {
        super(response, message, refreshKey, service, requestType);
        this.outer = outer;
    }

    @Override
    public void onResponse()
    {
        // Defaults sent to clients for any field not read before a JSONException.
        int status = 0;
        String errMsg = null ;
        String jString = null;

        try
        {
            status = (Integer.valueOf(response.getString("status"))).intValue();
            if(DebugFlags.debugEnabled)
                Log.d(outer.parent.service.logTag, "status:" + status);
            errMsg = response.getString("reason");
            if(DebugFlags.debugEnabled)
                Log.d(outer.parent.service.logTag, "errMsg:" + errMsg);
            // payload is read as a string; if it is missing, status and errMsg are still sent with
            // jString null.
            jString = response.getString("payload");
            if(DebugFlags.debugEnabled)
                Log.d(outer.parent.service.logTag, "current_profilelist:" + jString);
        }
        catch (org.json.JSONException e)
        {
            // The failure is only printed; lastErrorMessage is not updated here.
            e.printStackTrace();
        }		

        // Broadcast to all clients
        final int N = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(outer.parent.service.logTag, "Handle_response mCallbacks.beginBroadcast() :" + N);
        // N is the snapshot size; with no clients the loop is skipped but finishBroadcast still
        // runs.
        for(int i = 0; i < N; i++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(outer.parent.service.logTag, "I = " + String.valueOf(i));
            try
            {
                TravelService.callbacks.getBroadcastItem(i).onGetDdns(status, errMsg,jString);

            }
            catch (RemoteException e)
            {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        // Pairs with the beginBroadcast above, even when the loop did nothing.
        TravelService.callbacks.finishBroadcast();       

    }

    @Override
    public void onError(int errorCode)
    {
        final int N = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(outer.parent.service.logTag, "Handle_errorcode mCallbacks.beginBroadcast() :" + N);
        for(int i = 0; i < N; i++)
        {
            if(DebugFlags.debugEnabled)
                Log.d(outer.parent.service.logTag, "I = " + String.valueOf(i));
            try
            {
                // The error path sends no payload; the message is whatever lastErrorMessage holds
                // at this moment.
                TravelService.callbacks.getBroadcastItem(i).onGetDdns(errorCode, outer.parent.service.lastErrorMessage,null);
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
            Log.d(outer.parent.service.logTag, "Get_DDNS Handle_resend data:" + msg + "Get_DDNS Handle_resend type:" + requestType);	
        try
        {
            // Resends msg and requestType unchanged with the refresh key read now; a
            // RemoteException is only printed.
            outer.parent.resendRequest(outer.parent.service.getRefreshKey(), msg, requestType);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
