/*
 * Runs the TrackService binder's cloud jobs end to end against the in-memory CloudServer and
 * checks the status each callback reports, where 1 means success. Before each test, bind takes the
 * shared cloud and bound service from ServiceHost, registers a Results callback, sets the FCM
 * token and picks a fresh mail address. status reads the first argument of the next callback of a
 * given name as an Integer. register gets a verify code and then registers with the code the cloud
 * issued, so the account is verified and can log in at once.
 */
package com.taltario.apteam.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.ServiceHost;
import com.taltario.apteam.smarthome.ServiceHost.Results;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** The cloud jobs through TrackerService's binder, TravelService and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {
    private static int accounts;
    private CloudServer cloud;
    private TrackService service;
    private final Results results = new Results();
    private String mail;

    @Before
    public void bind() throws Exception {
        cloud = ServiceHost.cloud();
        service = ServiceHost.bindServices();
        service.registerCallback("test", results.callback);
        // The FCM token arrives as Firebase hands it over; login and register send it.
        service.setCategory("fcm-token");
        mail = "user" + (++accounts) + "@example.com";
    }

    /**
     * Throws ClassCastException if the callback's first argument is not an Integer.
     */
    private int status(String callback) throws Exception {
        return (Integer) results.next(callback)[0];
    }

    private void register(String password) throws Exception {
        service.setWiperLimit(mail, 1);
        assertEquals(1, status("onGetVerifyCode"));
        // issuedCode returns the last code the cloud issued for this mail, which is the one just
        // requested.
        service.setRouteArgs(mail, "Ann", password, mail, "android-1", "D", 0, cloud.issuedCode(mail));
        assertEquals(1, status("onRegister"));
    }

    /** The account errors no page test meets: an unknown mail, and a confirmation mail for a verified account. */
    @Test
    public void accountErrorsComeBackWithTheirStatus() throws Exception {
        service.setName("nobody@example.com", "secret12", "android-1");
        // CloudServer.login answers -1 for a mail that has no account.
        assertEquals(-1, status("onLogin"));
        register("secret12");
        service.setHint(mail);
        // The account registered with a code is already verified, so the cloud refuses another
        // verify mail with -53.
        assertEquals(-53, status("onSendVerifyMail"));
    }

    @Test
    public void loginWithoutAnFcmTokenIsNotSent() throws Exception {
        // With no FCM token stored, the login callback reports 3 instead of a cloud status.
        ServiceHost.userPrefs().edit().remove("USER_FCMID").commit();
        service.setName(mail, "secret12", "android-1");
        assertEquals(3, status("onLogin"));
    }

    @Test
    public void anExpiredKeyIsRefreshedAndTheRequestResentOnce() throws Exception {
        register("secret12");
        service.setName(mail, "secret12", "android-1");
        assertEquals(1, status("onLogin"));
        String oldKey = ServiceHost.userPrefs().getString("USER_KEY", "");
        // Every issued access key now gets -59, so the group list request below succeeds only if
        // the client fetches a new key with its refresh token and resends.
        cloud.expireAccessKeys();
        service.stopTasks();
        assertEquals(1, status("onGetGroupList"));
        // The stored key must have been replaced by the one retrieve_token returned.
        assertNotEquals(oldKey, ServiceHost.userPrefs().getString("USER_KEY", ""));
    }

    /**
     * Unlike Runnable, this lets the lambdas passed to expect call binder methods that throw
     * checked exceptions.
     */
    private interface Call {
        void run() throws Exception;
    }

    private void expect(String callback, Call call) throws Exception {
        call.run();
        // The callback name is the assert message, so a failure shows which job went wrong.
        assertEquals(callback, 1, status(callback));
    }

    /** The router requests that no page test sends. */
    @Test
    public void routerJobsReachTheirCallbacks() throws Exception {
        register("secret12");
        service.setName(mail, "secret12", "android-1");
        assertEquals(1, status("onLogin"));
        // The counter keeps the serial unique, so no earlier test's account already holds this
        // router; with accounts at 3 it is "H7A3000000000001", and its H7A prefix makes the cloud
        // treat it as model H7A.
        final String sn = "H7A" + accounts + "000000000001";
        expect("onBindRouter", () -> service.setPlate(sn, "Living room", "Home"));
        service.stopTasks();
        Object[] groups = results.next("onGetGroupList");
        // The third argument is the group list as JSON text; its first entry is the network the
        // router was just bound into.
        final String group = new JSONArray((String) groups[2]).getJSONObject(0).getString("group_id");

        expect("onAddRouter", () -> service.setHostName(sn));
        expect("onGetCaLocation", () -> service.setAlias(sn));
        expect("onGetBindStatus", () -> service.setNote(sn));
        expect("onGetConfigStatus", () -> service.setTag(sn));
        expect("onBindDevice", () -> service.setSchedule(group, "02:00:00:00:00:20", "Tag", "", "", "", 0, 0, 0, 1));
        // A newer version whose file is not downloaded yet.
        cloud.publishFirmware("H7A", "101");
        service.setScope(sn);
        assertEquals(7, status("onCheckOta"));
        // Passes the stored user id, since set_nickname answers -10 for any other id.
        service.setAccount(ServiceHost.userPrefs().getString("USER_ID", ""), "1", "Annie", 1);
        assertEquals(1, results.next("onSetNickName")[0]);
    }

    /** A call made before TrackerService has reached TravelService is dropped, as the other calls are. */
    @Test
    public void callsBeforeTheTravelServiceConnectsAreDropped() throws Exception {
        // Binding to TravelService's action now fails, so this TrackerService never connects to
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.taltario.apteam.app.cartracing.clientservice.TravelService");
        TrackService early = TrackService.Stub.asInterface(
                Robolectric.buildService(TrackerService.class).create().get().onBind(new Intent()));
        early.startService();
        // There is no assert: the test passes if these calls return without throwing.
        early.removeItem("02:00:00:00:00:30");
    }
}
