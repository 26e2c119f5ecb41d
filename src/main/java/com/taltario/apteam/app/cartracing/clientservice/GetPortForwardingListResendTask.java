/*
 * Performs a port forwarding list request on the AsyncTask worker thread and parses the reply and
 * the service's cached message. It then dispatches a GetPortForwardingListResendEvent with request
 * type 31 and returns the raw reply to onPostExecute.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;

class GetPortForwardingListResendTask extends AsyncTask<String, Void, String>
{
    /**
     * Binder giving access to the service that performs the request.
     */
    final TravelServiceBinder outer;

    GetPortForwardingListResendTask(TravelServiceBinder outer)
    {
        super();
        this.outer = outer;
    }

    @Override
    protected String doInBackground(String... createCar_Url)
    {
        if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask doInBackground");

        // Only the first argument is used as the request, and the call blocks.
        String res = outer.service.requestServerText(createCar_Url[0]);
        org.json.JSONObject jsonObject = null;
        // A null reply leaves jsonObject null without any attempt to parse it.
        if(res != null)
        {
            try
            {
                jsonObject = new org.json.JSONObject(res);
            }
            catch (org.json.JSONException e)
            {
                e.printStackTrace();
            }
        }

        org.json.JSONObject message = null;
        try
        {
            // The cached message is parsed on every run; a parse failure passes null as the
            // worker's second object.
            message = new org.json.JSONObject(outer.service.cachedMessage);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
        }
        new GetPortForwardingListResendEvent(this, jsonObject, message, outer.service.getRefreshKey(), outer.service.instance,
                31).dispatch();
        // return res to onPostExecute()
        return res;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the main thread once doInBackground returns and adds only logging to the base
        // hook.
        if(DebugFlags.debugEnabled)
            Log.d(outer.service.logTag, "AsyncTask onPostExecute");
        super.onPostExecute(result);
    }


}
