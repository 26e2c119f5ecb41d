/*
 * Reports a parental-control setup outcome to every client in TravelService.callbacks through
 * onSetupParentalControl. SetupParentalControlTask creates it with the parsed server reply and the
 * cached message, then calls dispatch. The response path reads status, reason and profile from the
 * reply. The error path sends the error code with the service's lastErrorMessage. A resend demand
 * goes to the binder's sendRequest with a fresh refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class SetupParentalControlEvent extends EventWorker {
        /**
         * Creating task. task.outer is the binder, and task.outer.service is the TravelService
         * holding logTag and lastErrorMessage.
         */
        final SetupParentalControlTask task;

        SetupParentalControlEvent(SetupParentalControlTask task, JSONObject response, JSONObject cached, String key, TravelService service,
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
                // status arrives as a JSON string and is converted to int. Reads stop at the first
                // missing key, so if status and reason are present but profile is missing, clients
                // get both values plus a null profile.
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
            // Each callback captured by beginBroadcast is called once. A RemoteException from one
            // client is swallowed so the others still receive the result, and finishBroadcast
            // below releases the list.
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
                    // The error code takes the status slot, and the profile slot is null on this
                    // path.
                    TravelService.callbacks.getBroadcastItem(i).onSetupParentalControl(errorcode, this.task.outer.service.lastErrorMessage, null);
                } catch (RemoteException e) {
                }
            }
            TravelService.callbacks.finishBroadcast();
        }

        @Override
        public void onResend(String data, int type) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.outer.service.logTag, "Setup_ParentalControl Handle_resend data:" + data + "Setup_ParentalControl Handle_resend type:" + type);
            }
            try {
                // Resends go through sendRequest rather than a broadcast. On RemoteException the
                // trace is printed and nothing reaches clients.
                this.task.outer.sendRequest(this.task.outer.service.getRefreshKey(), data, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
