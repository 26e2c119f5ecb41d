/*
 * Sends a request through requestUniversalJson off the main thread. It dispatches an EventWorker
 * with api type 5 built from the reply, the cached message, the refresh key and the service
 * instance. Its response and error handlers are empty. When the worker calls onResend, the request
 * goes back to the binder's resendRequest rather than to clients. The parsed reply is returned and
 * onPostExecute only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

class LogoutTask extends AsyncTask {
    final TravelServiceBinder outer;

    LogoutTask(TravelServiceBinder outer) {
        this.outer = outer;
    }

    protected org.json.JSONObject fetchJsonInBackground(String... params) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.outer.travelService.logTag, "AsyncTask doInBackground");
        }

        org.json.JSONObject ob = this.outer.travelService.requestUniversalJson(params[0]);
        org.json.JSONObject cacheob_ = null;

        try {
            // An invalid cached message leaves cacheob_ null for the worker.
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
                    Log.d(outer.travelService.logTag, "Logout Handle_resend data:" + data + "Logout Handle_resend type:" + type);
                }

                try {
                    // The refresh key is read again at resend time rather than reused from when
                    // the worker was built; a RemoteException is printed and not rethrown.
                    outer.resendRequest(outer.travelService.getRefreshKey(), data, type);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }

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
