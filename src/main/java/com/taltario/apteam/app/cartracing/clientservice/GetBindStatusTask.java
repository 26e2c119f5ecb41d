/*
 * Fetches server text off the UI thread and hands it to a bind status event. doInBackground
 * forwards to runRequest, which asks the parent's travelService for the text of the first
 * argument, parses that text and the service's cachedMessage into JSON, and dispatches the event
 * with both objects, the refresh key and the raw text. onPostExecute passes the same text to
 * finishRequest, which logs and then defers to AsyncTask.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches a GetBindStatusEvent with the int 3.
 */
class GetBindStatusTask extends AsyncTask<String, Object, String>
{
  /**
   * Binder whose travelService supplies the request, log tag, cached message and refresh key.
   */
  final TravelServiceBinder parent;

  GetBindStatusTask(TravelServiceBinder param7)
  {
    this.parent = param7;
  }

  protected String runRequest(String[] paramArrayOfString)
  {
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.travelService.logTag, "AsyncTask doInBackground");
    // Only the first argument is used; this runs on the AsyncTask worker thread and the result may
    // be null.
    String str = this.parent.travelService.requestServerText(paramArrayOfString[0]);
    JSONObject localJSONObject2 ;
    JSONObject localJSONObject3;
    // A null response and unparsable text both leave localJSONObject3 null, so the event gets null
    // instead of an exception.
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
    // Parsed even when the request failed; a parse error leaves localJSONObject2 null.
    try
    {
      localJSONObject2 = new JSONObject(this.parent.travelService.cachedMessage);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      localJSONObject2 = null;
    }
    // dispatch is called on the worker thread before doInBackground returns, so it is reached
    // before onPostExecute can run.
    new GetBindStatusEvent(this, localJSONObject3, localJSONObject2, this.parent.travelService.getRefreshKey(), this.parent.travelService.instance, 3, str).dispatch();
    // This text, possibly null, becomes the result given to onPostExecute.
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
