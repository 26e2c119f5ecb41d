/*
 * Sends a request on the AsyncTask worker thread and parses the reply and the service's
 * cachedMessage into JSON. It then dispatches an inline EventWorker with code 7 whose three
 * handlers broadcast to the listeners in TravelService.callbacks. onResponse forwards status,
 * reason and device_info, and onError forwards an error code with the service's lastErrorMessage.
 * doInBackground and onPostExecute only cast their arguments and delegate to the two helper
 * methods.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

/**
 * Background task that sends params[0] through requestServerText and reports the reply through
 * onGetIoT.
 */
class GetNewIotResendTask extends AsyncTask {
    /**
     * The binder whose travelService provides the log tag, request sending, cachedMessage, the
     * refresh key and lastErrorMessage.
     */
    final TravelServiceBinder outer;

    GetNewIotResendTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    protected String parseResponseInBackground(String... params) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask doInBackground");
        }

        // Only params[0] is sent, and this runs on the worker thread through doInBackground.
        String responseText = this.outer.travelService.requestServerText(params[0]);
        org.json.JSONObject ob = null;
        // Parsing happens only for a non-null reply; a null reply or invalid JSON leaves ob null,
        // and the worker is dispatched anyway.
        if (responseText != null) {
            try {
                ob = new org.json.JSONObject(responseText);
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
            }
        }

        org.json.JSONObject cacheob_ = null;

        try {
            // A cachedMessage that fails to parse leaves cacheob_ null, and the failure is only
            // printed.
            cacheob_ = new org.json.JSONObject(this.outer.travelService.cachedMessage);
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }

        EventWorker e = new EventWorker(ob, cacheob_, this.outer.travelService.getRefreshKey(), this.outer.travelService.instance, 7) {
            @Override
            public void onResponse() {
                // These defaults are sent for missing keys, because reads stop at the first
                // JSONException. A missing "device_info" still sends the parsed status and reason,
                // and a missing "status" sends 0 with two nulls.
                int status = 0;
                String errMsg = null;
                String device_info = null;

                try {
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "get_new_iot");
                    }

                    status = Integer.valueOf(this.response.getString("status"));
                    errMsg = this.response.getString("reason");
                    device_info = this.response.getString("device_info");
                } catch (org.json.JSONException ex) {
                    // This handler does not write lastErrorMessage, so a parse failure here leaves
                    // whatever message an earlier failure stored for onError to report.
                    ex.printStackTrace();
                }

                int N = TravelService.callbacks.beginBroadcast();
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "mCallbacks.beginBroadcast() :" + N);
                }

                for(int i = 0; i < N; ++i) {
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "I = " + String.valueOf(i));
                    }

                    try {
                        // Each listener gets the same three values; a RemoteException from one is
                        // swallowed so the rest are called and finishBroadcast is reached.
                        TravelService.callbacks.getBroadcastItem(i).onGetIoT(status, errMsg, device_info);
                        if (DebugFlags.debugEnabled) {
                            Log.d(outer.travelService.logTag, "device_info call" + device_info + " - resaon: " + errMsg);
                        }
                    } catch (RemoteException remoteexception) {
                        ;
                    }
                }

                TravelService.callbacks.finishBroadcast();
            }

            @Override
            public void onError(int errorcode) {
                int N = TravelService.callbacks.beginBroadcast();
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "mCallbacks.beginBroadcast() :" + N);
                }

                for(int i = 0; i < N; ++i) {
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "I = " + String.valueOf(i));
                    }

                    try {
                        // There is no device_info on the error path, and the text is the service's
                        // current lastErrorMessage.
                        TravelService.callbacks.getBroadcastItem(i).onGetIoT(errorcode, outer.travelService.lastErrorMessage, (String)null);
                    } catch (RemoteException remoteexception) {
                        ;
                    }
                }

                TravelService.callbacks.finishBroadcast();
            }

            @Override
            public void onResend(String data, int type) {
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
                }

                // This resend path does not repeat the request. It notifies listeners through
                // onResendRequired with the worker's resultCode and two empty strings.
                int N = TravelService.callbacks.beginBroadcast();
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "mCallbacks.beginBroadcast() :" + N);
                }

                for(int i = 0; i < N; ++i) {
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "I = " + String.valueOf(i));
                    }

                    try {
                        // resultCode is inherited from EventWorker; data and type are only logged
                        // above.
                        TravelService.callbacks.getBroadcastItem(i).onResendRequired(this.resultCode, "", "");
                    } catch (RemoteException remoteexception) {
                        ;
                    }
                }

                TravelService.callbacks.finishBroadcast();
            }
        };
        // The worker is dispatched on the worker thread, and the unparsed reply text is returned
        // so onPostExecute receives it.
        e.dispatch();
        String result = responseText;
        return result;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask onPostExecute");
        }

        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast requires execute to have received a String[]; an array of any other runtime
        // type fails here.
        return this.parseResponseInBackground((String[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Only logs when debugging is on; the worker was dispatched before this result was
        // returned.
        this.logPostExecute((String)result);
    }
}
