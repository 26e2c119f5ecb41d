/*
 * Turns one server reply into a broadcast to every registered client through onAddRouter.
 * onResponse reads status, reason and payload from the response JSON. onError sends the given code
 * with the service's lastErrorMessage and a null payload. onResend passes the data and type back
 * to the binder for a new request. lastErrorMessage is shared service state: a parse failure in
 * onResponse writes it, and a later onError on any worker reads it.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the api type 9 reply from AddRouterTask and reports it through onAddRouterResult.
 */
class AddRouterEvent extends EventWorker {
	/**
	 * Gives access to the binder, and through it the service's log tag, its error text and the
	 * resend entry point.
	 */
	AddRouterTask owner;


	AddRouterEvent(AddRouterTask owner, JSONObject response, JSONObject message, String refreshKey, TravelService service, int apiType) {
		super(response,message,refreshKey,service,apiType);

		this.owner = owner;

	}


	@Override
	public void onResponse() {
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Handle_response");

		// If a lookup throws, status stays 0 and the fields read after it stay null.
		int status=0,beginCount=0;
		String errMsg=null,payload=null;

		try {
			// Integer.valueOf returns a boxed value that is unboxed into status, so a status of
			// "12" becomes 12.
			status = Integer.valueOf(this.response.getString("status"));
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Add_Router status:"+status);
			errMsg = this.response.getString("reason");
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "errMsg:"+errMsg);
			payload = this.response.getString("payload");
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "payload:"+payload);

		}catch (JSONException e) {
			e.printStackTrace();
			// The exception text is kept so a later onError can report it.
			owner.outer.service.lastErrorMessage="JSONException:"+e;
		}

		// Every beginBroadcast needs its finishBroadcast. A RemoteException from one listener does
		// not stop the loop.
		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			try {
				TravelService.callbacks.getBroadcastItem(i).onAddRouter(status,
						errMsg, payload);
			} catch (final RemoteException e) {

			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onError(int statusCode) {
		int beginCount=0;
		// This is read once before the loop, so every client in this broadcast gets the same text.
		String errMsg=owner.outer.service.lastErrorMessage;
		String JsonOb_str=null;

		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			try {
				TravelService.callbacks.getBroadcastItem(i).onAddRouter(statusCode,
						errMsg, JsonOb_str);
			} catch (final RemoteException e) {

			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onResend(String accesskey, int Api_type) {
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Add_Router Handle_resend data:"
				+ accesskey
				+ "Add_Router Handle_resend type:" + Api_type);
		try {
			// A fresh refresh key is fetched here rather than the one given to the constructor. A
			// RemoteException is only printed, so clients hear nothing of a failed resend.
			owner.outer.resendRequest(owner.outer.service.getRefreshKey(), accesskey, Api_type);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

}
