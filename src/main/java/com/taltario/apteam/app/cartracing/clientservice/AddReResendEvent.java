/*
 * Broadcasts the result of a resent add-RE request to all clients in TravelService.callbacks.
 * Through onAddRe, onResponse sends status and reason from the reply together with the raw reply
 * text held in jsonString. onError sends the given code with the service's lastErrorMessage.
 * onResend does not resend: it logs its arguments and calls onResendRequired on each client with
 * the inherited resultCode and empty strings.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class AddReResendEvent extends EventWorker
{

	@Override
	public void onResend(String data, int type)
	{
		if(DebugFlags.debugEnabled) {
			Log.d(outer.outer.travelService.logTag, (new StringBuilder("Register Handle_resend data:")).append(data).append("Register Handle_resend type:").append(type).toString());		
		}
		// The count must be matched by finishBroadcast at the end of the method.
		int i$ = TravelService.callbacks.beginBroadcast();
		if(DebugFlags.debugEnabled) {
			Log.d(outer.outer.travelService.logTag, (new StringBuilder("mCallbacks.beginBroadcast() :")).append(i$).toString());
		}	
		
		for(int i = 0; i < i$; i++)
		{
			if(DebugFlags.debugEnabled) {
				Log.d(outer.outer.travelService.logTag, (new StringBuilder("I = ")).append(String.valueOf(i)).toString());		
			}	
			// Client failures are swallowed so the loop reaches every other client.
			try
			{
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
		
		String payload = null;
		String errMsg = null;
		int status = 0;
		// Reply fields are read in order, and on a JSONException the later values stay null, so
		// payload is left null even though jsonString is set.
		try {
			// The status text must parse as a decimal integer.
			status = Integer.valueOf(response.getString("status")).intValue();
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.outer.travelService.logTag, (new StringBuilder("Add_RE status:")).append(status).toString());	
			}	
			
			errMsg = response.getString("reason");
			
			if(DebugFlags.debugEnabled) {
				Log.d(outer.outer.travelService.logTag, (new StringBuilder("errMsg:")).append(errMsg).toString());	
			}	
			
			// The payload is the whole reply text, not a field read from it.
			payload = jsonString;
			
	
		} catch (org.json.JSONException jsonexception3) {
			jsonexception3.printStackTrace();
			// Kept on the service for the onError path.
			outer.outer.travelService.lastErrorMessage       = (new StringBuilder("JSONException:")).append(jsonexception3).toString();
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
				TravelService.callbacks.getBroadcastItem(i).onAddRe(status, errMsg, payload);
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
				// Error path: the payload is always null.
				TravelService.callbacks.getBroadcastItem(i).onAddRe(errResultCode, outer.outer.travelService.lastErrorMessage, null);
				
			}
			catch (RemoteException remoteexception) { }
		}

		TravelService.callbacks.finishBroadcast();
	}

	/**
	 * Task that built this worker; outer.outer.travelService gives the service.
	 */
	final AddReResendTask outer;
	/**
	 * Raw reply text handed over by AddReResendTask, which may be null if the server returned
	 * nothing.
	 */
	final String jsonString;

	
	AddReResendEvent(AddReResendTask outer, org.json.JSONObject jsonobject, 
			org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i,String str)
	{
		super(jsonobject, jsonobject1, s, travelservice, i);
		this.outer = outer;
		jsonString = str;
	}
}
