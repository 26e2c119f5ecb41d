/*
 * Delivers the port-forwarding list reply for GetPortForwardingListResendTask to every client in
 * the shared static TravelService.callbacks list. onResponse and onError each send one
 * onGetPortForwardingList call per client, and onResend sends onResendRequired instead, so no
 * handler here starts a new request. Each handler brackets its loop with beginBroadcast and
 * finishBroadcast. onResponse and onError share the service's lastErrorMessage.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports status, reason and payload through onGetPortForwardingList. A resend is answered with resultCode
 * rather than repeated.
 */
class GetPortForwardingListResendEvent extends EventWorker
{
    @Override
    public void onResponse()
    {
        // i is the status, s the reason and s1 the payload. If the reason is missing, i keeps its
        // parsed value while s and s1 end up null.
        String s;
        String s1;
        int i;
        s = null;
        i = 0;
        try
        {
            // status must be a decimal integer string. Only JSONException is caught below.
            i = Integer.valueOf(response.getString("status")).intValue();
            s = response.getString("reason");
            s1 = response.getString("payload");
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Kept for later error reports; the broadcast below still sends s, not this text.
            owner.outer.service.lastErrorMessage = (new StringBuilder("JSONException:")).append(e).toString();
            s1 = null;
        }
	{
    		
        // count is the client total at this moment. The list must be closed by the finishBroadcast
        // after the loop, or the next beginBroadcast on this static list throws
        // IllegalStateException.
        int count = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
        	Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :"+count);
				
		for(int i1 = 0 ; i1 < count ; i1++){
			if(DebugFlags.debugEnabled)
                Log.d(owner.outer.service.logTag, "I = "+String.valueOf(i1));
			try {
					TravelService.callbacks.getBroadcastItem(i1).onGetPortForwardingList(i, s, s1);
				} catch (RemoteException e) {
			}
		}
		TravelService.callbacks.finishBroadcast();
        }
    }

 	@Override
 	public void onError(int i)
	{
		{
            		
             // Forwards the worker's code with the stored error text and a null payload.
             int count = TravelService.callbacks.beginBroadcast();
             if(DebugFlags.debugEnabled)
             	Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :"+count);
				
			for(int i2 = 0 ; i2 < count ; i2++){
				if(DebugFlags.debugEnabled)
					Log.d(owner.outer.service.logTag, "I = "+String.valueOf(i2));
				try {
					// Here i is the error code parameter, and the payload is null on every error.
					TravelService.callbacks.getBroadcastItem(i2).onGetPortForwardingList(i, owner.outer.service.lastErrorMessage, null);
				} catch (RemoteException e) {
				}
			}
			TravelService.callbacks.finishBroadcast();
			}
	}

    @Override
    public void onResend(String s, int i)
    {

        // s and i are only logged. The reply to clients does not use them.
        if(DebugFlags.debugEnabled)
            Log.d(owner.outer.service.logTag, "Register Handle_resend data:"+s+"Register Handle_resend type:"+i);
    	
        // Every client receives resultCode with empty strings. A RemoteException from one client
        // does not stop the others.
        int count = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
            Log.d(owner.outer.service.logTag,"mCallbacks.beginBroadcast() :"+count);
				
	for(int i1 = 0 ; i1 < count ; i1++){
            if(DebugFlags.debugEnabled)
                Log.d(owner.outer.service.logTag, "I = "+String.valueOf(i1));
            try {
                TravelService.callbacks.getBroadcastItem(i1).onResendRequired(resultCode, "", "");
            } catch (RemoteException e) {
            }
	}	
	TravelService.callbacks.finishBroadcast();
    }


    /**
     * owner is assigned after super returns. The handlers reach the service only through
     * owner.outer.
     */
    GetPortForwardingListResendEvent(final GetPortForwardingListResendTask owner, JSONObject reader, JSONObject to_cache, String to_url, TravelService service, int msg_id)
    {
        super(reader, to_cache, to_url, service, msg_id);
        this.owner = owner;
    }
    final GetPortForwardingListResendTask owner;
}
