/*
 * Mirrors SetupRouterIpv6Event for SetupRouterIpv6ResendTask: a reply or an error goes to every
 * client through onSetupRouterIpv6. A resend request is not retried here; it is only announced to
 * the clients through onResendRequired. The service is reached through
 * parent.parent.travelService, which is the task's binder.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the outcome of one request to every listener in TravelService.callbacks through
 * onSetupRouterIpv6. serverText is the raw reply text, passed on as the third argument.
 */
class SetupRouterIpv6ResendEvent extends EventWorker
{
  final SetupRouterIpv6ResendTask parent;
  final String serverText;

  SetupRouterIpv6ResendEvent(SetupRouterIpv6ResendTask paramTask, JSONObject paramJSONObject1, JSONObject paramJSONObject2, String paramString1, TravelService paramTravelService, int paramInt, String paramString)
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
    // The loop leaves only through this check, so finishBroadcast runs once even when no client is
    // registered.
    for (int j = 0; ; j++)
    {
      if (j >= i)
      {
        TravelService.callbacks.finishBroadcast();
        return;
      }
      if (DebugFlags.debugEnabled)
        Log.d(this.parent.parent.travelService.logTag, "I = " + String.valueOf(j));
      try
      {
        // The error code takes the status slot, and no raw text is sent.
        TravelService.callbacks.getBroadcastItem(j).onSetupRouterIpv6(paramInt, this.parent.parent.travelService.lastErrorMessage, null);
      }
      catch (RemoteException localRemoteException)
      {
      }
    }
  }

  /**
   * Clients get the worker's resultCode with two empty strings; the data and type passed in are
   * only logged.
   */
  @Override
  public void onResend(String paramString, int paramInt)
  {
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.parent.travelService.logTag, "Register Handle_resend data:" + paramString + "Register Handle_resend type:" + paramInt);
    int i = TravelService.callbacks.beginBroadcast();
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.parent.travelService.logTag, "mCallbacks.beginBroadcast() :" + i);
    for (int j = 0; ; j++)
    {
      if (j >= i)
      {
        TravelService.callbacks.finishBroadcast();
        return;
      }
      if (DebugFlags.debugEnabled)
        Log.d(this.parent.parent.travelService.logTag, "I = " + String.valueOf(j));
      try
      {
        // A RemoteException from a dead client is ignored and the loop goes on to the next one.
        TravelService.callbacks.getBroadcastItem(j).onResendRequired(this.resultCode, "", "");
      }
      catch (RemoteException localRemoteException)
      {
      }
    }
  }

  @Override
  public void onResponse()
  {
    String str1 = null;
    // Status defaults to 0. A JSONException keeps any status and reason already read but sends a
    // null raw text, so a reply with a status and no reason gives (status, null, null).
    Integer localInteger = Integer.valueOf(0);
    String str2 = null;
    try
    {
      localInteger = Integer.valueOf(this.response.getString("status"));
      str1 = this.response.getString("reason");
      str2 = this.serverText;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      // Stored in the shared lastErrorMessage, the text the workers' onError methods report.
      this.parent.parent.travelService.lastErrorMessage = "JSONException:" + localJSONException;
    }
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
        TravelService.callbacks.getBroadcastItem(k).onSetupRouterIpv6(i, str1, str2);
      }
      catch (RemoteException localRemoteException)
      {
      }
    }
  }
}
