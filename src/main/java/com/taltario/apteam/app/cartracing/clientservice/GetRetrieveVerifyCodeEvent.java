/*
 * Turns the reply to a request of type 40 into a call of onGetRetrieveVerifyCode on each
 * registered client. GetRetrieveVerifyCodeTask builds this worker on its background thread and
 * dispatches it. It passes the parsed reply, the parsed cachedMessage and the raw reply text.
 * onResponse reads status and reason, onError reports an error code with the service's
 * lastErrorMessage, and onResend sends the request again through the binder. A JSON failure in
 * onResponse is written to the shared lastErrorMessage of the service, where a later onError
 * reports it.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Worker for request type 40 that reports to clients through onGetRetrieveVerifyCode.
 * requestString holds the raw reply text passed in by the task.
 */
class GetRetrieveVerifyCodeEvent extends EventWorker
{
	/**
	 * Raw reply text; clients get it only when both status and reason parse, otherwise they get
	 * null.
	 */
	final String requestString;
	/**
	 * Task that built this worker; outer.outer is its TravelServiceBinder, which gives the service
	 * for the log tag, lastErrorMessage and resends.
	 */
	final GetRetrieveVerifyCodeTask outer;

	GetRetrieveVerifyCodeEvent(GetRetrieveVerifyCodeTask outer, org.json.JSONObject response, org.json.JSONObject message, String refreshKey, TravelService service, int requestType, String s)
    {
		
        super(response, message, refreshKey, service, requestType);
        this.outer = outer;
        requestString =s;
    }
	
    @Override
    public void onResponse()
    {
        if(DebugFlags.debugEnabled)
            Log.d(outer.outer.service.logTag, "Handle_response");
            // Defaults kept when parsing stops early, so a reply lacking "status" reaches clients
            // as (0, null, null).
            int status = 0;
    	    String errMsg = null ;
    	    String jString = null; 
    	    try
            {
                status = (Integer.valueOf(response.getString("status"))).intValue();
                if(DebugFlags.debugEnabled)
                    Log.d(outer.outer.service.logTag, "Get_Retrieve_Verify_Code status:" + status);
                errMsg = response.getString("reason");
                if(DebugFlags.debugEnabled)
                    Log.d(outer.outer.service.logTag, "errMsg:" + errMsg);
                // Set last, so a missing "reason" key also keeps the raw text from clients; for
                // {"status":"3","reason":"x"} they get (3, "x", raw text).
                jString = requestString;
            }
            catch(org.json.JSONException e)
            {
                e.printStackTrace();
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
                    TravelService.callbacks.getBroadcastItem(i).onGetRetrieveVerifyCode(status, errMsg,jString);	
                }
                catch(RemoteException e)
                {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }
            // RemoteCallbackList needs each beginBroadcast matched by finishBroadcast before the
            // next broadcast can begin.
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
                 // The error code fills the status slot and the payload is null; the message is
                 // whatever lastErrorMessage holds, possibly from an earlier JSON failure.
                 TravelService.callbacks.getBroadcastItem(i).onGetRetrieveVerifyCode(errorCode, outer.outer.service.lastErrorMessage,null);
             }
             catch(RemoteException e)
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
            Log.d(outer.outer.service.logTag, "Get_Retrieve_Verify_Code Handle_resend data:" + msg + "Get_Retrieve_Verify_Code Handle_resend type:" + requestType);	
        try
        {
            // Resends with the service's current refresh key; a RemoteException is only printed,
            // and no client hears of it.
            outer.outer.resendRequest(outer.outer.service.getRefreshKey(), msg, requestType);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
    
}
