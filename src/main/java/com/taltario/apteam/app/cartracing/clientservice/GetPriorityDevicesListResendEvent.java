/*
 * Turns the server's priority-device list reply into one onGetPriorityDevice call per registered
 * client, and reports errors and resend notices the same way. The task that owns this worker
 * builds it with the parsed reply and api type 24, then calls dispatch. Each handler opens one
 * broadcast over the shared TravelService.callbacks list, calls every client in turn, then closes
 * it. A parse failure in onResponse is stored in the service's lastErrorMessage, which onError
 * reads as its error text.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the priority-device list reply and reports it to listeners through onGetPriorityDevice.
 */
class GetPriorityDevicesListResendEvent extends EventWorker {
	/**
	 * Used only to reach the service through outer, for the log tag and lastErrorMessage.
	 */
	GetPriorityDevicesListResendTask owner;


	/**
	 * Passes the reply, cached message, refresh key, service and api type up to EventWorker, and
	 * keeps the owner only as a route to the service.
	 */
	GetPriorityDevicesListResendEvent(GetPriorityDevicesListResendTask owner, JSONObject response, JSONObject message, String refreshKey, TravelService service, int apiType) {
		super(response,message,refreshKey,service,apiType);

		this.owner = owner;

	}


	@Override
	public void onResponse() {
		// If a lookup throws, status stays 0, the fields read after it stay null, and the
		// exception text goes to lastErrorMessage.
		int status=0,beginCount=0;
		String errMsg=null,JsonOb_str=null;

		try {
			// The status comes as text and is parsed to an int, so "200" becomes 200.
			status = Integer.valueOf(this.response.getString("status"));
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "status:"+status);
			errMsg = this.response.getString("reason");
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "errMsg:"+errMsg);
			// Unlike the login worker, the payload here is read from the response itself.
			JsonOb_str = this.response.getString("payload");
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "errMsg:"+JsonOb_str);

		}catch (JSONException e) {
			e.printStackTrace();
			owner.outer.service.lastErrorMessage="JSONException:"+e;
		}

		// beginBroadcast must be paired with finishBroadcast. A listener that throws
		// RemoteException is skipped.
		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			try {
				TravelService.callbacks.getBroadcastItem(i).onGetPriorityDevice(status,
						errMsg, JsonOb_str);
			} catch (final RemoteException e) {

			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onError(int statusCode) {
		int beginCount=0;
		// Clients get statusCode as the status, whatever lastErrorMessage holds at this moment as
		// the reason, and a null payload.
		String errMsg=owner.outer.service.lastErrorMessage;
		String JsonOb_str=null;

		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			try {
				TravelService.callbacks.getBroadcastItem(i).onGetPriorityDevice(statusCode,
						errMsg, JsonOb_str);
			} catch (final RemoteException e) {

			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onResend(String accesskey, int Api_type) {
		// accesskey and Api_type are only logged, and nothing is sent again.
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Register Handle_resend data:"
				+ accesskey
				+ "Register Handle_resend type:" + Api_type);

		int beginCount=0;
		String errMsg="";
		String JsonOb_str="";

		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			try {
				// Clients get the inherited resultCode and empty strings, not nulls, so their
				// string arguments here are never null.
				TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode,
						errMsg, JsonOb_str);
			} catch (final RemoteException e) {

			}
		}
		TravelService.callbacks.finishBroadcast();
	}

}
