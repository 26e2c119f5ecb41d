/*
 * Turns the server's text reply to an OTA check into one status code and sends it out through
 * task.parent.broadcastCheckOtaResult. onResponse parses the text with CheckOtaResponse. If the
 * status is positive, it either finds the current version up to date, which gives 8 and stores a
 * cooldown time in the service's prefs, or checks a local file under getFilesDir: 5 when its size
 * matches, 2 when it differs, 7 when it is missing. onError reports 6, and onResend sends the data
 * again with the current refresh key. RegisterOtaEvent also calls compareVersions.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;

import org.json.JSONObject;

import com.taltario.router.response.CheckOtaResponse;

class CheckOtaEvent extends EventWorker {
    final CheckOtaTask task;
    /**
     * Raw reply text: it is parsed again by CheckOtaResponse and passed on unchanged to the
     * broadcast, so listeners see the full reply.
     */
    final String responseText;

    CheckOtaEvent(CheckOtaTask task, JSONObject response, JSONObject oldreq, String oldmac, TravelService service, int resultCode, String text) {
        super(response, oldreq, oldmac, service, resultCode);
        this.task = task;
        this.responseText = text;
    }

    @Override
    public void onResponse() {
        if (DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, "Handle_response");

        // The starting value 8 is always overwritten by the parser's status a few lines down.
        int status = 8;
        String errMsg = "no Error";

        // result=2 (File existed but not available)
        // result=5 (File can use directly)
        // result=7 (File does not exist)
        CheckOtaResponse checkOtaResponse = new CheckOtaResponse(responseText);

        status = checkOtaResponse.getStatus();
        // A status of zero or below skips every version and file check and is broadcast as it is,
        // with errMsg "Error".
        if (status > 0) {
            // Server 0 compares versions as whole integers. Server 1 drops the first character of
            // each and compares the rest part by part at the dots, numeric parts as numbers and
            // others as case-insensitive text, e.g. "V2.0" against "v2.1" compares "2.0" with
            // "2.1". Any other server index goes straight to the file check.
            if (task.parent.service.serverIndex == 0
                    && Integer.valueOf(checkOtaResponse.currentVersion) >=
                    Integer.valueOf(checkOtaResponse.latestVersion)) {

                // Storing the current time under FOTA_COOLDOWN_TIME records a check that found
                // nothing newer. apply() writes in the background, so the broadcast does not wait
                // for it. Integer.valueOf throws NumberFormatException if either version is not
                // plain integer text.
                SharedPreferences prefs = task.parent.service.prefs;
                prefs.edit().putLong("FOTA_COOLDOWN_TIME",
                        System.currentTimeMillis()).apply();
                // 8 is the "already up to date" result on both server paths.
                status = 8;
            } else if (task.parent.service.serverIndex == 1 &&
                    compareVersions(checkOtaResponse.currentVersion.substring(1),
                            checkOtaResponse.latestVersion.substring(1)) >= 0) {
                SharedPreferences prefs = task.parent.service.prefs;
                prefs.edit().putLong("FOTA_COOLDOWN_TIME",
                        System.currentTimeMillis()).apply();
                status = 8;
            } else {

                //check file exist
                String objectName = checkOtaResponse.objectName;
                // The expected local file name comes from the service's getFileName for the
                // reply's object name.
                String fileName = task.parent.service.getFileName(objectName);

                File file = new File(task.parent.service.getFilesDir(), fileName);
                if (file.exists()) {
                    // The size arrives as text and is parsed with Long.valueOf. For example, size
                    // "1048576" against a 1048576-byte file gives 5, and any other length gives 2.
                    if (file.length() == Long.valueOf(checkOtaResponse.size)) {
                        status = 5;
                    } else {
                        status = 2;
                    }
                } else {
                    status = 7;

                }

            }
        } else {
            errMsg = "Error";
        }


        // Every branch ends here, so exactly one result is broadcast per response.
        task.parent.broadcastCheckOtaResult(status, errMsg, responseText);

    }

    /**
     * Returns the sign-bearing result of the first dot part that differs, or 0 if none differs.
     * The value may be any int, not just -1/0/1, so callers should test only its sign.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing part counts as "0", so "1.2" and "1.2.0" compare equal.
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            // Digit-only parts are compared as BigInteger, so "1.10" beats "1.9" (10 > 9) and very
            // long numbers cannot overflow. A part with any other character falls back to
            // case-insensitive text order, e.g. "2a" against "2B" is negative.
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public void onError(int reason) {

        // The reason code is not used: every error is reported as 6 with the service's
        // lastErrorMessage and no reply text.
        task.parent.broadcastCheckOtaResult(
                6,
                task.parent.service.lastErrorMessage, null);

    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, "Check_OTA Handle_resend data:" + data +
                    "Check_OTA Handle_resend type:" + type);

        try {
            // A RemoteException from the resend is only printed, so no result is broadcast for
            // that attempt.
            task.parent.sendRequest(task.parent.service.getRefreshKey(), data, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
