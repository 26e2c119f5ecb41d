/*
 * Handles the reply to a verify-code request by passing status, reason and the whole reply text to
 * every callback's onGetVerifyCode. onError sends the given reason code with the service's
 * lastErrorMessage. onResend notifies callbacks through onResendRequired with this event's
 * resultCode instead of sending again. Each loop is enclosed by a beginBroadcast/finishBroadcast
 * pair on the shared TravelService.callbacks.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeEvent extends EventWorker {
    final VerifyCodeTask task;
    /**
     * Raw reply text, sent to callbacks as the data argument.
     */
    final String responseText;

    VerifyCodeEvent(VerifyCodeTask task, JSONObject response, JSONObject oldreq, String oldmac, TravelService service, int resultCode, String text) {
        super(response, oldreq, oldmac, service, resultCode);
        this.task = task;
        this.responseText = text;
    }

    @Override
    public void onResponse() {
        if (DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, "Handle_response");

        // Callbacks get these defaults, status 0 and null texts, for anything not read before a
        // JSON error.
        int status = 0;
        String errMsg = null;
        String data = null;

        try {
            status = Integer.valueOf(response.getString("status"));
            if (DebugFlags.debugEnabled)
                Log.d(task.parent.service.logTag, "Get_Verify_Code status:" + status);
            errMsg = response.getString("reason");
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "errMsg:" + errMsg);
            // data is the full reply text, not a payload field. It is set only if status and
            // reason were both read, so a missing "reason" leaves data null.
            data = responseText;

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error is recorded in lastErrorMessage but the broadcast still goes out with
            // whatever was read.
            task.parent.service.lastErrorMessage = "JSONException:" + e;
        }

        final int n = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + n);
        for (int i = 0; i < n; i++) {
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            try {
                // A RemoteException from one callback is ignored and the loop goes on to the next.
                TravelService.callbacks.getBroadcastItem(i).onGetVerifyCode(
                        status, errMsg, data);
            } catch (RemoteException ignored) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int reason) {
        // Reason is delivered in the status position with null data.
        final int n = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + n);
        for (int i = 0; i < n; i++) {
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            try {
                TravelService.callbacks.getBroadcastItem(i).onGetVerifyCode(reason,
                        task.parent.service.lastErrorMessage, null);
            } catch (RemoteException ignored) {
            }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);

        final int n = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + n);
        for (int i = 0; i < n; i++) {
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            try {
                // The data and type are only logged. Callbacks get resultCode, which is 39 from
                // VerifyCodeTask, and two empty strings.
                TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode, "", "");
            } catch (RemoteException ignored) {
            }
        }
        // This finish must be reached after each beginBroadcast before another broadcast begins.
        TravelService.callbacks.finishBroadcast();
    }

}
