/*
 * Turns each client call on this binder into one server request and starts a background task for
 * it. Request methods either build the JSON through a request class or take ready JSON from the
 * caller. They store that JSON in the owning service, then start a new task constructed with this
 * binder, and the task reports back through it. Login and register paths send nothing until an FCM
 * id preference exists, and report that failure straight to the registered callbacks. OTA check
 * paths consult a one-day cooldown and the service's current status first, and answer early
 * through two kinds of handler message. Zigbee control paths store their control type in
 * preferences so that the resend paths can pick it up again.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.taltario.router.model.ParentalControl;
import com.taltario.api.request.AddIotRequest;
import com.taltario.api.request.AddRouterRequest;
import com.taltario.api.request.BindDeviceRequest;
import com.taltario.api.request.BindRouterRequest;
import com.taltario.api.request.CheckOtaMultiRequest;
import com.taltario.api.request.CheckOtaRequest;
import com.taltario.api.request.ControlIotRequest;
import com.taltario.api.request.GetBindStatusRequest;
import com.taltario.api.request.GetCaLocationRequest;
import com.taltario.api.request.GetConfigStatusRequest;
import com.taltario.api.request.GetDdnsListRequest;
import com.taltario.api.request.GetGroupListRequest;
import com.taltario.api.request.GetGroupRouterListFirstRequest;
import com.taltario.api.request.GetIotListFirstRequest;
import com.taltario.api.request.GetIotListRequest;
import com.taltario.api.request.GetNewIotRequest;
import com.taltario.api.request.GetParentalControlListRequest;
import com.taltario.api.request.GetPortForwardingListRequest;
import com.taltario.api.request.GetPriorityDevicesListRequest;
import com.taltario.api.request.LoginRequest;
import com.taltario.api.request.LogoutRequest;
import com.taltario.api.request.OffIotRequest;
import com.taltario.api.request.OnlineTestRequest;
import com.taltario.api.request.RegisterRequest;
import com.taltario.api.request.RetrievePasswordRequest;
import com.taltario.api.request.RetrieveTokenRequest;
import com.taltario.api.request.SendVerifyMailRequest;
import com.taltario.api.request.SetGroupNameRequest;
import com.taltario.api.request.SetIotNicknameRequest;
import com.taltario.api.request.SetNicknameRequest;
import com.taltario.api.request.SetupDdnsRequest;
import com.taltario.api.request.SetupParentalControlRequest;
import com.taltario.api.request.SetupPortForwardingRequest;
import com.taltario.api.request.SetupPriorityDeviceRequest;
import com.taltario.api.request.SetupRouterRequest;
import com.taltario.api.request.VerifyCodeRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;

/**
 * The service interface of TravelService. Most request methods follow one order: log, build the
 * JSON, store it in service.cachedMessage, then start a fresh task with that string. The resend
 * methods take ready JSON instead of building it. cachedMessage is a single shared field, so it
 * only ever holds the most recent request. Each task gets its own string through execute.
 */
class TravelServiceBinder extends ClientService.ServiceStub
{
  /**
   * The owning service. All preferences, tasks, status and the handler are read through it, so
   * this class holds almost no state of its own. The tasks and workers reach it as travelService
   * as well.
   */
  final TravelService service;
  /**
   * The constructor points both fields at the same TravelService, so any state read through either
   * one is the same state.
   */
  final TravelService travelService;
  /**
   * Records the thirdParty argument of the latest register call. Each register call overwrites it
   * before the FCM id check, so the value is kept even when that call sends nothing.
   */
  int thirdParty = 0;

  /**
   * The binder keeps no reference to anything but the service. It is usable as soon as it is
   * constructed, with no separate setup call.
   */
  TravelServiceBinder(TravelService service)
  {
    this.service = service;
    this.travelService = service;
  }

  /**
   * Static bridge to the private sendStatusMessage, so that code holding only a binder reference
   * can post a status message without access to the private method. The status and both strings
   * are passed through unchanged.
   */
  static void access$2000(TravelServiceBinder stub, int status, String first, String second)
  {
    stub.sendStatusMessage(status, first, second);
  }

  /**
   * Static bridge to the private sendResultMessage, with the same argument handling as the bridge
   * above but the other message kind.
   */
  static void access$2300(TravelServiceBinder stub, int status, String first, String second)
  {
    stub.sendResultMessage(status, first, second);
  }

  // The Check_OTA workers report on what 3, the Check_OTA_Multi workers on what 4.
  void broadcastCheckOtaResult(int status, String first, String second) { sendStatusMessage(status, first, second); }
  void broadcastCheckOtaMultiResult(int status, String first, String second) { sendResultMessage(status, first, second); }
  /**
   * finishStatus and failStatus post exactly the same message kind as
   * broadcastCheckOtaMultiResult. Only the status value lets the handler tell a finish from a
   * failure.
   */
  void finishStatus(int status, String first, String second) { sendResultMessage(status, first, second); }
  void failStatus(int status, String first, String second) { sendResultMessage(status, first, second); }
  // The login worker calls this after storing USER_MAIL; nothing needs doing then.
  void onUserMailSaved() {}
  
  /**
   * Each of these getters reads one preference at call time and keeps no copy. A value changes for
   * callers as soon as login, register or clearLogin edits the preferences, and a missing key
   * yields the empty string.
   */
  @Override
  public String getSessionToken()
  {
    return this.service.prefs.getString("USER_ID", "");
  }
  
  @Override
  public String getServiceVersion()
  {
    // USER_NAME is written by addEntry and register as they send their requests, before the task
    // has run.
    return this.service.prefs.getString("USER_NAME", "");
  }
  
  @Override
  public String getDeviceId()
  {
    // USER_MAIL is written here only by register, at the same moment as USER_NAME.
    return this.service.prefs.getString("USER_MAIL", "");
  }
  
  @Override
  public String getDeviceName()
  {
    String key = this.service.prefs.getString("USER_KEY", "");
    // Only the fact that the key was read goes to the log, never its value.
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "PREF_KEY read");
    }
    return key;
  }
  
  @Override
  public String getServiceStatus()
  {
    return this.service.prefs.getString("USER_NICKNAME", "");
  }
  
  @Override
  public void resetService()
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Logout()");
    }
    // The access key is captured once, so the log line and the request both use this same value
    // even if the preferences change meanwhile.
    String accessKey = this.service.getAccessKey();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Logout l: " + accessKey);
    }
    // The access key is read and the request string built before clearLogin gets the preferences.
    // Whatever that call does to them cannot change the request already passed to the task.
    LogoutRequest request = new LogoutRequest(accessKey, "");
    this.service.cachedMessage = request.toJson();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Logout JSONString==>" + this.service.cachedMessage);
    }
    // The task is started and clearLogin runs right after, without waiting for the server's
    // answer.
    new LogoutTask(this).execute(new String[] { this.service.cachedMessage });
    // clearLogin gets the preferences object itself and may edit them while the logout task is
    // still queued or running.
    this.service.clearLogin(this.service.prefs);
  }
  
  @Override
  public void queueOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Logout()");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Logout data==>" + json);
    }
    // Same order as resetService: the task gets json first, then clearLogin runs at once.
    this.service.cachedMessage = json;
    new LogoutResendTask(this).execute(new String[] { json });
    this.service.clearLogin(this.service.prefs);
  }
  
  @Override
  public void shutdownService()
  {
    if (DebugFlags.debugEnabled) {
      Log.i(this.service.logTag, "stopInfoDownload()");
    }
    // With no download task stored, the call does nothing. downloadTask is not cleared here, so it
    // keeps pointing at the cancelled task.
    if (this.service.downloadTask != null)
    {
      if (DebugFlags.debugEnabled) {
        Log.i(this.service.logTag, "downloadInfoAsyncTask not null, cancel it");
      }
      // Under AsyncTask, cancel(true) may interrupt the worker thread. A task that has already
      // finished or been cancelled is not affected again by a repeated cancel.
      this.service.downloadTask.cancel(true);
    }
  }
  
  @Override
  public void rebootService()
  {
    if (DebugFlags.debugEnabled) {
      Log.i(this.service.logTag, "stopFotaDownload()");
    }
    // Same pattern for the firmware download: a null field means there is nothing to stop, and the
    // field is left set after cancelling.
    if (this.service.fotaDownloadTask != null)
    {
      if (DebugFlags.debugEnabled) {
        Log.i(this.service.logTag, "downloadFotaAsyncTask not null, cancel it");
      }
      this.service.fotaDownloadTask.cancel(true);
    }
  }
  
  @Override
  public void stopServiceTasks()
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_List start");
    }
    // The group list is requested with 0L as its second argument. The other list requests in this
    // class pass the same 0L value.
    GetGroupListRequest request = new GetGroupListRequest(this.service.getAccessKey(), 0L);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_List JSONString==>" + this.service.cachedMessage);
    }
    new GetGroupListTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void syncNow() {}
  
  @Override
  public void clearQueue() {}
  
  @Override
  public boolean isConnected()
  {
    // Copy cached settings that are missing from the preferences.
    for (Map.Entry entry : this.service.parameterMap.entrySet())
    {
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();
      if (!this.service.prefs.contains(key))
      {
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // contains checks below see the new key straight away.
        this.service.prefs.edit().putString(key, value).apply();
        if (DebugFlags.debugEnabled) {
          Log.d(this.service.logTag, "[add settings key] :" + key + " value : " + value);
        }
      }
    }
    // The retry runs only when USER_KEY is absent from the preferences but the cached map has a
    // value for it.
    if ((!this.service.prefs.contains("USER_KEY")) && (this.service.parameterMap.containsKey("USER_KEY")))
    {
      int attempt = 0;
      try
      {
        // attempt runs from 0 to 10, so there are at most 11 writes, each followed by a 200 ms
        // sleep. The calling thread can be blocked for about 2.2 seconds when the key never
        // appears. The loop stops early as soon as contains sees USER_KEY.
        for (; (!this.service.prefs.contains("USER_KEY")) && (attempt <= 10); attempt++)
        {
          if (DebugFlags.debugEnabled) {
            Log.d(this.service.logTag, "[add key] : USER_KEY");
          }
          this.service.prefs.edit().putString("USER_KEY", this.service.parameterMap.get("USER_KEY")).apply();
          Thread.sleep(200L);
        }
      }
      catch (InterruptedException e)
      {
        if (DebugFlags.debugEnabled) {
          Log.d(this.service.logTag, e.toString());
        }
      }
    }
    // The result depends only on whether USER_KEY is stored after the copying above, not on its
    // value. An empty string counts as present.
    if (this.service.prefs.contains("USER_KEY"))
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "settings.contains(Config.PREF_KEY)");
      }
      return true;
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "!settings.contains(Config.PREF_KEY)");
    }
    return false;
  }
  
  @Override
  public void startService()
  {
    // parameterMap is emptied before clearLogin runs. After this, isConnected has nothing left to
    // copy into the preferences.
    this.service.parameterMap.clear();
    this.service.clearLogin(this.service.prefs);
  }
  
  @Override
  public void enableTag(String groupId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_Router_List_First start");
    }
    // As in every request method here, the access key comes from the service at call time, so a
    // logout in between gives later requests the new value.
    String accessKey = this.service.getAccessKey();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_Router_List_First l: " + accessKey);
    }
    // The group id is passed through unchanged, together with the fixed values 0L and 0.
    GetGroupRouterListFirstRequest request = new GetGroupRouterListFirstRequest(accessKey, groupId, 0L, 0);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_Router_List_First JSONString==>" + this.service.cachedMessage);
    }
    new GetGroupRouterListFirstTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void pauseTag(String token)
  {
    // The token is handed to the service as it is, with no request built and no task started from
    // this class.
    this.service.updateFcmToken(token);
  }
  
  @Override
  public void renameTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Check_OTA_Multi");
    }
    // cachedMessage is replaced before the checks below. When an early return happens, the stored
    // JSON describes a request that was never sent.
    CheckOtaMultiRequest request = new CheckOtaMultiRequest(this.service.getAccessKey(), deviceId);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Check_OTA_Multi JSONString==>" + this.service.cachedMessage);
    }
    // The checks run in a fixed order and only the first match reports. With the cooldown active
    // and currentStatus 1, only status 8 is posted. Every outcome here uses sendResultMessage.
    if (isFotaCooldownActive())
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In Check_OTA_Multi, Check_OTA_Multi is cool down, directly return");
      }
      sendResultMessage(8, null, null);
    }
    else if (this.service.currentStatus == 20)
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In check_OTA, Fota info is downloading, directly return");
      }
      sendResultMessage(20, null, null);
    }
    else if (this.service.currentStatus == 1)
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In check_OTA, Fota is downloading, directly return");
      }
      sendResultMessage(1, null, null);
    }
    else
    {
      // The task starts only when the cooldown is over and currentStatus is neither 20 nor 1.
      new CheckOtaMultiTask(this).execute(new String[] { this.service.cachedMessage });
    }
  }
  
  @Override
  public void showTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_DDNS");
    }
    String accessKey = this.service.getAccessKey();
    // The DDNS list request takes the device id and the fixed 0L value.
    GetDdnsListRequest request = new GetDdnsListRequest(accessKey, deviceId, 0L);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_DDNS JSONString==>" + this.service.cachedMessage);
    }
    new GetDdnsListTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void hideTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_CA_Location start");
    }
    // The CA location request carries only the access key and the device id.
    GetCaLocationRequest request = new GetCaLocationRequest(this.service.getAccessKey(), deviceId);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_CA_Location JSONString==>" + this.service.cachedMessage);
    }
    new GetCaLocationTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void showOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "setNickName");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "setNickName data==>" + json);
    }
    // The nickname JSON is resent as given. The retry count is not read, and nicknameType keeps
    // whatever setNickname last stored.
    this.service.cachedMessage = json;
    new SetNicknameResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void flushTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_Router start");
    }
    // The payload holds only the action name. If put throws, the exception is printed and the
    // request is built from the empty object {} anyway.
    JSONObject payload = new JSONObject();
    try
    {
      payload.put("action", "addrouter");
    }
    catch (JSONException e)
    {
      System.out.println(e.toString());
    }
    // The get-style router actions in this class build SetupRouterRequest with 2 as the last
    // argument. IPv4 and IPv6 setup pass 1, and Wi-Fi setup passes 3.
    SetupRouterRequest request = new SetupRouterRequest(this.service.getAccessKey(), deviceId, payload.toString(), 2);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_Ruoter JSONString==>" + this.service.cachedMessage);
    }
    new AddRouterTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void cancelTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_IoT_List_First start");
    }
    // Starts the first IoT list fetch for one device. setFilterMode resends the same kind of
    // request from ready JSON.
    GetIotListFirstRequest request = new GetIotListFirstRequest(this.service.getAccessKey(), deviceId);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_IoT_List_First JSONString==>" + this.service.cachedMessage);
    }
    new GetIotListFirstTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void lockTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkIPV6Status start");
    }
    // Same action-payload pattern as flushTag, with "getipv6status" as the action.
    JSONObject payload = new JSONObject();
    try
    {
      payload.put("action", "getipv6status");
    }
    catch (JSONException e)
    {
      System.out.println(e.toString());
    }
    SetupRouterRequest request = new SetupRouterRequest(this.service.getAccessKey(), deviceId, payload.toString(), 2);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkIPV6Status JSONString==>" + this.service.cachedMessage);
    }
    new GetIpv6StatusTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void resendGetIpv6Status(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkIPV6Status start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkIPV6Status data==>" + json);
    }
    this.service.cachedMessage = json;
    // This resend path starts Ipv6StatusTask, which is a different task class from the
    // GetIpv6StatusTask that lockTag starts.
    new Ipv6StatusTask(this).execute(new String[] { json });
  }
  
  @Override
  public void muteTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_ParentalControl_List start");
    }
    String accessKey = this.service.getAccessKey();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_ParentalControl_List l: " + accessKey);
    }
    // The parental control list request uses the captured access key, the device id and 0L.
    GetParentalControlListRequest request = new GetParentalControlListRequest(accessKey, deviceId, 0L);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_ParentalControl_List JSONString==>" + this.service.cachedMessage);
    }
    new GetParentalControlListTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void resendGetParentalControlList(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_ParentalControl_List start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_ParentalControl_List data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetParentalControlListResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void unlockTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Router_Connect_List start");
    }
    // The connected device list is read through the router setup request, with "getdevicelist" as
    // the action and mode 2.
    JSONObject payload = new JSONObject();
    try
    {
      payload.put("action", "getdevicelist");
    }
    catch (JSONException e)
    {
      System.out.println(e.toString());
    }
    SetupRouterRequest request = new SetupRouterRequest(this.service.getAccessKey(), deviceId, payload.toString(), 2);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Router_Connect_List JSONString==>" + this.service.cachedMessage);
    }
    new GetRouterConnectListTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void unmuteTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_PriorityDevice start");
    }
    // The priority device list request follows the same shape as the other list requests, ending
    // in 0L.
    GetPriorityDevicesListRequest request = new GetPriorityDevicesListRequest(this.service.getAccessKey(), deviceId, 0L);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_PriorityDevice JSONString==>" + this.service.cachedMessage);
    }
    new GetPriorityDevicesListTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void holdTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Off_IoT start");
    }
    // The third argument comes from the static TravelService.zigbeePermitJoinOff, so no per-call
    // value is involved.
    OffIotRequest request = new OffIotRequest(this.service.getAccessKey(), deviceId, TravelService.zigbeePermitJoinOff());
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "g.payload" + request.payload);
    }
    // OffIotRequest is serialized with toJson, while most request classes here use buildRequest.
    this.service.cachedMessage = request.toJson();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Off_IoT JSONString==>" + this.service.cachedMessage);
    }
    new OffIotTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void resumeTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_IoT_List start");
    }
    // Builds the IoT list request from the access key and device id. setSyncInterval resends the
    // same kind of request from ready JSON.
    GetIotListRequest request = new GetIotListRequest(this.service.getAccessKey(), deviceId);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_IoT_List JSONString==>" + this.service.cachedMessage);
    }
    new GetIotListTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void finishTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkandMac start");
    }
    // Same action-payload pattern, with "getcapconfig" as the action and mode 2.
    JSONObject payload = new JSONObject();
    try
    {
      payload.put("action", "getcapconfig");
    }
    catch (JSONException e)
    {
      System.out.println(e.toString());
    }
    SetupRouterRequest request = new SetupRouterRequest(this.service.getAccessKey(), deviceId, payload.toString(), 2);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkandMac JSONString==>" + this.service.cachedMessage);
    }
    new GetRouterNetworkAndMacTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void unholdTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkStatus start");
    }
    // Same action-payload pattern, with "getnetworkstatus" as the action. sortOption resends it
    // from ready JSON.
    JSONObject payload = new JSONObject();
    try
    {
      payload.put("action", "getnetworkstatus");
    }
    catch (JSONException e)
    {
      System.out.println(e.toString());
    }
    SetupRouterRequest request = new SetupRouterRequest(this.service.getAccessKey(), deviceId, payload.toString(), 2);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkStatus JSONString==>" + this.service.cachedMessage);
    }
    new GetRouterNetworkStatusTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void flushOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_Router_List_First start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_Router_List_First data==>" + json);
    }
    this.service.cachedMessage = json;
    // The ready JSON goes to the resend task for the group router list, replacing cachedMessage
    // first.
    new GetGroupRouterListFirstResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void removeTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetBindStatus start");
    }
    String accessKey = this.service.getAccessKey();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetBindStatus l: " + accessKey);
    }
    // The bind status request takes the captured access key and the device id.
    GetBindStatusRequest request = new GetBindStatusRequest(accessKey, deviceId);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetBindStatus JSONString==>" + this.service.cachedMessage);
    }
    new GetBindStatusTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void logTripDetail(String deviceId, String wanAddress, String lanAddress, String gateway, String dns1, String dns2, String userName, String password, int connectionType, String dns, String ipv6Dns)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_RouterIPV6 start");
    }
    // Every branch sets action "ipv6wifisetting" and a type. Only the fields that belong to that
    // type are added.
    JSONObject payload = new JSONObject();
    try
    {
      // A connectionType outside 0 to 3 matches no branch. The request is then sent with the empty
      // payload {}.
      if (connectionType == 0)
      {
        payload.put("action", "ipv6wifisetting");
        payload.put("type", "dynamicip");
      }
      else if (connectionType == 1)
      {
        payload.put("action", "ipv6wifisetting");
        payload.put("type", "staticip");
        // org.json's JSONObject.put removes the key when the value is null, so a null address or
        // DNS argument is left out of the payload instead of sent as null.
        payload.put("wanip6addr", wanAddress);
        payload.put("lanip6addr", lanAddress);
        payload.put("ipv6gataway", gateway);
        payload.put("ipv6dns1", dns1);
        payload.put("ipv6dns2", dns2);
      }
      else if (connectionType == 2)
      {
        payload.put("action", "ipv6wifisetting");
        payload.put("type", "pppoe");
        payload.put("ipv6username", userName);
        payload.put("ipv6password", password);
      }
      else if (connectionType == 3)
      {
        payload.put("action", "ipv6wifisetting");
        payload.put("type", "sixtofour");
        payload.put("dns", dns);
        payload.put("ipv6dns", ipv6Dns);
      }
    }
    catch (JSONException e)
    {
      System.out.println(e.toString());
    }
    // Setup requests pass 1 as the last argument. The log line records only that the JSON was
    // built, not its contents.
    SetupRouterRequest request = new SetupRouterRequest(this.service.getAccessKey(), deviceId, payload.toString(), 1);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_RouterIPV6 JSONString built");
    }
    new SetupRouterIpv6Task(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void resendGetNewIot(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_New_IOT");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_Router_List_First data==>" + json);
    }
    this.service.cachedMessage = json;
    // The ready JSON replaces cachedMessage and goes to the resend task for new IoT devices.
    new GetNewIotResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void enableOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetBindStatus start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetBindStatus data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetBindStatusResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void bindKey(String groupId, String groupName)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "setGroupName");
    }
    String accessKey = this.service.getAccessKey();
    // Group renaming uses the captured access key, the group id and the new name.
    SetGroupNameRequest request = new SetGroupNameRequest(accessKey, groupId, groupName);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "setNickName JSONString==>" + this.service.cachedMessage);
    }
    new SetGroupNameTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void resendSetGroupName(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "resend_setGroupName");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "resend_setGroupName data==>" + json);
    }
    this.service.cachedMessage = json;
    new SetGroupNameResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setNickname(String deviceId, String targetId, String nickname, int targetType)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "setNickName");
    }
    String accessKey = this.service.getAccessKey();
    // nicknameType is stored on the service before the task starts, so code that reads it while
    // the task runs sees this call's targetType. A second setNickname call overwrites it.
    this.service.nicknameType = targetType;
    SetNicknameRequest request = new SetNicknameRequest(accessKey, deviceId, targetId, nickname);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "setNickName JSONString==>" + this.service.cachedMessage);
    }
    new SetNicknameTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void cancelOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Router_Connect_List start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Router_Connect_List data==>" + json);
    }
    this.service.cachedMessage = json;
    // The connected device list JSON is resent as given.
    new GetRouterConnectListResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void unmuteOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_PriorityDevice start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_PriorityDevice data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetPriorityDevicesListResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void removeEntry(String deviceId, String extenderMac, String extenderName)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_RE start");
    }
    // The access key, device id, extender MAC and extender name go into an AddRouterRequest, which
    // then goes to AddReTask.
    this.service.cachedMessage = new AddRouterRequest(this.service.getAccessKey(), deviceId, extenderMac, extenderName).buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_RE JSONString==>" + this.service.cachedMessage);
    }
    new AddReTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void archiveTag(String secret)
  {
    // The secret is only stored on the service. No request is built and no task starts.
    this.service.deviceSecret = secret;
  }
  
  @Override
  public void logMeasurement(String deviceId, String ipAddress, String netmask, String gateway, String dns1, String dns2, String userName, String password, int connectionType)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_RouterIPV4 start");
    }
    // Same structure as the IPv6 setup, with action "ipv4wifisetting". Here only types 0 to 2
    // exist, so connectionType 3 also sends {}.
    JSONObject payload = new JSONObject();
    try
    {
      if (connectionType == 0)
      {
        payload.put("action", "ipv4wifisetting");
        payload.put("type", "dynamicip");
      }
      else if (connectionType == 1)
      {
        payload.put("action", "ipv4wifisetting");
        payload.put("type", "staticip");
        payload.put("ipaddr", ipAddress);
        payload.put("netmask", netmask);
        payload.put("gataway", gateway);
        payload.put("dns1", dns1);
        payload.put("dns2", dns2);
      }
      else if (connectionType == 2)
      {
        payload.put("action", "ipv4wifisetting");
        payload.put("type", "pppoe");
        payload.put("username", userName);
        payload.put("password", password);
      }
    }
    catch (JSONException e)
    {
      System.out.println(e.toString());
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "_payload built");
    }
    // Mode 1, as in the IPv6 setup.
    SetupRouterRequest request = new SetupRouterRequest(this.service.getAccessKey(), deviceId, payload.toString(), 1);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_IoT JSONString built");
    }
    new SetupRouterIpv4Task(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void pinTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Online_Test start");
    }
    // OnlineTestRequest is serialized with toJson, like OffIotRequest and LogoutRequest.
    OnlineTestRequest request = new OnlineTestRequest(this.service.getAccessKey(), deviceId);
    this.service.cachedMessage = request.toJson();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Online_Test JSONString==>" + this.service.cachedMessage);
    }
    new OnlineTestTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void archiveOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Update_ParentalControl start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Update_ParentalControl data==>" + json);
    }
    this.service.cachedMessage = json;
    // The parental control update JSON is resent as given.
    new UpdateParentalControlResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void retryTag(String email)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Send_Verify_Mail start");
    }
    // The verification mail request takes only the email and the fixed value 0. No access key is
    // involved, so it does not depend on being logged in.
    this.service.cachedMessage = new SendVerifyMailRequest(email, 0).buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Send_Verify_Mail JSONString==>" + this.service.cachedMessage);
    }
    new SendVerifyMailTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void pauseOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Bind_Device start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Bind_Device data==>" + json);
    }
    this.service.cachedMessage = json;
    // The bind device JSON is resent as given.
    new BindDeviceResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void startGeoSession(String groupId, String deviceMac, String deviceName, String bindCode, String deviceModel, String deviceVersion, int deviceType, int port, int flags, int bindMode)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Bind_Device start");
    }
    // request stays null unless one of the two constructor paths below applies.
    BindDeviceRequest request = null;
    // The full form needs both deviceMac and groupId. With a null deviceMac but a bindCode
    // present, the short form is used, carrying only bindCode and bindMode.
    if ((deviceMac != null) && (groupId != null)) {
      request = new BindDeviceRequest(this.service.getAccessKey(), groupId, deviceMac, deviceName, deviceModel, deviceVersion, deviceType, port, flags, bindMode);
    } else if (bindCode != null) {
      request = new BindDeviceRequest(this.service.getAccessKey(), bindCode, bindMode);
    }
    // When deviceMac or groupId is null and bindCode is also null, nothing is sent, cachedMessage
    // is left unchanged and no callback or message reports it.
    if (request != null)
    {
      this.service.cachedMessage = request.buildRequest();
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "Bind_Device JSONString==>" + this.service.cachedMessage);
      }
      new BindDeviceTask(this).execute(new String[] { this.service.cachedMessage });
    }
  }
  
  @Override
  public void startSession(String account, String code, String newPassword, String email, String locale)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Retrieve_Password start");
    }
    // The password reset request needs no access key. It carries the FCM id read at this moment
    // and the caller's locale.
    RetrievePasswordRequest request = new RetrievePasswordRequest(account, code, newPassword, email, this.service.getFcmId(), locale);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Retrieve_Password JSONString==>" + this.service.cachedMessage);
    }
    // The account is passed to the task as well as inside the JSON, so the task has it without
    // parsing the request.
    new RetrievePasswordTask(this, account).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void bindKeyWithMode(String deviceId, String requestTag, int requestType)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Retrieve_Token");
    }
    String accessKey = this.service.getAccessKey();
    // This is one of the few request methods that leaves cachedMessage untouched. The token JSON
    // exists only in this local variable and in the task.
    String json = new RetrieveTokenRequest(accessKey, deviceId).buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Retrieve_Token JSONString==>" + json);
    }
    // requestType and requestTag go to the task constructor, so the task can report which caller's
    // request it answers.
    new RetrieveTokenTask(this, requestType, requestTag).execute(new String[] { json });
  }
  
  @Override
  public void replaceKey(String deviceId, String ddnsJson)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_DDNS");
    }
    // The DDNS settings arrive already as JSON text and are passed to the request as they are.
    SetupDdnsRequest request = new SetupDdnsRequest(this.service.getAccessKey(), deviceId, ddnsJson);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_DDNS JSONString==>" + this.service.cachedMessage);
    }
    new SetupDdnsTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void resendSetupDdns(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_DDNS");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_DDNS data==>" + json);
    }
    this.service.cachedMessage = json;
    new SetupDdnsResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setSessionState(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Check_OTA");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Check_OTA data==>" + json);
    }
    // The checks match unpinTag: cooldown first, then currentStatus 1, without the status 20
    // check. Outcomes are posted through sendStatusMessage.
    this.service.cachedMessage = json;
    if (isFotaCooldownActive())
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In check_OTA, CheckOTA is cool down, directly return");
      }
      sendStatusMessage(8, null, null);
    }
    else if (this.service.currentStatus == 1)
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In check_OTA, Fota is downloading, directly return");
      }
      sendStatusMessage(1, null, null);
    }
    else
    {
      // The resend path starts RegisterOtaTask, not CheckOtaTask.
      new RegisterOtaTask(this).execute(new String[] { json });
    }
  }
  
  @Override
  public void disableTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_New_IOT");
    }
    String accessKey = this.service.getAccessKey();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_Router_List_First l: " + accessKey);
    }
    // The new IoT request takes only the access key and device id. resendGetNewIot repeats it from
    // ready JSON.
    GetNewIotRequest request = new GetNewIotRequest(accessKey, deviceId);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_Router_List_First JSONString==>" + this.service.cachedMessage);
    }
    new GetNewIotTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void clearTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetConfigStatus start");
    }
    String accessKey = this.service.getAccessKey();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetConfigStatus l: " + accessKey);
    }
    // The config status request takes the captured access key and the device id.
    GetConfigStatusRequest request = new GetConfigStatusRequest(accessKey, deviceId);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetConfigStatus JSONString==>" + this.service.cachedMessage);
    }
    new GetConfigStatusTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void disableOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetConfigStatus start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetConfigStatus data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetConfigStatusResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void pinOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_Router start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_Router data==>" + json);
    }
    this.service.cachedMessage = json;
    // The router setup JSON is resent as given, whatever settingType it was built with.
    new SetupRouterResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void getRetrieveVerifyCode(String account, int codeType)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Retrieve_Verify_Code start");
    }
    // Builds the same VerifyCodeRequest as setDisplayMode. Only the task class differs,
    // GetRetrieveVerifyCodeTask here.
    VerifyCodeRequest request = new VerifyCodeRequest(account, codeType);
    this.service.cachedMessage = request.toJson();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Retrieve_Verify_Code JSONString==>" + this.service.cachedMessage);
    }
    new GetRetrieveVerifyCodeTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void registerCallback(ServiceCallback callback)
  {
    if (DebugFlags.debugEnabled) {
      Log.i(this.service.logTag, "registerCallback");
    }
    // A null callback is ignored. callbacks is static on TravelService, so every binder shares one
    // registration list.
    if (callback != null) {
      TravelService.callbacks.register(callback);
    }
  }
  
  @Override
  public void unregisterCallback(ServiceCallback callback)
  {
    if (DebugFlags.debugEnabled) {
      Log.i(this.service.logTag, "unregisterCallback");
    }
    // A null callback is ignored, as in registerCallback.
    if (callback != null) {
      TravelService.callbacks.unregister(callback);
    }
  }
  
  @Override
  public void addEntry(String userName, String password, String clientInfo)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "login start");
    }
    // The FCM id is read here only for the log line. The check below looks at whether the
    // preference key exists, not at this value, and the request reads the id again.
    String fcmId = this.service.getFcmId();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "gcmid:" + fcmId);
    }
    // Without a stored FCM id the request is not sent; every callback gets the failure.
    if (!this.service.prefs.contains("USER_FCMID"))
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "login start settings.contains");
      }
      // lastErrorMessage is set on the service before the broadcast, so it holds this text after
      // the call returns.
      this.service.lastErrorMessage = "Please try again later";
      // beginBroadcast returns how many callbacks are registered at this moment, and the loop
      // visits only those. Callbacks added during the loop are not notified this time.
      int count = TravelService.callbacks.beginBroadcast();
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "mCallbacks.beginBroadcast() :" + count);
      }
      for (int i = 0; i < count; i++)
      {
        if (DebugFlags.debugEnabled) {
          Log.d(this.service.logTag, "I = " + String.valueOf(i));
        }
        try
        {
          // A RemoteException from one callback is swallowed so the remaining callbacks are still
          // notified. Login failure is reported through onLogin with status 3.
          TravelService.callbacks.getBroadcastItem(i).onLogin(3, this.service.lastErrorMessage, null);
        }
        catch (RemoteException e) {}
      }
      // finishBroadcast must follow every beginBroadcast before another broadcast can begin. It
      // runs before the return so the pair is always closed.
      TravelService.callbacks.finishBroadcast();
      return;
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "login start settings.contains else");
    }
    // The fixed "D" is the last constructor argument. The FCM id is read again here, after the
    // check above has confirmed the key exists.
    LoginRequest request = new LoginRequest(userName, password, this.service.getFcmId(), clientInfo, "D");
    this.service.cachedMessage = request.toJson();
    // USER_NAME is stored as soon as the request is sent, before the login task has run.
    this.service.prefs.edit().putString("USER_NAME", userName).apply();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "login JSONString==>" + this.service.cachedMessage);
    }
    new LoginTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public String getLastError()
  {
    // Returns null on every call. The error text from the login and register failures reaches
    // clients only through the callback broadcast.
    return null;
  }
  
  @Override
  public void setDisplayMode(String account, int codeType)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Verify_Code start");
    }
    // Same request as getRetrieveVerifyCode, sent through GetVerifyCodeTask.
    VerifyCodeRequest request = new VerifyCodeRequest(account, codeType);
    this.service.cachedMessage = request.toJson();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Verify_Code JSONString==>" + this.service.cachedMessage);
    }
    new GetVerifyCodeTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void addIot(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_IoT");
    }
    // The third argument comes from TravelService.zigbeePermitJoinMs with the fixed value 120. The
    // request object keeps it as its payload, which the debug log prints.
    AddIotRequest request = new AddIotRequest(this.service.getAccessKey(), deviceId, TravelService.zigbeePermitJoinMs(120));
    if (DebugFlags.debugEnabled) {
      Log.d("Tamsin", "g.payload" + request.payload);
    }
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_IoT JSONString==>" + this.service.cachedMessage);
    }
    new AddIotTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void resendAddIot(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_IoT");
    }
    // Resends ready IoT JSON. Unlike most resend methods, it logs no data line.
    this.service.cachedMessage = json;
    new AddIotResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void register(String userName, String password, String displayName, String email, String language, String timezone, int thirdParty, String thirdPartyToken)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "register start");
    }
    // The field is set before the FCM check, so it changes even when the request is not sent.
    this.thirdParty = thirdParty;
    String fcmId = this.service.getFcmId();
    // Without a stored FCM id the request is not sent; every callback gets the failure.
    if (!this.service.prefs.contains("USER_FCMID"))
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "register start settings.contains");
      }
      this.service.lastErrorMessage = "Please try again later";
      int count = TravelService.callbacks.beginBroadcast();
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "mCallbacks.beginBroadcast() :" + count);
      }
      for (int i = 0; i < count; i++)
      {
        if (DebugFlags.debugEnabled) {
          Log.d(this.service.logTag, "I = " + String.valueOf(i));
        }
        try
        {
          // Register failure goes out through onRegister with status 3. The login paths use
          // onLogin instead.
          TravelService.callbacks.getBroadcastItem(i).onRegister(3, this.service.lastErrorMessage, null);
        }
        catch (RemoteException e) {}
      }
      TravelService.callbacks.finishBroadcast();
      return;
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "register start settings.contains else");
    }
    // RegisterRequest uses the FCM id read before the check, while addEntry reads it again when
    // building the request.
    RegisterRequest request = new RegisterRequest(userName, password, displayName, email, fcmId, language, timezone, thirdPartyToken, thirdParty);
    this.service.cachedMessage = request.buildRequest();
    // Both USER_NAME and USER_MAIL are stored before the task runs, so getServiceVersion and
    // getDeviceId return the new values at once.
    this.service.prefs.edit().putString("USER_NAME", userName).apply();
    this.service.prefs.edit().putString("USER_MAIL", email).apply();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Register JSONString==>" + this.service.cachedMessage);
    }
    new RegisterTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void reportStatus(int downloadType, String deviceId, String firmwareVersion, String downloadUrl, String checksum, String releaseNote)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "startFotaDownload");
    }
    // dialogSent is cleared before the status is announced, so the announcement and the download
    // both start from that cleared state.
    this.service.dialogSent = false;
    // Type 0 announces status 24 and the others status 0. Both then call startFotaDownload with the
    // same arguments.
    if (downloadType == 0)
    {
      this.service.notifyStatusSafe(24, null, null);
      this.service.startFotaDownload(deviceId, firmwareVersion, downloadUrl, checksum, releaseNote);
      return;
    }
    this.service.notifyStatusSafe(0, null, null);
    this.service.startFotaDownload(deviceId, firmwareVersion, downloadUrl, checksum, releaseNote);
  }
  
  @Override
  public void uploadRecord(String deviceId, String nodeId, int endpoint, String bindSource, String bindTarget, int controlType, String cluster, String attribute, String dataType, int reportableChange, int minInterval, int maxInterval, String destinationAddress, String destinationEndpoint, String groupAddress, String bindMode)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "ControlIoT start");
    }
    // USER_CONTROLTYPE is saved before the command is built, so resendControlIot can take the same
    // type through the service later.
    this.service.prefs.edit().putInt("USER_CONTROLTYPE", controlType).apply();
    // A controlType outside 0 to 11 matches no branch. The ControlIotRequest is then still built
    // and sent with the empty command.
    String command = "";
    if (controlType == 0) {
      command = TravelService.zigbeeLightOn(new DeviceEndpoint(nodeId, endpoint));
    } else if (controlType == 1) {
      command = TravelService.zigbeeLightOff(new DeviceEndpoint(nodeId, endpoint));
    } else if (controlType == 2) {
      // Types 2 and 4 build identical commands, as do types 5 and 6. Only the controlType handed
      // to ControlIotTask differs.
      command = TravelService.zigbeeRequestAttribute(new DeviceEndpoint(nodeId, endpoint), "0x0006", "0x0000");
    } else if (controlType == 3) {
      command = TravelService.zigbeeRemoveDevice(nodeId);
    } else if (controlType == 4) {
      command = TravelService.zigbeeRequestAttribute(new DeviceEndpoint(nodeId, endpoint), "0x0006", "0x0000");
    } else if (controlType == 5) {
      command = TravelService.zigbeeRequestAttribute(new DeviceEndpoint(nodeId, endpoint), "0x0402", "0x0000");
    } else if (controlType == 6) {
      command = TravelService.zigbeeRequestAttribute(new DeviceEndpoint(nodeId, endpoint), "0x0402", "0x0000");
    } else if (controlType == 7) {
      // Types 7 and 8 fill the reporting settings with fixed values: data type "0x10" with 1, 1,
      // 1800 for type 7, and "0x0029" with 50, 1, 1800 for type 8. The caller's cluster, attribute
      // and interval arguments are ignored.
      command = TravelService.genericConfigureBind(new DeviceEndpoint(nodeId, endpoint), bindSource, bindTarget, "0x0006", "0x0000", "0x10", 1, 1, 1800, destinationAddress, destinationEndpoint, groupAddress, bindMode);
    } else if (controlType == 8) {
      command = TravelService.genericConfigureBind(new DeviceEndpoint(nodeId, endpoint), bindSource, bindTarget, "0x0402", "0x0000", "0x0029", 50, 1, 1800, destinationAddress, destinationEndpoint, groupAddress, bindMode);
    } else if (controlType == 9) {
      // Type 9 uses bindTarget and endpoint only, not nodeId.
      command = TravelService.zigbeeSimpleCommand(bindTarget, endpoint);
    } else if (controlType == 10) {
      // Type 10 is the only type that passes the caller's cluster, attribute, data type, change
      // and interval values through.
      command = TravelService.genericConfigureBind(new DeviceEndpoint(nodeId, endpoint), bindSource, bindTarget, cluster, attribute, dataType, reportableChange, minInterval, maxInterval, destinationAddress, destinationEndpoint, groupAddress, bindMode);
    } else if (controlType == 11) {
      command = TravelService.zigbeeRequestAttribute(new DeviceEndpoint(nodeId, endpoint), "0x0000", "0x0004");
    }
    // Every control type ends in one ControlIotRequest. Only the command string differs between
    // types.
    ControlIotRequest request = new ControlIotRequest(this.service.getAccessKey(), deviceId, command);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Control_IoT JSONString==>" + this.service.cachedMessage);
    }
    new ControlIotTask(this, controlType).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void resendControlIot(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "ControlIoT start");
    }
    // The type comes from the service instead of an argument, and is passed to
    // ControlIotResendTask like the original call's type.
    int controlType = this.service.getControlType();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Control_IoT data==>" + json);
    }
    this.service.cachedMessage = json;
    new ControlIotResendTask(this, controlType).execute(new String[] { json });
  }
  
  @Override
  public void unbindKey(String deviceId, String rulesJson)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PortForwarding");
    }
    // The port forwarding rules arrive as JSON text and go into the request unchanged.
    SetupPortForwardingRequest request = new SetupPortForwardingRequest(this.service.getAccessKey(), deviceId, rulesJson);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PortForwarding JSONString==>" + this.service.cachedMessage);
    }
    new SetupPortForwardingTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void setRetryCount(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "ControlZigneeIoT start");
    }
    this.service.cachedMessage = json;
    // The Zigbee control type comes from the service, in the same way resendControlIot gets its
    // type. configureWindow stores it under USER_CONTROLZIGBEETYPE.
    int controlType = this.service.getZigbeeControlType();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "ControlZigneeIoT data==>" + json);
    }
    new ControlZigbeeIotResendTask(this, controlType).execute(new String[] { json });
  }
  
  @Override
  public void setGeofenceId(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_PortForwarding");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PortForwarding data==>" + json);
    }
    this.service.cachedMessage = json;
    // The port forwarding list JSON goes to the list resend task, although the data log line
    // reuses the setup label.
    new GetPortForwardingListResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void holdOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Off_IoT start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Off_IoT data==>" + json);
    }
    this.service.cachedMessage = json;
    // The IoT off JSON is resent as given.
    new OffIotResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void uploadTripSegment(String deviceId, String ruleName, String owner, String ruleId, int enabled, String mode, String[] macs, String[] startTimes, String[] endTimes, int[] days, String[] blockedSites, String[] keywords)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Update_ParentalControl start");
    }
    // This update passes ruleId into ParentalControl, while uploadTrip passes null there. That is
    // the only difference in how the two build their rule.
    ParentalControl parentalControl = new ParentalControl(ruleName, owner, ruleId, enabled, mode, macs, startTimes, endTimes, days, blockedSites, keywords);
    this.service.cachedMessage = new SetupParentalControlRequest(this.service.getAccessKey(), deviceId, parentalControl.json).buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Update_ParentalControl JSONString==>" + this.service.cachedMessage);
    }
    new UpdateParentalControlTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void scheduleTask(String deviceId, int mainFlag, String ssid, String key, int encryption, int settingType)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_Router start");
    }
    // With a settingType other than 0, 1 or 2, no branch runs and the request carries the empty
    // payload {}.
    JSONObject payload = new JSONObject();
    if (settingType == 0)
    {
      try
      {
        payload.put("action", "wifisetting");
        payload.put("main", mainFlag);
        payload.put("ssid", ssid);
        payload.put("key", key);
        payload.put("encryption", 1);
      }
      catch (JSONException e)
      {
        System.out.println(e.toString());
      }
    }
    else if (settingType == 1)
    {
      try
      {
        payload.put("action", "guestwifisetting");
        payload.put("main", mainFlag);
        payload.put("ssid", ssid);
        payload.put("key", key);
        payload.put("encryption", encryption);
      }
      catch (JSONException e)
      {
        System.out.println(e.toString());
      }
    }
    else if (settingType == 2)
    {
      try
      {
        // For the guest switch, mainFlag is sent under the key "open". ssid, key and encryption
        // are not sent.
        payload.put("action", "guestswitch");
        payload.put("open", mainFlag);
      }
      catch (JSONException e)
      {
        System.out.println(e.toString());
      }
    }
    // Wi-Fi setup requests pass 3 as the last argument.
    SetupRouterRequest request = new SetupRouterRequest(this.service.getAccessKey(), deviceId, payload.toString(), 3);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_Router JSONString built");
    }
    new SetupRouterTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void updateOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PriorityDevice start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PriorityDevice data==>" + json);
    }
    this.service.cachedMessage = json;
    // The priority device setup JSON is resent as given.
    new SetupPriorityDeviceResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void finishOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_ParentalControl start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_ParentalControl data==>" + json);
    }
    this.service.cachedMessage = json;
    new SetupParentalControlResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void removeRecord(String deviceId, String firmwareVersion, String downloadUrl, String checksum, String releaseNote)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "startFotaUpgrade");
    }
    // Unlike reportStatus, there is no type choice here: status 0 is announced, then the download
    // starts.
    this.service.dialogSent = false;
    this.service.notifyStatusSafe(0, null, null);
    this.service.startFotaDownload(deviceId, firmwareVersion, downloadUrl, checksum, releaseNote);
  }
  
  @Override
  public void unlockOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_RE start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_RE data==>" + json);
    }
    this.service.cachedMessage = json;
    new AddReResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void clearOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "login start");
    }
    // clearOption runs the same FCM id gate as addEntry before resending login JSON.
    String fcmId = this.service.getFcmId();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "gcmid:" + fcmId);
    }
    // Without a stored FCM id the request is not sent; every callback gets the failure.
    if (!this.service.prefs.contains("USER_FCMID"))
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "login start settings.contains");
      }
      this.service.lastErrorMessage = "Please try again later";
      int count = TravelService.callbacks.beginBroadcast();
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "mCallbacks.beginBroadcast() :" + count);
      }
      for (int i = 0; i < count; i++)
      {
        if (DebugFlags.debugEnabled) {
          Log.d(this.service.logTag, "I = " + String.valueOf(i));
        }
        try
        {
          // This is the same failure broadcast as addEntry, with onLogin and status 3.
          TravelService.callbacks.getBroadcastItem(i).onLogin(3, this.service.lastErrorMessage, null);
        }
        catch (RemoteException e) {}
      }
      TravelService.callbacks.finishBroadcast();
      return;
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "login start settings.contains else");
    }
    // Neither clearOption nor applyOption stores json in cachedMessage, so after these calls it
    // still holds the previous request.
    new LoginResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setTrackingMode(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Retrieve_Password start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Retrieve_Password data==>" + json);
    }
    this.service.cachedMessage = json;
    // The password reset JSON is resent as given.
    new RetrievePasswordResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setRouteId(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Bind_Router start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Bind_Router data==>" + json);
    }
    this.service.cachedMessage = json;
    new BindRouterResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setAlertThreshold(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_CA_Location start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_CA_Location data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetCaLocationResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void uploadTrip(String deviceId, String ruleName, String owner, int enabled, String mode, String[] macs, String[] startTimes, String[] endTimes, int[] days, String[] blockedSites, String[] keywords)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_ParentalControl start");
    }
    // A null ruleId makes this a new rule, while uploadTripSegment passes an existing id. Both
    // wrap the rule's JSON in a SetupParentalControlRequest.
    ParentalControl parentalControl = new ParentalControl(ruleName, owner, null, enabled, mode, macs, startTimes, endTimes, days, blockedSites, keywords);
    this.service.cachedMessage = new SetupParentalControlRequest(this.service.getAccessKey(), deviceId, parentalControl.json).buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_ParentalControl JSONString==>" + this.service.cachedMessage);
    }
    new SetupParentalControlTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void lockOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_Router start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_Ruoter data==>" + json);
    }
    this.service.cachedMessage = json;
    new AddRouterResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void applyOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "register start");
    }
    // The FCM id is read but its value is discarded. Only the preference check below decides
    // whether the request is sent.
    this.service.getFcmId();
    // Without a stored FCM id the request is not sent; every callback gets the failure.
    if (!this.service.prefs.contains("USER_FCMID"))
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "register start settings.contains");
      }
      this.service.lastErrorMessage = "Please try again later";
      int count = TravelService.callbacks.beginBroadcast();
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "mCallbacks.beginBroadcast() :" + count);
      }
      for (int i = 0; i < count; i++)
      {
        if (DebugFlags.debugEnabled) {
          Log.d(this.service.logTag, "I = " + String.valueOf(i));
        }
        try
        {
          // This is the same failure broadcast as register, with onRegister and status 3.
          TravelService.callbacks.getBroadcastItem(i).onRegister(3, this.service.lastErrorMessage, null);
        }
        catch (RemoteException e) {}
      }
      TravelService.callbacks.finishBroadcast();
      return;
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "register start settings.contains else");
    }
    if (DebugFlags.debugEnabled) {
      // This logs cachedMessage, which this method has not updated, so the logged JSON can differ
      // from the json being sent.
      Log.d(this.service.logTag, "Register JSONString==>" + this.service.cachedMessage);
    }
    new RegisterResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void applyOptionValue(String deviceId, int time, String mac)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PriorityDevice start");
    }
    // The priority payload has three fields. If put throws, the partly filled payload is still
    // sent.
    JSONObject payload = new JSONObject();
    try
    {
      payload.put("action", "prioritydevice");
      payload.put("time", time);
      payload.put("mac", mac);
    }
    catch (JSONException e)
    {
      System.out.println(e.toString());
    }
    SetupPriorityDeviceRequest request = new SetupPriorityDeviceRequest(this.service.getAccessKey(), deviceId, payload.toString());
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PriorityDevice JSONString==>" + this.service.cachedMessage);
    }
    new SetupPriorityDeviceTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void setBatchSize(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_DDNS");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_DDNS data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetDdnsListResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void configureWindow(String deviceId, String nodeId, int endpoint, int controlType, int brightness, int colorTemperature, int hue, int saturation)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "ControlZigneeIoT start");
    }
    // USER_CONTROLZIGBEETYPE is stored before the command is built. setRetryCount reads the type
    // back through getZigbeeControlType.
    this.service.prefs.edit().putInt("USER_CONTROLZIGBEETYPE", controlType).apply();
    String command = "";
    if (controlType == 0) {
      command = TravelService.zigbeeLightBrightness(new DeviceEndpoint(nodeId, endpoint), brightness);
    } else if (controlType == 1) {
      command = TravelService.zigbeeLightColorTemp(new DeviceEndpoint(nodeId, endpoint), colorTemperature);
    } else if (controlType == 2) {
      // Type 2 sends hue and saturation together in one command. brightness and colorTemperature
      // are used only by types 0 and 1.
      command = TravelService.zigbeeLightHueSat(new DeviceEndpoint(nodeId, endpoint), hue, saturation);
    } else if (controlType == 3) {
      // Types 3 to 6 build attribute reads, with cluster and attribute codes fixed per type. A
      // controlType above 6 leaves the command empty, and the request is still sent.
      command = TravelService.zigbeeRequestAttribute(new DeviceEndpoint(nodeId, endpoint), "0x0300", "0x0000");
    } else if (controlType == 4) {
      command = TravelService.zigbeeRequestAttribute(new DeviceEndpoint(nodeId, endpoint), "0x0300", "0x0001");
    } else if (controlType == 5) {
      command = TravelService.zigbeeRequestAttribute(new DeviceEndpoint(nodeId, endpoint), "0x0008", "0x0000");
    } else if (controlType == 6) {
      command = TravelService.zigbeeRequestAttribute(new DeviceEndpoint(nodeId, endpoint), "0x0300", "0x0007");
    }
    ControlIotRequest request = new ControlIotRequest(this.service.getAccessKey(), deviceId, command);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "ControlZigneeIoT JSONString==>" + this.service.cachedMessage);
    }
    // controlType goes to the task with the request, as in uploadRecord.
    new ControlZigbeeIotTask(this, controlType).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void setCalibrationOffset(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Send_Verify_Mail start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Send_Verify_Mail data==>" + json);
    }
    this.service.cachedMessage = json;
    new SendVerifyMailResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void stopRecording(String deviceId, String model, String hardwareVersion, String firmwareVersion, String downloadUrl, String releaseNote, String checksum)
  {
    // dialogSent is cleared before startImageDownload starts, as in the other download entry points.
    this.service.dialogSent = false;
    // startImageDownload takes firmwareVersion, downloadUrl and checksum before model and
    // hardwareVersion. That order differs from this method's parameter order.
    this.service.startImageDownload(deviceId, firmwareVersion, downloadUrl, checksum, model, hardwareVersion);
  }
  
  @Override
  public void reportDetailedStatus(int infoType, String deviceId, String model, String hardwareVersion, String firmwareVersion, String downloadUrl, String releaseNote, String checksum)
  {
    this.service.dialogSent = false;
    // This is the only entry point that sets remoteCallbackEnabled. It is set before
    // startInfoUpdate runs.
    this.service.remoteCallbackEnabled = true;
    // infoType is passed through unchanged, together with the same firmware fields as in
    // stopRecording.
    this.service.startInfoUpdate(infoType, deviceId, firmwareVersion, downloadUrl, checksum, model, hardwareVersion);
  }
  
  @Override
  public void unpinOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_RouterIPV4 start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Add_IoT data==>" + json);
    }
    this.service.cachedMessage = json;
    new SetupRouterIpv4ResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void unpinTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Check_OTA");
    }
    // The single-device OTA check sets cachedMessage before its guards, in the same way renameTag
    // does.
    CheckOtaRequest request = new CheckOtaRequest(this.service.getAccessKey(), deviceId);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Check_OTA JSONString==>" + this.service.cachedMessage);
    }
    // Unlike renameTag, there is no currentStatus 20 check. With status 20 and no cooldown,
    // CheckOtaTask starts.
    if (isFotaCooldownActive())
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In check_OTA, CheckOTA is cool down, directly return");
      }
      sendStatusMessage(8, null, null);
    }
    else if (this.service.currentStatus == 1)
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In check_OTA, Fota is downloading, directly return");
      }
      sendStatusMessage(1, null, null);
    }
    else
    {
      new CheckOtaTask(this).execute(new String[] { this.service.cachedMessage });
    }
  }
  
  @Override
  public void sortTag(String deviceId)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_PortForwarding");
    }
    // The port forwarding list request ends in 0L, like the other list requests.
    GetPortForwardingListRequest request = new GetPortForwardingListRequest(this.service.getAccessKey(), deviceId, 0L);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PortForwarding JSONString==>" + this.service.cachedMessage);
    }
    new GetPortForwardingListTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void sortOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkStatus start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkStatus data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetRouterNetworkStatusResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void replaceEntry(String deviceId, String routerMac, String routerName)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Bind_Router start");
    }
    // The router MAC and name go into a BindRouterRequest with the access key and device id.
    this.service.cachedMessage = new BindRouterRequest(this.service.getAccessKey(), deviceId, routerMac, routerName).buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Bind_Router JSONString==>" + this.service.cachedMessage);
    }
    new BindRouterTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void renameOption(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_RouterIPV6 start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_RouterIPV6 data==>" + json);
    }
    this.service.cachedMessage = json;
    new SetupRouterIpv6ResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setUploadFlag(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Online_Test start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Online_Test data==>" + json);
    }
    this.service.cachedMessage = json;
    new OnlineTestResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setLogLevel(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_List start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Group_List data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetGroupListResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setPowerProfile(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Verify_Code start");
    }
    this.service.cachedMessage = json;
    // Resends use VerifyCodeTask, while the first send in setDisplayMode uses GetVerifyCodeTask.
    new VerifyCodeTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setSpeedLimit(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "resend_Check_OTA_Multi");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "resend_Check_OTA_Multi data==>" + json);
    }
    this.service.cachedMessage = json;
    // Like renameTag, every early return posts what 4 through sendResultMessage.
    if (isFotaCooldownActive())
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In resend_Check_OTA_Multi, resend_Check_OTA_Multi is cool down, directly return");
      }
      sendResultMessage(8, null, null);
    }
    else if (this.service.currentStatus == 20)
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In resend_Check_OTA_Multi, Fota info is downloading, directly return");
      }
      sendResultMessage(20, null, null);
    }
    else if (this.service.currentStatus == 1)
    {
      if (DebugFlags.debugEnabled) {
        Log.d(this.service.logTag, "In resend_Check_OTA_Multi, Fota is downloading, directly return");
      }
      sendResultMessage(1, null, null);
    }
    else
    {
      // The resend task starts only after all three guards pass, in the same order as in
      // renameTag.
      new CheckOtaMultiResendTask(this).execute(new String[] { json });
    }
  }
  
  @Override
  public void setStatusCode(int serverIndex)
  {
    // The index is only stored on the service. No request is sent and nothing is checked against
    // it.
    this.service.serverIndex = serverIndex;
  }
  
  @Override
  public void setFilterMode(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_IoT_List_First start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_IoT_List_First data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetIotListFirstResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void startSessionWithOwner(String deviceId, String nodeId, String currentName, String endpoint, String nickname, String iconType)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "SetIoTNickname start");
    }
    // The request takes nodeId, nickname, endpoint and iconType, in that order.
    SetIotNicknameRequest request = new SetIotNicknameRequest(this.service.getAccessKey(), deviceId, nodeId, nickname, endpoint, iconType);
    this.service.cachedMessage = request.buildRequest();
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "SetIoTNickname JSONString==>" + this.service.cachedMessage);
    }
    new SetIotNicknameTask(this).execute(new String[] { this.service.cachedMessage });
  }
  
  @Override
  public void setSensorGain(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PortForwarding");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Setup_PortForwarding data==>" + json);
    }
    this.service.cachedMessage = json;
    new SetupPortForwardingResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setStorageQuota(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Retrieve_Verify_Code start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_Retrieve_Verify_Code data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetRetrieveVerifyCodeResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setTimeoutMs(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkandMac start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "GetupRouterNetworkandMac data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetRouterNetworkAndMacResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setChannelId(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "SetIoTNickname start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "SetIoTNickname data==>" + json);
    }
    this.service.cachedMessage = json;
    // The IoT nickname JSON is resent as given.
    new SetIotNicknameResendTask(this).execute(new String[] { json });
  }
  
  @Override
  public void setSyncInterval(String json, int retry)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_IoT_List start");
    }
    if (DebugFlags.debugEnabled) {
      Log.d(this.service.logTag, "Get_IoT_List data==>" + json);
    }
    this.service.cachedMessage = json;
    new GetIotListResendTask(this).execute(new String[] { json });
  }
  
  // True while less than a day has passed since the stored FOTA cooldown time.
  private boolean isFotaCooldownActive()
  {
    // A missing key means no cooldown was ever stored, so checks proceed. getLong's default of 0
    // is never used here, because the key exists whenever it is read.
    if (!this.service.prefs.contains("FOTA_COOLDOWN_TIME")) {
      return false;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(this.service.prefs.getLong("FOTA_COOLDOWN_TIME", 0L));
    // Field 6 is Calendar.DAY_OF_YEAR, so this adds one calendar day. Across a daylight-saving
    // change, that is not exactly 24 hours.
    calendar.add(6, 1);
    // Example: with a stored time of 1,000,000 ms, the limit is 87,400,000 ms. At a current time
    // of 50,000,000 ms the cooldown holds, and from 87,400,000 ms on it does not.
    if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
      return true;
    }
    return false;
  }
  
  private void sendStatusMessage(int status, String first, String second)
  {
    // Message.obtain reuses a pooled Message. Once it is sent, the handler owns it, so this method
    // does not touch it again.
    Message message = Message.obtain();
    message.what = TravelService.MSG_CHECK_OTA;
    // obj packs the status as an Integer, followed by the two strings, so the handler must read
    // them by position as index 0, 1 and 2.
    message.obj = new Object[] { Integer.valueOf(status), first, second };
    // Sending through the handler runs the reporting on the handler's looper thread instead of the
    // thread that called the binder or the task.
    this.service.messageHandler.sendMessage(message);
  }
  
  private void sendResultMessage(int status, String first, String second)
  {
    // The same packing as sendStatusMessage, differing only in what, which lets the handler tell
    // multi-device results from single-device status.
    Message message = Message.obtain();
    message.what = TravelService.MSG_CHECK_OTA_MULTI;
    message.obj = new Object[] { Integer.valueOf(status), first, second };
    this.service.messageHandler.sendMessage(message);
  }
}
