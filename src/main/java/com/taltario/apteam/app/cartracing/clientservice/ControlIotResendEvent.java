/*
 * Turns the outcome of a resent control request into calls on every registered listener.
 * ControlIotResendTask creates one of these after its server call and calls dispatch on it. Each
 * override opens a broadcast on the shared TravelService.callbacks list, calls each item in turn
 * and then closes the broadcast. Results and errors reach listeners through onControlIoT, tagged
 * with the task's type. A resend request is not retried here; it is reported through
 * onResendRequired.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class ControlIotResendEvent extends EventWorker
{
    /**
     * Task that created this event. Its binder (parent.parent) supplies the service's log tag and
     * last error message, and its type is passed on to listeners.
     */
    final ControlIotResendTask parent;

    ControlIotResendEvent(ControlIotResendTask parent, org.json.JSONObject body, org.json.JSONObject cached, String key, TravelService service, int code)
    {
        super(body, cached, key, service, code);
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode)
    {
        // The returned count bounds the indices read with getBroadcastItem, and finishBroadcast at
        // the end still runs when the count is zero.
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
                // Errors carry the code given to onError, the message the service last stored, and
                // no payload. A RemoteException from one listener is ignored so the remaining
                // listeners are still called.
                TravelService.callbacks.getBroadcastItem(j).onControlIoT(errorCode, this.parent.parent.service.lastErrorMessage, null, this.parent.type);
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
                // resultCode is the inherited EventWorker field. The data and type arguments are
                // only logged, and empty strings are sent in their place.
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
        String reason = null;
        int j = 0;
        String payload;
        // Fields are read in the order status, reason, payload, so a JSONException keeps whatever
        // was read before it. For example, a body with status "5" and a reason but no payload
        // reaches listeners as 5, that reason, and null.
        try
        {
            j = Integer.valueOf(response.getString("status")).intValue();
            reason = response.getString("reason");
            payload = response.getString("payload");
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            // The failure text is stored on the service, which is where onError reads its message
            // from.
            this.parent.parent.service.lastErrorMessage = ("JSONException:" + e);
            payload = null;
        }
        int k = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "mCallbacks.beginBroadcast() :" + k);
        }
        while (i < k)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "I = " + i + "");
            }
            try
            {
                // Status, reason and payload are sent unchanged, together with the task's type.
                TravelService.callbacks.getBroadcastItem(i).onControlIoT(j, reason, payload, this.parent.type);
            }
            catch (RemoteException e)
            {
            }
            i++;
        }
        TravelService.callbacks.finishBroadcast();
    }
}
