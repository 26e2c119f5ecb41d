/*
 * Handles the reply to an online-test request. onResponse reads status and reason from the JSON
 * response and passes them, with the profile given at construction, to each callback through
 * onOnlineTest. onError sends the error code, the service's lastErrorMessage and a null profile
 * the same way. onResend sends the data again through the outer sendRequest with the service's
 * refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class TravelService$7$18$1 extends EventWorker {
        final TravelService$7$18 task;
        final String val$profile;

        /**
         * Everything except task and str goes to EventWorker; str is kept as the profile that
         * onResponse reports.
         */
        TravelService$7$18$1(TravelService$7$18 task, JSONObject response, JSONObject cached, String key, TravelService service,
                int taskType, String str) {
            super(response, cached, key, service, taskType);
            this.task = task;
            this.val$profile = str;
        }

        @Override
        public void onResponse() {
            // These defaults let the broadcast still run when parsing fails: status 0, with null
            // reason and profile.
            String profile = null;
            int status = 0;
            String reason = null;
            try {
                // The status arrives as text, so "2" becomes 2. Profile is set only after both
                // fields parse, so a JSON failure leaves it null.
                status = Integer.valueOf(this.response.getString("status")).intValue();
                reason = this.response.getString("reason");
                profile = this.val$profile;
            } catch (JSONException e) {
                e.printStackTrace();
                // This stored text is what onError reports to the callbacks.
                this.task.outer.service.lastErrorMessage = "JSONException:" + e;
            }
            // Callbacks are called only between beginBroadcast and finishBroadcast. A
            // RemoteException from one callback is ignored so the remaining ones still get the
            // result.
            int count = TravelService.callbacks.beginBroadcast();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + count);
            }
            for (int i = 0; i < count; i++) {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.task.outer.service.logTag, "I = " + String.valueOf(i));
                }
                try {
                    TravelService.callbacks.getBroadcastItem(i).onOnlineTest(status, reason, profile);
                } catch (RemoteException e2) {
                }
            }
            TravelService.callbacks.finishBroadcast();
        }

        @Override
        public void onError(int errorcode) {
            int N = TravelService.callbacks.beginBroadcast();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + N);
            }
            for (int i = 0; i < N; i++) {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.task.outer.service.logTag, "I = " + String.valueOf(i));
                }
                try {
                    TravelService.callbacks.getBroadcastItem(i).onOnlineTest(errorcode, this.task.outer.service.lastErrorMessage, null);
                } catch (RemoteException e) {
                }
            }
            TravelService.callbacks.finishBroadcast();
        }

        @Override
        public void onResend(String data, int type) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "Online_Test Handle_resend data:" + data + "Online_Test Handle_resend type:" + type);
            }
            try {
                // A RemoteException here is only printed, so the data is not sent again.
                this.task.outer.sendRequest(this.task.outer.service.getRefreshKey(), data, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
