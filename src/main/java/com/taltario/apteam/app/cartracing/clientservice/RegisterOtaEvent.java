/*
 * Interprets the reply to a register-OTA request with the same rules CheckOtaEvent uses for a
 * check, and broadcasts through the same broadcastCheckOtaResult. A positive status either finds
 * the version up to date, which gives 8 and stores the cooldown time, or checks a local file: 5
 * when its size matches, 2 when it differs, 7 when it is missing. For server 1 it reuses
 * CheckOtaEvent.compareVersions. onError reports 6. onResend calls onResendRequired on the
 * registered callbacks instead of sending again.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

import com.taltario.router.response.CheckOtaResponse;

class RegisterOtaEvent extends EventWorker {
    final RegisterOtaTask task;
    /**
     * Raw reply text, parsed by CheckOtaResponse and also passed unchanged to the broadcast.
     */
    final String responseText;

    RegisterOtaEvent(RegisterOtaTask task, JSONObject response, JSONObject oldreq, String oldmac, TravelService service, int resultCode, String text) {
        super(response, oldreq, oldmac, service, resultCode);
        this.task = task;
        this.responseText = text;
    }

    @Override
    public void onResponse() {
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "Handle_response");

        // The 8 set here is replaced by the parsed status before it is used.
        int status = 8;
        String errMsg = "no Error";

        // result=2 (File existed but not available)
        // result=5 (File can use directly)
        // result=7 (File does not exist)
        CheckOtaResponse checkOtaResponse = new CheckOtaResponse(responseText);
        status = checkOtaResponse.getStatus();
        // A status of zero or below is broadcast as it is, with errMsg "Error", and no version or
        // file check is made.
        if (status > 0) {
            // Server 0 compares integer versions. Server 1 compares the text after the first
            // character dot-separated part by part, numerically where both parts are numbers and
            // otherwise ignoring case, e.g. "R3.1" against "r3.2" compares "3.1" with "3.2".
            // Other indexes skip to the file check.
            if (task.parent.service.serverIndex == 0
                    && Integer.valueOf(checkOtaResponse.currentVersion) >=
                    Integer.valueOf(checkOtaResponse.latestVersion)) {

                // The cooldown timestamp is written with apply(), which does not block the
                // broadcast. Non-integer version text makes Integer.valueOf throw
                // NumberFormatException.
                SharedPreferences prefs = task.parent.service.prefs;
                prefs.edit().putLong("FOTA_COOLDOWN_TIME",
                        System.currentTimeMillis()).apply();
                // 8 means up to date on both server paths.
                status = 8;
            } else if (task.parent.service.serverIndex == 1 &&
                    CheckOtaEvent.compareVersions(checkOtaResponse.currentVersion.substring(1),
                            checkOtaResponse.latestVersion.substring(1)) >= 0) {
                SharedPreferences prefs = task.parent.service.prefs;
                prefs.edit().putLong("FOTA_COOLDOWN_TIME",
                        System.currentTimeMillis()).apply();
                status = 8;
            } else {

                //check file exist
                String objectName = checkOtaResponse.objectName;
                // The local name comes from the service's getFileName for the reply's object name,
                // not a version-specific name as in CheckOtaMultiEvent.
                String fileName = task.parent.service.getFileName(objectName);

                File file = new File(task.parent.service.getFilesDir(), fileName);
                if (file.exists()) {
                    // A file whose length equals the parsed size gives 5. For example, size "2048"
                    // and a 2048-byte file give 5, while a 1024-byte file gives 2.
                    if (file.length() == Long.valueOf(checkOtaResponse.size)) {
                        status = 5;
                    } else {
                        status = 2;
                    }
                } else {
                    // 7 means no local file at all.
                    status = 7;

                }
            }
        } else {
            errMsg = "Error";
        }


        // One broadcast per response, whichever branch ran.
        task.parent.broadcastCheckOtaResult(status, errMsg, responseText);
    }

    @Override
    public void onError(int reason) {
        // The reason code is dropped: errors are always 6 with the service's lastErrorMessage.
        task.parent.broadcastCheckOtaResult(
                6,
                task.parent.service.lastErrorMessage, null);
    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "Register Handle_resend data:" + data +
                "Register Handle_resend type:" + type);

        // Instead of sending again, the resend is handed to listeners as onResendRequired, with the
        // result code and empty strings.
        final int n = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "mCallbacks.beginBroadcast() :" + n);
        // Each callback is called once. A RemoteException from one callback is ignored so the rest
        // are still reached.
        for (int i = 0; i < n; i++) {
            if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "I = " + String.valueOf(i));
            try {
                TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode,
                        "", ""
                );
            } catch (RemoteException ignored) {
            }

        }
        // Ends the broadcast started above; the two calls must stay paired.
        TravelService.callbacks.finishBroadcast();
    }

}
