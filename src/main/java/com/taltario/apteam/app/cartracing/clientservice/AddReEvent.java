/*
 * Reports the outcome of an add-RE request to each client in TravelService.callbacks through
 * onAddRe. Unlike the add-IoT workers, the third value sent on success is not read from the reply.
 * It is the raw server text that AddReTask passes in and this class keeps in payload. onError
 * sends the given code with the service's lastErrorMessage, and onResend sends the request again
 * through the binder with the current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class AddReEvent extends EventWorker {
	AddReTask owner;
	/**
	 * Raw reply text from the task, which may be null when the server returned nothing.
	 */
	String payload;

	AddReEvent(AddReTask owner, JSONObject response, JSONObject message, String refreshKey, TravelService service, int apiType, String payload) {
		super(response,message,refreshKey,service,apiType);

		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public void onResponse() {
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Handle_response");

		int status=0,beginCount=0;
		String errMsg=null;
		String JsonOb_str=null;

		// If status or reason is missing, JsonOb_str stays null even though payload is set, and
		// clients receive whatever was parsed up to that point.
		try {
			status = Integer.valueOf(this.response.getString("status"));
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Add_RE status:"+status);
			errMsg = this.response.getString("reason");
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "errMsg:"+errMsg);
			JsonOb_str = payload;

		}catch (JSONException e) {
			e.printStackTrace();
			owner.outer.service.lastErrorMessage="JSONException:"+e;
		}

		// Paired with finishBroadcast after the loop, which runs even when clients throw.
		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			// A RemoteException from one client is ignored so the others are still called.
			try {
				TravelService.callbacks.getBroadcastItem(i).onAddRe(status,
						errMsg, JsonOb_str);
			} catch (final RemoteException e) {

			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onError(int statusCode) {
		int beginCount=0;
		// Read once before the loop so every client gets the same message.
		String errMsg=owner.outer.service.lastErrorMessage;
		String JsonOb_str=null;

		beginCount = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginCount);
		for (int i = 0; i < beginCount; i++) {
			if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "I = " + String.valueOf(i));
			try {
				TravelService.callbacks.getBroadcastItem(i).onAddRe(statusCode,
						errMsg, JsonOb_str);
			} catch (final RemoteException e) {

			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onResend(String accesskey, int Api_type) {
		if (DebugFlags.debugEnabled) Log.d(owner.outer.service.logTag, "Add_RE Handle_resend data:"
				+ accesskey
				+ "Add_RE Handle_resend type:" + Api_type);
		try {
			// The refresh key is read fresh from the service at resend time; a RemoteException is
			// only printed.
			owner.outer.resendRequest(owner.outer.service.getRefreshKey(), accesskey, Api_type);
		} catch (RemoteException e1) {

			e1.printStackTrace();
		}
	}

}
