/*
 * Runs a device-bind request on a background thread and hands the outcome to a BindDeviceEvent.
 * The reply text for the first argument and the service's cachedMessage are each parsed into a
 * JSON object, or null when absent or unparsable. The event is dispatched with the refresh key,
 * the service instance and the raw text, and that text becomes the task result.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that dispatches a BindDeviceEvent with the int 2.
 */
class BindDeviceTask extends AsyncTask<String, Object, String>
{
  /**
   * Binder giving access to the travelService used for every step of the request.
   */
  final TravelServiceBinder parent;

  BindDeviceTask(TravelServiceBinder param7)
  {
    this.parent = param7;
  }

  protected String runRequest(String[] paramArrayOfString)
  {
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.travelService.logTag, "AsyncTask doInBackground");
    // Only the first argument is sent, so an empty argument array fails here.
    String str = this.parent.travelService.requestServerText(paramArrayOfString[0]);
    JSONObject localJSONObject3;
    // A null reply skips parsing and leaves the response object null.
    if (str != null)
    {
      try
      {
    	JSONObject localJSONObject1 = new JSONObject(str);
        localJSONObject3 = localJSONObject1;
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        localJSONObject3 = null;
      }
    }
    else
      localJSONObject3 = null;
    JSONObject localJSONObject2;
    try
    {
      // Parsed independently of the reply, so one failing does not affect the other.
      localJSONObject2 = new JSONObject(this.parent.travelService.cachedMessage);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      localJSONObject2 = null;
    }
    // Dispatch runs on the worker thread, so anything the event does happens before onPostExecute.
    new BindDeviceEvent(this, localJSONObject3, localJSONObject2, this.parent.travelService.getRefreshKey(), this.parent.travelService.instance, 2, str).dispatch();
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
	// The log line is emitted only when debugging is on; the base call follows in either case.
	super.onPostExecute(result);
}
}
