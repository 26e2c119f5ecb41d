/*
 * Exercises the IoT screens from start to finish. Before each test, addThreeDevices signs up a
 * fresh account, binds a router, has CloudServer offer a plug, a bulb and a sensor, and adds them
 * through the grid's "+" cell so the grid ends with four cells. Each service reply reaches both
 * the test's Results callback and FollowOutMain, so reply() takes the test's copy and then settles
 * the looper before the screen is read. open() taps a cell and polls until the device's page shows
 * what it read, and close() destroys the activity after each test.
 */
package com.taltario.apteam.smarthome.iot;

import static com.taltario.apteam.smarthome.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.Screen;
import com.taltario.apteam.smarthome.ServiceHost;
import com.taltario.apteam.smarthome.ServiceHost.Results;
import com.taltario.apteam.smarthome.router.DeviceConnectionFragment;
import com.taltario.apteam.smarthome.service.MyFirebaseMessagingService;
import com.taltario.apteam.smarthome.widget.ColorPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/** The IoT jobs from FollowOutMain through the pages, TrackerService, TravelService and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IotTest {
    /**
     * Static, so every test gets its own account number, mail and serial.
     */
    private static int accounts;
    private final Results results = new Results();
    private ActivityController<FollowOutMain> controller;
    private FollowOutMain activity;
    private Screen screen;

    /** Signed in, a router bound, and a plug, a bulb and a sensor added through the grid's "+". */
    @Before
    public void addThreeDevices() throws Exception {
        CloudServer cloud = ServiceHost.cloud();
        TrackService service = ServiceHost.bindServices();
        service.registerCallback("test", results.callback);
        String mail = "iot" + (++accounts) + "@example.com", sn = "H7AIOT" + accounts + "0000000001";
        ServiceHost.signUp(service, results, mail);
        service.setPlate(sn, "Kitchen", "Home");
        results.next("onBindRouter");
        // The eui suffixes 0A01, 0A02 and 0A03 fix the devices' identities; the push in the sensor
        // test addresses 0A03.
        cloud.offerIotDevice(sn, device("0A01", "0x0002", "0x0006"));
        cloud.offerIotDevice(sn, device("0A02", "0x0210", "0x0006", "0x0008", "0x0300"));
        cloud.offerIotDevice(sn, device("0A03", "0x0402", "0x0402", "0x0406"));

        controller = Robolectric.buildActivity(FollowOutMain.class).setup();
        activity = controller.get();
        screen = Screen.still(activity);
        // checkOnline needs the activity's TravelService binding, so the test polls until it
        // exists.
        screen.until(activity::hasTravelService);
        activity.checkOnline(sn, "");
        reply("onOnlineTest");
        screen.menu(R.id.menu_iot);
        reply("onGetIoTListFirst");
        // Before anything is added, the grid has a single cell.
        tap(grid(1), 0);   // its one cell, "+"
        screen.press(R.string.iot_add_dialog_msg, DialogInterface.BUTTON_POSITIVE);
        // Waits for the three new devices plus "+".
        grid(4);
        for (int i = 0; i < 8; i++) {   // each attribute zigbee_attr.db lists is bound: 1 plug, 5 bulb, 2 sensor
            // Every binding callback must carry 1 first and 10 fourth; any other value fails the
            // setup before a test runs.
            Object[] bound = results.next("onControlIoT");
            assertEquals(1, bound[0]);
            assertEquals(10, bound[3]);
        }
        // Cancelling the searching dialog ends the add, which the service confirms with onOffIoT.
        screen.press(R.string.iot_add_searching, DialogInterface.BUTTON_NEGATIVE);
        reply("onOffIoT");
    }

    /** TravelService's callback list outlives a test: the activity leaves it. */
    @After
    public void close() {
        if (controller != null) {
            // Taking the activity to destroy takes it off TravelService's callback list.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Example: device("0A01", "0x0002", "0x0006") gives eui64 "00124B0000000A01", deviceType
     * "0x0002" and one clusterInfo entry for "0x0006", typed "server" like every cluster.
     */
    private static String device(String eui, String type, String... clusters) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        for (String c : clusters) {
            list.put(new org.json.JSONObject().put("clusterId", c).put("clusterType", "server"));
        }
        return new org.json.JSONObject().put("eui64", "00124B000000" + eui).put("deviceType", type)
                .put("clusterInfo", list).toString();
    }

    /** Waits for the test's copy of a reply; FollowOutMain's copy comes from the same loop. */
    private void reply(String callback) throws Exception {
        results.next(callback);
        settle();
    }

    private static void settle() throws InterruptedException {
        // The real sleep gives service threads time to post, and idle() then runs what reached the
        // main looper.
        Thread.sleep(100);
        Screen.idle();
    }

    /** The grid once it has count cells. */
    private AdapterView<?> grid(int count) {
        return screen.list(IotMainPageFragment.class, R.id.gridview, count);
    }

    private GridView grid() {
        return screen.view(IotMainPageFragment.class, R.id.gridview);
    }

    private String title(int cell) {
        // Builds the cell's view from the adapter and reads its name, so the title is checked even
        // if the cell is off screen.
        return ((TextView) grid().getAdapter().getView(cell, null, grid()).findViewById(R.id.iot_grid_view_name)).getText().toString();
    }

    /** Taps a grid cell and waits until its page shows what the device told. */
    private void open(int cell, Callable<Boolean> read) {
        // grid(4) makes the tap wait until all four cells exist.
        tap(grid(4), cell);
        screen.until(read);
    }

    private boolean shows(Class<? extends Fragment> page, int id) {
        return screen.view(page, id).getVisibility() == View.VISIBLE;
    }

    private void rename(String name) {
        screen.click(IotBulbMenuFragment.class, R.id.editimv);
        Dialog dialog = screen.dialog(activity.getString(R.string.iot_edit_title));
        ((EditText) dialog.findViewById(R.id.rename_edit)).setText(name);
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void devicesOfDifferentTypesAreListedUnderTheirTypeNames() throws Exception {
        screen.click(IotMainPageFragment.class, R.id.layout_update);
        reply("onGetIoTListFirst");
        assertEquals(4, grid().getCount());
        assertEquals("Smart outlet", title(0));
        assertEquals("Light bulb", title(1));
        assertEquals("Motion sensor", title(2));
    }

    @Test
    public void aPlugIsSwitchedOnThenOff() throws Exception {
        open(0, () -> shows(IotMenuFragment.class, R.id.iot_control_OFF_btn));
        // Consumes onControlIoT callbacks until one has 2 in its fourth slot, the on/off read.
        while ((Integer) results.next("onControlIoT")[3] != 2) {
            // the page's description (9) comes first; 2 reads on/off
        }
        settle();
        screen.click(IotMenuFragment.class, R.id.iot_control_OFF_btn);
        screen.until(() -> shows(IotMenuFragment.class, R.id.iot_control_ON_btn));
        // Each tap waits for the opposite button to appear before reading the activity's stored
        // state.
        assertEquals(1, activity.getIotOnOffState());
        screen.click(IotMenuFragment.class, R.id.iot_control_ON_btn);
        screen.until(() -> shows(IotMenuFragment.class, R.id.iot_control_OFF_btn));
        assertEquals(0, activity.getIotOnOffState());
    }

    @Test
    public void aPlugShowsItsPowerWhereTheDecimalSeparatorIsAComma() throws Exception {
        java.util.Locale saved = java.util.Locale.getDefault();
        // The German locale uses a comma as decimal separator, yet the power must still read
        // "0.0", so its formatting does not follow the default locale.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            open(0, () -> shows(IotMenuFragment.class, R.id.iot_control_OFF_btn));
            assertEquals("0.0" + activity.getString(R.string.iot_w),
                    ((TextView) screen.view(IotMenuFragment.class, R.id.walt_txt)).getText().toString());
        } finally {
            // Restored in finally, so a failure cannot leave the locale changed for later tests.
            java.util.Locale.setDefault(saved);
        }
    }

    @Test
    public void aSensorShowsItsTemperatureAndThePushedMotion() throws Exception {
        // The page has read the device only once the temperature shows "21".
        open(2, () -> shows(IotSensorMenuFragment.class, R.id.txt_temp)
                && screen.text(IotSensorMenuFragment.class, R.id.txt_temp).equals("21"));
        Map<String, String> push = new HashMap<>();
        // Builds a push as Firebase would deliver it, for the current user and the sensor's eui,
        // and hands it straight to the messaging service.
        push.put("userid", ServiceHost.userPrefs().getString("USER_ID", ""));
        push.put("event", "iotnotify");
        push.put("message", "{\"eui64\":\"00124B0000000A03\",\"clusterId\":\"0x0406\",\"attributeId\":\"0x0000\",\"value\":1}");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        // The ON button appearing shows that the push reached the open sensor page.
        screen.until(() -> shows(IotSensorMenuFragment.class, R.id.iot_sensor_ON_btn));
    }

    @Test
    public void aBulbsColourAndBrightnessAreSetAndReadBack() throws Exception {
        // A colour temperature of 2703 means the bulb's state has been read.
        open(1, () -> activity.getBulbColorTemp() == 2703);
        screen.click(IotBulbMenuFragment.class, R.id.off_btn);
        screen.until(() -> shows(IotBulbMenuFragment.class, R.id.on_btn));
        ColorPicker picker = screen.view(IotBulbMenuFragment.class, R.id.color_picker);
        // A touch 10 px left of the picker's centre is expected to set hue 180.
        float x = picker.getWidth() / 2f - 10, y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        screen.until(() -> activity.getBulbHue() == 180);
        SeekBar brightness = screen.view(IotBulbMenuFragment.class, R.id.seek_brightness);
        brightness.setProgress(70);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself to
        // send the new brightness.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        screen.until(() -> activity.getBulbBright() == 70);

        activity.onBackPressed();
        // Reopening the page reads the bulb again, and the picker, bar and label must show the
        // values set above.
        open(1, () -> activity.getBulbColorTemp() == 2703);
        assertEquals(180, screen.<ColorPicker>view(IotBulbMenuFragment.class, R.id.color_picker).getHSVColor());
        assertEquals(70, screen.<SeekBar>view(IotBulbMenuFragment.class, R.id.seek_brightness).getProgress());
        assertEquals("70%", screen.text(IotBulbMenuFragment.class, R.id.text_brightness));
    }

    @Test
    public void anEmptyNameIsRefusedAndARenameIsKept() throws Exception {
        open(1, () -> activity.getBulbColorTemp() == 2703);
        // A name of only spaces is refused with a toast.
        rename("  ");
        assertEquals(activity.getString(R.string.name_is_empty), ShadowToast.getTextOfLatestToast());
        rename("Desk lamp");
        screen.until(() -> screen.text(IotBulbMenuFragment.class, R.id.iot_name).equals("Desk lamp"));
        activity.onBackPressed();
        // The grid shows the new name after the return.
        screen.until(() -> grid().getCount() == 4 && title(1).equals("Desk lamp"));
        // Back from the device's page, the action bar and its menu show again.
        screen.menu(R.id.menu_clients);
        screen.page(DeviceConnectionFragment.class);
    }

    @Test
    public void aRemovedDeviceLeavesTheGrid() throws Exception {
        open(0, () -> shows(IotMenuFragment.class, R.id.iot_control_OFF_btn));
        screen.click(IotMenuFragment.class, R.id.trashimv);
        screen.press(R.string.iot_delete_msg, DialogInterface.BUTTON_POSITIVE);
        // With the plug deleted, three cells remain and the bulb moves into the first one.
        grid(3);
        assertEquals("Light bulb", title(0));
    }
}
