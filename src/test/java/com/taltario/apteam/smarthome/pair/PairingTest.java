/*
 * Tests pairing a main router over Bluetooth LE, and the framing used on that link. The setup
 * signs up a new account, turns the phone's Bluetooth on, starts a BleRouter advertising serial sn
 * and opens FollowOutMain on the group list. startPairing and pair walk the first pairing pages
 * and type sn; the tests then choose a WAN type and enter Wi-Fi and location, or land on a failure
 * page. The BleRouter records each request, so actions() lists their action fields in order for
 * comparison. The last two tests drive BluetoothFileTransfer directly, as sender and as receiver
 * of header, chunks and end marker.
 */
package com.taltario.apteam.smarthome.pair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.Screen;
import com.taltario.apteam.smarthome.ServiceHost;
import com.taltario.apteam.smarthome.meshrouter.REQRcodeTypeFragment;
import com.taltario.apteam.smarthome.meshrouter.REScanFragment;
import com.taltario.apteam.smarthome.router.GroupListFragment;
import com.taltario.apteam.smarthome.utils.bluetooth.BleUuids;
import com.taltario.apteam.smarthome.utils.bluetooth.BluetoothFileTransfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.device.BleRouter;

/**
 * Pairing a main router: after a login, from the group list's "+" through FollowOutMain, the
 * pairing pages, the Bluetooth classes and the router stand-in (BleRouter) to the binding at the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * Static so each test gets its own mail and serial; the first setup gives sn "YX3A" + 101 +
     * "000000000".
     */
    private static int accounts;
    private ActivityController<FollowOutMain> main;
    private FollowOutMain activity;
    /**
     * Replaced in staticIpThenPppoeEntry by a router with an H7A0 serial; actions() and the
     * asserts read whichever router is current.
     */
    private BleRouter router;
    private String sn;

    @Before
    public void logInWithBluetoothOn() throws Exception {
        CloudServer cloud = ServiceHost.cloud();
        TrackService service = ServiceHost.bindServices();
        ServiceHost.Results results = new ServiceHost.Results();
        service.registerCallback("test", results.callback);
        String mail = "pair" + (++accounts) + "@example.com";
        ServiceHost.signUp(service, results, mail);
        service.unregisterCallback("test");
        ServiceHost.bluetoothPhone();
        sn = "YX3A" + (100 + accounts) + "000000000";
        router = new BleRouter(sn, false).advertise();
        main = Robolectric.buildActivity(FollowOutMain.class).setup();
        activity = main.get();
    }

    @After
    public void close() {
        main.pause().stop().destroy();
    }

    /** "+", the model, the plug-in, light and Bluetooth steps. */
    private void startPairing(int model) {
        // The "+" opens the model chooser; idling two seconds of main-looper time lets its list
        // appear before a row is clicked.
        click(GroupListFragment.class, R.id.fab_add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AdapterView<?> models = view(PairChooseFragment.class, R.id.list_view);
        // Row 0 is the H7A model and row 1 the YX3A one that the setup's sn fits.
        models.performItemClick(null, model, model);
        click(PluginWiFiFragment_New.class, R.id.BtnNext);
        click(PairLightFragment_New.class, R.id.BtnNext);
        click(PairTurnOnBTFragment_New.class, R.id.BtnNext);
    }

    /** Then the router's serial, typed on the serial page. */
    private void pair(int model) {
        startPairing(model);
        // Takes the type route of the serial pages, which belong to the meshrouter package.
        click(REScanFragment.class, R.id.Btntype);
        type(REQRcodeTypeFragment.class, R.id.sn_edit, sn);
        click(REQRcodeTypeFragment.class, R.id.BtnNext);
    }

    /**
     * Collects the action field of each recorded request, in the order the router received them.
     */
    private List<String> actions() throws Exception {
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < router.requests.size(); i++) {
            actions.add(router.requests.get(i).getString("action"));
        }
        return actions;
    }

    @Test
    public void dynamicWanPairingBindsTheRouterIntoTheGroupList() throws Exception {
        pair(1);
        // Checked and set up over the link; no internet yet (three checks): the WAN type page.
        click(SetNetworkFragment_New.class, R.id.BtnDynamic);
        // The WAN set to dynamic, the internet found after the restart: the Wi-Fi page.
        type(WifiInPairFragment.class, R.id.et_name, "HomeNet");
        type(WifiInPairFragment.class, R.id.et_password, "short");
        click(WifiInPairFragment.class, R.id.BtnNext);
        // The "short" password is refused by a dialog before anything is sent: the action list
        // below holds only one wifisetting.
        ok(R.string.pair_ipv4_pwd_error);
        type(WifiInPairFragment.class, R.id.et_password, "password1");
        click(WifiInPairFragment.class, R.id.BtnNext);
        // An empty location is refused.
        type(SetLocationFragment.class, R.id.location_edit_text, " ");
        click(SetLocationFragment.class, R.id.save);
        ok(R.string.location_is_empty);
        type(SetLocationFragment.class, R.id.location_edit_text, "Office");
        click(SetLocationFragment.class, R.id.save);
        // Bound at the cloud, then home.
        click(FinishPairFragment.class, R.id.BtnNext);
        AdapterView<?> groups = view(GroupListFragment.class, R.id.list_view);
        // Waits until the group list adapter shows the one newly bound router.
        until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        assertEquals(sn, activity.getGroupList().get(0).capSn);
        // Three checknetwork calls without internet lead to the WAN page; after ipv4wifisetting,
        // one more check finds internet before wifisetting.
        assertEquals("[checkcafirst, set2cap, get2capstate, checknetwork, checknetwork, checknetwork, "
                + "ipv4wifisetting, checknetwork, wifisetting]", actions().toString());
        // The first request carries the phone's device id.
        assertEquals("android-1", router.requests.get(0).getString("deviceid"));
        // wan[0] holds the WAN type the router was given.
        assertEquals("dynamicip", router.wan[0]);
        assertEquals("HomeNet", router.wifi.getString("ssid"));
    }

    @Test
    public void staticIpThenPppoeEntry() throws Exception {
        // Replaces the setup router with one whose serial starts H7A0 to fit model 0; sn is
        // reassigned in the same expression, so pair() types the new serial.
        router = new BleRouter(sn = sn.replace("YX3A", "H7A0"), false).advertise(); // model 0: an H7a
        // The router's line accepts only PPPoE with these credentials, so the static setup below
        // finds no internet.
        router.line("pppoe", "ann", "ppp-secret");
        pair(0);
        click(SetNetworkFragment_New.class, R.id.BtnStatic);
        // An octet above 255 makes the page show pair_ipv4_invalid and stay; only the address is
        // then retyped, the other fields keep their text.
        type(IPv4Fragment_New.class, R.id.ipv4_ipaddress, "192.0.2.300");
        type(IPv4Fragment_New.class, R.id.ipv4_mask, "255.255.255.0");
        type(IPv4Fragment_New.class, R.id.ipv4_gateway, "192.0.2.1");
        type(IPv4Fragment_New.class, R.id.ipv4_dns1, "192.0.2.53");
        click(IPv4Fragment_New.class, R.id.ipv4_save_button);
        ok(R.string.pair_ipv4_invalid);
        type(IPv4Fragment_New.class, R.id.ipv4_ipaddress, "192.0.2.2");
        click(IPv4Fragment_New.class, R.id.ipv4_save_button);
        // The line needs PPPoE: the static WAN is set, but three checks find no internet.
        click(SetNetworkFragment_New.class, R.id.BtnPppoe);
        assertEquals("staticip", router.wan[0]);
        type(IPv4Fragment_New.class, R.id.ipv4_username, "ann");
        type(IPv4Fragment_New.class, R.id.ipv4_password, "ppp-secret");
        click(IPv4Fragment_New.class, R.id.ipv4_save_button);
        page(WifiInPairFragment.class);
        // The router decrypted the credentials that encode() made; decode() reverses it.
        assertArrayEquals(new String[]{"pppoe", "ann", "ppp-secret"}, router.wan);
        // The second-to-last request carries the encoded PPPoE username.
        String user = router.requests.get(router.requests.size() - 2).getString("username");
        assertEquals("ann", activity.decode(user));
    }

    @Test
    public void aRouterSetUpBeforeShowsTheResetPage() throws Exception {
        // The router reports a CA already present, so its first check ends the pairing.
        router.hasCa = true;
        pair(1);
        assertEquals(activity.getString(R.string.pair_reset_title),
                this.<TextView>view(SetFailFragment.class, R.id.title).getText().toString());
        // Only checkcafirst was sent before the reset page, and the activity keeps its error code.
        assertEquals("1-5", activity.getErrorCode());
        assertEquals("[checkcafirst]", actions().toString());
        click(SetFailFragment.class, R.id.BtnNext);
        page(GroupListFragment.class);
    }

    @Test
    public void withoutBluetoothLeThePairingStops() {
        // The Robolectric package manager shadow turns the BLE system feature off before pairing
        // starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        startPairing(1);
        click(PairBTNotSupportFragment_New.class, R.id.BtnNext);
        page(GroupListFragment.class);
        // The pairing stops before any request reaches the router.
        assertTrue(router.requests.isEmpty());
    }

    @Test
    public void fileTransferFramingAndChecksum() {
        // Each piece is 9 characters but 10 UTF-8 bytes, because é takes two; 45 pieces give 405
        // characters and 450 bytes.
        StringBuilder text = new StringBuilder();
        while (text.length() < 400) {
            text.append("{\"k\":\"é\"}");
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        // The checksum sums unsigned byte values; b & 255 keeps the bytes of é positive.
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 255;
        }
        BluetoothFileTransfer out = new BluetoothFileTransfer(text.toString());
        assertFalse(out.checkResponse("RESPONSEHEADER".getBytes()));
        // Header is "HD", the five-digit byte length, "JS" and the two-digit sum % 100; here the
        // length field reads 00450.
        assertEquals(String.format("HD%05dJS%02d", bytes.length, sum % 100), new String(out.nextChunk()));
        // Only the header reply ending in "+" is accepted.
        assertTrue(out.checkResponse("RESPONSEHEADER+".getBytes()));
        assertFalse(out.checkResponse("RESPONSE".getBytes()));
        // Data chunks carry at most 182 bytes: 182 + 182 + 86 = 450, then the end marker, then
        // null.
        assertEquals(182, out.nextChunk().length);
        assertEquals(182, out.nextChunk().length);
        assertEquals(bytes.length - 364, out.nextChunk().length);
        assertEquals("EOOOOOM", new String(out.nextChunk()));
        assertNull(out.nextChunk());
        // A length of six digits does not fit the header: such a text is refused.
        assertThrows(RuntimeException.class, () -> new BluetoothFileTransfer(new String(new char[100000]).replace('\0', 'a')));

        BluetoothFileTransfer in = new BluetoothFileTransfer("x");
        in.setTransferMode(BleUuids.TransferMode.RECEIVER_MODE);
        // Data before a header is refused.
        assertFalse(in.receiveData("ab".getBytes()));
        // "ab" sums 97 + 98 = 195, and 195 % 100 = 95, which matches the header.
        assertTrue(in.receiveData("HD00002JS95".getBytes()));
        // Data is refused until setResponseValid(true) is called.
        assertFalse(in.receiveData("ab".getBytes()));
        in.setResponseValid(true);
        assertTrue(in.receiveData("ab".getBytes()));
        // This mixed-case end marker still returns true, and assembleText gives the two declared
        // bytes.
        assertTrue(in.receiveData("eoooooM".getBytes()));
        assertEquals("ab", in.assembleText());
        // Setting the mode again starts another receive; a header of 96 doesn't match 95, so the
        // end marker returns false while getFinished is true.
        in.setTransferMode(BleUuids.TransferMode.RECEIVER_MODE);
        in.receiveData("HD00002JS96".getBytes());
        in.setResponseValid(true);
        in.receiveData("ab".getBytes());
        assertFalse(in.receiveData("EOOOOOM".getBytes()));
        assertTrue(in.getFinished());
    }

    @Test
    public void receivedReplyKeepsSplitCharactersAndARepeatedHeader() {
        BluetoothFileTransfer in = new BluetoothFileTransfer("x");
        in.setTransferMode(BleUuids.TransferMode.RECEIVER_MODE);
        // 'a' 97 + 0xC3 195 + 0xA9 169 = 461, and 461 % 100 = 61; a repeated header is accepted
        // again.
        assertTrue(in.receiveData("HD00003JS61".getBytes()));
        assertTrue(in.receiveData("HD00003JS61".getBytes()));
        in.setResponseValid(true);
        // The two UTF-8 bytes of é are split across chunks; assembleText decodes after joining
        // them, giving "aé".
        assertTrue(in.receiveData(new byte[]{'a', (byte) 0xC3}));
        assertTrue(in.receiveData(new byte[]{(byte) 0xA9}));
        assertTrue(in.receiveData("EOOOOOM".getBytes()));
        assertEquals("a\u00e9", in.assembleText());
    }

    // ---- the screen

    private void until(java.util.concurrent.Callable<Boolean> probe) {
        new Screen(activity).until(probe);
    }

    private <T extends Fragment> T page(Class<T> type) {
        return new Screen(activity).page(type);
    }

    private <V extends android.view.View> V view(Class<? extends Fragment> type, int id) {
        return new Screen(activity).view(type, id);
    }

    private void type(Class<? extends Fragment> type, int id, String text) {
        // Sets the text of the view found on the given page.
        this.<TextView>view(type, id).setText(text);
    }

    private void click(Class<? extends Fragment> type, int id) {
        new Screen(activity).click(type, id);
    }

    /** Presses OK on the dialog that shows this text. */
    private void ok(int text) {
        // Presses the positive button of the dialog showing this string.
        new Screen(activity).press(text, DialogInterface.BUTTON_POSITIVE);
    }
}
