/*
 * Handles the retrieve-password reply for RetrievePasswordTask, using request type 26. onResponse
 * reads status, reason, access key, user id and refresh token from the reply. Credentials are
 * stored only when status is 1 and all the keys were read; every registered client is then told
 * through onRetrievePassword. onError forwards the code with the service's lastErrorMessage.
 * onResend asks the binder's resendRequest to send the data again with the current refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Handles the retrieve-password reply for RetrievePasswordTask, using request type 26, and stores
 * credentials only when status is 1.
 */
class RetrievePasswordEvent extends EventWorker {
    /**
     * Task that made this worker; it supplies userMail and, through outer, the binder and service.
     */
    final RetrievePasswordTask owner;
    /**
     * Raw reply text, passed to clients only when every key was read.
     */
    final String jsonString;

    RetrievePasswordEvent(RetrievePasswordTask service$7$47, org.json.JSONObject response, org.json.JSONObject cachedJson, String refreshKey, TravelService travelService, int requestType, String responseText) {
        super(response, cachedJson, refreshKey, travelService, requestType);
        owner = service$7$47;
        jsonString = responseText;
    }

    @Override
    public void onResponse() {
        String result = null;
        String refreshToken = null;
        String userId = null;
        String accessKey = null;
        int status = 0;
        String reason = null;
        try {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "Retrieve_Password");
            }
            status = Integer.valueOf(response.getString("status")).intValue();
            // optString means a missing reason gives null instead of throwing, so the keys after
            // it are still read.
            reason = response.optString("reason", null);
            accessKey = response.getString("accesskey");
            userId = response.getString("user_id");
            refreshToken = response.getString("refreshtoken");
            Log.d(this.owner.outer.service.logTag, "2222222222 refreshtoken: <redacted>");
            // Assigned last, so a non-null result shows that the status, access key, user id and
            // refresh token were all read.
            result = jsonString;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // For example, {"status":"1"} with no accesskey leaves result null, so nothing is stored,
        // although clients still get status 1.
        if (status == 1 && result != null) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "status 1, save key");
            }
            // The mail stored comes from the task, not from the reply. Nickname and parameterMap
            // are not touched here.
            this.owner.outer.service.prefs.edit().putString("USER_MAIL", this.owner.userMail).apply();
            this.owner.outer.service.prefs.edit().putString("USER_KEY", accessKey).apply();
            this.owner.outer.service.prefs.edit().putString("USER_REFRESHKEY", refreshToken).apply();
            this.owner.outer.service.prefs.edit().putString("USER_ID", userId).apply();
        }
        int beginBroadcast = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginBroadcast);
        }
        for (int index = 0; index < beginBroadcast; index++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "I = " + String.valueOf(index));
            }
            try {
                // Dead clients throw RemoteException, which is ignored so the rest are still
                // called.
                TravelService.callbacks.getBroadcastItem(index).onRetrievePassword(status, reason, result);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int errorCode) {
        int beginBroadcast = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginBroadcast);
        }
        for (int index = 0; index < beginBroadcast; index++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "I = " + String.valueOf(index));
            }
            try {
                // Error path: the given code, the service's last error text and no payload.
                TravelService.callbacks.getBroadcastItem(index).onRetrievePassword(errorCode, this.owner.outer.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "Retrieve_Password Handle_resend data:" + data + "Retrieve_Password Handle_resend type:" + type);
        }
        try {
            // Unlike the register and online-test workers, this goes through resendRequest rather
            // than sendRequest.
            this.owner.outer.resendRequest(this.owner.outer.service.getRefreshKey(), data, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
