// Stand-in for the Facebook Android SDK (not available here): initialising only keeps the
// application context; nothing talks to Facebook.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
