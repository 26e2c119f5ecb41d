/*
 * Runs a device-bind resend request off the main thread and delivers the result through a
 * BindDeviceResendEvent. runRequest fetches the server text for the first argument and parses it
 * and the service's cachedMessage into JSON, using null when either is missing or unparsable. It
 * then dispatches the event with the refresh key and the raw text, and returns that text to
 * onPostExecute.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches a BindDeviceResendEvent with the int 2, the same value BindDeviceTask passes.
 */
class BindDeviceResendTask extends AsyncTask<String, Object, String>
{
  /**
   * Binder whose travelService supplies the request call, cached message, refresh key and log tag.
   */
  final TravelServiceBinder parent;

  BindDeviceResendTask(TravelServiceBinder param7)
  {
    this.parent = param7;
  }

  protected String runRequest(String[] paramArrayOfString)
  {
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.travelService.logTag, "AsyncTask doInBackground");
    // At least one argument is required; only the first is sent.
    String str = this.parent.travelService.requestServerText(paramArrayOfString[0]);
    JSONObject localJSONObject2;
    JSONObject localJSONObject3;
    if (str != null)
    {
      try
      {
    	JSONObject localJSONObject1 = new JSONObject(str);
        localJSONObject3 = localJSONObject1;
      }
      catch (JSONException localJSONException)
      {
        localJSONObject3 = null;
        localJSONException.printStackTrace();
      }
    }
    else{
    	localJSONObject3 = null;
    }
    try
    {
      // The cached message is parsed separately from the reply, so the event can still get a
      // cached object when the request failed.
      localJSONObject2 = new JSONObject(this.parent.travelService.cachedMessage);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      localJSONObject2 = null;
    }
    // The event is dispatched on the background thread, before doInBackground returns.
    new BindDeviceResendEvent(this, localJSONObject3, localJSONObject2, this.parent.travelService.getRefreshKey(), this.parent.travelService.instance, 2, str).dispatch();
    return str;
  }

  @Override
  protected String doInBackground(String... params) {
	return runRequest(params);
  }

  @Override
  protected void onPostExecute(String result) {
	finishRequest(result);
  }

protected void finishRequest(String result) {
	if (DebugFlags.debugEnabled)
	  Log.d(parent.travelService.logTag, "AsyncTask onPostExecute");
	// After logging, the base onPostExecute is called; the result is not otherwise used here.
	super.onPostExecute(result);
}
}
