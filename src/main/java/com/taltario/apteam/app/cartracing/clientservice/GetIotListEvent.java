/*
 * Delivers the IoT-list reply, for a GetIotListTask, to each registered client through
 * onGetIoTList. onResponse reads status, reason and payload in that order, logging each when
 * debugging is on. onError sends the code with the service's lastErrorMessage and a null payload.
 * onResend asks the task's parent binder to send the request again with the service's current
 * refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class GetIotListEvent extends EventWorker {
    /**
     * task.parent is the binder; its service holds the log tag, the refresh key and
     * lastErrorMessage.
     */
    final GetIotListTask task;

    GetIotListEvent(GetIotListTask taskSetLightStatus,JSONObject jsonObject, JSONObject jsonObject2, String str,
        TravelService travelService, int i) {
        super(jsonObject, jsonObject2, str, travelService, i);
        task = taskSetLightStatus;
    }

    @Override
    public void onResponse() {
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "Handle_response");
        }
        // These defaults reach clients for any read not reached. For example, a reply without
        // "reason" sends its status with a null reason and a null payload.
        int status = 0;
        String errMsg = null;
        String payload3 = null;
        try {
            // A non-numeric status throws NumberFormatException, which the JSONException catch
            // does not take, so no client is notified.
            status = Integer.valueOf(response.getString("status")).intValue();
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "Get_IoT_List status:" + status);
            }
            errMsg = response.getString("reason");
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "errMsg:" + errMsg);
            }
            payload3 = response.getString("payload");
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "payload:" + payload3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Stored on the service, where a later onError sends it to clients as the message.
            task.parent.service.lastErrorMessage = "JSONException:" + e;
        }
        // The count is taken once. finishBroadcast must follow even when it is 0, before another
        // broadcast can begin.
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // A RemoteException from one client is ignored and the loop goes on.
                TravelService.callbacks.getBroadcastItem(i).onGetIoTList(status, errMsg, payload3);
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
                TravelService.callbacks.getBroadcastItem(i).onGetIoTList(localErrCode, task.parent.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String service, int serviceType) {
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "Get_IoT_List Handle_resend data:" + service + "Get_IoT_List Handle_resend type:" + serviceType);
        }
        try {
            // A failed resend is only printed; clients are not told.
            task.parent.sendRequest(task.parent.service.getRefreshKey(), service, serviceType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
