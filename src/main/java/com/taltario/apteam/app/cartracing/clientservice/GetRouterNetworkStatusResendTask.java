/*
 * Performs the resend router network status request on an AsyncTask worker thread. runRequest
 * fetches the text for the first argument, parses it and the service's cached message, and
 * dispatches GetRouterNetworkStatusResendEvent on that same thread. doInBackground and
 * onPostExecute only forward to runRequest and finishRequest.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches on the background thread and dispatches a GetRouterNetworkStatusResendEvent with the int 16.
 */
class GetRouterNetworkStatusResendTask extends AsyncTask<String, Object, String>
{
  /**
   * Binder that owns the service used for the request, the cached message and the refresh key.
   */
  final TravelServiceBinder parent;

  GetRouterNetworkStatusResendTask(TravelServiceBinder param7)
  {
    this.parent = param7;
  }

  protected String runRequest(String[] paramArrayOfString)
  {
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.travelService.logTag, "AsyncTask doInBackground");
    // Only the first argument is used, so execute needs at least one string.
    String str = this.parent.travelService.requestServerText(paramArrayOfString[0]);
    if (DebugFlags.debugEnabled)
      Log.d(this.parent.travelService.logTag, "JsonOb_str:" + str);
    
    JSONObject localJSONObject1 = null;
    try {
        // Null text and text that fails to parse both leave localJSONObject1 null for the event.
        if (str != null){
          JSONObject localJSONObject2 = new JSONObject(str);
          localJSONObject1 = localJSONObject2;
        }
        else
        	localJSONObject1 = null;
	    if (DebugFlags.debugEnabled)
	    	Log.d(this.parent.travelService.logTag, "reader:" + localJSONObject1);
      }
      catch (JSONException localJSONException0)
      {
        localJSONException0.printStackTrace();
      }

      JSONObject localJSONObject3;
      try
      {
          // A cached message that does not parse is passed on as null and does not stop the
          // request.
          localJSONObject3 = new JSONObject(this.parent.travelService.cachedMessage);
      }
      catch (JSONException localJSONException1)
      {
      localJSONException1.printStackTrace();
      localJSONObject3 = null;
      }
      // The refresh key is read at dispatch time, on the worker thread, before finishRequest runs.
      new GetRouterNetworkStatusResendEvent(this, localJSONObject1, localJSONObject3, this.parent.travelService.getRefreshKey(), this.parent.travelService.instance, 16).dispatch();
      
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
	// super goes to AsyncTask's onPostExecute, not back to the override above.
	super.onPostExecute(result);
}
}
