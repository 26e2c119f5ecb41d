// Stand-in for Firebase Cloud Messaging (not available here): a plain Service that cannot be
// bound; nothing delivers messages to onMessageReceived() here but a test.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
