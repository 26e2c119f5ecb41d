/*
 * Drives the add-a-mesh-node flow end to end under Robolectric. The setup signs up a fresh
 * account, binds a main router to it, turns on the phone's Bluetooth LE and opens that network's
 * MainPage at its "re" button. Each test then walks the node pages through toTheSerialPages, which
 * also starts a BleRouter advertising the node and returns the RouterLan that records what the app
 * sends the main router. The serial is then entered by scan, which feeds a synthetic camera frame,
 * or by type. The Screen-based helpers find pages and views and wait on probes, while pairViews,
 * filled by a fragment callback, counts how often the pairing page's view is built.
 */
package com.taltario.apteam.smarthome.meshrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.Screen;
import com.taltario.apteam.smarthome.ServiceHost;
import com.taltario.apteam.smarthome.pair.QRcodeSurfaceView;
import com.taltario.apteam.smarthome.router.MainPage;
import com.taltario.router.sdk.api.model.RouterItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;
import standin.device.BleRouter;
import standin.device.RouterLan;

/**
 * A mesh node added to a bound network from MainPage's "re" button, through FollowOutMain,
 * the mesh pages, the QR widgets, the node's Bluetooth LE stand-in (BleRouter), the
 * main router's TLS stand-in (RouterLan) and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshNodeTest {
    /**
     * Static so each test in one run gets its own mail and serials; setup increments it before
     * use, so the first run's cap is "H7A" + 201 + "000000000".
     */
    private static int accounts;
    /**
     * Built and set up in openTheNetwork, then driven through pause, stop and destroy in close.
     */
    private ActivityController<FollowOutMain> main;
    private FollowOutMain activity;
    /**
     * Serial of the main router bound in setup; it picks the RouterLan and is compared with the
     * activity's serial after a node is added.
     */
    private String cap;
    /**
     * Set inside toTheSerialPages, so scan(node) and type(node) only work after that call.
     */
    private String node;
    /**
     * Incremented by the fragment callback each time a REPairFragment view is created; the tests
     * expect exactly 1.
     */
    private int pairViews;

    /** Logged in with a main router bound; the phone's Bluetooth LE on; its network's MainPage open. */
    @Before
    public void openTheNetwork() throws Exception {
        CloudServer cloud = ServiceHost.cloud();
        TrackService service = ServiceHost.bindServices();
        ServiceHost.Results results = new ServiceHost.Results();
        // The callback under "test" lets results hand back the answers of signUp and setPlate; it
        // is removed once the binding is confirmed.
        service.registerCallback("test", results.callback);
        String mail = "mesh" + (++accounts) + "@example.com";
        ServiceHost.signUp(service, results, mail);
        cap = "H7A" + (200 + accounts) + "000000000";
        service.setPlate(cap, "Living room", "Home");
        // setPlate binds cap to the new account; the first argument of the onBindRouter callback
        // must be 1 before any UI is built.
        assertEquals(1, results.next("onBindRouter")[0]);
        service.unregisterCallback("test");
        // Called before the activity is built, so the activity starts with the phone's Bluetooth
        // LE already on.
        ServiceHost.bluetoothPhone();
        main = Robolectric.buildActivity(FollowOutMain.class).setup();
        activity = main.get();
        // Each view of the pairing page starts its steps over the link again.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof REPairFragment) {
                    pairViews++;
                }
            }
        }, false);
        // Waits until the group list holds the one bound router before a group is chosen and
        // MainPage is used.
        until(() -> activity.getGroupList().size() == 1);
        activity.setGroupIndex(1);
        activity.checkOnline(cap, "");
        page(MainPage.class).getView().findViewById(R.id.re).performClick();
    }

    @After
    public void close() {
        // Finishes the activity's lifecycle so each test's activity is torn down before the next
        // setup builds a new one.
        main.pause().stop().destroy();
    }

    /** The model's row, then the power, light, notice and Bluetooth pages; the main router's LAN side. */
    private RouterLan toTheSerialPages(int model, String nodeSerial) throws Exception {
        // Runs main-looper tasks posted up to two seconds ahead, so the model list is in place
        // before the row at index model is clicked; model 0 is used with H7A serials and 1 with
        // YX3A ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        this.<AdapterView<?>>view(REChooseFragment.class, R.id.list_view).performItemClick(null, model, model);
        click(PluginPowerFragment.class, R.id.BtnNext);
        click(RELightFragment.class, R.id.BtnNext);
        click(RENoticeFragment.class, R.id.BtnNext);
        click(RETurnOnBTFragment.class, R.id.BtnNext);
        // The Wi-Fi config must exist first, since its mainSsid selects the RouterLan returned
        // below.
        until(() -> activity.getWifiConfig() != null);
        node = nodeSerial;
        // The node starts advertising only after the Bluetooth step is passed and node is set.
        new BleRouter(node, true).advertise();
        // As on Android, the default trust algorithm is PKIX (the host's TLS, Conscrypt, then checks the chain).
        java.security.Security.setProperty("ssl.KeyManagerFactory.algorithm", "PKIX");
        // The RouterLan returned by allowDevice("android-1") is the object whose requests the
        // tests read.
        return ServiceHost.routerLan(cap, activity.getWifiConfig().mainSsid).allowDevice("android-1");
    }

    /** The camera's preview frame shows the node's QR code (NV21, its luminance first). */
    private void scan(String code) throws Exception {
        click(REScanFragment.class, R.id.BtnScan);
        // The 240-pixel code is centred in a 640×480 frame: (640 − 240) / 2 = 200 columns and (480
        // − 240) / 2 = 120 rows of margin.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 holds width × height luma bytes plus half as many chroma bytes: 307200 + 153600 =
        // 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 makes the background mid-grey and the chroma neutral; only the luma plane is
        // overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Dark modules get 16 and light ones 235, the black and white levels of
                // video-range luma.
                frame[(y + 120) * 640 + x + 200] = (byte) (qr.get(x, y) ? 16 : 235);
            }
        }
        // The frame is handed to the preview callback directly, as the camera would; idling the
        // looper lets the decoded result post its page change.
        this.<QRcodeSurfaceView>view(REQRcodeScanFragment.class, R.id.previewsurface).onPreviewFrame(frame, Camera.open());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The serial typed (in any case). */
    private void type(String serial) {
        // Switches from scanning to the typed-serial page, then submits the text with its Next
        // button.
        click(REScanFragment.class, R.id.Btntype);
        this.<TextView>view(REQRcodeTypeFragment.class, R.id.sn_edit).setText(serial);
        click(REQRcodeTypeFragment.class, R.id.BtnNext);
    }

    @Test
    public void aScannedNodeIsAddedAndNamed() throws Exception {
        RouterLan lan = toTheSerialPages(0, "H7A" + (300 + accounts) + "0000000000");
        scan(node);
        // On the main router's Wi-Fi, the four steps; the cloud adds the node (add_re).
        click(REInternetFragment.class, R.id.BtnNext);
        page(SetREnameFragment.class);
        // The first request the main router's LAN side received must carry the action
        // push_remac2cap.
        assertEquals("push_remac2cap", lan.requests.get(0).getString("action"));
        // The name replaces the first one; back on MainPage, the network has the node.
        this.<TextView>view(SetREnameFragment.class, R.id.location_edit_text).setText("Hall");
        click(SetREnameFragment.class, R.id.save);
        page(MainPage.class);
        // Waits until the router items read by named include the new name.
        until(() -> named("Hall"));
        // Adding a node leaves the selected network on the main router's cap.
        assertEquals(cap, activity.getSerialNumber());
        // A single pairing-page view means the link steps ran once.
        assertEquals(1, pairViews);
    }

    @Test
    public void aTypedNodeIsAddedToItsNaming() throws Exception {
        toTheSerialPages(1, "YX3A" + (300 + accounts) + "000000000");
        // Typed in lower case to show a serial is accepted regardless of case.
        type(node.toLowerCase());
        click(REInternetFragment.class, R.id.BtnNext);
        page(SetREnameFragment.class);
        // isSnTyped records that the serial came from typing rather than scanning.
        assertTrue(activity.isSnTyped());
    }

    @Test
    public void aCodeOfAnotherModelAndAShortSerialAreRefused() throws Exception {
        toTheSerialPages(0, "H7A" + (300 + accounts) + "0000000000");
        // A YX3A code while model 0 is chosen keeps the app on REScanFragment and shows the
        // mismatch dialog.
        scan("YX3A" + (300 + accounts) + "000000000");
        page(REScanFragment.class);
        shown(R.string.re_qrcode_mismatch);
        // A seven-character serial is refused on the type page, with the pair_type_sn error set on
        // the edit field.
        type("H7A1234");
        assertEquals(activity.getString(R.string.pair_type_sn),
                this.<TextView>view(REQRcodeTypeFragment.class, R.id.sn_edit).getError().toString());
    }

    @Test
    public void aNodeTheMainRouterDoesNotVerifyShowsItsError() throws Exception {
        RouterLan lan = toTheSerialPages(0, "H7A" + (300 + accounts) + "0000000000");
        // Gives the main router's LAN side a serial other than cap, so it does not verify the
        // node; allowDevice is called again on the object setSerial returns.
        lan.setSerial("H7A0000000000000").allowDevice("android-1");
        type(node);
        click(REInternetFragment.class, R.id.BtnNext);
        // The main router's 77 ("verify fail").
        assertEquals(activity.getString(R.string.pair_wrong_title_verify_fail),
                this.<TextView>view(REWrongFragment.class, R.id.title).getText().toString());
        // The activity keeps the error code of the failure shown.
        assertEquals("12-6", activity.getErrorCode());
        // Next on the error page returns to MainPage, and the pairing page is not built a second
        // time.
        click(REWrongFragment.class, R.id.BtnNext);
        page(MainPage.class);
        assertEquals(1, pairViews);
    }

    /**
     * Linear search of the current router items for an exact, case-sensitive name match.
     */
    private boolean named(String name) {
        for (RouterItem item : activity.getRouterItems()) {
            if (name.equals(item.name)) {
                return true;
            }
        }
        return false;
    }

    // ---- the screen

    private void until(Callable<Boolean> probe) {
        // Every helper below builds a fresh Screen over activity on each call.
        new Screen(activity).until(probe);
    }

    private <T extends Fragment> T page(Class<T> type) {
        return new Screen(activity).page(type);
    }

    private <V extends android.view.View> V view(Class<? extends Fragment> type, int id) {
        return new Screen(activity).view(type, id);
    }

    private void click(Class<? extends Fragment> type, int id) {
        new Screen(activity).click(type, id);
    }

    /** A dialog shows this message. */
    private void shown(int text) {
        // Checks every dialog Robolectric recorded as shown; only one still showing with exactly
        // this message passes, otherwise the test fails naming the text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && activity.getString(text).contentEquals(message.getText())) {
                return;
            }
        }
        throw new AssertionError("no dialog " + activity.getString(text));
    }
}
