/*
 * Broadcasts one server reply to every registered client. onResponse parses status, reason and
 * payload from the response and sends them through onAddRouter. If parsing fails, it stores the
 * exception text in the service's lastErrorMessage. onError sends the given code with that stored
 * text and a null payload. onResend sends no new request and instead notifies each client through
 * onResendRequired with the inherited resultCode.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the same api type 9 and onAddRouterResult callback as AddRouterEvent, but resend
 * requests are handled differently.
 */
class AddRouterResendEvent extends EventWorker {
	/**
	 * This is used only to reach the binder's service for the log tag and lastErrorMessage.
	 */
	AddRouterResendTask owner;


	AddRouterResendEvent(AddRouterResendTask owner, JSONObject response, JSONObject message, String refreshKey, TravelService service, int apiType) {
		super(response,message,refreshKey,service,apiType);

		this.owner = owner;

	}


	@Override
	public void onResponse() {
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Handle_response");

		// If a lookup throws, status stays 0 and errMsg and payload may stay null.
		int status=0,beginCount=0;
		String errMsg=null,payload=null;

		try {
			status = Integer.valueOf(this.response.getString("status"));
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Add_Router status:"+status);
			errMsg = this.response.getString("reason");
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "errMsg:"+errMsg);
			// getString throws when a key is absent. With status "3" and a reason but no payload
			// key, clients get 3, the reason and a null payload.
			payload = this.response.getString("payload");
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "payload:"+payload);

		}catch (JSONException e) {
			e.printStackTrace();
			// The exception text is kept so a later onError can report it.
			owner.outer.service.lastErrorMessage="JSONException:"+e;
		}

		// beginBroadcast and finishBroadcast must stay paired. A listener that throws
		// RemoteException is skipped.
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
		// This may hold text left by an earlier failure in any worker, since the field belongs to
		// the service.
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
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Register Handle_resend data:"
				+ accesskey
				+ "Register Handle_resend type:" + Api_type);

		// Empty strings, not null, go out as both text arguments. accesskey and Api_type reach
		// only the log.
		int beginCount=0;
		String errMsg="";
		String JsonOb_str="";

		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			try {
				// resultCode is inherited, is not set in this class, and goes unchanged to each
				// client.
				TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode,
						errMsg, JsonOb_str);
			} catch (final RemoteException e) {

			}
		}
		// This runs after the loop even when a client threw, because each RemoteException is
		// caught inside the loop.
		TravelService.callbacks.finishBroadcast();
	}

}
