/*
 * Runs one server request off the main thread and parses the reply and the service's cached
 * message into JSON. Both go to an anonymous EventWorker of type 7. Its hooks pass the outcome to
 * each registered listener through onGetIoT, or send the request again through the binder. The raw
 * AsyncTask hooks cast their arguments and forward them to the typed helpers.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

/**
 * Background task that sends params[0] through requestServerText and reports the reply to
 * listeners through onGetIoT.
 */
class GetNewIotTask extends AsyncTask {
    /**
     * Binder that launched the task. Its travelService supplies the log tag, server access, cached
     * message, refresh key and error text, and its resendRequest repeats a call.
     */
    final TravelServiceBinder outer;

    GetNewIotTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    /**
     * Blocks on the network, so it belongs on the AsyncTask worker thread. Only params[0] is used,
     * as the request text for requestServerText, and the raw reply is returned unchanged after the
     * worker has been dispatched.
     */
    protected String parseResponseInBackground(String... params) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask doInBackground");
        }

        String responseText = this.outer.travelService.requestServerText(params[0]);
        org.json.JSONObject ob = null;
        // A null reply leaves ob null. A reply that is not valid JSON is logged and also leaves ob
        // null, so the worker receives null rather than an exception.
        if (responseText != null) {
            try {
                ob = new org.json.JSONObject(responseText);
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
            }
        }

        org.json.JSONObject cacheob_ = null;

        try {
            // The service's cachedMessage is parsed again on each run and passed as the worker's
            // second object; a parse failure leaves it null.
            cacheob_ = new org.json.JSONObject(this.outer.travelService.cachedMessage);
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }

        // The anonymous worker reaches outer through the enclosing task, so its hooks use the same
        // service that issued the request.
        EventWorker e = new EventWorker(ob, cacheob_, this.outer.travelService.getRefreshKey(), this.outer.travelService.instance, 7) {
            @Override
            public void onResponse() {
                int status = 0;
                String errMsg = null;
                String device_info = null;

                try {
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "get_new_iot");
                    }

                    // status arrives as a string and is turned into an int. If a later getString
                    // fails, the remaining fields keep their defaults: a reply without device_info
                    // still broadcasts the parsed status and reason with a null device_info.
                    status = Integer.valueOf(this.response.getString("status"));
                    // optString with a null fallback yields null for a missing reason without
                    // throwing, so a missing reason cannot stop device_info from being read.
                    errMsg = this.response.optString("reason", null);
                    device_info = this.response.getString("device_info");
                } catch (org.json.JSONException ex) {
                    ex.printStackTrace();
                }

                // beginBroadcast snapshots the registered callbacks and returns their count. It is
                // paired with finishBroadcast after the loop.
                int N = TravelService.callbacks.beginBroadcast();
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "mCallbacks.beginBroadcast() :" + N);
                }

                for(int i = 0; i < N; ++i) {
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "I = " + String.valueOf(i));
                    }

                    try {
                        TravelService.callbacks.getBroadcastItem(i).onGetIoT(status, errMsg, device_info);
                        if (DebugFlags.debugEnabled) {
                            Log.d(outer.travelService.logTag, "device_info call" + device_info + " - resaon: " + errMsg);
                        }
                    } catch (RemoteException remoteexception) {
                        // A RemoteException from one listener is swallowed so the loop still
                        // reaches the remaining listeners.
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
                        // On failure, listeners get the error code as status, the service's
                        // lastErrorMessage as reason and no device info.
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
                    Log.d(outer.travelService.logTag, "Get_New_IOT Handle_resend data:" + data + "Get_New_IOT Handle_resend type:" + type);
                }

                try {
                    // The resend goes back through the binder with a freshly read refresh key and
                    // the data and type handed to this hook.
                    outer.resendRequest(outer.travelService.getRefreshKey(), data, type);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }

            }
        };
        // dispatch is called here on the background thread, before the raw reply text is returned
        // to onPostExecute.
        e.dispatch();
        String result = responseText;
        return result;
    }

    /**
     * Runs on the main thread after the background work; it only logs and defers to the base
     * AsyncTask hook.
     */
    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask onPostExecute");
        }

        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Bridges the raw AsyncTask signature to the typed helper by casting the argument array.
        return this.parseResponseInBackground((String[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Casts the returned reply text back to String for logPostExecute.
        this.logPostExecute((String)result);
    }
}
