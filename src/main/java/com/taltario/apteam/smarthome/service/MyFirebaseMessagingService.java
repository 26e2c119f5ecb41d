/*
 * Handles pushed data messages by comparing their userid field with the user ID stored in
 * USER_PREF. Only on a match does it relay the event and message fields as a broadcast. A logout
 * event also removes the stored login keys before that broadcast, so later messages naming the
 * same user no longer match.
 */
package com.taltario.apteam.smarthome.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltario.apteam.app.cartracing.clientservice.DebugFlags;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    String message = remoteMessage.getData().toString();
    if (DebugFlags.debugEnabled){
    Log.e("momo", "onMessageReceived==>" + message);
    }
    // Log every data entry
    for(String key: remoteMessage.getData().keySet()){
      Log.d("momo", key);
      Log.d("momo", remoteMessage.getData().get(key));
    }

    // get returns null for an absent field, so a message without userid never equals the stored ID
    // and is dropped silently.
    String user_id = remoteMessage.getData().get("userid");
    String event = remoteMessage.getData().get("event");
    String msg = remoteMessage.getData().get("message");

    if (DebugFlags.debugEnabled){
    Log.d("momo", "user_id:" + user_id);
    Log.d("momo", "getUserId:" + getUserId2());
    }
    if(getUserId2().equals(user_id))
    {
      if (DebugFlags.debugEnabled){
      Log.d("momo", "getUserId().equals(user_id)");
      Log.d("momo", "Received event, event==>" + event);
      Log.d("momo", "Received message, message==>" + msg);
      }
      if("logout".equals(event))
      {
        //clear shared preference
        SharedPreferences pref = getSharedPreferences("USER_PREF", 0);
        // USER_ID is among the removed keys, so after this getUserId2 falls back to its empty
        // default.
        pref.edit().remove("USER_KEY").apply();
        pref.edit().remove("USER_ID").apply();
        pref.edit().remove("USER_NAME").apply();
        pref.edit().remove("APP_VERSION").apply();
      }

      //send broadcast with the received event
      Intent broadcastIntent=new Intent("intent.gcm.broadcast.getmsg");
      broadcastIntent.putExtra("event", event);
      broadcastIntent.putExtra("message", msg);
      sendBroadcast(broadcastIntent, "com.taltario.apteam.app.cartracing.clientservice.RECEIVE");

    }

  }

  /**
   * Returns the empty string when no user is stored; the comparison above then matches only a
   * message whose userid is itself empty.
   */
  public String getUserId2() {

    SharedPreferences sp = getSharedPreferences("USER_PREF", 0);
    return sp.getString("USER_ID", "");
  }

}
