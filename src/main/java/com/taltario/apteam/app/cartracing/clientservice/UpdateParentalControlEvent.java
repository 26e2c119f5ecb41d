/*
 * Turns the server's reply to a parental-control update into a broadcast to the clients held in
 * TravelService.callbacks. onResponse reads status, reason and profile from the response JSON and
 * passes them to each client's onUpdateParentalControl. onError sends the error code and the
 * service's last error message instead. onResend sends the request data again through the owning
 * task. Every broadcast runs beginBroadcast, then getBroadcastItem per index, then
 * finishBroadcast.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateParentalControlEvent extends EventWorker {
        /**
         * Owning task; its outer object supplies the service (log tag, last error message, refresh
         * key) and sendRequest.
         */
        final UpdateParentalControlTask task;

        UpdateParentalControlEvent(UpdateParentalControlTask task, JSONObject response, JSONObject cached, String key, TravelService service,
                int taskType) {
            super(response, cached, key, service, taskType);
            this.task = task;
        }

        @Override
        public void onResponse() {
            // The keys are read in order, so a JSONException keeps whatever came before it. With
            // status "3" and no reason key, clients get (3, null, null); with no status key they
            // get (0, null, null).
            String profile = null;
            int status = 0;
            String reason = null;
            try {
                status = Integer.valueOf(this.response.getString("status")).intValue();
                reason = this.response.getString("reason");
                profile = this.response.getString("profile");
            } catch (JSONException e) {
                e.printStackTrace();
                // onError reports this same service field as its reason text.
                this.task.outer.service.lastErrorMessage = "JSONException:" + e;
            }
            int count = TravelService.callbacks.beginBroadcast();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + count);
            }
            for (int i = 0; i < count; i++) {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.task.outer.service.logTag, "I = " + String.valueOf(i));
                }
                // A RemoteException from one client is dropped so the remaining clients are still
                // notified.
                try {
                    TravelService.callbacks.getBroadcastItem(i).onUpdateParentalControl(status, reason, profile);
                } catch (RemoteException e2) {
                }
            }
            // Ends the broadcast begun above; a RemoteCallbackList allows only one broadcast at a
            // time, so leaving this out would make the next beginBroadcast fail.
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
                    TravelService.callbacks.getBroadcastItem(i).onUpdateParentalControl(errorcode, this.task.outer.service.lastErrorMessage, null);
                } catch (RemoteException e) {
                }
            }
            TravelService.callbacks.finishBroadcast();
        }

        @Override
        public void onResend(String data, int type) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "Update_ParentalControl Handle_resend data:" + data + "Update_ParentalControl Handle_resend type:" + type);
            }
            try {
                // Sends the same data and type again, keyed by the service's getRefreshKey result
                // rather than this worker's key.
                this.task.outer.sendRequest(this.task.outer.service.getRefreshKey(), data, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
