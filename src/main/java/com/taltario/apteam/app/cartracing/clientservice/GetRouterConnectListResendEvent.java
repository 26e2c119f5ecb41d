/*
 * Handles replies to a resent request of type 19 from GetRouterConnectListResendTask. onResponse
 * reads status, reason and payload and passes them to onGetRouterConnectList on each registered
 * client. onError passes the error code, the service's lastErrorMessage and a null payload through
 * the same callback. onResend sends nothing again but asks each client to resend through
 * onResendRequired, with the inherited resultCode and two empty strings. JSON failures are stored
 * in the service's lastErrorMessage.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class GetRouterConnectListResendEvent extends EventWorker {
	/**
	 * Task that built this worker; task.outer is the TravelServiceBinder whose service gives the
	 * log tag and lastErrorMessage.
	 */
	final GetRouterConnectListResendTask task;

	GetRouterConnectListResendEvent(final GetRouterConnectListResendTask task, final org.json.JSONObject response, org.json.JSONObject errorResponse, String key, final TravelService service, final int requestType) {
		super(response, errorResponse, key, service, requestType);
		this.task = task;
	}

	@Override
	public void onResponse() {
		int status_int = 0;
		String _errMsg = null;
		String router_conList = null;


		if (DebugFlags.debugEnabled) {
			Log.d(task.outer.service.logTag, "Handle_response");
		}

		try {
			// {"status":"5","reason":"r","payload":"p"} gives clients (5, "r", "p"), while a
			// missing payload gives (5, "r", null) and sets lastErrorMessage.
			status_int = Integer.valueOf(response.getString("status"));
			if (DebugFlags.debugEnabled) {
				Log.d(task.outer.service.logTag, "Get_Router_Connect_List status:" + status_int);
			}
			_errMsg = response.getString("reason");
			if (DebugFlags.debugEnabled) {
				Log.d(task.outer.service.logTag, "Get_Router_Connect_List " + "errMsg" + ":" + _errMsg);
			}
			router_conList = response.getString("payload");
			if (DebugFlags.debugEnabled) {
				Log.d(task.outer.service.logTag, "Get_Router_Connect_List " + "payload" + ":" + router_conList);
			}

		} catch (org.json.JSONException e) {
			e.printStackTrace();
			task.outer.service.lastErrorMessage = "JSONException:" + e;
		}

		int i = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) {
			Log.d(task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + i);
		}
		for (int j = 0; j < i; j++) {
			if (DebugFlags.debugEnabled) {
				Log.d(task.outer.service.logTag, "I = " + String.valueOf(j));
			}
			try {
				TravelService.callbacks.getBroadcastItem(j).onGetRouterConnectList(status_int, _errMsg, router_conList);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		// Must follow every beginBroadcast, or the next broadcast on the shared callback list
		// throws IllegalStateException.
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onError(int errorCode) {
		int i = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) {
			Log.d(task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + i);
		}
		for (int j = 0; j < i; j++) {
			if (DebugFlags.debugEnabled) {
				Log.d(task.outer.service.logTag, "I = " + String.valueOf(j));
			}
			try {
				// The error code takes the status slot and the payload is null.
				TravelService.callbacks.getBroadcastItem(j).onGetRouterConnectList(errorCode, task.outer.service.lastErrorMessage, null);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		TravelService.callbacks.finishBroadcast();
	}


	@Override
	public void onResend(String re_data, int resend_ec) {
		if (DebugFlags.debugEnabled) {
			// re_data and resend_ec are only logged; clients get the inherited resultCode instead.
			Log.d(task.outer.service.logTag, "Register Handle_resend data:" + re_data + "Register Handle_resend type:" + resend_ec);
		}

		int i = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled) {
			Log.d(task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + i);
		}
		for (int j = 0; j < i; j++) {
			if (DebugFlags.debugEnabled) {
				Log.d(task.outer.service.logTag, "I = " + String.valueOf(j));
			}
			try {
				TravelService.callbacks.getBroadcastItem(j).onResendRequired(this.resultCode,"","");
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		TravelService.callbacks.finishBroadcast();
	}
}
