/*
 * Turns the reply to a request of type 19, sent by GetRouterConnectListTask, into a call of
 * onGetRouterConnectList on each registered client. onResponse reads status, reason and payload
 * from the reply. onError reports the error code with the service's lastErrorMessage and no
 * payload. onResend sends the request again through the TravelServiceBinder. A JSON failure is
 * saved to lastErrorMessage on the service, which later onError calls report.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class GetRouterConnectListEvent extends EventWorker
{
	/**
	 * Task that built this worker; outer.outer is the TravelServiceBinder, reached for the service
	 * and for resends.
	 */
	final GetRouterConnectListTask outer;

	GetRouterConnectListEvent(GetRouterConnectListTask outer, org.json.JSONObject response, org.json.JSONObject message, String refreshKey, TravelService service, int requestType)
    {
        super(response, message, refreshKey, service, requestType);
        this.outer = outer;
    }
    @Override
    public void onResponse()
    {  
    	if(DebugFlags.debugEnabled)
            Log.d(outer.outer.service.logTag, "Handle_response");
                
        // Keys are read in the order status, reason, payload, so a missing key keeps the default
        // for it and for every later value: {"status":"2","reason":"r"} reaches clients as (2,
        // "r", null).
        int status = 0;
        String errMsg = null ;
        String payload = null;

        try
        {
            status = (Integer.valueOf(response.getString("status"))).intValue();
            
            if(DebugFlags.debugEnabled)
                Log.d(outer.outer.service.logTag, "Get_Router_Connect_List status:" + status);  
                
            errMsg = response.getString("reason");
            
            if(DebugFlags.debugEnabled)
                Log.d(outer.outer.service.logTag, "Get_Router_Connect_List errMsg:" + errMsg); 
            
            payload = response.getString("payload");      
                    
            if(DebugFlags.debugEnabled)
                Log.d(outer.outer.service.logTag, "Get_Router_Connect_List payload:" + payload);  
            
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            // Kept for later onError calls; the clients of this reply still get the values read
            // before the failure.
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
                TravelService.callbacks.getBroadcastItem(i).onGetRouterConnectList(status, errMsg,payload);

            }
            catch (RemoteException e)
            {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        // Closes the broadcast opened above; RemoteCallbackList throws IllegalStateException on a
        // new beginBroadcast until this runs.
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
                // The error code fills the status slot; the message is whatever lastErrorMessage
                // holds, which may come from an earlier JSON failure.
                TravelService.callbacks.getBroadcastItem(i).onGetRouterConnectList(errorCode, outer.outer.service.lastErrorMessage,null);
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
            Log.d(outer.outer.service.logTag, "Get_Router_Connect_List Handle_resend data:" + msg + "Get_Router_Connect_List Handle_resend type:" + requestType);	
        try
        {
            // Resends with the current refresh key; a RemoteException is printed and not passed on
            // to clients.
            outer.outer.resendRequest(outer.outer.service.getRefreshKey(), msg, requestType);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
    
}
