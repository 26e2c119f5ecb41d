/*
 * Runs a group-name request on a background thread and reports the result through onSetGroupName.
 * Unlike the verify-mail tasks, the service's requestServerJson returns an already parsed object,
 * so no raw text is kept. fetchInBackground builds an anonymous EventWorker with that object, the
 * cached message, the refresh key and request type 0x2c, and dispatches it; each of its three
 * overrides broadcasts to the shared TravelService.callbacks list. The object is then returned to
 * onPostExecute, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

// Sends a request in the background and reports the server's status to all registered callbacks.
class SetGroupNameResendTask extends AsyncTask<String,Void,org.json.JSONObject>{

	    /**
	     * Binder whose service supplies the log tag, cached message, refresh key, instance and
	     * last error message; the anonymous worker reaches it too.
	     */
	    final TravelServiceBinder parent;
	
                SetGroupNameResendTask(TravelServiceBinder parent)
                {
                    super();
                    this.parent = parent;
                }

                protected org.json.JSONObject fetchInBackground(String... args)
                {
                    if(DebugFlags.debugEnabled)
                        Log.d(parent.service.logTag, "AsyncTask doInBackground");
                    // Only args[0] is sent, so execute needs at least one argument; the reply may
                    // be null and is passed on as is.
                    org.json.JSONObject tResult = parent.service.requestServerJson(args[0]);
                    org.json.JSONObject tmpJson = null;
                    try
                    {
                        // cachedMessage is parsed on every call; on failure tmpJson stays null and
                        // the worker still gets it.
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
                                // If reading a field throws org.json.JSONException, that field keeps its default
                                // (status 0, reason null) and callbacks are still notified.
                                status = Integer.valueOf(response.getString("status")).intValue();
                                // reason uses getString, so a reply without it throws after status
                                // was set: {"status":"1"} reaches callbacks as (1, null).
                                reason = response.getString("reason");
                            }
							catch (org.json.JSONException e){
							    e.printStackTrace();					
							}
                            // beginBroadcast returns the number of callbacks; finishBroadcast must
                            // follow before any other broadcast on this static list can begin.
                            int N = TravelService.callbacks.beginBroadcast();
                            if(DebugFlags.debugEnabled)
                                Log.d(parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(N).toString());
                            for(int i = 0; i < N; i++)
                            {
                                if(DebugFlags.debugEnabled)
                                    Log.d(parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(i)).toString());
                                try
                                {
                                    // A RemoteException from one callback is dropped so later ones
                                    // are still called.
                                    TravelService.callbacks.getBroadcastItem(i).onSetGroupName(status, reason);
                                }
								catch (RemoteException e) {}
                            }

                            TravelService.callbacks.finishBroadcast();
                        }

                        @Override
                        public void onError(int status)
                        {
                            int N = TravelService.callbacks.beginBroadcast();
                            if(DebugFlags.debugEnabled)
                                Log.d(parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(N).toString());
                            for(int i = 0; i < N; i++)
                            {
                                if(DebugFlags.debugEnabled)
                                    Log.d(parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(i)).toString());
                                try
                                {
									// The error code is passed as status and the service's
									// lastErrorMessage as the reason.
									TravelService.callbacks.getBroadcastItem(i).onSetGroupName(status, parent.service.lastErrorMessage);
                                }
                                catch(RemoteException e){}
                            }

                            TravelService.callbacks.finishBroadcast();
                        }

                        // Instead of resending, sends onResendRequired to every callback.
                        @Override
                        public void onResend(String id, final int event)
                        {
                            if(DebugFlags.debugEnabled)
                                Log.d(parent.service.logTag, (new StringBuilder()).append("Register Handle_resend data:").append(id).append("Register Handle_resend type:").append(String.valueOf(event)).toString());
                            int N = TravelService.callbacks.beginBroadcast();
                            if(DebugFlags.debugEnabled)
                                Log.d(parent.service.logTag, (new StringBuilder()).append("mCallbacks.beginBroadcast() :").append(N).toString());
                            for(int i = 0; i < N; i++)
                            {
                                if(DebugFlags.debugEnabled)
                                    Log.d(parent.service.logTag, (new StringBuilder()).append("I = ").append(String.valueOf(i)).toString());
                                try
                                {
                                    // resultCode comes from EventWorker; id and event are only
                                    // logged.
                                    TravelService.callbacks.getBroadcastItem(i).onResendRequired(resultCode, "", "");
                                }
								catch (RemoteException e) {}
                            }

                            TravelService.callbacks.finishBroadcast();
                        }

                    }

                    ).dispatch();
                    // Returned to onPostExecute even when null.
                    return tResult;
                }

                @Override
                protected org.json.JSONObject doInBackground(String... params)
                {
                    // The generic signature means no cast is needed here, unlike the raw-type
                    // tasks.
                    return fetchInBackground(params);
                }

                @Override
                protected void onPostExecute(org.json.JSONObject result)
                {
                    onResultReceived(result);
                }

                /**
                 * Only logs; it does not call super.onPostExecute and does not read the result.
                 */
                protected void onResultReceived(org.json.JSONObject result)
                {
                    if(DebugFlags.debugEnabled)
                        Log.d(parent.service.logTag, "AsyncTask onPostExecute");
                }

}
