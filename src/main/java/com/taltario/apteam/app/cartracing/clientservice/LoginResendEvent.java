/*
 * Handles the server reply to a login resend. On a status 1 reply it stores the account fields in
 * the service preferences and restarts location updates, then reports the outcome to every
 * registered client through onLogin. Errors and resend requests are also broadcast, each loop
 * bracketed by beginBroadcast and finishBroadcast on the shared TravelService.callbacks list.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import com.taltario.router.response.LoginResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker for the register/login reply. replyText holds the raw reply text, which is parsed
 * into LoginResponse and broadcast to clients.
 */
class LoginResendEvent extends EventWorker {
    final LoginResendTask task;
    final String replyText;

    LoginResendEvent(LoginResendTask taskRegisterEvent, JSONObject jsonObject, String str) {
        super(jsonObject);
        // resultCode is inherited from EventWorker, and onResend passes it to clients in
        // onResendRequired.
        resultCode = 1;
        task = taskRegisterEvent;
        replyText = str;
    }

    @Override
    public void onResponse() {
        // If status cannot be read, or a status 1 reply lacks a field, it is 0, so nothing is saved.
        int status = 0;
        String errMsg = null;
        String accesskey = null;
        String user_id = null;
        String refreshtoken = null;
        String json_str = null;
        try {
            status = Integer.valueOf(response.getString("status")).intValue();
            // reason is read with optString, so a missing reason neither throws nor resets status;
            // the three keys below use getString and throw when missing.
            errMsg = response.optString("reason", null);
            accesskey = response.getString("accesskey");
            user_id = response.getString("user_id");
            refreshtoken = response.getString("refreshtoken");
            // json_str is set only after every required key was read, so a partial reply leaves it
            // null and clients receive null raw text.
            json_str = replyText;
        } catch (JSONException e) {
            e.printStackTrace();
            // A status other than 1 is kept even when a later field is missing, so clients then
            // receive that status with null raw text.
            if (status == 1) {
                status = 0;
            }
        }
        if (status == 1) {
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "status 1, save key");
            }
            // The mail and nickname come from LoginResponse, while the keys and user ID come from
            // the JSONObject fields read above.
            LoginResponse result = new LoginResponse(json_str);
            String mail = result.getAccount().getMail();
            task.parent.service.prefs.edit().putString("USER_MAIL", mail).apply();
            String nickname = result.getAccount().getNickname();
            task.parent.service.prefs.edit().putString("USER_NICKNAME", nickname).apply();
            task.parent.service.prefs.edit().putString("USER_KEY", accesskey).apply();
            task.parent.service.prefs.edit().putString("USER_REFRESHKEY", refreshtoken).apply();
            task.parent.service.prefs.edit().putString("USER_ID", user_id).apply();
            task.parent.service.restartLocationUpdates();
        }
        // beginBroadcast returns the number of registered callbacks and must be matched by
        // finishBroadcast; a RemoteException from one client is swallowed so the rest are still
        // called.
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                TravelService.callbacks.getBroadcastItem(i).onLogin(status, errMsg, json_str);
            } catch (RemoteException e2) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int localErrCode) {
        // Failures carry the caller's local error code and the service's lastErrorMessage, with
        // null in place of the raw reply.
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                TravelService.callbacks.getBroadcastItem(i).onLogin(localErrCode, task.parent.service.lastErrorMessage, null);
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String service, int serviceType) {
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "Register Handle_resend data:" + service + "Register Handle_resend type:" + serviceType);
        }
        int N = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + N);
        }
        for (int i = 0; i < N; i++) {
            if (DebugFlags.debugEnabled) {
                Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            }
            try {
                // The data and type passed in are only logged; clients get this worker's
                // resultCode, set to 1 in the constructor, and two empty strings.
                TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode, "", "");
            } catch (RemoteException e) {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }
}
