/*
 * Delivers the first IoT-list reply, for a GetIotListFirstTask, to each registered client through
 * onGetIoTListFirst. onResponse reads status, reason, iot and payload. onError sends the code with
 * the service's lastErrorMessage and nulls for iot and payload. onResend asks the task's parent
 * binder to send the request again with the current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class GetIotListFirstEvent extends EventWorker {
    final GetIotListFirstTask task;

    GetIotListFirstEvent(GetIotListFirstTask taskGetDeviceProperty, JSONObject jsonObject, JSONObject jsonObject2, String str,
        TravelService travelService, int i) {
        super(jsonObject, jsonObject2, str, travelService, i);
        task = taskGetDeviceProperty;
    }

    @Override
    public void onResponse() {
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "Handle_response");
        }
        // Reads stop at the first missing key. A reply lacking "iot" sends status and reason with
        // iot and payload both null, even if "payload" is present.
        int status = 0;
        String errMsg = null;
        String iotString = null;
        String payload3 = null;
        try {
            // A non-numeric status throws NumberFormatException, which the catch below does not
            // take, so no broadcast follows.
            status = Integer.valueOf(response.getString("status"));
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "Get_IoT_List_First status:" + status);
            }
            errMsg = response.getString("reason");
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "errMsg:" + errMsg);
            }
            iotString = response.getString("iot");
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "iotString:" + iotString);
            }
            payload3 = response.getString("payload");
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "payload:" + payload3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Kept on the service for later onError calls, which send it as the message.
            task.parent.service.lastErrorMessage = "JSONException:" + e;
        }
        // finishBroadcast below must close this broadcast, even when no client is registered,
        // before another can begin.
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // A client failing with RemoteException is skipped and the rest are still
                // notified.
                TravelService.callbacks.getBroadcastItem(i).onGetIoTListFirst(status, errMsg, iotString, payload3);
            } catch (RemoteException e2) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int localErrCode) {
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // No reply fields are read on error, so iot and payload go out as null.
                TravelService.callbacks.getBroadcastItem(i).onGetIoTListFirst(localErrCode, task.parent.service.lastErrorMessage, null, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String service, int serviceType) {
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "Get_IoT_List_First Handle_resend data:" + service + "Get_IoT_List_First Handle_resend type:" + serviceType);
        }
        try {
            // Uses the service's refresh key at this moment. A RemoteException is printed and not
            // reported to clients.
            task.parent.sendRequest(task.parent.service.getRefreshKey(), service, serviceType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
