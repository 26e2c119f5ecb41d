/*
 * Relays the outcome of a request sent by SetIotNicknameTask to every client in
 * TravelService.callbacks through onSetIoTNickname. The task builds it from the parsed reply, the
 * parsed cachedMessage, the refresh key, the service instance, a code and the raw reply text, then
 * calls dispatch(). onResponse forwards status, reason and raw text, onError forwards an error
 * code with lastErrorMessage, and onResend asks the binder to register again.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class SetIotNicknameEvent extends EventWorker
{
    final SetIotNicknameTask parent;
    /**
     * Raw server text received by the task; clients get it as the third onSetIoTNickname argument
     * only when both status and reason parse.
     */
    final String msgString;

    SetIotNicknameEvent(SetIotNicknameTask parent, org.json.JSONObject body, org.json.JSONObject cached, String key, TravelService service, int code, String msgString)
    {
        super(body, cached, key, service, code);
        this.parent = parent;
        this.msgString = msgString;
    }

    @Override
    public void onError(int errorCode)
    {
        int i = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "mCallbacks.beginBroadcast() :" + i);
        }
        for (int j = 0; j < i; j++)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "I = " + j + "");
            }
            try
            {
                TravelService.callbacks.getBroadcastItem(j).onSetIoTNickname(errorCode, this.parent.parent.service.lastErrorMessage, null);
            }
            catch (RemoteException e)
            {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String data, int type)
    {
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "SetIoTNickname Handle_resend data:" + data + "SetIoTNickname Handle_resend type:" + type);
        }
        try
        {
            // Reaches the binder through parent.parent with a refresh key read now; a
            // RemoteException is printed and the event ends without notifying clients.
            this.parent.parent.RegisterWithNotifier(this.parent.parent.service.getRefreshKey(), data, type);
            return;
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse()
    {
        int i = 0;
        int j = 0;
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "Handle_response");
        }
        String str = null;
        String rawResponse;
        try
        {
            // status arrives as a string and is parsed as a decimal int, so "0" becomes 0.
            i = Integer.valueOf(response.getString("status")).intValue();
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "Add_RE status:" + i);
            }
            str = response.getString("reason");
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "errMsg:" + str);
            }
            rawResponse = msgString;
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            // On a parse failure lastErrorMessage is overwritten and the raw text is withheld, but
            // status keeps any value already read: a reply {"status":"3"} with no reason gives
            // status 3, reason null and raw text null.
            this.parent.parent.service.lastErrorMessage = ("JSONException:" + e);
            rawResponse = null;
        }
        // Every beginBroadcast is closed by finishBroadcast below; a RemoteException from one
        // client is dropped so the others are still called.
        int k = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "mCallbacks.beginBroadcast() :" + k);
        }
        while (j < k)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "I = " + j + "");
            }
            try
            {
                TravelService.callbacks.getBroadcastItem(j).onSetIoTNickname(i, str, rawResponse);
            }
            catch (RemoteException e)
            {
            }
            j++;
        }
        TravelService.callbacks.finishBroadcast();
    }
}
