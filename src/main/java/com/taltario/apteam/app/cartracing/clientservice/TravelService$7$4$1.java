package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Reports router network results through onRouterNetworkResult. Resends are announced with
 * requestCode and empty strings.
 */
class TravelService$7$4$1 extends EventWorker
{
    final TravelService$7$4 parent;

    TravelService$7$4$1(TravelService$7$4 parent, org.json.JSONObject body, org.json.JSONObject cached, String key, TravelService service, int code)
    {
        super(body, cached, key, service, code);
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode)
    {
        // beginBroadcast and finishBroadcast stay paired. Swallowing RemoteException per listener
        // keeps the loop going.
        int i = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.tag, "mCallbacks.beginBroadcast() :" + i);
        }
        for (int j = 0; j < i; j++)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.tag, "I = " + j + "");
            }
            try
            {
                TravelService.callbacks.getBroadcastItem(j).onRouterNetworkResult(errorCode, this.parent.parent.service.lastErrorMessage, null);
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
            Log.d(this.parent.parent.service.tag, "Register Handle_resend data:" + data + "Register Handle_resend type:" + type);
        }
        // data and type are only logged; listeners get requestCode alone.
        int i = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.tag, "mCallbacks.beginBroadcast() :" + i);
        }
        for (int j = 0; j < i; j++)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.tag, "I = " + j + "");
            }
            try
            {
                TravelService.callbacks.getBroadcastItem(j).onRegisterResend(requestCode, "", "");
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
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.tag, "Handle_response");
        }
        String reason = null;
        int status = 0;
        // When a read throws, listeners get status 0, a null reason and a null payload, unless a
        // value was read before the failure. payload is not reset in the catch, but it is read
        // last, so it is still null there.
        String payload = null;
        try
        {
            status = Integer.valueOf(body.getString("status")).intValue();
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.tag, "GetupRouterNetworkandMac status:" + status);
            }
            reason = body.getString("reason");
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.tag, "errMsg:" + reason);
            }
            payload = body.getString("payload");
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.tag, "payload:" + payload);
            }
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            this.parent.parent.service.lastErrorMessage = ("JSONException:" + e);
        }
        // Listeners are told on success and on parse failure alike.
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.tag, "mCallbacks.beginBroadcast() :" + j);
        }
        for (; i < j; i++)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.tag, "I = " + i + "");
            }
            try
            {
                TravelService.callbacks.getBroadcastItem(i).onRouterNetworkResult(status, reason, payload);
            }
            catch (RemoteException e)
            {
            }
        }
        TravelService.callbacks.finishBroadcast();
    }
}
