/*
 * Delivers the outcome of the resend router network status request to every client in
 * TravelService.callbacks. GetRouterNetworkStatusResendTask creates it on its background thread
 * and calls the inherited dispatch. onResponse and onError report through
 * onGetRouterNetworkStatus, the same callback the status event uses. onResend broadcasts
 * onResendRequired and does not retry. Each loop is an endless for loop whose exit test calls
 * finishBroadcast and returns.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class GetRouterNetworkStatusResendEvent extends EventWorker
{
  /**
   * parent.parent is the TravelServiceBinder, whose travelService gives the log tag and
   * lastErrorMessage.
   */
  final GetRouterNetworkStatusResendTask parent;

  GetRouterNetworkStatusResendEvent(GetRouterNetworkStatusResendTask paramTask, JSONObject paramJSONObject1, JSONObject paramJSONObject2, String paramString, TravelService paramTravelService, int paramInt)
  {
    super(paramJSONObject1, paramJSONObject2, paramString, paramTravelService, paramInt);
    this.parent = paramTask;
  }

  @Override
  public void onError(int paramInt)
  {
    int i = TravelService.callbacks.beginBroadcast();
    if (DebugFlags.debugEnabled)
      Log.d(parent.parent.travelService.logTag, "mCallbacks.beginBroadcast() :" + i);
    for (int j = 0; ; j++)
    {
      // With i clients this test succeeds at j == i, so with 0 clients the broadcast is closed at
      // once.
      if (j >= i)
      {
    	  TravelService.callbacks.finishBroadcast();
        return;
      }
      if (DebugFlags.debugEnabled)
        Log.d(parent.parent.travelService.logTag, "I = " + String.valueOf(j));
      try
      {
    	  TravelService.callbacks.getBroadcastItem(j).onGetRouterNetworkStatus(paramInt, parent.parent.travelService.lastErrorMessage, null);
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
    	Log.d(parent.parent.travelService.logTag, "Register Handle_resend data:" + paramString + "Register Handle_resend type:" + paramInt);
    int i = TravelService.callbacks.beginBroadcast();
    if (DebugFlags.debugEnabled)
    	Log.d(parent.parent.travelService.logTag, "mCallbacks.beginBroadcast() :" + i);
    for (int j = 0; ; j++)
    {
      if (j >= i)
      {
    	  TravelService.callbacks.finishBroadcast();
        return;
      }
      if (DebugFlags.debugEnabled)
    	  Log.d(parent.parent.travelService.logTag, "I = " + String.valueOf(j));
      try
      {
    	  TravelService.callbacks.getBroadcastItem(j).onResendRequired(resultCode, "", "");
      }
      catch (RemoteException localRemoteException)
      {
      }
    }
  }

  @Override
  public void onResponse()
  {
    if (DebugFlags.debugEnabled)
      Log.d(parent.parent.travelService.logTag, "Handle_response");
    
    // Starts at 0, so a reply missing "status" still broadcasts a status of 0.
    Integer local1 = Integer.valueOf(0);
    String errMsg = null;
    String payload = null;
    try
    {
      // Reading stops at the first missing key: a reply with status "5" but no reason yields 5,
      // null and null.
      local1 = Integer.valueOf(response.getString("status"));
      if (DebugFlags.debugEnabled)
    	  Log.d(parent.parent.travelService.logTag, "GetupRouterNetworkStatus status:" + local1);
      errMsg = response.getString("reason");
      if (DebugFlags.debugEnabled)
          Log.d(parent.parent.travelService.logTag, "errMsg:" + errMsg);
      payload = response.getString("payload");
      if (DebugFlags.debugEnabled)
          Log.d(parent.parent.travelService.logTag, "payload:" + payload);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      // Saved for later onError calls; the broadcast below goes on with the values already read.
      parent.parent.travelService.lastErrorMessage = ("JSONException:" + localJSONException);
    }
      
    // Notify every registered callback
    int i = local1.intValue();
    int j = TravelService.callbacks.beginBroadcast();
    if (DebugFlags.debugEnabled)
      Log.d(parent.parent.travelService.logTag, "mCallbacks.beginBroadcast() :" + j);
    for (int k = 0; ; k++)
    {
      if (k >= j)
      {
    	  TravelService.callbacks.finishBroadcast();
        return;
      }
      if (DebugFlags.debugEnabled)
    	  Log.d(parent.parent.travelService.logTag, "I = " + String.valueOf(k));
      try
      {
    	  // errMsg and payload may be null here when the reply lacked those keys.
    	  TravelService.callbacks.getBroadcastItem(k).onGetRouterNetworkStatus(i, errMsg, payload);
      }
      catch (RemoteException localRemoteException)
      {
      }
    }
  }
}
