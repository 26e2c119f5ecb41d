/*
 * Reports the result of an IoT control request to every remote callback through onControlIoT. Each
 * report also carries the owning task's type as the fourth argument. On success, status, reason
 * and payload are read from the parsed reply; on error, the code is sent with the service's
 * lastErrorMessage and a null payload. A resend is handed to the binder's RegisterWithNotifier
 * with a fresh refresh key instead of being reported to clients.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

class ControlIotEvent extends EventWorker
{
    /**
     * Task that created this event; it supplies the type sent to clients and leads to the binder
     * and service.
     */
    final ControlIotTask parent;

    ControlIotEvent(ControlIotTask parent, org.json.JSONObject body, org.json.JSONObject cached, String key, TravelService service, int code)
    {
        super(body, cached, key, service, code);
        this.parent = parent;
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
                // The task's type is sent with errors too, so clients can match the failure to the
                // control request.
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
            Log.d(this.parent.parent.service.logTag, "ControlIoT Handle_resend data:" + data + "ControlIoT Handle_resend type:" + type);
        }
        try
        {
            // The resend data and type are passed back with the current refresh key; a
            // RemoteException is only printed.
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
        // Loop index for the broadcast below; j holds the status and stays 0 if it cannot be read.
        int i = 0;
        String reason = null;
        int j = 0;
        String payload;
        try
        {
            j = Integer.valueOf(response.getString("status")).intValue();
            reason = response.getString("reason");
            // Unlike the bind events, the payload comes from the reply's own "payload" field, not
            // from the raw reply text.
            payload = response.getString("payload");
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            // Recorded on the service so error reports can forward it; the payload is cleared so a
            // failed read never sends partial data.
            this.parent.parent.service.lastErrorMessage = ("JSONException:" + e);
            payload = null;
        }
        int k = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) {
            Log.d(this.parent.parent.service.logTag, "mCallbacks.beginBroadcast() :" + k);
        }
        // With 0 clients the loop is skipped and the broadcast is closed at once.
        while (i < k)
        {
            if (DebugFlags.debugEnabled) {
                Log.d(this.parent.parent.service.logTag, "I = " + i + "");
            }
            try
            {
                if (DebugFlags.debugEnabled) {
                    Log.d(this.parent.parent.service.logTag, "payload-errMsg-status :" + payload + "-" + reason + "-" + j + "-" + this.parent.type);
                }
                // A RemoteException from one client is dropped, and i still advances to the next
                // client.
                TravelService.callbacks.getBroadcastItem(i).onControlIoT(j, reason, payload, this.parent.type);
            }
            catch (RemoteException e)
            {
            }
            i++;
        }
        // Closes the broadcast opened above so the shared callback list can be broadcast again.
        TravelService.callbacks.finishBroadcast();
    }
}
