package com.taltario.apteam.app.cartracing.clientservice;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EventWorker {
	private static String TAG = "Event_worker";
	JSONObject onWorkerCompletion;
	JSONObject originalMessage;
	String Register_req_data;
	TravelService Register_app;
	int Register_req_id;
	int Register_re_code;

	public EventWorker(JSONObject input) {
		this.onWorkerCompletion = input;
	}

	public EventWorker(JSONObject input1, JSONObject input2, String reqdata, TravelService app, int reqid) {
		this.onWorkerCompletion = input1;
		this.originalMessage = input2;
		this.Register_req_data = reqdata;
		this.Register_app = app;
		this.Register_req_id = reqid;
	}

	public void Handle_response() {
	}

	public void Handle_errorcode(int Error_code) {
	}

	public void Handle_resend(String data, int type) {
	}

	public void dispatch() {
        if(onWorkerCompletion == null) {
            if (DebugFlags.debugEnabled) Log.d(TAG, "APP_INTERNAL_ERROR");
            Handle_errorcode(5);
        }
        else{
        	String localError = onWorkerCompletion.optString("LocalError");
	        try {
				Register_re_code = Integer.valueOf(onWorkerCompletion.getString("status")).intValue();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(( Register_re_code == -59 )) {
				Handle_resend(originalMessage.toString(), Register_req_id);
			}else if(localError!=null){
				if(DebugFlags.debugEnabled) Log.d(TAG, "localError:"+localError);
				if(localError!=null && !localError.isEmpty()){
					if(localError.equals("SocketTimeoutException") || localError.equals("SocketException")){
						if(DebugFlags.debugEnabled) Log.d(TAG, "SOCKET_TIMEOUT");
						Handle_errorcode(4);
					}
					else if(localError.equals("ConnectTimeoutException") || localError.equals("null")){
						if(DebugFlags.debugEnabled) Log.d(TAG, "NO_INTERNET_CONNECTION");
						Handle_errorcode(2);
					}
				}else{
					if(DebugFlags.debugEnabled) Log.d(TAG, "Handle_response");
					Handle_response();
				}
			}else {
				if (DebugFlags.debugEnabled) Log.d(TAG, "Handle_response");
				Handle_response();
			}

        }


	}
}
