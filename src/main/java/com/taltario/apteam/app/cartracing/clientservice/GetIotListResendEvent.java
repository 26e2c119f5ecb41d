/*
 * Relays the outcome of an IoT-list request to every listener in the static
 * TravelService.callbacks. onResponse pulls status, reason and payload from the inherited response
 * and calls onGetIoTList. onError sends the error code with the service's lastErrorMessage and a
 * null payload, and onResend calls onResendRequired. Each handler opens a broadcast, loops over
 * its count and closes it with finishBroadcast.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class GetIotListResendEvent extends EventWorker {
    /**
     * The owning task, used only to reach parent.service for the log tag and the shared
     * lastErrorMessage.
     */
    final GetIotListResendTask task;

    GetIotListResendEvent(GetIotListResendTask taskUpdateClientData, JSONObject jsonObject, JSONObject jsonObject2, String str, TravelService travelService, int i) {
        super(jsonObject, jsonObject2, str, travelService, i);
        this.task = taskUpdateClientData;
    }

    @Override
    public void onResponse() {
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "Handle_response");
        }
        // Fields are read in order, and a JSONException ends the reads. So a missing "payload"
        // still sends the parsed status and reason, while a missing "status" sends 0 with null
        // text.
        int status = 0;
        String errMsg = null;
        String payload = null;
        try {
            status = Integer.valueOf(this.response.getString("status")).intValue();
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "Get_IoT_List status:" + status);
            }
            errMsg = this.response.getString("reason");
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "errMsg:" + errMsg);
            }
            payload = this.response.getString("payload");
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "payload:" + payload);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            TravelService travelService = this.task.parent.service;
            // This is kept on the service so that onError, which reads lastErrorMessage, can
            // describe the failure; onResponse itself still broadcasts the defaults.
            travelService.lastErrorMessage = "JSONException:" + e;
        }
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // Each listener is called in turn; a RemoteException is swallowed so one failing
                // listener neither stops the loop nor skips finishBroadcast.
                TravelService.callbacks.getBroadcastItem(i).onGetIoTList(status, errMsg, payload);
            } catch (RemoteException e2) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int localErrCode) {
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // The payload is always null on the error path.
                TravelService.callbacks.getBroadcastItem(i).onGetIoTList(localErrCode, this.task.parent.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String service, int serviceType) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "Register Handle_resend data:" + service + "Register Handle_resend type:" + serviceType);
        }
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // The service string and type are only logged; listeners get the inherited
                // resultCode and two empty strings.
                TravelService.callbacks.getBroadcastItem(i).onResendRequired(this.resultCode, "", "");
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }
}
