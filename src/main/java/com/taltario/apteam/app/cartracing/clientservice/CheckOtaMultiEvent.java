/*
 * Handles a reply that lists several firmware items and reduces it to one status for
 * broadcastCheckOtaMultiResult. onResponse parses the text with CheckOtaMultiResponse and counts
 * the items flagged doOta == 1. With none flagged it gives 8 and stores a cooldown time. With more
 * than one it gives 23. With exactly one it checks two local files in turn, first the info file
 * and then the image file, each named by getVersionFileName from the item's latestVer. onError
 * reports 6, and onResend sends the data again with the refresh key.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import com.taltario.router.model.FirmwareInfo;
import com.taltario.router.response.CheckOtaMultiResponse;

class CheckOtaMultiEvent extends EventWorker {
    final CheckOtaMultiTask task;
    final String responseText;

    CheckOtaMultiEvent(CheckOtaMultiTask task,
                       JSONObject response, JSONObject oldreq, String oldmac,
                       TravelService service, int resultCode, String text) {
        super(response, oldreq, oldmac, service, resultCode);

        this.task = task;
        this.responseText = text;
    }

    @Override
    public void onResponse() {
        if (DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, "Handle_response");

        int status;
        String errMsg = "no Error";

        CheckOtaMultiResponse checkOtaMultiResponse = new CheckOtaMultiResponse(responseText);
        status = checkOtaMultiResponse.getStatus();

        // A status of zero or below is broadcast unchanged with errMsg "Error", and the item list
        // is never read.
        if (status > 0) {
            ArrayList<FirmwareInfo> firmwareList = checkOtaMultiResponse.getItems();

            /* result=2 (File existed but not available)
               result=5 (File can use directly)
               result=7 (File does not exist)
             */

            int doOtaCount = 0;
            // Keeps the index of the last flagged item. It is only used when exactly one item is
            // flagged, so it is then that item. For example, flags [0, 1, 0] give count 1 and
            // index 1.
            int doOtaIdx = 0;
            for (int i = 0; i < firmwareList.size(); i++) {
                FirmwareInfo firmwareInfo = firmwareList.get(i);
                if (firmwareInfo.doOta == 1) {
                    doOtaCount++;
                    doOtaIdx = i;
                }
            }

            // No item needs an update, so the check counts as up to date and the cooldown time is
            // refreshed.
            if (doOtaCount == 0) {
                status = 8;

                SharedPreferences prefs = task.parent.service.prefs;
                prefs.edit().putLong("FOTA_COOLDOWN_TIME",
                        System.currentTimeMillis()).apply();
            } else if (doOtaCount == 1) {
                String objectName = firmwareList.get(doOtaIdx).infoObject;
                if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "infoObjectName==>" + objectName);
                String fileName = task.parent.service.getFileName(objectName);
                if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "infoFileName==>" + fileName);
                // The file looked for is the version-specific name built from the item's latestVer
                // and the plain file name, so a copy left from another version does not match.
                String versionFileName = task.parent.service.getVersionFileName(
                        firmwareList.get(doOtaIdx).latestVer, fileName);
                if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "infoVersionFileName==>" + versionFileName);
                File file = new File(task.parent.service.getFilesDir(), versionFileName);
                if (file.exists()) {
                    // The info file must exist with exactly infoSize bytes before the image is
                    // looked at. A wrong length gives 21 and a missing file gives 7.
                    if (file.length() == Long.valueOf(firmwareList.get(doOtaIdx).infoSize)) {

                        // The image file is looked up the same way under its own object name.
                        // Length equal to imageSize gives 5, any other length gives 2, and a
                        // missing file gives 22.
                        objectName = firmwareList.get(doOtaIdx).imageObject;
                        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "imageObjectName==>" + objectName);
                        fileName = task.parent.service.getFileName(objectName);
                        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "imageFileName==>" + fileName);
                        versionFileName = task.parent.service.getVersionFileName(
                                firmwareList.get(doOtaIdx).latestVer, fileName);
                        if (DebugFlags.debugEnabled) Log.d(task.parent.service.logTag, "imageVersionFileName==>" + versionFileName);
                        file = new File(task.parent.service.getFilesDir(), versionFileName);

                        if (file.exists()) {
                            if (file.length() == Long.valueOf(firmwareList.get(doOtaIdx).imageSize)) {
                                status = 5;
                            } else {
                                status = 2;
                            }
                        } else {
                            status = 22;
                        }
                    } else {
                        status = 21;
                    }
                } else {
                    status = 7;
                }
            } else {
                // More than one flagged item gives 23 without any file check.
                status = 23;
            }
        } else {
            errMsg = "Error";
        }

        // Each branch falls through to this single broadcast, which carries the raw reply text.
        task.parent.broadcastCheckOtaMultiResult(status, errMsg, responseText);
    }

    @Override
    public void onError(int reason) {

        // The reason code is not passed on: errors always go out as 6 with the service's
        // lastErrorMessage.
        task.parent.broadcastCheckOtaMultiResult(
                6,
                task.parent.service.lastErrorMessage, null);
    }

    @Override
    public void onResend(String data, int type) {
        if (DebugFlags.debugEnabled)
            Log.d(task.parent.service.logTag, "Check_OTA_Multi Handle_resend data:" + data +
                    ", type:" + type);

        try {
            // The resend reuses the current refresh key. A RemoteException is only printed.
            task.parent.sendRequest(task.parent.service.getRefreshKey(), data, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
