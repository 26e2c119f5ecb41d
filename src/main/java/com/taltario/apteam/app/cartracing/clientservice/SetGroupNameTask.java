/*
 * Runs one server request off the main thread and turns its outcome into onSetGroupName
 * notifications for every client in TravelService.callbacks. fetchInBackground passes the first
 * argument to requestServerJson and parses the service's cachedMessage. It hands both, with the
 * refresh key and the service instance, to an anonymous EventWorker and calls dispatch() on it.
 * The worker's overrides either broadcast the reply's status and reason, broadcast an error code
 * with lastErrorMessage, or ask the owning TravelServiceBinder to resend. The reply is then
 * returned to onPostExecute, which only writes a debug log.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

// Sends a request in the background and reports the server's status to all registered callbacks.
class SetGroupNameTask extends AsyncTask<String,Void,org.json.JSONObject>{

	    /**
	     * Owning binder; logTag, cachedMessage, lastErrorMessage and instance are all read through
	     * parent.service at the moment they are used.
	     */
	    final TravelServiceBinder parent;
	
        SetGroupNameTask(TravelServiceBinder parent)
        {
            super();
            this.parent = parent;
        }
		
        /**
         * Only args[0] is sent, so a call with no arguments throws ArrayIndexOutOfBoundsException;
         * the JSON reply is both given to the worker and returned.
         */
        protected org.json.JSONObject fetchInBackground(String... args)
        {
            if(DebugFlags.debugEnabled)
                Log.d(parent.service.logTag, "AsyncTask doInBackground");
            org.json.JSONObject tResult = parent.service.requestServerJson(args[0]);
            org.json.JSONObject tmpJson = null;
            try
            {
                // If cachedMessage is not valid JSON, the stack trace is printed and the worker
                // receives null as its cached argument.
                tmpJson = new org.json.JSONObject(parent.service.cachedMessage);
            }
            catch (org.json.JSONException e1)
            {
                e1.printStackTrace();
            }
            (new EventWorker(tResult, tmpJson, parent.service.getRefreshKey(), parent.service.instance, 0x2c)
            {    

                @Override
                public void onResponse()
                {
                    String reason = null;
                    int status = 0;
                    try
                    {
                        // If reading a field throws org.json.JSONException, that field keeps its default (status
                        // 0, reason null) and the broadcast still goes out.
                        status = Integer.valueOf(response.getString("status")).intValue();
                        reason = response.getString("reason");
                    }
					catch (org.json.JSONException e){
					    e.printStackTrace();
					}
                    // beginBroadcast copies the registered callbacks and must be matched by the
                    // finishBroadcast after the loop, or the next beginBroadcast on this shared
                    // static list throws IllegalStateException; a RemoteException from one client
                    // is swallowed so the loop still reaches the rest.
                    int N = TravelService.callbacks.beginBroadcast();
                    if(DebugFlags.debugEnabled)
                        Log.d(parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(N).toString());
                    for(int i = 0; i < N; i++)
                    {
                        if(DebugFlags.debugEnabled)
                            Log.d(parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(i)).toString());
                            try
                            {
                               TravelService.callbacks.getBroadcastItem(i).onSetGroupName(status, reason);
                            }
							catch (RemoteException e) {}
                    }

                    TravelService.callbacks.finishBroadcast();
                }

                @Override
                public void onError(int status)
                {
                    // Here status is the worker's error code, not a server field, and clients see
                    // whatever lastErrorMessage holds on the service at this moment.
                    int N = TravelService.callbacks.beginBroadcast();
                    if(DebugFlags.debugEnabled)
                        Log.d(parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(N).toString());
                    for(int i = 0; i < N; i++)
                    {
                        if(DebugFlags.debugEnabled)
                            Log.d(parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(i)).toString());						
						try
                        {
								TravelService.callbacks.getBroadcastItem(i).onSetGroupName(status, parent.service.lastErrorMessage);
                        }
                        catch(RemoteException e){}
                    }

                    TravelService.callbacks.finishBroadcast();
                }

                // Sends the request again through the owning handler.
                @Override
                public void onResend(String id, final int event)
                {
                    if(DebugFlags.debugEnabled)
                        Log.d(parent.service.logTag, (new StringBuilder()).append("setNickName Handle_resend data:").append(id).append("setNickName Handle_resend type:").append(String.valueOf(event)).toString());
                    try
                    {
                        // The refresh key is read again from the service for the resend; a
                        // RemoteException is only printed and no client is notified.
                        parent.resend(parent.service.getRefreshKey(), id, event);
                    }
                    catch (RemoteException e1)
                    {
                        e1.printStackTrace();
                    }
                }

            }

            ).dispatch();
            // The same reply object the worker received becomes the task result.
            return tResult;
        }

        @Override
        protected org.json.JSONObject doInBackground(String... params)
        {
            // Runs on the AsyncTask worker thread, so requestServerJson and the dispatch() call
            // happen off the UI thread.
            return fetchInBackground(params);
        }

        @Override
        protected void onPostExecute(org.json.JSONObject result)
        {
            // Runs on the UI thread; the reply goes to onResultReceived, which logs and does not
            // read it.
            onResultReceived(result);
        }

        protected void onResultReceived(org.json.JSONObject result)
        {
            if(DebugFlags.debugEnabled)
                Log.d(parent.service.logTag, "AsyncTask onPostExecute");
        }
}
