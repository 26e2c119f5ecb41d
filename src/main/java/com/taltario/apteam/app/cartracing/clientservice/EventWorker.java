/*
 * Classifies a JSON reply and calls one of three hooks that do nothing here, so subclasses
 * override onResponse, onError or onResend to act. dispatch reads the status and LocalError fields
 * and picks the hook.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EventWorker {
	private static String TAG = "Event_worker";
	JSONObject response;
	JSONObject originalMessage;
	String Register_req_data;
	TravelService Register_app;
	int resultCode;
	int Register_re_code;

	public EventWorker(JSONObject input) {
		this.response = input;
	}

	public EventWorker(JSONObject input1, JSONObject input2, String reqdata, TravelService app, int reqid) {
		this.response = input1;
		this.originalMessage = input2;
		this.Register_req_data = reqdata;
		this.Register_app = app;
		// resultCode holds the request id and is handed to onResend as its type.
		this.resultCode = reqid;
	}

	public void onResponse() {
	}

	public void onError(int Error_code) {
	}

	public void onResend(String data, int type) {
	}

	public void dispatch() {
        if(response == null) {
            if (DebugFlags.debugEnabled) Log.d(TAG, "APP_INTERNAL_ERROR");
            onError(5);
        }
        else{
        	// optString yields an empty string, never null, when the field is absent, so the empty
        	// case below is what reaches onResponse.
        	String localError = response.optString("LocalError");
	        try {
				Register_re_code = Integer.valueOf(response.getString("status")).intValue();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Status -59 takes priority over LocalError and resends the original message.
			if(( Register_re_code == -59 )) {
				onResend(originalMessage != null ? originalMessage.toString() : null, resultCode);
			}else if(localError!=null){
				if(DebugFlags.debugEnabled) Log.d(TAG, "localError:"+localError);
				if(localError!=null && !localError.isEmpty()){
					if(localError.equals("SocketTimeoutException") || localError.equals("SocketException")){
						if(DebugFlags.debugEnabled) Log.d(TAG, "SOCKET_TIMEOUT");
						onError(4);
					}
					else if(localError.equals("ConnectTimeoutException") || localError.equals("null")){
						if(DebugFlags.debugEnabled) Log.d(TAG, "NO_INTERNET_CONNECTION");
						onError(2);
					}
				}else{
					if(DebugFlags.debugEnabled) Log.d(TAG, "Handle_response");
					onResponse();
				}
			}else {
				if (DebugFlags.debugEnabled) Log.d(TAG, "Handle_response");
				onResponse();
			}

        }


	}
}
