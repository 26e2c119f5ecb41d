/*
 * Reports the outcome of a device-bind request to every remote callback registered in
 * TravelService.callbacks. onResponse reads status and reason from the parsed reply and passes
 * them, with the raw reply text, to onBindDevice. onError passes the given code with the service's
 * lastErrorMessage. Each of the three methods opens a broadcast, calls each client in turn, and
 * closes the broadcast before returning.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the same listener method as BindDeviceEvent. It differs in onResend, which notifies
 * listeners instead of sending again.
 */
class BindDeviceResendEvent extends EventWorker
{
  /**
   * Task that created this event; through it the event reaches the service that holds logTag and
   * lastErrorMessage.
   */
  final BindDeviceResendTask parent;
  /**
   * Raw reply text, passed unchanged as the third argument of onBindDevice on success.
   */
  final String serverText;

  BindDeviceResendEvent(BindDeviceResendTask paramTask, JSONObject paramJSONObject1, JSONObject paramJSONObject2, String paramString1, TravelService paramTravelService, int paramInt, String paramString)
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
    // The loop leaves only through the j >= i branch, so finishBroadcast runs once for each
    // beginBroadcast; with 0 clients it closes at once.
    for (int j = 0; ; j++)
    {
      if (j >= i)
      {
        TravelService.callbacks.finishBroadcast();
        return;
      }
      if (DebugFlags.debugEnabled)
        Log.d(this.parent.parent.travelService.logTag, "I = " + String.valueOf(j));
      // A RemoteException from one client is dropped so the remaining clients are still called.
      try
      {
        // Errors pass lastErrorMessage with a null payload to onBindDevice.
        TravelService.callbacks.getBroadcastItem(j).onBindDevice(paramInt, this.parent.parent.travelService.lastErrorMessage, null);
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
        // The data and type given to onResend are only logged; each client receives this event's
        // resultCode and two empty strings.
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
    // If parsing stops early, the defaults remain: status 0 with null reason and text when status
    // is absent, or the parsed status with null reason and text when only reason is absent.
    String str1 = null;
    Integer localInteger = Integer.valueOf(0);
    String str2 = null;
    try
    {
      // Status is fetched as text and converted with Integer.valueOf, so a reply status of "1"
      // gives 1.
      localInteger = Integer.valueOf(this.response.getString("status"));
      str1 = this.response.getString("reason");
      str2 = this.serverText;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      // The failure text goes to the same service field that onError forwards to clients.
      this.parent.parent.travelService.lastErrorMessage = ("JSONException:" + localJSONException);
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
        TravelService.callbacks.getBroadcastItem(k).onBindDevice(i, str1, str2);
      }
      catch (RemoteException localRemoteException)
      {
      }
    }
  }
}
