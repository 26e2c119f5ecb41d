/*
 * Delivers parental-control setup outcomes to every client in TravelService.callbacks;
 * SetupParentalControlResendTask builds it on its worker thread. Responses and errors become
 * onSetupParentalControl calls, exactly as in SetupParentalControlEvent. A resend demand is not
 * sent to the server again. Instead, each client gets onResendRequired with this worker's
 * resultCode and two empty strings.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class SetupParentalControlResendEvent extends EventWorker {
        /**
         * Creating task; task.outer.service supplies logTag and lastErrorMessage.
         */
        final SetupParentalControlResendTask task;

        SetupParentalControlResendEvent(SetupParentalControlResendTask task, JSONObject response, JSONObject cached, String key, TravelService service,
                int taskType) {
            super(response, cached, key, service, taskType);
            this.task = task;
        }

        @Override
        public void onResponse() {
            String profile = null;
            int status = 0;
            String reason = null;
            try {
                // Reads go in the order status, reason, profile. A JSONException at any key leaves
                // the later values null and stores the exception text in lastErrorMessage, which
                // onError also reports.
                status = Integer.valueOf(this.response.getString("status")).intValue();
                reason = this.response.getString("reason");
                profile = this.response.getString("profile");
            } catch (JSONException e) {
                e.printStackTrace();
                this.task.outer.service.lastErrorMessage = "JSONException:" + e;
            }
            int count = TravelService.callbacks.beginBroadcast();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + count);
            }
            // Each client captured by beginBroadcast is called once. RemoteException is swallowed
            // per client so delivery continues, and finishBroadcast must run afterwards before the
            // list can broadcast again.
            for (int i = 0; i < count; i++) {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.task.outer.service.logTag, "I = " + String.valueOf(i));
                }
                try {
                    TravelService.callbacks.getBroadcastItem(i).onSetupParentalControl(status, reason, profile);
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
                    // errorcode takes the status slot. The reason is whatever lastErrorMessage
                    // currently holds on the shared service.
                    TravelService.callbacks.getBroadcastItem(i).onSetupParentalControl(errorcode, this.task.outer.service.lastErrorMessage, null);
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
            // data and type are used only in the debug log above; nothing is requested again.
            int count = TravelService.callbacks.beginBroadcast();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "mCallbacks.beginBroadcast() :" + count);
            }
            for (int i = 0; i < count; i++) {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.task.outer.service.logTag, "I = " + String.valueOf(i));
                }
                try {
                    // resultCode is a field inherited from EventWorker. The two empty strings fill
                    // the remaining arguments.
                    TravelService.callbacks.getBroadcastItem(i).onResendRequired(this.resultCode, "", "");
                } catch (RemoteException e) {
                }
            }
            TravelService.callbacks.finishBroadcast();
        }
    }
