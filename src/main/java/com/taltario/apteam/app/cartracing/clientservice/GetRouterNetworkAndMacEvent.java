/*
 * Reports replies for router network and MAC information to each registered client through
 * onGetRouterNetworkAndMac. A GetRouterNetworkAndMacTask builds the worker, and that task's outer
 * field gives travelService and resendData. onResponse reads status, reason and payload, while
 * onError sends the error code with the service's lastErrorMessage and no payload. A JSON failure
 * while reading the reply is saved to lastErrorMessage for later onError calls.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class GetRouterNetworkAndMacEvent extends EventWorker {
	

	 /**
	  * Resends through the enclosing TravelServiceBinder with the current refresh key. A
	  * RemoteException is printed and not rethrown, and no client is told.
	  */
	 @Override
	 public void onResend(String data, int type) {
		 
		 if(DebugFlags.debugEnabled) {
			 Log.d(outer.outer.travelService.logTag, (new StringBuilder("GetupRouterNetworkandMac Handle_resend data:")).append(data).append("GetupRouterNetworkandMac Handle_resend type:").append(type).toString());
		 } 

		 try {
			 outer.outer.resendData(outer.outer.travelService.getRefreshKey(), data, type);
		 }
		 catch (RemoteException remoteexception) {
			 remoteexception.printStackTrace();
		 }
	 }

	 @Override
	 public void onResponse() {
		 
		 if(DebugFlags.debugEnabled) {
			 Log.d(outer.outer.travelService.logTag, "Handle_response");
		 } 

		 String payload = null;
		 String errMsg = null;
		 // Defaults held when a key is missing: {"status":"1","reason":"r"} gives clients (1, "r",
		 // null) and lastErrorMessage records the missing payload.
		 int status = 0;
		 
		 try {
			 status = Integer.valueOf(response.getString("status")).intValue();
			 

			 if(DebugFlags.debugEnabled) {
				 Log.d(outer.outer.travelService.logTag, (new StringBuilder("GetupRouterNetworkandMac status:")).append(status).toString());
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
		 catch (org.json.JSONException jsonexception3) {
		         	
			 jsonexception3.printStackTrace();
			 // Saved on the service so a later onError reports this text; the broadcast below
			 // still goes out with the values read so far.
			 outer.outer.travelService.lastErrorMessage = (new StringBuilder("JSONException:")).append(jsonexception3).toString();
		 }
		 int i$ = TravelService.callbacks.beginBroadcast();
		 
		 if(DebugFlags.debugEnabled) {
			 Log.d(outer.outer.travelService.logTag, (new StringBuilder("mCallbacks.beginBroadcast() :")).append(i$).toString());
		 }	

		 
		 for (int i = 0; i < i$; i++) {
			 if(DebugFlags.debugEnabled) {
				 Log.d(outer.outer.travelService.logTag, (new StringBuilder("I = ")).append(String.valueOf(i)).toString());
			 }	

			 try {
				 TravelService.callbacks.getBroadcastItem(i).onGetRouterNetworkAndMac(status, errMsg, payload);
			 } catch (RemoteException remoteexception) { }
		 }

		 // Ends the broadcast; RemoteCallbackList throws IllegalStateException on a new
		 // beginBroadcast while one is still open.
		 TravelService.callbacks.finishBroadcast();
	 }

	 @Override
	 public void onError(int errResultCode) {


		 int i$ = TravelService.callbacks.beginBroadcast();
		 
		 if(DebugFlags.debugEnabled) {
			 Log.d(outer.outer.travelService.logTag, (new StringBuilder("mCallbacks.beginBroadcast() :")).append(i$).toString());		        }	

		 for (int i = 0; i < i$; i++) {


			 if(DebugFlags.debugEnabled) {
				 Log.d(outer.outer.travelService.logTag, (new StringBuilder("I = ")).append(String.valueOf(i)).toString());
			 } 

			 try {
				 // The error code takes the status slot and the payload is null.
				 TravelService.callbacks.getBroadcastItem(i).onGetRouterNetworkAndMac(errResultCode, outer.outer.travelService.lastErrorMessage, null);
			 } catch (RemoteException remoteexception) { }
		 }

		 TravelService.callbacks.finishBroadcast();
	 }
	
	/**
	 * Task that built this worker; outer.outer supplies travelService for logging and
	 * lastErrorMessage, and resendData for onResend.
	 */
	final GetRouterNetworkAndMacTask outer;
	
	GetRouterNetworkAndMacEvent(GetRouterNetworkAndMacTask outer, org.json.JSONObject jsonobject,
			org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i) {
		super(jsonobject, jsonobject1, s, travelservice, i);
		this.outer = outer;
	}
}
