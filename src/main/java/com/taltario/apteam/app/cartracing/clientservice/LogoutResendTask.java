/*
 * Sends a request through the service's requestUniversalJson off the main thread. It dispatches an
 * EventWorker with api type 5 built from the reply, the cached message, the refresh key and the
 * service instance. The worker's response and error handlers are empty, so clients hear from this
 * task only when the worker calls onResend, which asks each registered client to resend. The
 * parsed reply is returned, and onPostExecute only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

class LogoutResendTask extends AsyncTask {
    final TravelServiceBinder outer;

    LogoutResendTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    protected org.json.JSONObject fetchJsonInBackground(String... params) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask doInBackground");
        }

        org.json.JSONObject ob = this.outer.travelService.requestUniversalJson(params[0]);
        org.json.JSONObject cacheob_ = null;

        try {
            // A cached message that is not valid JSON leaves cacheob_ null, and the worker is
            // built with null in its place.
            cacheob_ = new org.json.JSONObject(this.outer.travelService.cachedMessage);
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }

        EventWorker e = new EventWorker(ob, cacheob_, this.outer.travelService.getRefreshKey(), this.outer.travelService.instance, 5) {
            @Override
            public void onResponse() {
            }

            @Override
            public void onError(int errorcode) {
            }

            @Override
            public void onResend(String data, int type) {
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
                }

                // beginBroadcast is paired with finishBroadcast after the loop, and a
                // RemoteException from one client does not stop the others.
                int N = TravelService.callbacks.beginBroadcast();
                if (DebugFlags.debugEnabled) {
                    Log.d(outer.travelService.logTag, "mCallbacks.beginBroadcast() :" + N);
                }

                for(int i = 0; i < N; ++i) {
                    if (DebugFlags.debugEnabled) {
                        Log.d(outer.travelService.logTag, "I = " + String.valueOf(i));
                    }

                    try {
                        // this.resultCode is the anonymous worker's inherited field; the resend
                        // data and type are only logged and never reach clients.
                        TravelService.callbacks.getBroadcastItem(i).onResendRequired(this.resultCode, "", "");
                    } catch (RemoteException remoteexception) {
                        ;
                    }
                }

                TravelService.callbacks.finishBroadcast();
            }
        };
        e.dispatch();
        org.json.JSONObject result = ob;
        return result;
    }

    protected void logPostExecute(org.json.JSONObject result) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask onPostExecute");
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return this.fetchJsonInBackground((String[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.logPostExecute((org.json.JSONObject)result);
    }
}
