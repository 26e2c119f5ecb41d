/*
 * Sends the resend of the IPv6 router setup request. doInBackground posts params[0] and builds the
 * event from the reply, the service's cachedMessage and the refresh key, so the event's dispatch
 * runs on the background thread. onPostExecute only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request off the main thread, then wraps the reply in a SetupRouterIpv6ResendEvent with the
 * int 15 and dispatches it.
 */
class SetupRouterIpv6ResendTask extends AsyncTask<String, Object, String>
{
  final TravelServiceBinder parent;

  SetupRouterIpv6ResendTask(TravelServiceBinder param7)
  {
    this.parent = param7;
  }

  protected String runRequest(String[] paramArrayOfString)
  {
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.travelService.logTag, "AsyncTask doInBackground");
    String str = this.parent.travelService.requestServerText(paramArrayOfString[0]);
    JSONObject localJSONObject3;
    // A null or unparsable reply leaves the event with a null response object, while str still
    // carries the raw text (or null).
    if (str != null)
    {
      try
      {
        localJSONObject3 = new JSONObject(str);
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
      // cachedMessage is parsed again as the event's second JSON argument; a parse failure passes
      // null.
      localJSONObject2 = new JSONObject(this.parent.travelService.cachedMessage);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      localJSONObject2 = null;
    }
    new SetupRouterIpv6ResendEvent(this, localJSONObject3, localJSONObject2, this.parent.travelService.getRefreshKey(), this.parent.travelService.instance, 15, str).dispatch();
    // The raw text is returned only so that onPostExecute receives it.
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
	super.onPostExecute(result);
}
}
