/*
 * Handles the reply to a resent parental-control request. onResponse and onError behave like the
 * first request's handler: they parse status, reason and profile, or pass the error code with the
 * service's last error message, to each client's onUpdateParentalControl. onResend differs: it
 * sends nothing itself. Instead it tells every registered client through onResendRequired, passing
 * the inherited resultCode and two empty strings.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateParentalControlResendEvent extends EventWorker {
        /**
         * Owning resend task; its outer object gives access to the service's log tag and last
         * error message.
         */
        final UpdateParentalControlResendTask task;

        UpdateParentalControlResendEvent(UpdateParentalControlResendTask task, JSONObject response, JSONObject cached, String key, TravelService service,
                int taskType) {
            super(response, cached, key, service, taskType);
            this.task = task;
        }

        @Override
        public void onResponse() {
            // Partial parses are still broadcast. For example, {"status":"2","reason":"x"} with no
            // profile key gives clients (2, "x", null).
            String profile = null;
            int status = 0;
            String reason = null;
            try {
                status = Integer.valueOf(this.response.getString("status")).intValue();
                reason = this.response.getString("reason");
                profile = this.response.getString("profile");
            } catch (JSONException e) {
                e.printStackTrace();
                // The JSON failure text is stored where onError reads its message from.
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
                try {
                    // Each client's RemoteException is ignored so one unreachable client does not
                    // stop the loop.
                    TravelService.callbacks.getBroadcastItem(i).onUpdateParentalControl(status, reason, profile);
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
                    // The profile is always null on the error path; the reason is the service's
                    // stored message.
                    TravelService.callbacks.getBroadcastItem(i).onUpdateParentalControl(errorcode, this.task.outer.service.lastErrorMessage, null);
                } catch (RemoteException e) {
                }
            }
            TravelService.callbacks.finishBroadcast();
        }

        @Override
        public void onResend(String data, int type) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
            }
            // Unlike the first request's handler, this one does not call sendRequest; every client
            // is told to resend instead.
            int count = TravelService.callbacks.beginBroadcast();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + count);
            }
            for (int i = 0; i < count; i++) {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.task.outer.service.logTag, "I = " + String.valueOf(i));
                }
                try {
                    // resultCode is inherited from EventWorker; both string arguments are left
                    // empty.
                    TravelService.callbacks.getBroadcastItem(i).onResendRequired(this.resultCode, "", "");
                } catch (RemoteException e) {
                }
            }
            // Must follow beginBroadcast so the callback list can start another broadcast later.
            TravelService.callbacks.finishBroadcast();
        }
    }
