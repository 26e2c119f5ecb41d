/*
 * Copies the incoming intent's action and extras onto an explicit intent for TravelService, then
 * starts that service with a call chosen by Android version.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

//Forward the received broadcast to TravelService
public class Boot_Receive extends BroadcastReceiver {
    private String tag = "Boot_Receive";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(DebugFlags.debugEnabled)
            Log.d(tag, "onReceive " + intent.getAction());

        Intent bootIntent = new Intent(context, TravelService.class);
        bootIntent.setAction(intent.getAction());
        bootIntent.putExtras(intent);
        // Android 8.0 and later block plain service starts from the background, so
        // startForegroundService is used; the service must then call startForeground promptly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(bootIntent);
        }
        else{
            context.startService(bootIntent);
        }
    }
}
