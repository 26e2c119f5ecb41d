/*
 * Handles port-forwarding setup outcomes for SetupPortForwardingTask. onResponse reads status,
 * reason and payload and broadcasts them through onSetupPortForwarding. onError broadcasts the
 * error code with the service's lastErrorMessage. onResend asks the binder's startRequest to send
 * again with a fresh refresh key. Each broadcast runs beginBroadcast, makes one call per client
 * with RemoteException swallowed, then runs finishBroadcast.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the reply's status, reason and payload to every registered callback through
 * onSetupPortForwarding.
 */
class SetupPortForwardingEvent extends EventWorker
{
    @Override
    public void onResponse()
    {
        String s;
        String s1;
        int i;
        s = null;
        i = 0;
        try
        {
            // Keys are read in the order status, reason, payload, and a JSONException keeps the
            // earlier values. If only "payload" is missing, clients get the real status and reason
            // with a null payload.
            i = Integer.valueOf(response.getString("status")).intValue();
            s = response.getString("reason");
            s1 = response.getString("payload");
        }
        catch (JSONException e) {
            e.printStackTrace();
            owner.outer.service.lastErrorMessage = (new StringBuilder("JSONException:")).append(e).toString();
            // s1 is set in both branches because the broadcast below needs it definitely assigned.
            s1 = null;
        }
	{
    		
        // The extra braces only limit scope. Each of the count callbacks is called once, then
        // finishBroadcast releases the list.
        int count = TravelService.callbacks.beginBroadcast();
        if(DebugFlags.debugEnabled)
        	Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :"+count);
				
		for(int i1 = 0 ; i1 < count ; i1++){
			if(DebugFlags.debugEnabled)
                Log.d(owner.outer.service.logTag, "I = "+String.valueOf(i1));
			try {
					TravelService.callbacks.getBroadcastItem(i1).onSetupPortForwarding(i, s, s1);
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
            		
             int count = TravelService.callbacks.beginBroadcast();
             if(DebugFlags.debugEnabled)
             	Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :"+count);
				
			for(int i2 = 0 ; i2 < count ; i2++){
				if(DebugFlags.debugEnabled)
				Log.d(owner.outer.service.logTag, "I = "+String.valueOf(i2));
				try {
						// i is the error code, sent in the status slot with a null payload.
						TravelService.callbacks.getBroadcastItem(i2).onSetupPortForwarding(i, owner.outer.service.lastErrorMessage, null);
					} catch (RemoteException e) {
				}
			}
			TravelService.callbacks.finishBroadcast();
			}
	}

    @Override
    public void onResend(String s, int i)
    {
 		if(DebugFlags.debugEnabled)
 			Log.d(owner.outer.service.logTag, "Setup_PortForwarding Handle_resend data:"+s+"Setup_PortForwarding Handle_resend type:"+i);
			try {			
				// A RemoteException here is only printed; clients get no notice.
				owner.outer.startRequest(owner.outer.service.getRefreshKey(), s, i);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    }
	
    SetupPortForwardingEvent(final SetupPortForwardingTask owner, JSONObject reader, JSONObject to_cache, String to_url, TravelService service, int msg_id)
    {
        super(reader, to_cache, to_url, service, msg_id);
        this.owner = owner;
    }
    /**
     * Task that created this worker; owner.outer.service supplies logTag and lastErrorMessage.
     */
    final SetupPortForwardingTask owner;
}
