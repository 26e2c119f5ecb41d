// Stand-in for Firebase Instance ID (not available here): a plain Service that cannot be bound;
// nothing calls onTokenRefresh() here but a test.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
