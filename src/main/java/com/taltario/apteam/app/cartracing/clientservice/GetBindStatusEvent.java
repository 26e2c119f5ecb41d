/*
 * Delivers a bind-status reply from the server to every registered listener through
 * onGetBindStatus. The task that fetched the reply creates this event with the parsed JSON and the
 * raw reply text. onResponse sends the parsed status and reason along with the raw text. onError
 * sends the given code with the service's last error message. Each broadcast loop tests its exit
 * condition at the top and calls finishBroadcast just before returning.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports through onGetBindStatus and retries by sending again.
 */
class GetBindStatusEvent extends EventWorker
{
  /**
   * Task that made the request. Its binder (parent.parent) gives access to the travel service and
   * to sendRequest.
   */
  final GetBindStatusTask parent;
  /**
   * Raw reply text, passed to listeners as the data argument instead of a parsed field.
   */
  final String serverText;

  GetBindStatusEvent(GetBindStatusTask paramTask, JSONObject paramJSONObject1, JSONObject paramJSONObject2, String paramString1, TravelService paramTravelService, int paramInt, String paramString)
  {
    super(paramJSONObject1, paramJSONObject2, paramString1, paramTravelService, paramInt);
    this.parent = paramTask;
    this.serverText = paramString;
  }

  @Override
  public void onError(int paramInt)
  {
    int i = TravelService.callbacks.beginBroadcast();
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.parent.travelService.logTag, "mCallbacks.beginBroadcast() :" + i);
    for (int j = 0; ; j++)
    {
      if (j >= i)
      {
        // The broadcast is closed on the single way out of the loop.
        TravelService.callbacks.finishBroadcast();
        return;
      }
      if (DebugFlags.debugEnabled)
        Log.d(this.parent.parent.travelService.logTag, "I = " + String.valueOf(j));
      try
      {
        // A RemoteException from one listener is ignored so that the rest are still called.
        TravelService.callbacks.getBroadcastItem(j).onGetBindStatus(paramInt, this.parent.parent.travelService.lastErrorMessage, null);
      }
      catch (RemoteException localRemoteException)
      {
      }
    }
  }

  @Override
  public void onResend(String paramString, int paramInt)
  {
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.parent.travelService.logTag, "GetBindStatus Handle_resend data:" + paramString + "GetBindStatus Handle_resend type:" + paramInt);
    try
    {
      // The same data and type are sent back to the binder's sendRequest with the current refresh
      // key. A RemoteException is only printed.
      this.parent.parent.sendRequest(this.parent.parent.travelService.getRefreshKey(), paramString, paramInt);
      return;
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
    }
  }

  @Override
  public void onResponse()
  {
    String str1 = null;
    Integer localInteger = Integer.valueOf(0);
    String str2 = null;
    try
    {
      localInteger = Integer.valueOf(this.response.getString("status"));
      str1 = this.response.getString("reason");
      // serverText is used only after both status and reason have parsed. A reply with status "1"
      // but no reason therefore sends 1, null, null.
      str2 = this.serverText;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    // Status stays 0 when the status field is missing.
    int i = localInteger.intValue();
    int j = TravelService.callbacks.beginBroadcast();
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.parent.travelService.logTag, "mCallbacks.beginBroadcast() :" + j);
    for (int k = 0; ; k++)
    {
      if (k >= j)
      {
        TravelService.callbacks.finishBroadcast();
        return;
      }
      if (DebugFlags.debugEnabled)
        Log.d(this.parent.parent.travelService.logTag, "I = " + String.valueOf(k));
      try
      {
        TravelService.callbacks.getBroadcastItem(k).onGetBindStatus(i, str1, str2);
      }
      catch (RemoteException localRemoteException)
      {
      }
    }
  }
}
