/*
 * Fetches the router list on an AsyncTask background thread and handles the reply in an anonymous
 * EventWorker of type 6, dispatched on that same thread. Its onResponse reads each field with
 * optString, so a missing key nulls only that field, then sends everything to
 * onGetGroupRouterListFirst on each registered client. onError sends the code with the service's
 * lastErrorMessage. onResend tells each client onResendRequired instead of sending anything.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

class GetGroupRouterListFirstResendTask extends AsyncTask {
    final TravelServiceBinder outer;

    GetGroupRouterListFirstResendTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    protected String parseResponseInBackground(String... params) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask doInBackground");
        }

        // Only the first parameter is used, so execute must be given at least one.
        String responseText = this.outer.travelService.requestRouterList(params[0]);
        org.json.JSONObject ob = null;
        // A null or unparsable reply leaves ob null, and the worker is still built and dispatched
        // with it.
        if (responseText != null) {
            try {
                ob = new org.json.JSONObject(responseText);
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
            }
        }

        org.json.JSONObject cacheob_ = null;

        try {
            // If the service's cached message does not parse, the worker gets null for it.
            cacheob_ = new org.json.JSONObject(this.outer.travelService.cachedMessage);
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }

        // The worker gets the refresh key current at this moment and type 6, the same type
        // GetGroupRouterListFirstTask uses.
        EventWorker e = new EventWorker(ob, cacheob_, this.outer.travelService.getRefreshKey(), this.outer.travelService.instance, 6) {
            @Override
            public void onResponse() {
                // These defaults reach the clients for any value that is not read.
                int status = 0;
                String errMsg = null;
                String router = null;
                String iot = null;
                String device_list = null;
                String router_list = null;
                String connected_list = null;
                String cur_ver = null;
                String app_ver = null;
                String rssi_info = null;

                try {
                    // A missing field stays null without affecting the others. A missing status
                    // leaves it 0, and listeners are still notified with the values read.
                    errMsg = this.response.optString("reason", null);
                    router = this.response.optString("router", null);
                    iot = this.response.optString("iot", null);
                    device_list = this.response.optString("device_list", null);
                    router_list = this.response.optString("router_list", null);
                    connected_list = this.response.optString("connected_list", null);
                    cur_ver = this.response.optString("cur_ver", null);
                    app_ver = this.response.optString("app_ver", null);
                    rssi_info = this.response.optString("rssi_info", null);
                    // Because status is read last, every optional field is already set when it
                    // fails. For example, {"reason":"ok","router":"r1"} gives status 0, reason
                    // "ok", router "r1" and seven null strings. A non-numeric status throws
                    // NumberFormatException, which this catch does not take.
                    status = Integer.valueOf(this.response.getString("status"));
                } catch (org.json.JSONException ex) {
                    ex.printStackTrace();
                }

                // The count is a snapshot of registered clients; finishBroadcast at the end must
                // run before another broadcast can start.
                int N = TravelService.callbacks.beginBroadcast();
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "Handle_response mCallbacks.beginBroadcast() :" + N);
                }

                for(int i = 0; i < N; ++i) {
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "I = " + String.valueOf(i));
                    }

                    try {
                        // A client that throws RemoteException is skipped and the loop continues.
                        TravelService.callbacks.getBroadcastItem(i).onGetGroupRouterListFirst(status, errMsg, router, iot, device_list, router_list, connected_list, cur_ver, app_ver, rssi_info);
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
                    Log.d(outer.travelService.logTag, "Handle_errorcode mCallbacks.beginBroadcast() :" + N);
                }

                for(int i = 0; i < N; ++i) {
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "I = " + String.valueOf(i));
                    }

                    try {
                        // No reply fields are read on error: clients get the code, the service's
                        // current lastErrorMessage and eight nulls.
                        TravelService.callbacks.getBroadcastItem(i).onGetGroupRouterListFirst(errorcode, outer.travelService.lastErrorMessage, (String)null, (String)null, (String)null, (String)null, (String)null, (String)null, (String)null, (String)null);
                    } catch (RemoteException remoteexception) {
                        ;
                    }
                }

                TravelService.callbacks.finishBroadcast();
            }

            @Override
            public void onResend(String data, int type) {
                if (DebugFlags.debugEnabled) {
                    // The data and type go only to the log; the request is not resent here.
                    Log.d(outer.travelService.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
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
                        // Each client gets the worker's resultCode and two empty strings.
                        TravelService.callbacks.getBroadcastItem(i).onResendRequired(this.resultCode, "", "");
                    } catch (RemoteException remoteexception) {
                        ;
                    }
                }

                TravelService.callbacks.finishBroadcast();
            }
        };
        // dispatch is called on this background thread before the reply text is returned.
        e.dispatch();
        String result = responseText;
        return result;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask onPostExecute");
        }

        // super reaches AsyncTask's own onPostExecute, not the Object override below, so there is
        // no loop.
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The array given to execute must be a String[] for this cast to succeed.
        return this.parseResponseInBackground((String[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.logPostExecute((String)result);
    }
}
