/*
 * Handles the reply to the group-list request sent by GetGroupListTask, which builds this worker
 * and dispatches it on that task's background thread. onResponse reads status and reason from the
 * parsed reply and "group" from the raw text. It stores the group in the service's serverHost and
 * broadcasts all three values to each registered client. onError broadcasts the code with the
 * service's shared lastErrorMessage, and onResend asks the binder to send the request again.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Result handler for the group-list request. It stores the "group" value in serverHost and reports
 * it through onGetGroupList.
 */
class GetGroupListEvent extends EventWorker
{
    final GetGroupListTask outer;
    final String jsonString;

    @Override
    public void onResponse()
    {
        int i = 0;
        // These defaults are kept when a read fails: a reply with no "status" key leaves 0, null
        // and null, so clients receive (0, null, null).
        int j = 0;
        String s = null;
        String group = null;
        try
        {
            // A non-numeric status makes Integer.valueOf throw NumberFormatException, which the
            // catch below does not take, so onResponse ends before any broadcast.
            j = Integer.valueOf(response.getString("status")).intValue();
            s = response.getString("reason");
            if (DebugFlags.debugEnabled)
            {
                Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("STATUS:").append(j).toString());
                Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("errMsg:").append(s).toString());
            }
            // jsonString is the reply text passed in by GetGroupListTask. A separate object is
            // built from it here to read "group".
            String s1 = jsonString;
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("jString:").append(s1).toString());
            org.json.JSONObject jsonobject = new org.json.JSONObject(s1);
            // serverHost is service-wide state. If anything above throws, it keeps its previous
            // value, and null is broadcast below instead of that old value.
            group = jsonobject.getString("group");
            outer.outer.travelService.serverHost = group;
        }
        catch (org.json.JSONException jsonexception)
        {
            // For a reply with status and reason but no "group", clients still get the status and
            // reason read above with a null group. The error text is left on the service for
            // onError calls.
            jsonexception.printStackTrace();
            outer.outer.travelService.lastErrorMessage = (new StringBuilder()).append("JSONException:")
                .append(jsonexception)
                .toString();
        }
        // The count is the number of clients registered now. getBroadcastItem accepts only indices
        // below it, and finishBroadcast must close this broadcast before another can begin.
        int k = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(k).toString());
        for (int l = i; l < k; l++)
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(l)).toString());
            // A RemoteException from one client is ignored so the remaining clients are still
            // notified.
            try {
                // Callbacks receive the group value read from this reply rather than jsonString.
                TravelService.callbacks.getBroadcastItem(l).onGetGroupList(j, s, group);
            }
            catch (RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onError(int i)
    {
        // Clients get the code, whatever lastErrorMessage the service holds now (possibly from an
        // earlier failure), and a null group.
        int j = TravelService.callbacks.beginBroadcast();
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(j).toString());
        for (int k = 0; k < j; k++)
        {
            if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, "I = " + String.valueOf(k));
            try {
                TravelService.callbacks.getBroadcastItem(k).onGetGroupList(i, outer.outer.travelService.lastErrorMessage, null);
            }
            catch (RemoteException remoteexception) { }
        }

        TravelService.callbacks.finishBroadcast();
    }

    @Override
    public void onResend(String s, int i)
    {
        if (DebugFlags.debugEnabled) Log.d(outer.outer.travelService.logTag, (new StringBuilder())
            .append("Get_Group_List Handle_resend data:")
            .append(s)
            .append("Get_Group_List Handle_resend type:")
            .append(i)
            .toString());
        try {
            // Uses the refresh key the service holds now, not the one given to this worker's
            // constructor. A failed resend is only printed.
            outer.outer.resend(outer.outer.travelService.getRefreshKey(), s, i);
        }
        catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

    GetGroupListEvent(GetGroupListTask outer, org.json.JSONObject jsonobject, org.json.JSONObject jsonobject1, String s, TravelService travelservice, int i, String s1)
    {
        super(jsonobject, jsonobject1, s, travelservice, i);
        this.outer = outer;
        jsonString = s1;
    }
}
