/*
 * Turns the reply to a retrieve-password request into notifications for every registered client
 * callback. The resend task builds this worker with the parsed reply and the raw text and calls
 * the inherited dispatch. The three EventWorker overrides take it from there: onResponse reads
 * status, reason and the account keys, stores the keys in the service preferences only when status
 * is 1 and every field was read, then broadcasts; onError and onResend only broadcast. All three
 * share the static TravelService.callbacks list.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Handles the retrieve-password reply for RetrievePasswordResendTask, using request type 26. USER_MAIL is
 * never written here.
 */
class RetrievePasswordResendEvent extends EventWorker {
    /**
     * Raw server text; it is handed to callbacks as the result only after every field has been
     * read.
     */
    final String jsonString;
    /**
     * Creating task, reached through outer.service for the log tag, the preferences and the last
     * error message.
     */
    final RetrievePasswordResendTask owner;

    /**
     * Passes reply, cached JSON, refresh key, service and request type to EventWorker, and keeps
     * the owner and the raw text.
     */
    RetrievePasswordResendEvent(RetrievePasswordResendTask service$7$48, org.json.JSONObject response, org.json.JSONObject cachedJson, String refreshKey, TravelService travelService, int requestType, String responseText) {
        super(response, cachedJson, refreshKey, travelService, requestType);
        owner = service$7$48;
        jsonString = responseText;
    }

    @Override
    public void onResponse() {
        String result = null;
        String userId = null;
        String accessKey = null;
        String refreshToken = null;
        int status = 0;
        String reason = null;
        try {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "Retrieve_Password");
            }
            // Required fields use getString, so a missing accesskey, user_id or refreshtoken
            // throws and skips every later read, leaving result null while status may already be
            // set.
            status = Integer.valueOf(response.getString("status")).intValue();
            // optString keeps a missing reason from aborting the reads; it just yields null.
            reason = response.optString("reason", null);
            accessKey = response.getString("accesskey");
            userId = response.getString("user_id");
            // saved as USER_REFRESHKEY
            refreshToken = response.getString("refreshtoken");
            // Assigned last, so a non-null result shows that every field parsed.
            result = jsonString;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // Example: a reply with status "1" but no refreshtoken leaves status 1 and result null, so
        // nothing is stored and callbacks get (1, reason, null).
        if (status == 1 && result != null) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "status 1, save key");
            }
            // Each key gets its own edit and apply, so the three writes are separate and
            // asynchronous.
            this.owner.outer.service.prefs.edit().putString("USER_KEY", accessKey).apply();
            this.owner.outer.service.prefs.edit().putString("USER_REFRESHKEY", refreshToken).apply();
            this.owner.outer.service.prefs.edit().putString("USER_ID", userId).apply();
        }
        // beginBroadcast returns the callback count and must be paired with finishBroadcast below;
        // RemoteCallbackList refuses another begin until then.
        int beginBroadcast = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "mCallbacks.beginBroadcast() :" + beginBroadcast);
        }
        for (int index = 0; index < beginBroadcast; index++) {
            if (DebugFlags.debugEnabled) {
                Log.d(this.owner.outer.service.logTag, "I = " + String.valueOf(index));
            }
            try {
                // A failing callback throws RemoteException, which is dropped so the remaining
                // callbacks are still called.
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
                // On the error path the error code takes the place of status, the service's last
                // error message that of reason, and no result is sent.
                TravelService.callbacks.getBroadcastItem(index).onRetrievePassword(errorCode, this.owner.outer.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled) {
            Log.d(this.owner.outer.service.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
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
                // The data and type are only logged; each client gets the inherited resultCode
                // with two empty strings, and no request is repeated here.
                TravelService.callbacks.getBroadcastItem(index).onResendRequired(this.resultCode, "", "");
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }
}
