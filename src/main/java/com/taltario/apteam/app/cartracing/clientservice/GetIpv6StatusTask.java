/*
 * Fetches a reply in the background and reports it to every registered listener as an IPv6 status
 * through an inline EventWorker. doInBackground casts its arguments and delegates to
 * parseResponseInBackground. That method sends params[0] through requestServerText, parses the
 * reply and the service's cachedMessage, and dispatches the worker with code 17. The worker's
 * onResponse and onError broadcast onGetRouterNetworkIpv6Status, while onResend asks the binder to
 * repeat the request through resendRequest.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

class GetIpv6StatusTask extends AsyncTask {
    /**
     * The binder whose travelService supplies the log tag, request sending, the cached message and
     * the refresh key, and on which resendRequest is called.
     */
    final TravelServiceBinder outer;

    GetIpv6StatusTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    protected String parseResponseInBackground(String... params) {
        String responseText;
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask doInBackground");
        }

        // This runs on the AsyncTask worker thread through doInBackground, not on the main thread.
        responseText = this.outer.travelService.requestServerText(params[0]);
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "JsonOb_str:" + responseText);
        }

        org.json.JSONObject ob = null;
        try {
            // A null reply skips parsing and leaves ob null; the worker is still created and
            // dispatched with it.
            if (responseText != null) {
                ob = new org.json.JSONObject(responseText);
            }

            if (DebugFlags.debugEnabled) {
                Log.d(this.outer.travelService.logTag, "reader:" + String.valueOf(ob));
            }
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }

        org.json.JSONObject cacheob_ = null;

        try {
            cacheob_ = new org.json.JSONObject(this.outer.travelService.cachedMessage);
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }

        // An anonymous EventWorker whose handlers reach the binder through the enclosing task's
        // outer field.
        EventWorker e = new EventWorker(ob, cacheob_, this.outer.travelService.getRefreshKey(), this.outer.travelService.instance, 17) {
            @Override
            public void onResponse() {
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "Handle_response");
                }

                // These defaults are sent for missing keys, because reading stops at the first
                // JSONException. A missing "payload" keeps the parsed status and reason, and a
                // missing "status" sends 0 with two nulls.
                int status = 0;
                String errMsg = null;
                String payload = null;

                try {
                    status = Integer.valueOf(this.response.getString("status"));
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "GetupRouterNetworkIPV6Status status:" + status);
                    }

                    errMsg = this.response.getString("reason");
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "errMsg:" + errMsg);
                    }

                    payload = this.response.getString("payload");
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "payload:" + payload);
                    }
                } catch (org.json.JSONException ex) {
                    ex.printStackTrace();
                    // This is saved on the shared service for a later onError broadcast, which
                    // reports lastErrorMessage.
                    outer.travelService.lastErrorMessage = "JSONException:" + String.valueOf(ex);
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
                        // A listener that throws RemoteException is skipped, so the loop continues
                        // and finishBroadcast still runs.
                        TravelService.callbacks.getBroadcastItem(i).onGetRouterNetworkIpv6Status(status, errMsg, payload);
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
                        // The error path carries no payload; the message is whatever
                        // lastErrorMessage the service holds at this point.
                        TravelService.callbacks.getBroadcastItem(i).onGetRouterNetworkIpv6Status(errorcode, outer.travelService.lastErrorMessage, (String)null);
                    } catch (RemoteException remoteexception) {
                        ;
                    }
                }

                TravelService.callbacks.finishBroadcast();
            }

            @Override
            public void onResend(String data, int type) {
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "GetupRouterNetworkIPV6Status Handle_resend data:" + data + "GetupRouterNetworkIPV6Status Handle_resend type:" + type);
                }

                try {
                    // Unlike the IoT-list events, this resend repeats the request through the
                    // binder with the service's current refresh key and the given data and type; a
                    // RemoteException from it is only printed.
                    outer.resendRequest(outer.travelService.getRefreshKey(), data, type);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }

            }
        };
        e.dispatch();
        return responseText;
    }

    protected void logPostExecute(String result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask onPostExecute");
        }

        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast requires the array given to execute to be a String[] at runtime.
        return this.parseResponseInBackground((String[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        // result is the raw reply text returned by the background step.
        this.logPostExecute((String)result);
    }
}
