/*
 * Delivers the reply to the first group router-list request, which GetGroupRouterListFirstTask
 * builds and dispatches with type 6. onResponse reads status, reason and eight string fields and
 * passes them all to onGetGroupRouterListFirst on each registered client. onError sends the code
 * with the service's lastErrorMessage. onResend asks the binder to send the request again with the
 * service's current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class GetGroupRouterListFirstEvent extends EventWorker {

    /**
     * task.outer is the binder that holds the service and sendRequest.
     */
    final GetGroupRouterListFirstTask task;

    GetGroupRouterListFirstEvent(GetGroupRouterListFirstTask task, org.json.JSONObject responseJson,
            org.json.JSONObject cachedJson, String refreshKey, TravelService travelservice,
            int type) {
        super(responseJson, cachedJson, refreshKey, travelservice, type);
        this.task = task;
    }

    @Override
    public void onResponse() {
        // Every value starts as 0 or null and keeps that default if its read is never reached.
        int status = 0;
        String reason = null;
        String router = null;
        String iot = null;
        String deviceList = null;
        String routerList = null;
        String connectedList = null;
        String curVer = null;
        String appVer = null;
        String rssiInfo = null;
        try {
            // Keys are read in this order and the first missing one stops the rest. For example, a
            // reply lacking "connected_list" delivers status through router_list, but null for
            // connected_list, cur_ver, app_ver and rssi_info.
            status = Integer.valueOf(response.getString("status"));
            reason = response.getString("reason");
            router = response.getString("router");
            iot = response.getString("iot");
            deviceList = response.getString("device_list");
            routerList = response.getString("router_list");
            connectedList = response.getString("connected_list");
            curVer = response.getString("cur_ver");
            appVer = response.getString("app_ver");
            rssiInfo = response.getString("rssi_info");
        } catch (org.json.JSONException jsonexception) {
            // values read before the failure are still delivered
            jsonexception.printStackTrace();
        }
        // A JSON failure here is not stored in lastErrorMessage, so a later onError reports
        // whatever message was there before.
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("Handle_response mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                // A RemoteException from one client is ignored and the loop goes on to the rest.
                TravelService.callbacks.getBroadcastItem(k).onGetGroupRouterListFirst(status, reason, router, iot, deviceList, routerList, connectedList, curVer, appVer, rssiInfo);
            } catch (RemoteException remoteexception) {

            }
        }

        // Closes the broadcast opened above; this is needed even when no client was registered.
        TravelService.callbacks.finishBroadcast();
    }

    /**
     * On error all eight data fields are sent as null, and only the code and the service's
     * lastErrorMessage carry information.
     */
    @Override
    public void onError(int i) {
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("Handle_errorcode mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++) {
            if (DebugFlags.debugEnabled)
                Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(k)).toString());
            try {
                TravelService.callbacks.getBroadcastItem(k).onGetGroupRouterListFirst(i, task.outer.travelService.lastErrorMessage, null, null, null, null, null, null, null, null);
            } catch (RemoteException remoteexception) {
            }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String s, int i) {
        if (DebugFlags.debugEnabled)
            Log.d(task.outer.travelService.logTag, (new StringBuilder()).append("Get_Group_Router_List_First Handle_resend data:").append(s).append("Get_Group_Router_List_First Handle_resend type:").append(i).toString());
        try {
            // Resends with the service's key at this moment. A RemoteException is printed and no
            // client hears of it.
            task.outer.sendRequest(task.outer.travelService.getRefreshKey(), s, i);
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

}
