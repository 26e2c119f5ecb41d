/*
 * Passes the result of a request made by GetParentalControlListResendTask to each registered
 * listener. Success and failure both arrive through onGetParentalControlList. A resend does not
 * repeat the request; it notifies each listener through onResendRequired with the inherited
 * resultCode and empty strings.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class GetParentalControlListResendEvent extends EventWorker {
        /**
         * Owning task; its outer binder's service provides the log tag and lastErrorMessage.
         */
        final GetParentalControlListResendTask task;

        GetParentalControlListResendEvent(GetParentalControlListResendTask task, JSONObject response, JSONObject cached, String key, TravelService service,
                int taskType) {
            super(response, cached, key, service, taskType);
            this.task = task;
        }

        @Override
        public void onResponse() {
            String profilelist = null;
            int status = 0;
            String reason = null;
            try {
                // status is parsed from its string form. Reads stop at the first missing key, so a
                // reply with status and reason but no profilelist broadcasts that status and
                // reason with a null list.
                status = Integer.valueOf(this.response.getString("status")).intValue();
                reason = this.response.getString("reason");
                profilelist = this.response.getString("profilelist");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // count is how many callbacks beginBroadcast snapshotted. The loop visits exactly
            // those, and finishBroadcast closes the broadcast.
            int count = TravelService.callbacks.beginBroadcast();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "Handle_response mCallbacks.beginBroadcast() :" + count);
            }
            for (int i = 0; i < count; i++) {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.task.outer.service.logTag, "I = " + String.valueOf(i));
                }
                try {
                    // A RemoteException from one listener is ignored so the rest still get the
                    // result.
                    TravelService.callbacks.getBroadcastItem(i).onGetParentalControlList(status, reason, profilelist);
                } catch (RemoteException e2) {
                }
            }
            TravelService.callbacks.finishBroadcast();
        }

        @Override
        public void onError(int errorcode) {
            int N = TravelService.callbacks.beginBroadcast();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "Handle_errorcode mCallbacks.beginBroadcast() :" + N);
            }
            for (int i = 0; i < N; i++) {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.task.outer.service.logTag, "I = " + String.valueOf(i));
                }
                try {
                    // The error code takes the place of status, paired with the service's last
                    // error text and a null list.
                    TravelService.callbacks.getBroadcastItem(i).onGetParentalControlList(errorcode, this.task.outer.service.lastErrorMessage, null);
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
            // Instead of sending the request again, each listener is told through
            // onResendRequired, using resultCode from EventWorker. The data and type arguments are
            // only logged.
            int count = TravelService.callbacks.beginBroadcast();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + count);
            }
            for (int i = 0; i < count; i++) {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.task.outer.service.logTag, "I = " + String.valueOf(i));
                }
                try {
                    TravelService.callbacks.getBroadcastItem(i).onResendRequired(this.resultCode, "", "");
                } catch (RemoteException e) {
                }
            }
            TravelService.callbacks.finishBroadcast();
        }
    }
