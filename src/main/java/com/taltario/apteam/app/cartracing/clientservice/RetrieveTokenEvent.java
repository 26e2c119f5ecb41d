/*
 * Ties a finished access-key request back to the call that was waiting for it. The
 * RetrieveTokenTask that builds this worker supplies three fields read here. parent is the binder
 * whose service provides logTag, prefs and lastErrorMessage, and whose methods perform the replay.
 * command is the numeric code of the waiting call, and payload is that call's saved JSON text. On
 * success onResponse saves USER_KEY in the same preferences the retrieve-password workers write,
 * and only then picks a binder method by command and hands it the payload with the key merged in.
 * Failures are reported through the static TravelService.callbacks list shared with the other
 * workers, and each broadcast opens and closes inside one method.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to the access-key request. Status 1 stores the new key and resends the pending
 * command. Any other status, and any transport error, is reported to every registered callback
 * through onRetrieveToken.
 */
class RetrieveTokenEvent extends EventWorker {
   /**
    * Source of parent, command and payload. Every log tag, preference write, error message and
    * replayed call in this class is reached through it.
    */
   final RetrieveTokenTask owner;
   /**
    * Forwarded unchanged as the third onRetrieveToken argument, and only on the failed-status
    * path. The success path and onError never read it.
    */
   final String rawResult;

   /**
    * json is null when the request returned nothing or the reply could not be parsed. s keeps the
    * raw reply text so callbacks can still receive it.
    */
   RetrieveTokenEvent(RetrieveTokenTask o, JSONObject json, String s) {
      // Uses the one-argument EventWorker constructor. The register and retrieve-password workers
      // in this package also pass cached JSON, a refresh key, the service instance and a request
      // type.
      super(json);
      this.owner = o;
      this.rawResult = s;
   }

   /**
    * Chooses one of two outcomes from the numeric status. Worked example:
    * {"status":"2","reason":"r"} reaches the broadcast, and each callback gets onRetrieveToken(2,
    * "r", rawResult). {"status":"1","reason":"r","accesskey":"K"} stores K as USER_KEY and replays
    * the command named by owner.command. A reply without status or reason takes neither path,
    * because the read throws before the branch.
    */
   @Override
   public void onResponse() {
      // org.json's getString also turns a numeric value into text, so "status":1 and "status":"1"
      // both reach Integer.valueOf as "1" and give status 1.
      try {
         // Integer.valueOf throws NumberFormatException on a non-numeric status. That is not a
         // JSONException, so the catch at the end of this method does not handle it.
         int status = Integer.valueOf(this.response.getString("status"));
         // Read with getString, whereas the retrieve-password workers use optString. A reply
         // missing reason therefore throws JSONException here, before status is acted on. Even a
         // failing status then goes unreported to callbacks, and on status 1 no key is saved.
         String reason = this.response.getString("reason");
         // Copied before the branch but read only by the failed-status broadcast below.
         String raw = this.rawResult;
         // Only status 1 leads to a resend. No token result is broadcast on this path.
         if(status == 1) {
            // Read with getString only once status 1 is known. A reply with status 1 but no
            // accesskey throws before the put below, so nothing is stored, nothing is replayed and
            // no callback is told.
            String accessKey = this.response.getString("accesskey");
            // These log lines only mark progress and never include the key itself.
            Log.d(this.owner.parent.service.logTag, "111111111accesskey:");
            // The key is stored before the resend. apply() updates the in-memory preferences at
            // once and writes to disk in the background, so a later read in this process already
            // sees the new key.
            this.owner.parent.service.prefs.edit().putString("USER_KEY", accessKey).apply();
            // Both key markers log whatever DebugFlags.debugEnabled says, as do the per-command
            // markers in the branches below. Only the broadcast logging further down is limited to
            // debug runs.
            Log.d(this.owner.parent.service.logTag, "22222222accesskey:");
            // Re-send the pending command with the new access key added to its payload.
            JSONObject request;
            // Each command code is matched by equality, so the order of the branches does not
            // change which one runs. Every branch builds a new JSONObject from the saved payload
            // string, so payload itself is never modified and a second retry starts from the same
            // text.
            if(this.owner.command == 0) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_register");
                  // If payload is not valid JSON, the JSONException is not caught by this try,
                  // which only handles RemoteException. It reaches the outer catch instead, so the
                  // key stays stored but the command is not resent.
                  request = new JSONObject(this.owner.payload);
                  // Example: payload {"name":"n"} with key K becomes {"name":"n","accesskey":"K"}
                  // before register is called. If the payload already carried an accesskey, put
                  // overwrites it, so only the new key is sent.
                  request.put("accesskey", (Object)accessKey);
                  // Code 0 replays register, the same request type RegisterTask passes to its
                  // worker.
                  this.owner.parent.register(request.toString(), 0);
               } catch (RemoteException e) {
                  // A RemoteException from the replayed call is printed, and onResponse then
                  // returns with the key already saved and no callback told of the failure. The
                  // same holds for every branch below.
                  e.printStackTrace();
               }
            } else if(this.owner.command == 1) {
               // Every branch follows the three steps of code 0: parse payload, add accesskey,
               // call the binder method for that code. Supporting a new code means adding a branch
               // of this shape, because an unmatched code only logs.
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_login");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  // Like every branch, passes the literal 0 as the second argument to the binder
                  // method.
                  this.owner.parent.login(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 2) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_binddevice");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  // Each branch catches only RemoteException, and the method as a whole only
                  // JSONException. An unchecked exception thrown by a binder method therefore
                  // escapes onResponse.
                  this.owner.parent.bindDevice(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 3) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_getBindStatus");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getBindStatus(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 4) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_getConfigStatus");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getConfigStatus(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 5) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Logout");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.logout(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 6) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_Group_Router_List_First");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getGroupRouterListFirst(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 7) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_New_IOT");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getNewIot(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 8) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Add_IoT");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.addIot(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 9) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Add_Router");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.addRouter(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 10) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Add_RE");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.addRe(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 11) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Off_IoT");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.offIot(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 12) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_ControlIoT");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.controlIot(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 13) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.resend_Setup_Router");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.resendSetupRouter(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 14) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Setup_RouterIPV4");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.setupRouterIpv4(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 15) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Setup_RouterIPV6");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.setupRouterIpv6(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 16) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_GetupRouterNetworkStatus");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getRouterNetworkStatus(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 17) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.resend_GetupRouterNetworkIPV6Status");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.resendRouterNetworkIpv6Status(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 18) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_setNickName");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.setNickName(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 44) {
               // Code 44 is tested right after 18, and code 43 after 29. Together the branches
               // cover every code from 0 through 44 with no gap.
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Set_Group_Name");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.setGroupName(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 19) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_Router_Connect_List");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getRouterConnectList(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 20) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_ParentalControl_List");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getParentalControlList(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 21) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Setup_ParentalControl");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.setupParentalControl(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 22) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Update_ParentalControl");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.updateParentalControl(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 23) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Setup_PriorityDevice");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.setupPriorityDevice(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 24) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_PriorityDevice");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getPriorityDevice(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 25) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.resend_Bind_Router");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.resendBindRouter(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 26) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Retrieve_Password");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  // Code 26 is the request type that RetrievePasswordTask and
                  // RetrievePasswordResendTask give their workers, and here it is replayed through
                  // retrievePassword.
                  this.owner.parent.retrievePassword(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 27) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_Group_List");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getGroupList(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 28) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Online_Test");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.onlineTest(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 29) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.resend_Check_OTA");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.resendCheckOta(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 43) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.resend_Check_OTA_Multi");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.resendCheckOtaMulti(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 30) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Setup_PortForwarding");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.setupPortForwarding(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 31) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_PortForwarding");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getPortForwarding(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 32) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_CA_Location");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getCaLocation(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 33) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Setup_DDNS");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.setupDdns(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 34) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_DDNS");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getDdns(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 35) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_IoT_List");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getIotList(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 36) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_IoT_List_First");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getIotListFirst(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 37) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_SetIoTNickname");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.setIotNickname(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 38) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Send_Verify_Mail");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.sendVerifyMail(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 39) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_Verify_Code");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.getVerifyCode(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 40) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_Get_Retrieve_Verify_Code");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.resendRetrieveVerifyCode(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 41) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_ControlZigneeIoT");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  this.owner.parent.controlZigbeeIot(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else if(this.owner.command == 42) {
               try {
                  Log.d(this.owner.parent.service.logTag, "Config.command_GetupRouterNetworkandMac");
                  request = new JSONObject(this.owner.payload);
                  request.put("accesskey", (Object)accessKey);
                  // Code 42 is the last test in the chain. A command outside 0 through 44, for
                  // example 45 or -1, matches none of the tests and reaches the else below.
                  this.owner.parent.getRouterNetworkAndMac(request.toString(), 0);
               } catch (RemoteException e) {
                  e.printStackTrace();
               }
            } else {
               // A code with no branch of its own ends up here. The key is still stored, but
               // nothing is resent and no callback is notified.
               Log.d(this.owner.parent.service.logTag, "Config else");
            }
         } else {
            // Token request failed: report the status to every registered callback.
            int count = TravelService.callbacks.beginBroadcast();
            // count is the number of callbacks captured by beginBroadcast. Callbacks registered
            // after this point are not reached by this loop.
            if(DebugFlags.debugEnabled) {
               // Logged only when debugging is on. The value shown is the same count that bounds
               // the loop below.
               Log.d(this.owner.parent.service.logTag, "mCallbacks.beginBroadcast() :" + count);
            }

            // Visits indices 0 to count-1 of the snapshot. With no registered callbacks count is
            // 0, so the body never runs, and finishBroadcast below still closes the broadcast.
            for(int i = 0; i < count; ++i) {
               if(DebugFlags.debugEnabled) {
                  // Debug-only trace of which snapshot position is being called.
                  Log.d(this.owner.parent.service.logTag, "I = " + String.valueOf(i));
               }

               // status arrives as the parsed int rather than the server's text, so a status of
               // "02" reaches callbacks as 2. reason and rawResult keep their original text.
               try {
                  // The numeric status, the reason and the unparsed reply are passed on unchanged,
                  // so listeners see exactly what the server sent.
                  TravelService.callbacks.getBroadcastItem(i).onRetrieveToken(status, reason, raw);
               } catch (RemoteException e) {
                  // A failing callback is skipped so the remaining ones still receive the result.
                  // RemoteCallbackList removes callbacks of dead processes on its own.
                  ;
               }
            }

            // Every beginBroadcast must be paired with one finishBroadcast. Starting another
            // broadcast while this one is still open throws IllegalStateException.
            TravelService.callbacks.finishBroadcast();
         }
      } catch (JSONException e) {
         // A JSONException ends handling at whatever step it occurred. Depending on where, the key
         // may already be stored, but there is no resend and no broadcast.
         e.printStackTrace();
      }

   }

   /**
    * Reports a failed request without reading the reply: neither status, reason nor rawResult is
    * touched here, and the code argument takes the status slot. Example: onError(5) calls
    * onRetrieveToken(5, lastErrorMessage, null) on each callback captured by beginBroadcast. No
    * key is saved and no command is replayed on this path.
    */
   @Override
   public void onError(int code) {
      // A transport error reaches every callback through the same onRetrieveToken used for a failed
      // status. The code here replaces the server status.
      int count = TravelService.callbacks.beginBroadcast();
      if(DebugFlags.debugEnabled) {
         Log.d(this.owner.parent.service.logTag, "mCallbacks.beginBroadcast() :" + count);
      }

      // Same bounded loop as the failed-status path in onResponse. A count of 0 skips it entirely.
      for(int i = 0; i < count; ++i) {
         if(DebugFlags.debugEnabled) {
            Log.d(this.owner.parent.service.logTag, "I = " + String.valueOf(i));
         }

         try {
            // The raw reply is passed as null on this path, so listeners must accept a null third
            // argument. lastErrorMessage is read at broadcast time, not when the error occurred.
            TravelService.callbacks.getBroadcastItem(i).onRetrieveToken(code, this.owner.parent.service.lastErrorMessage, null);
         } catch (RemoteException e) {
            // Swallowed without printing, unlike the replay branches, which print the stack trace.
            // One unreachable callback does not keep the rest from receiving the error.
            ;
         }
      }

      // Closes the broadcast opened above, and runs even when count is 0.
      TravelService.callbacks.finishBroadcast();
   }

   /**
    * Unlike RetrievePasswordEvent.onResend, which calls resendRequest with a fresh refresh key,
    * this override sends no request and calls no callback. Its only effect is the debug log line
    * below.
    */
   @Override
   public void onResend(String data, int counter) {
      if(DebugFlags.debugEnabled) {
         // The message names accesskey but prints neither a key nor the data argument.
         Log.d(this.owner.parent.service.logTag, "Retrieve_Token Handle_resend accesskey:");
      }

   }
}
