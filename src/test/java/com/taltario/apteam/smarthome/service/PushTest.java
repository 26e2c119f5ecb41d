/*
 * Drives push messages and the boot broadcast under Robolectric and checks what reaches the
 * TrackService callback, the user prefs, the main screen and the services the app starts. Before
 * each test, signIn writes a user id and key into the user prefs and registers a Results callback
 * through ServiceHost.bindServices. The push helper hands a data map to
 * MyFirebaseMessagingService.onMessageReceived, then idles the main looper so posted work runs
 * before the asserts. nextTravelServiceStart reads the application's queue of started services
 * until it meets a start of TravelService.
 */
package com.taltario.apteam.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.taltario.apteam.app.cartracing.clientservice.TravelService;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.ServiceHost;
import com.taltario.apteam.smarthome.ServiceHost.Results;
import com.taltario.apteam.smarthome.entry.EntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Push messages and the boot receiver: Firebase services → broadcast → TrackerService / TravelService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Records the callbacks the bound service makes so each test can read their arguments in
     * order.
     */
    private final Results results = new Results();
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the signed-in id "u1" is stored before any push compares
        // its userid against it.
        ServiceHost.userPrefs().edit().putString("USER_ID", "u1").putString("USER_KEY", "key").commit();
        ServiceHost.bindServices().registerCallback("test", results.callback);
    }

    private void push(String user, String event, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("userid", user);
        data.put("event", event);
        data.put("message", message);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        // Work the push handler posts to the main thread runs only here; without this idle the
        // asserts would run before any callback, pref change or service start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheSignedInUsersPushesReachTheClients() throws Exception {
        // This push for another user goes first: if it got through, the first onIotAdded would
        // carry "other" instead of "mine".
        push("u2", "addiot", "{\"eui64\":\"other\"}");
        push("u1", "addiot", "{\"eui64\":\"mine\"}");
        assertEquals("{\"eui64\":\"mine\"}", results.next("onIotAdded")[0]);
        push("u1", "routerdisconnected", "H7A1");
        assertEquals("H7A1", results.next("onRouterDisconnected")[0]);
    }

    @Test
    public void aLogoutPushClearsTheSession() {
        push("u1", "logout", "");
        assertFalse(ServiceHost.userPrefs().contains("USER_KEY"));
        assertFalse(ServiceHost.userPrefs().contains("USER_ID"));
    }

    @Test
    public void aLogoutPushTakesTheMainScreenBackToTheLogin() {
        FollowOutMain main = Robolectric.buildActivity(FollowOutMain.class).setup().get();
        push("u1", "logout", "");
        // The main screen answers the logout by starting EntryActivity for a result, flagged with
        // isLogin.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EntryActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogin", false));
    }

    @Test
    public void aNewTokenReachesTravelServiceThroughTheBootReceiver() {
        // The token the refresh handler reads is set first, so the value later stored under
        // USER_FCMID can be traced back to it.
        FirebaseInstanceId.setToken("token-2");
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = nextTravelServiceStart();
        assertEquals("onTokenRefresh", started.getStringExtra("event"));
        // The host runs the start request, as Android would.
        Robolectric.buildService(TravelService.class, started).create().startCommand(0, 1);
        // Only the TravelService start, run above, stores the refreshed token in the prefs.
        assertEquals("token-2", ServiceHost.userPrefs().getString("USER_FCMID", ""));
    }

    @Test
    public void theBootBroadcastStartsTravelService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_BOOT_COMPLETED, nextTravelServiceStart().getAction());
    }

    private Intent nextTravelServiceStart() {
        // Each getNextStartedService call takes one intent off the queue, so the starts that don't
        // match are used up; null means the queue is empty.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // TrackerService's own start of TravelService carries TravelService's action.
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(TravelService.class.getName())
                    && !TravelService.class.getName().equals(started.getAction())) {
                return started;
            }
        }
        // Reached when the queue runs out without a matching TravelService start.
        throw new AssertionError("TravelService was not started");
    }
}
