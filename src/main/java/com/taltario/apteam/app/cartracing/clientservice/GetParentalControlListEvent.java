/*
 * Passes the outcome of a parental control list request to each registered listener through
 * onGetParentalControlList, or sends the request again when a resend is called for. Log tag, error
 * text and refresh key come from the service behind task.outer, and repeats go through that
 * binder's sendRequest.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class GetParentalControlListEvent extends EventWorker {
	/**
	 * Task that created this worker; it is used only to reach the binder and its service.
	 */
	final GetParentalControlListTask task;

	GetParentalControlListEvent(final GetParentalControlListTask task, final org.json.JSONObject response, org.json.JSONObject errorResponse, String key, final TravelService service, final int requestType) {
		super(response, errorResponse, key, service, requestType);
		this.task = task;
	}

	@Override
	public void onResponse() {
		String parent_list_json = null;
		String errMsg = null;
		int status_int = 0;
		try {
			// Fields are read in the order status, reason, profilelist. getString throws on a
			// missing key, so a reply without reason is broadcast with the parsed status and a
			// null reason and list.
			status_int = Integer.valueOf(response.getString("status"));
			errMsg = response.getString("reason") ;
			parent_list_json = response.getString("profilelist") ;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		int i = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled){
			Log.d(task.outer.service.logTag, "Handle_response mCallbacks.beginBroadcast() :" + i);
		}
		for (int j = 0; j < i; j++) {
			if (DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "I = " + String.valueOf(j));
			}
			try {
				TravelService.callbacks.getBroadcastItem(j).onGetParentalControlList(status_int, errMsg, parent_list_json);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		// finishBroadcast closes the snapshot opened by beginBroadcast and must run after the
		// loop.
		TravelService.callbacks.finishBroadcast();

	}

	@Override
	public void onError(int errorCode){

		int i = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled){
			Log.d(task.outer.service.logTag, "Handle_errorcode mCallbacks.beginBroadcast() :" + i);
		}
		for (int j = 0; j < i; j++) {
			if (DebugFlags.debugEnabled){
				Log.d(task.outer.service.logTag, "I = " + String.valueOf(j));
			}

			try {
				// Failure reports the error code as status, with the service's last error message
				// and a null list.
				TravelService.callbacks.getBroadcastItem(j).onGetParentalControlList(errorCode, task.outer.service.lastErrorMessage, null);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onResend(String re_data, int resend_ec){
		if (DebugFlags.debugEnabled){
			Log.d(task.outer.service.logTag, "Get_ParentalControl_List Handle_resend data:"+re_data+ "Get_ParentalControl_List Handle_resend type:" +resend_ec);
		}
		try {
			// The resend reuses the binder's sendRequest with the current refresh key and the data
			// and type passed in.
			task.outer.sendRequest(task.outer.service.getRefreshKey(), re_data, resend_ec);
		}catch (RemoteException e){
			e.printStackTrace();
		}
	}
}
