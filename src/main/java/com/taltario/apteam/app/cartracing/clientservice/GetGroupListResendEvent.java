/*
 * Handles the group reply fetched by GetGroupListResendTask, which builds this worker and
 * dispatches it on its background thread. onResponse and onError broadcast onGetGroupList to the
 * registered clients, and onResponse also saves the reply's "group" as the service's serverHost.
 * onResend sends no request itself. Instead it tells each client onResendRequired with the
 * inherited resultCode.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the group reply into onGetGroupList calls on every registered client, and records the
 * server host taken from the raw reply text.
 */
class GetGroupListResendEvent extends EventWorker
{

	@Override
	public void onResponse()
	{
		JSONObject json = response;
		// If "status" or "reason" is missing, the defaults 0 and null reach the clients, and group
		// stays null.
		String s = null;
		String group = null;
		int i = 0;
		try
		{
			i = Integer.valueOf(json.getString("status")).intValue();
			s = response.getString("reason");
			if (DebugFlags.debugEnabled)
			{
				Log.d(task.outer.service.logTag, (new StringBuilder("STATUS:")).append(i).toString());
				Log.d(task.outer.service.logTag, (new StringBuilder("errMsg:")).append(s).toString());
			}
			// The group is read by parsing rawResponse, the reply text the task passed in, again;
			// json above serves only for status and reason.
			String s1 = rawResponse;
			if (DebugFlags.debugEnabled)
			{
				Log.d(task.outer.service.logTag, (new StringBuilder("jString:")).append(s1).toString());
			}
			JSONObject jsonobject = new JSONObject(s1);
			group = jsonobject.getString("group");
			// This is set only when "group" parses. On a JSONException serverHost keeps its
			// previous value while clients get null.
			task.outer.service.serverHost = group;
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
			// Kept on the service so a later onError can send it to clients as the message.
			task.outer.service.lastErrorMessage = (new StringBuilder("JSONException:")).append(jsonexception).toString();
		}
		// finishBroadcast below must follow this beginBroadcast, even when the count is 0, or the
		// next broadcast cannot begin.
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
				TravelService.callbacks.getBroadcastItem(k).onGetGroupList(i, s, group);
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
				TravelService.callbacks.getBroadcastItem(k).onGetGroupList(i, task.outer.service.lastErrorMessage, null);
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
			// The data and type are only logged; nothing is resent from here and they are not
			// passed to clients.
			Log.d(task.outer.service.logTag, (new StringBuilder("Register Handle_resend data:")).append(s).append("Register Handle_resend type:").append(i).toString());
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
				// Each client gets the worker's resultCode and two empty strings.
				TravelService.callbacks.getBroadcastItem(k).onResendRequired(resultCode, "", "");
			}
			catch (RemoteException remoteexception)
			{ }
		}

		TravelService.callbacks.finishBroadcast();
	}

	final String rawResponse;
	final GetGroupListResendTask task;

	GetGroupListResendEvent(GetGroupListResendTask parentTask, JSONObject jsonobject, JSONObject jsonobject1, String s, TravelService travelService, int i,
						 String s1)
	{
		super(jsonobject, jsonobject1, s, travelService, i);
		task = parentTask;
		rawResponse = s1;
	}
}
