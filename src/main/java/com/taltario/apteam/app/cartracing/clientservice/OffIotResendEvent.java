/*
 * Handles the reply to an Off_IoT resend with api type 11, built by OffIotResendTask. A parsed
 * reply is broadcast to all registered clients through onOffIoT, and an error is broadcast with
 * the service's lastErrorMessage. When the worker calls onResend, clients are asked to resend
 * through onResendRequired; the request is not resent here. outer.outer is the TravelServiceBinder
 * whose service supplies the log tag and lastErrorMessage.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class OffIotResendEvent extends EventWorker
{

	@Override
	public void onResend(String data, int type)
	{
		if(DebugFlags.debugEnabled) {
			Log.d(outer.outer.travelService.logTag, (new StringBuilder("Register Handle_resend data:")).append(data).append("Register Handle_resend type:").append(type).toString());		
		}
		int i$ = TravelService.callbacks.beginBroadcast();
		if(DebugFlags.debugEnabled) {
			Log.d(outer.outer.travelService.logTag, (new StringBuilder("mCallbacks.beginBroadcast() :")).append(i$).toString());
		}	
		
		for(int i = 0; i < i$; i++)
		{
			if(DebugFlags.debugEnabled) {
				Log.d(outer.outer.travelService.logTag, (new StringBuilder("I = ")).append(String.valueOf(i)).toString());		
			}	
			try
			{
				// Clients receive this worker's inherited resultCode and two empty strings; the
				// data and type are only logged.
				TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode, "", "");
				
			}
			catch (RemoteException remoteexception) { }
		}

		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onResponse()
	{
		if(DebugFlags.debugEnabled) {
			Log.d(outer.outer.travelService.logTag, "Handle_response");
		}		
		
		String errMsg = null;
		String payload = null;
		int status = 0;	
		// Each of status, reason and payload is required, so the first missing key throws and
		// leaves the later ones null. Example: {"status":"1"} alone gives status 1 with null
		// reason and payload.
		try
		{
			status = Integer.valueOf(response.getString("status")).intValue();
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.outer.travelService.logTag, (new StringBuilder("Off_IoT status:")).append(status).toString());	
			}	
			
			errMsg = response.getString("reason");
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.outer.travelService.logTag, (new StringBuilder("errMsg:")).append(errMsg).toString());	
			}	
			
			payload = response.getString("payload");
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.outer.travelService.logTag, (new StringBuilder("payload:")).append(payload).toString());	
			}	
			
			
		}
		catch (org.json.JSONException jsonexception3)
		{
			jsonexception3.printStackTrace();
			// The exception text goes into lastErrorMessage, which onError also sends, and the
			// broadcast still runs with the values read so far.
			outer.outer.travelService.lastErrorMessage       = (new StringBuilder("JSONException:")).append(jsonexception3).toString();
		}
		
		// The count from beginBroadcast bounds the loop, and finishBroadcast must follow it; a
		// RemoteException from one client is ignored.
		int i$ = TravelService.callbacks.beginBroadcast();
		
		if(DebugFlags.debugEnabled) {
			Log.d(outer.outer.travelService.logTag, (new StringBuilder("mCallbacks.beginBroadcast() :")).append(i$).toString());
		}	
		
		for(int i = 0; i < i$; i++)
		{
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.outer.travelService.logTag, (new StringBuilder("I = ")).append(String.valueOf(i)).toString());
			}	
			
			try
			{			
				TravelService.callbacks.getBroadcastItem(i).onOffIoT(status, errMsg, payload);
			}
			catch (RemoteException remoteexception) { }
		}

		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onError(int errResultCode)
	{
		int i$ = TravelService.callbacks.beginBroadcast();

		if(DebugFlags.debugEnabled) {
			Log.d(outer.outer.travelService.logTag, (new StringBuilder("mCallbacks.beginBroadcast() :")).append(i$).toString());
		}	
		
		for(int i = 0; i < i$; i++)
		{
			if(DebugFlags.debugEnabled) {
				Log.d(outer.outer.travelService.logTag, (new StringBuilder("I = ")).append(String.valueOf(i)).toString());
			}	

			try
			{
				// Errors send the caller's code with lastErrorMessage and a null payload.
				TravelService.callbacks.getBroadcastItem(i).onOffIoT(errResultCode, outer.outer.travelService.lastErrorMessage, null);
				
			}
			catch (RemoteException remoteexception) { }
		}

		TravelService.callbacks.finishBroadcast();
	}


	final OffIotResendTask outer;
	
	OffIotResendEvent(OffIotResendTask outer, org.json.JSONObject jsonobject, 
			org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i)
	{
		super(jsonobject, jsonobject1, s, travelservice, i);		
		this.outer = outer;
	}
}
