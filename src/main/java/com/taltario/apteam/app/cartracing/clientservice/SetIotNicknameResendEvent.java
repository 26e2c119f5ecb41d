/*
 * Relays the outcome of a request sent by SetIotNicknameResendTask to every client in
 * TravelService.callbacks. onResponse sends the reply's status, reason and raw text through
 * onSetIoTNickname, and onError sends the error code with lastErrorMessage and no raw text, both
 * as SetIotNicknameEvent does. The difference is onResend, which does not contact the server again
 * but tells every client through onResendRequired.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class SetIotNicknameResendEvent extends EventWorker
{
    final SetIotNicknameResendTask parent;
    /**
     * Raw reply text, forwarded only when status and reason both parse.
     */
    final String msgString;

    SetIotNicknameResendEvent(SetIotNicknameResendTask parent, org.json.JSONObject body, org.json.JSONObject cached, String key, TravelService service, int code, String msgString)
    {
        super(body, cached, key, service, code);
        this.parent = parent;
        this.msgString = msgString;
    }

    @Override
    public void onError(int errorCode)
    {
        // All three handlers use the same broadcast shape: begin, one guarded call per client,
        // then finish; skipping finishBroadcast would make the next beginBroadcast on the shared
        // list throw IllegalStateException.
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
        // data and type are only logged; clients receive the inherited resultCode and two empty
        // strings.
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
        }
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
                TravelService.callbacks.getBroadcastItem(j).onResendRequired(resultCode, "", "");
            }
            catch (RemoteException e)
            {
            }
        }
        TravelService.callbacks.finishBroadcast();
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
            // status must be a decimal string; when a field is missing, the catch stores
            // "JSONException:" plus the exception in the service's lastErrorMessage, which later
            // onError broadcasts read unless something overwrites it.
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
            this.parent.parent.service.lastErrorMessage = ("JSONException:" + e);
            // Raw text is withheld whenever parsing fails, even if status was already read.
            rawResponse = null;
        }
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
