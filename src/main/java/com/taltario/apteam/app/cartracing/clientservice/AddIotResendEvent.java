/*
 * Broadcasts the result of a resent add-IoT request to every client in TravelService.callbacks. On
 * response and error it calls onAddIoT as AddIotEvent does, sending either the parsed status,
 * reason and payload or the given code with the service's lastErrorMessage. Its resend path is
 * different: it does not send the request again but calls onResendRequired on each client, passing
 * the inherited resultCode and two empty strings.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards the add-IoT reply to every client through onAddIoT, passing status, reason and
 * payload.
 */
class AddIotResendEvent extends EventWorker
{

	@Override
	public void onResponse()
	{
		if (DebugFlags.debugEnabled)
		{
			Log.d(task.outer.service.logTag, "Handle_response");
		}
		String s = null;
		int i = 0;
		String s1 = null;
		// A parse failure leaves the later values at their defaults; a reply without payload still
		// delivers status and reason with a null payload, and clients are notified regardless.
		try
		{
			// The status string must parse as a decimal integer.
			i = Integer.valueOf(response.getString("status")).intValue();
			if (DebugFlags.debugEnabled)
			{
				Log.d(task.outer.service.logTag, (new StringBuilder("Add_IoT status:")).append(i).toString());
			}
			s = response.getString("reason");
			if (DebugFlags.debugEnabled)
			{
				Log.d(task.outer.service.logTag, (new StringBuilder("errMsg:")).append(s).toString());
			}
			s1 = response.getString("payload");
			if (DebugFlags.debugEnabled)
			{
				Log.d(task.outer.service.logTag, (new StringBuilder("payload:")).append(s1).toString());
			}
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
			// Stored on the service for the onError path to report.
			task.outer.service.lastErrorMessage = (new StringBuilder("JSONException:")).append(jsonexception).toString();
		}
		// The count must be matched by finishBroadcast at the end of the method.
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
			// Exceptions from dead clients are ignored so the loop reaches every other client.
			try
			{
				TravelService.callbacks.getBroadcastItem(k).onAddIoT(i, s, s1);
			}
			catch (RemoteException remoteexception) { }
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
				// Error path: the payload is always null.
				TravelService.callbacks.getBroadcastItem(k).onAddIoT(i, task.outer.service.lastErrorMessage, null);
			}
			catch (RemoteException remoteexception) { }
		}

		TravelService.callbacks.finishBroadcast();
	}

	@Override
	public void onResend(String s, int i)
	{
		if (DebugFlags.debugEnabled)
		{
			Log.d(task.outer.service.logTag, (new StringBuilder("add_iot Handle_resend data:")).append(s).append("add_iot Handle_resend type:").append(i).toString());
		}
		// The incoming data and type are only logged, and each client receives onResendRequired
		// with resultCode and empty strings.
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
				TravelService.callbacks.getBroadcastItem(k).onResendRequired(resultCode, "", "");
			}
			catch (RemoteException remoteexception) { }
		}

		TravelService.callbacks.finishBroadcast();
	}

	/**
	 * Task that built this worker; task.outer.service supplies the log tag and lastErrorMessage.
	 */
	final AddIotResendTask task;

	AddIotResendEvent(AddIotResendTask parentTask, JSONObject jsonobject, JSONObject jsonobject1, String s, TravelService travelService,
						 int i)
	{
		super(jsonobject, jsonobject1, s, travelService, i);
		task = parentTask;
	}
}
