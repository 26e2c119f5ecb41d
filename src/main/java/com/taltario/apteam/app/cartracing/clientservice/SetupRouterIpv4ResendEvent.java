/*
 * Handles the outcome of the IPv4 router resend request. Success and error broadcast through
 * onSetupRouterIpv4 the same way the non-resend event does, with the raw reply text as the third
 * value on success, set to null if status or reason cannot be read. onResend does not contact the
 * server; it notifies every client through onResendRequired.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards the reply of the SetupRouterIpv4ResendTask request to every client through onSetupRouterIpv4.
 */
class SetupRouterIpv4ResendEvent extends EventWorker
{

	@Override
	public void onResponse()
	{
		int i = 0;
		String s = null;
		String s1;
		try
		{
			// If status or reason is missing, the exception skips the rawResponse assignment, so
			// clients get null text while any value read first is kept; status must be a numeric
			// string, so "3" becomes 3.
			i = Integer.valueOf(response.getString("status")).intValue();
			s = response.getString("reason");
			s1 = rawResponse;
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
			// The message stays on the shared service, so a later onError broadcast reports it as
			// its reason until it is replaced.
			task.outer.service.lastErrorMessage = (new StringBuilder("JSONException:")).append(jsonexception).toString();
			s1 = null;
		}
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
				TravelService.callbacks.getBroadcastItem(k).onSetupRouterIpv4(i, s, s1);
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
				TravelService.callbacks.getBroadcastItem(k).onSetupRouterIpv4(i, task.outer.service.lastErrorMessage, null);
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
			Log.d(task.outer.service.logTag, (new StringBuilder("Register Handle_resend data:")).append(s).append("Register Handle_resend type:").append(i).toString());
		}
		// The count comes from beginBroadcast and is closed by finishBroadcast; a RemoteException
		// from one client is swallowed so the rest are still reached.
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
				// Sends the inherited resultCode rather than the type argument i, with empty
				// strings; the data s appears only in the debug log.
				TravelService.callbacks.getBroadcastItem(k).onResendRequired(resultCode, "", "");
			}
			catch (RemoteException remoteexception)
			{ }
		}

		TravelService.callbacks.finishBroadcast();
	}

	/**
	 * Reply text as received before parsing; null when the request returned nothing.
	 */
	final String rawResponse;
	final SetupRouterIpv4ResendTask task;

	SetupRouterIpv4ResendEvent(SetupRouterIpv4ResendTask parentTask, JSONObject jsonobject, JSONObject jsonobject1, String s, TravelService travelService,
						 int i, String s1)
	{
		super(jsonobject, jsonobject1, s, travelService, i);
		task = parentTask;
		rawResponse = s1;
	}
}
