/*
 * Turns the IPv6 router setup reply into client callbacks. onResponse broadcasts the reply's
 * status, reason and raw text through onSetupRouterIpv6. onError broadcasts the error code with
 * the service's lastErrorMessage. onResend passes the data and type to the binder's resendRequest.
 * Both broadcasts walk the shared TravelService.callbacks list.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards the IPv6 router reply to every client through onSetupRouterIpv6.
 */
class SetupRouterIpv6Event extends EventWorker
{

	/**
	 * If status or reason is missing, the catch keeps any status already read (0 otherwise) and
	 * drops the raw text, so a reply of {"status":"3"} alone reaches clients as (3, null, null).
	 */
	@Override
	public void onResponse()
	{
		int i = 0;
		String s = null;
		String s1;
		try
		{
			i = Integer.valueOf(response.getString("status")).intValue();
			s = response.getString("reason");
			s1 = rawResponse;
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
			task.outer.service.lastErrorMessage = (new StringBuilder("JSONException:")).append(jsonexception).toString();
			s1 = null;
		}
		// RemoteCallbackList runs one broadcast at a time, so each beginBroadcast is closed by the
		// finishBroadcast after the loop.
		int j = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled)
		{
			Log.d(task.outer.service.logTag, (new StringBuilder("mCallbacks.beginBroadcast() :")).append(j).toString());
		}
		for (int k = 0; k < j; k++)
		{
			if (DebugFlags.debugEnabled)
			{
				Log.d(task.outer.service.logTag, (new StringBuilder("I = ")).append(String.valueOf(k)).toString());
			}
			try
			{
				// A RemoteException from a dead client is ignored, so the remaining clients still
				// receive the result.
				TravelService.callbacks.getBroadcastItem(k).onSetupRouterIpv6(i, s, s1);
			}
			catch (RemoteException remoteexception)
			{ }
		}

		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onError(int i)
	{
		int j = TravelService.callbacks.beginBroadcast();
		if (DebugFlags.debugEnabled)
		{
			Log.d(task.outer.service.logTag, (new StringBuilder("mCallbacks.beginBroadcast() :")).append(j).toString());
		}
		for (int k = 0; k < j; k++)
		{
			if (DebugFlags.debugEnabled)
			{
				Log.d(task.outer.service.logTag, (new StringBuilder("I = ")).append(String.valueOf(k)).toString());
			}
			try
			{
				TravelService.callbacks.getBroadcastItem(k).onSetupRouterIpv6(i, task.outer.service.lastErrorMessage, null);
			}
			catch (RemoteException remoteexception)
			{ }
		}

		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onResend(String s, int i)
	{
		if (DebugFlags.debugEnabled)
		{
			Log.d(task.outer.service.logTag, (new StringBuilder("Setup_RouterIPV6 Handle_resend data:")).append(s).append("Setup_RouterIPV6 Handle_resend type:").append(i).toString());
		}
		try
		{
			// The stored refresh key goes along with the data and type; a failing call is only
			// printed.
			task.outer.resendRequest(task.outer.service.getRefreshKey(), s, i);
		}
		catch (RemoteException remoteexception)
		{
			remoteexception.printStackTrace();
		}
	}

	final String rawResponse;
	final SetupRouterIpv6Task task;

	/**
	 * jsonobject is the parsed reply, jsonobject1 the cached request, and s1 the raw reply text.
	 */
	SetupRouterIpv6Event(SetupRouterIpv6Task parentTask, JSONObject jsonobject, JSONObject jsonobject1, String s, TravelService travelService,
						 int i, String s1)
	{
		super(jsonobject, jsonobject1, s, travelService, i);
		task = parentTask;
		rawResponse = s1;
	}
}
