/*
 * Fetches the new token whenever it is refreshed and rebroadcasts it on the same action the
 * messaging service uses, so one permission-guarded receiver can handle both.
 */
package com.taltario.apteam.smarthome.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.taltario.apteam.app.cartracing.clientservice.DebugFlags;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

  /**
   * Called when the InstanceID token is updated.
   */
  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    if (DebugFlags.debugEnabled){
    Log.e("momo", "refresh token: " + refreshedToken);
    }

    //send broadcast with the new token
    Intent broadcastIntent=new Intent("intent.gcm.broadcast.getmsg");
    // The token goes in the message extra, which also carries pushed text, so receivers tell the
    // two apart by the onTokenRefresh event value.
    broadcastIntent.putExtra("event", "onTokenRefresh");
    broadcastIntent.putExtra("message", refreshedToken);
    sendBroadcast(broadcastIntent, "com.taltario.apteam.app.cartracing.clientservice.RECEIVE");

  }

}
