/*
 * Drives firmware-update scenarios from start to finish. Each test first calls network() to sign
 * up a fresh account with CloudServer, bind a CAP and an RE, start FollowOutMain and build a
 * RouterLan for the main SSID. It then publishes firmware with publish() and walks the fota pages
 * through Screen, using the shared path in checkConnect() and check(). The static networks counter
 * gives every test its own mail, serial and MAC addresses, so service state left by earlier tests
 * does not collide. After each test, leave() releases any held download and destroys the activity.
 */
package com.taltario.apteam.smarthome.fota;

import static com.taltario.apteam.smarthome.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.Screen;
import com.taltario.apteam.smarthome.ServiceHost;
import com.taltario.apteam.smarthome.ServiceHost.Results;
import com.taltario.apteam.smarthome.router.AdvSettingFragment;
import com.taltario.apteam.smarthome.router.GroupListFragment;
import com.taltario.apteam.smarthome.router.MainPage;
import com.taltario.apteam.smarthome.router.RouterMenuFragment;
import com.taltario.apteam.smarthome.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import standin.cloud.CloudServer;
import standin.device.RouterLan;

/** The firmware jobs from FollowOutMain through the fota pages, the services, the cloud and the router stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FotaTest {
    /**
     * Static, so it keeps counting across the tests of a run; network() increments it before use,
     * so the first network gets n = 1.
     */
    private static int networks;
    /**
     * Collects the service callbacks registered under "test"; next() consumes them in order, so
     * each expected callback must be taken before waiting on a later one.
     */
    private final Results results = new Results();
    private CloudServer cloud;
    private RouterLan lan;
    private ActivityController<FollowOutMain> controller;
    private FollowOutMain activity;
    private Screen screen;
    /**
     * Set by network(): sn starts with the CAP's model, and capMac and reMac differ only in their
     * last byte.
     */
    private String sn, capMac, reMac;

    /** A signed-in phone on the Wi-Fi of a network: a CAP whose serial names capModel and an RE of reModel, both at version 100. */
    private void network(String capModel, String reModel) throws Exception {
        cloud = ServiceHost.cloud();
        TrackService service = ServiceHost.bindServices();
        service.registerCallback("test", results.callback);
        int n = ++networks;
        String mail = "fota" + n + "@example.com";
        ServiceHost.signUp(service, results, mail);
        sn = capModel + "F07A" + n + "0000001";
        capMac = String.format("02:00:00:00:%02X:01", n);
        reMac = String.format("02:00:00:00:%02X:02", n);
        // The CAP is registered by serial with no model and the RE by MAC with its model; both
        // report version 100, so a published 101 or 102 is newer and 99 is not.
        cloud.addRouter(sn, capMac, null, "100");
        cloud.addRouter(null, reMac, reModel, "100");
        service.setPlate(sn, "Living room", "Home");
        // Waiting for onBindRouter before setToken keeps the RE from being added before the bind
        // has been reported.
        results.next("onBindRouter");
        service.setToken(sn, reMac, "Hall");
        results.next("onAddRe");
        // The fixed ANDROID_ID that the multi-model test allows on the LAN and expects as
        // "deviceid" in the router request.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        controller = Robolectric.buildActivity(FollowOutMain.class).setup();
        activity = controller.get();
        screen = Screen.still(activity);
        // Waits for exactly one group row and taps it to reach MainPage.
        tap(screen.list(GroupListFragment.class, R.id.list_view, 1), 0);
        screen.page(MainPage.class);
        activity.syncWifiSettings();
        // The Wi-Fi config arrives asynchronously; polling here makes the main SSID known before
        // RouterLan is built for it.
        screen.until(() -> activity.getWifiConfig() != null);
        // The last addRouter argument is true only for the CAP.
        lan = ServiceHost.routerLan(sn, activity.getWifiConfig().mainSsid)
                .addRouter(capMac, capModel, "100", true).addRouter(reMac, reModel, "100", false);
    }

    /** The activity leaves the service (whose callback list outlives the test) and no download stays held. */
    @After
    public void leave() {
        if (cloud != null) {
            // A still-running download stays blocked while holdFirmware is set; clearing it here
            // releases that download so it does not run into the next test.
            cloud.holdFirmware = null;
        }
        if (controller != null) {
            // Taking the activity all the way to destroy removes it from the service, whose
            // callback list survives between tests.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Publishes to both CloudServer and RouterLan so they agree on the newest version of the
     * model; a null version, as in the cooldown test, leads to the no-update alert.
     */
    private void publish(String model, String version) {
        cloud.publishFirmware(model, version);
        lan.publishFirmware(model, version);
    }

    /** The message of the alert dialog on top, once it shows. */
    private String dialogText() {
        // Polls until the latest dialog is a showing support AlertDialog, then reads the
        // platform's message view.
        screen.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The main router's advanced settings, their firmware entry: the connection page for the chosen network. */
    private FotaCheckConnectFragment checkConnect() throws Exception {
        // Each list() call waits for the stated row count (3, 7, 4) before tapping, so a tap never
        // lands on a half-filled list.
        tap(screen.list(MainPage.class, R.id.gridview, 3), 0);
        tap(screen.list(RouterMenuFragment.class, R.id.list_view, 7), 2);
        tap(screen.list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 3);
        // The connection page names the network it needs: the CAP that network() titled "Living
        // room".
        String shown = screen.text(FotaCheckConnectFragment.class, R.id.submsg);
        assertTrue(shown, shown.contains("Wi-Fi of Living room"));
        return screen.page(FotaCheckConnectFragment.class);
    }

    /** The connection page, the versions page, its check: the multi-model check of FeatureFlags. */
    private void check() throws Exception {
        checkConnect();
        // Continue leads to FotaMainFragment, whose check button runs the version check; the page
        // that follows depends on what publish() made available.
        screen.click(FotaCheckConnectFragment.class, R.id.btn_continue);
        screen.click(FotaMainFragment.class, R.id.check_update);
    }

    @Test
    public void aResultCheckEndsWithItsPage() throws Exception {
        network("H7A", "H7A");
        // Marks an update as running for this serial, so opening the firmware entry starts the
        // check of the last update's result.
        activity.saveSetting(sn, AppConstants.IS_DOING_FOTA, "true");
        // Off the router's Wi-Fi, the check of the last update's result asks again every few seconds.
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                activity.getApplicationContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Reporting Wi-Fi as disconnected keeps that result check from succeeding, so it keeps
        // retrying.
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        FotaCheckConnectFragment connect = checkConnect();
        // The page is left while its retries are still pending.
        activity.onBackPressed();
        screen.page(AdvSettingFragment.class);
        // Twenty passes, each advancing the looper one simulated second and sleeping 20 ms in real
        // time; in every pass no message with what 1 through 6 may remain on the departed page's
        // handler.
        for (int i = 0; i < 20; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int step = 1; step <= 6; step++) {
                assertFalse("step " + step + " after the page went", connect.handler.hasMessages(step));
            }
        }
        // A check thread still running when the page went takes its next steps, up to the time-out: no page comes up.
        assertEquals("", connect.getCurrentSsid());
        // handleTimeout is private, so reflection runs it as a late check thread would.
        Method timeout = FotaCheckConnectFragment.class.getDeclaredMethod("handleTimeout");
        timeout.setAccessible(true);
        timeout.invoke(connect);
        Screen.settle();
        // Even after the timeout step runs, no fota page replaces AdvSettingFragment.
        assertTrue(screen.page() instanceof AdvSettingFragment);
        // Skip leaves the result for the versions page.
        tap(screen.list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 3);
        // Cancel on the connection page moves to the versions page and turns IS_DOING_FOTA to
        // "false".
        screen.click(FotaCheckConnectFragment.class, R.id.btn_cancel);
        screen.page(FotaMainFragment.class);
        assertEquals("false", activity.getSetting(sn, AppConstants.IS_DOING_FOTA));
    }

    @Test
    public void aCheckFindsTheNewVersionForBothRoutersAndDownloadsIt() throws Exception {
        // Both routers share model YX3A at version 100, so a single published 101 covers both.
        network("YX3A", "YX3A");
        publish("YX3A", "101");
        check();
        screen.page(FotaStartUpdateMultiFragment.class);
        // Both the CAP and the RE enter the update map.
        assertEquals(2, activity.getRouterInfoMap().size());
        String shown = screen.text(FotaStartUpdateMultiFragment.class, R.id.submsg);
        assertTrue(shown, shown.startsWith("2 routers will be updated"));
        ListView list = screen.view(FotaStartUpdateMultiFragment.class, R.id.item_list);
        assertEquals(2, list.getAdapter().getCount());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The download stores a .info and a .bin file, named version_model-version.
        assertTrue(new File(files, "101_YX3A-101.info").isFile());
        assertTrue(new File(files, "101_YX3A-101.bin").isFile());
    }

    @Test
    public void theDownloadShowsItsProgressAndStops() throws Exception {
        network("H7A", "H7A");
        publish("H7A", "102");
        // Holding ".bin" stalls the image download partway, so its progress stays between 0 and
        // 100.
        cloud.holdFirmware = ".bin";
        check();
        ProgressBar bar = screen.view(FotaDownloadFragment.class, R.id.pb_download);
        screen.until(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() < 100);
        // The info text shows the same percentage as the bar.
        assertEquals("Downloading the firmware: " + bar.getProgress() + "%", screen.text(FotaDownloadFragment.class, R.id.tv_info));
        screen.click(FotaDownloadFragment.class, R.id.BtnNext);
        // BtnNext stops the download after the positive button of the stop dialog is pressed.
        screen.press(R.string.fota_stop_download_msg, DialogInterface.BUTTON_POSITIVE);
        screen.page(FotaMainFragment.class);
        // Releasing the hold lets the stopped download thread end; the test waits until no .part
        // file remains, gives it 200 ms more, and then expects no finished image.
        cloud.holdFirmware = null;
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "102_H7A-102.bin");
        screen.until(() -> image.getParentFile().list((dir, name) -> name.endsWith(".part")).length == 0);
        Thread.sleep(200);
        assertFalse(image.exists());
    }

    @Test
    public void aMultiModelUpdateStartsAtTheRouterAndShowsItsProgress() throws Exception {
        // Two different models make the check offer a choice, and allowDevice lets the router
        // accept this phone's ID.
        network("H7A", "YX3A");
        publish("H7A", "101");
        publish("YX3A", "101");
        lan.allowDevice("android-1");
        check();
        assertEquals("Choose a model to update (2 available)", screen.text(FotaChooseFragment.class, R.id.choose_title));
        // Row 1 is the RE's model, which is stored below as FOTA_LAST_MODEL "YX3A".
        tap(screen.view(FotaChooseFragment.class, R.id.list_view), 1);
        screen.click(FotaStartUpdateMultiFragment.class, R.id.btn_continue);
        assertTrue(screen.text(FotaUpdatingMultiFragment.class, R.id.tv_info).startsWith("Updating: "));
        // The last request the router received must be the RE upgrade sent with this phone's ID.
        JSONObject sent = lan.requests.get(lan.requests.size() - 1);
        assertEquals("re_fwupgrade", sent.getString("action"));
        assertEquals("android-1", sent.getString("deviceid"));
        assertEquals("true", activity.getSetting(sn, AppConstants.IS_DOING_FOTA));
        assertEquals("YX3A", activity.getSetting(sn, AppConstants.FOTA_LAST_MODEL));
        assertEquals(8, activity.getReUpdateMinutes());
        // Its own link to the router loads rootca with "<truststore-password>": nothing more reaches the router.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lan.requests.size());
    }

    @Test
    public void aRouterThatDoesNotKnowThePhoneAnswers66() throws Exception {
        network("H7A", "H7A");
        publish("H7A", "101");
        // No allowDevice call here, so the router does not accept android-1.
        check();
        screen.click(FotaStartUpdateMultiFragment.class, R.id.btn_continue);
        assertEquals(activity.getString(R.string.fota_device_fail_msg), dialogText());
        assertTrue(screen.page() instanceof FotaStartUpdateMultiFragment);
        // IS_DOING_FOTA stays empty: the failed start never marked an update as running.
        assertEquals("", activity.getSetting(sn, AppConstants.IS_DOING_FOTA));
    }

    @Test
    public void aSecondCheckWithinADayIsRefused() throws Exception {
        network("H7A", "H7A");
        // A null version publishes nothing newer, so the first check ends in the no-update alert.
        publish("H7A", null);
        check();
        assertEquals(activity.getString(R.string.fota_no_update), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        publish("H7A", "101");
        screen.click(FotaMainFragment.class, R.id.check_update);
        // A second check right away is refused even though 101 is now published.
        assertEquals(activity.getString(R.string.fota_check_later), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        long checked = ServiceHost.userPrefs().getLong("FOTA_COOLDOWN_TIME", 0);
        // Moving the stored check time back one day ends the cooldown, and the next check reaches
        // the download page.
        ServiceHost.userPrefs().edit().putLong("FOTA_COOLDOWN_TIME", checked - Duration.ofDays(1).toMillis()).commit();
        screen.click(FotaMainFragment.class, R.id.check_update);
        screen.page(FotaDownloadFragment.class);
    }

    @Test
    public void theHistoryReadsTheStoredResultOfEachRouter() throws Exception {
        network("H7A", "H7A");
        activity.saveSetting(sn, AppConstants.FOTA_LAST_VERSION, "101");
        // The stored result has the CAP with errorCode 0 at version 101 and the RE with errorCode
        // 5 still at 100.
        activity.setFotaResult(new JSONObject().put("result", 0).put("routers", new JSONArray()
                .put(new JSONObject().put("mac", capMac).put("isConnect", 1).put("errorCode", 0).put("version", "101"))
                .put(new JSONObject().put("mac", reMac).put("isConnect", 1).put("errorCode", 5).put("version", "100"))).toString());
        // 99 is older than 100, so the check finds nothing and the test moves on to the result
        // history.
        publish("H7A", "99");
        check();
        assertEquals(activity.getString(R.string.fota_no_update), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        screen.click(FotaMainFragment.class, R.id.result);
        ListView rows = screen.view(FotaHistoryFragment.class, R.id.advanced_list_view);
        assertEquals(2, rows.getAdapter().getCount());
        TextView cap = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_msg_info);
        TextView re = rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_msg_info);
        assertEquals("Updated successfully", cap.getText().toString());
        assertEquals("The firmware could not be installed (error 5)", re.getText().toString());
        // The RE's row shows "Hall", the name given in setToken().
        assertEquals("Hall", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_device_name)).getText().toString());
    }
}
