/*
 * Drives the app's router-management pages end to end under Robolectric, checking both what the
 * pages show and what FollowOutMain keeps in memory and local data. Before each test, the setup
 * signs up a new account through the bound TrackService. It binds a main router and one mesh node,
 * puts one client on each, then starts FollowOutMain and opens the only group. Each test then
 * moves through the pages with the small helpers at the end, which hand every lookup, tap and
 * dialog press to Screen, and most tests finish by making the app read its settings from the
 * router again. The static account counter is the only state shared across tests; it gives each
 * test its own mail, serial and MAC addresses.
 */
package com.taltario.apteam.smarthome.router;

import static com.taltario.apteam.smarthome.Screen.settle;
import static com.taltario.apteam.smarthome.Screen.tap;
import static com.taltario.apteam.smarthome.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.Screen;
import com.taltario.apteam.smarthome.ServiceHost;
import com.taltario.apteam.smarthome.fota.FotaCheckConnectFragment;
import com.taltario.apteam.smarthome.fota.FotaMainFragment;
import com.taltario.apteam.smarthome.service.MyFirebaseMessagingService;
import com.taltario.apteam.smarthome.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import standin.cloud.CloudServer;

/**
 * Managing the routers: after a login, from the group list through FollowOutMain, the router
 * pages, the services and the cloud stand-in, on a network of a main router and one mesh node.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterJobsTest {
    private static int accounts;

    static {
        // Spinner selections reach the pages' listeners as on a device: at layout, with the row's view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }
    /**
     * Kept so that close() and the Wi-Fi test can run the activity down to destroy; open()
     * replaces it with a new controller.
     */
    private ActivityController<FollowOutMain> main;
    /**
     * The activity behind main, reassigned on each open() so that later lookups reach the running
     * instance.
     */
    private FollowOutMain activity;
    /**
     * Bound to one activity instance, so it is rebuilt in open() after every restart.
     */
    private Screen screen;
    private CloudServer cloud;
    private TrackService service;
    /**
     * sn is the main router's serial and reMac the mesh node's MAC; cloud calls, local data and
     * pushes are keyed by these.
     */
    private String sn, reMac;

    @Before
    public void logInAndOpenTheNetwork() throws Exception {
        cloud = ServiceHost.cloud();
        service = ServiceHost.bindServices();
        // Collects the service's callbacks; each next(name)[0] below is asserted to be 1 before
        // the setup goes on to a step that needs the previous one.
        ServiceHost.Results results = new ServiceHost.Results();
        // Registered before sign-up so that the replies to every call up to the unregister at the
        // end reach results.
        service.registerCallback("test", results.callback);
        String mail = "router" + (++accounts) + "@example.com";
        ServiceHost.signUp(service, results, mail);
        // The serial is built from the counter, so no two tests in the run bind the same router.
        sn = "H7AR" + accounts + "00000000001";
        // Binds the main router as "Living room" in group "Home"; the grid and client rows later
        // show these names.
        service.setPlate(sn, "Living room", "Home");
        assertEquals(1, results.next("onBindRouter")[0]);
        reMac = String.format("02:52:4A:00:%02X:02", accounts);
        // Adds the mesh node "Hall" under the main router; this needs the bind above to have
        // succeeded.
        service.setToken(sn, reMac, "Hall");
        assertEquals(1, results.next("onAddRe")[0]);
        // One client per router: the phone on the main router at -45 and the laptop on the node at
        // -70. The client, parental and priority pages expect exactly these two rows.
        cloud.addClient(sn, "phone", String.format("5C:00:00:00:%02X:01", accounts), "192.168.1.100", "5G", -45);
        cloud.addClient(reMac, "laptop", String.format("5C:00:00:00:%02X:02", accounts), "192.168.1.101", "2.4G", -70);
        service.unregisterCallback("test");
        // Opened last, so the app's first load already sees both routers and both clients.
        open();
    }

    /** The app started, its network chosen on the group list. */
    private void open() {
        // setup() takes the activity through create, start and resume in one call.
        main = Robolectric.buildActivity(FollowOutMain.class).setup();
        activity = main.get();
        screen = Screen.still(activity);
        // The group list must hold the one group the setup made, its first row being "Home".
        AdapterView<?> groups = list(GroupListFragment.class, R.id.list_view, 1);
        assertEquals("TextView: Home\n", row(groups, 0));
        tap(groups, 0);
        // Three cells: the two routers plus the cell that adds a router, which a test below taps
        // at index 2.
        list(MainPage.class, R.id.gridview, 3);
    }

    @After
    public void close() {
        // main is null when the setup failed before open(), and then there is nothing to tear
        // down.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    // ---- groups, their routers and the group's name

    @Test
    public void groupsRoutersAndTheGroupName() throws Exception {
        // Cells 0 and 1 are the main router and the mesh node, in the order they were bound.
        AdapterView<?> grid = list(MainPage.class, R.id.gridview, 3);
        assertTrue(row(grid, 0).contains("Living room"));
        assertTrue(row(grid, 1).contains("Hall"));
        assertEquals("on", activity.getRouterItems().get(1).state);
        assertEquals("strong", activity.getRouterItems().get(1).signal);
        // A weak mesh node: the warning, until "don't show again".
        cloud.setSignal(reMac, -80);
        // The number of dialogs is taken before the refresh, so that the check further down can
        // allow exactly one warning.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.refreshData();
        // The negative button is "don't show again"; the config entry checked next is stored under
        // the current MAC.
        press(R.string.signal_weak_msg, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("weak", activity.getRouterItems().get(1).signal);
        assertEquals("true", activity.getConfig(activity.getCurrentMac(), AppConstants.SIGNAL_WEAK_NO_MORE));
        // Keeps the current list object: a changed reference shows that the second refresh has
        // finished, and at that point the dialog count proves the warning was not shown again.
        Object shown = activity.getRouterItems();
        activity.refreshData();
        screen.until(() -> activity.getRouterItems() != shown);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // The mesh node's menu has its name and the topology; the main router's all seven entries.
        tap(grid, 1);
        // The mesh node's menu has two entries and the main router's has seven; menu() relies on
        // these counts.
        assertEquals(2, list(RouterMenuFragment.class, R.id.list_view, 2).getCount());
        back();
        tap(list(MainPage.class, R.id.gridview, 3), 0);
        assertEquals(7, list(RouterMenuFragment.class, R.id.list_view, 7).getCount());
        back();
        // The last cell adds a router, the RE button a mesh node: their flows' first pages.
        tap(list(MainPage.class, R.id.gridview, 3), 2);
        screen.page(com.taltario.apteam.smarthome.pair.PairChooseFragment.class);
        back();
        click(MainPage.class, R.id.re);
        screen.page(com.taltario.apteam.smarthome.meshrouter.REChooseFragment.class);
        back();
        screen.page(MainPage.class);
        // The group renamed at the binder (set_group_name): the group list, asked again, has the name.
        ServiceHost.Results results = new ServiceHost.Results();
        service.registerCallback("test", results.callback);
        // Renames the group on the account side, not in the app; the group list has to be loaded
        // again before it shows the new name.
        service.setAccountBind(activity.getGroupList().get(0).groupId, "Cottage");
        assertEquals(1, results.next("onSetGroupName")[0]);
        service.unregisterCallback("test");
        activity.gotoGroupListPage();
        screen.until(() -> row(list(GroupListFragment.class, R.id.list_view, 1), 0).contains("Cottage"));
    }

    // ---- the routers' names

    @Test
    public void renameTheMainRouterAndTheMeshNode() {
        // Entry 0 of the main router's menu is its name.
        menu(0, 0);
        // A name of blanks only is refused like an empty one.
        type(SetRouterLocationFragment.class, R.id.location_edit_text, "  ");
        click(SetRouterLocationFragment.class, R.id.save);
        press(R.string.location_is_empty, DialogInterface.BUTTON_POSITIVE);
        type(SetRouterLocationFragment.class, R.id.location_edit_text, "Office");
        click(SetRouterLocationFragment.class, R.id.save);
        // After a save, the app goes back to the router menu, whose header shows the new name once
        // the save has gone through.
        screen.until(() -> "Office".contentEquals(this.<TextView>view(RouterMenuFragment.class, R.id.mainpage).getText()));
        back();
        tap(list(MainPage.class, R.id.gridview, 3), 1);
        // The mesh node's name is entry 0 of its two-entry menu, as for the main router.
        tap(list(RouterMenuFragment.class, R.id.list_view, 2), 0);
        type(SetRouterLocationFragment.class, R.id.location_edit_text, "Attic");
        click(SetRouterLocationFragment.class, R.id.save);
        screen.page(RouterMenuFragment.class);
        back();
        // The grid comes from the cloud's list again.
        activity.refreshData();
        screen.until(() -> row(list(MainPage.class, R.id.gridview, 3), 0).contains("Office")
                && row(list(MainPage.class, R.id.gridview, 3), 1).contains("Attic"));
    }

    // ---- the router menu, Wi-Fi and guest Wi-Fi

    @Test
    public void wifiAndGuestWifi() {
        // Entry 1 of the main router's menu is Wi-Fi.
        menu(0, 1);
        assertTrue(text(WifiSettingFragment.class, R.id.tv_main_name).startsWith("Mesh-"));
        // The page marks its first read from the router as done in local data under the serial.
        assertEquals("true", activity.getLocalData(sn, AppConstants.SYNC_WIFI_SUCCESS));
        click(WifiSettingFragment.class, R.id.relative_main);
        type(WifiRenameFragment.class, R.id.et_name, "HomeNet");
        // A five-character key is refused with the IPv4 password message, while the nine-character
        // key below is accepted.
        type(WifiRenameFragment.class, R.id.et_password, "short");
        click(WifiRenameFragment.class, R.id.save);
        press(R.string.pair_ipv4_pwd_error, DialogInterface.BUTTON_POSITIVE);
        type(WifiRenameFragment.class, R.id.et_password, "password1");
        click(WifiRenameFragment.class, R.id.save);
        screen.until(() -> text(WifiSettingFragment.class, R.id.tv_main_name).equals("HomeNet"));
        // Guest Wi-Fi with a key, then open (no key).
        click(WifiSettingFragment.class, R.id.relative_guest);
        type(WifiRenameFragment.class, R.id.et_name, "Guests");
        type(WifiRenameFragment.class, R.id.et_password, "guestpass1");
        click(WifiRenameFragment.class, R.id.save);
        screen.until(() -> text(WifiSettingFragment.class, R.id.tv_guest_name).equals("Guests"));
        click(WifiSettingFragment.class, R.id.relative_guest);
        // Turning security off asks for confirmation; after that, only the name is typed and no
        // key.
        this.<CompoundButton>view(WifiRenameFragment.class, R.id.checkbox).setChecked(false);
        press(R.string.wifi_guest_no_security_dialog, DialogInterface.BUTTON_POSITIVE);
        type(WifiRenameFragment.class, R.id.et_name, "Open guests");
        click(WifiRenameFragment.class, R.id.save);
        screen.until(() -> text(WifiSettingFragment.class, R.id.tv_guest_name).equals("Open guests"));
        // Guest Wi-Fi on: confirmed, the restart page waits for the router.
        this.<CompoundButton>view(WifiSettingFragment.class, R.id.guest_wifi_switch).setChecked(true);
        press(R.string.wifi_guest_enable_msg, DialogInterface.BUTTON_POSITIVE);
        screen.until(() -> view(WifiSettingFragment.class, R.id.guest_wifi_info).getVisibility() == View.VISIBLE);
        this.<CompoundButton>view(WifiSettingFragment.class, R.id.guest_wifi_switch).setChecked(false);
        press(R.string.wifi_guest_disable_msg, DialogInterface.BUTTON_POSITIVE);
        // Waiting on guestEnable as well makes sure the off state has reached the activity's
        // config and not only the view.
        screen.until(() -> view(WifiSettingFragment.class, R.id.guest_wifi_info).getVisibility() == View.GONE
                && activity.getWifiConfig().guestEnable == 0);
        // After a new start, the settings are read from the router again.
        main.pause().stop().destroy();
        open();
        menu(0, 1);
        assertEquals("HomeNet", text(WifiSettingFragment.class, R.id.tv_main_name));
        assertEquals("Open guests", text(WifiSettingFragment.class, R.id.tv_guest_name));
        // The key is not shown on the page, so it is checked in the config read back.
        assertEquals("password1", activity.getWifiConfig().mainKey);
        // 0 matches the open guest network saved above.
        assertEquals(0, activity.getWifiConfig().guestEncryption);
        assertEquals(0, activity.getWifiConfig().guestEnable);
    }

    // ---- connected clients

    @Test
    public void connectedClientsAndTheirNames() {
        // The clients list is opened from the options menu of the router page, not from a menu
        // entry.
        tap(list(MainPage.class, R.id.gridview, 3), 0);
        screen.menu(R.id.menu_clients);
        AdapterView<?> clients = list(DeviceConnectionFragment.class, R.id.list_view, 2);
        // The count covers both routers' clients, and each row names the router its client is on.
        assertEquals("2", text(DeviceConnectionFragment.class, R.id.device_count));
        assertTrue(row(clients, 0).startsWith("TextView: phone\n") && row(clients, 0).contains("Living room"));
        assertTrue(row(clients, 1).startsWith("TextView: laptop\n") && row(clients, 1).contains("Hall"));
        tap(clients, 0);
        // An empty name is refused; the valid name typed after it is saved on the same page.
        type(ConnectedDeviceChangeName.class, R.id.device_name, "");
        click(ConnectedDeviceChangeName.class, R.id.save);
        press(R.string.name_is_empty, DialogInterface.BUTTON_POSITIVE);
        type(ConnectedDeviceChangeName.class, R.id.device_name, "Tablet");
        click(ConnectedDeviceChangeName.class, R.id.save);
        tap(list(DeviceConnectionFragment.class, R.id.list_view, 2), 1);
        type(ConnectedDeviceChangeName.class, R.id.device_name, "Work laptop");
        click(ConnectedDeviceChangeName.class, R.id.save);
        // Both new names appear in place, in the same row order as before.
        AdapterView<?> named = list(DeviceConnectionFragment.class, R.id.list_view, 2);
        assertTrue(row(named, 0).startsWith("TextView: Tablet\n"));
        assertTrue(row(named, 1).startsWith("TextView: Work laptop\n"));
        // Once the network is left, no clients are listed for it.
        back();
        back();
        back();
        screen.menu(R.id.menu_clients);
        screen.page(GroupListFragment.class);
    }

    // ---- parental control

    @Test
    public void parentalControlProfiles() {
        // Entry 3 of the main router's menu is parental control.
        menu(0, 3);
        // With no profiles, the grid's only cell is the one that adds a profile.
        tap(list(ParentalControlMainPageFragment.class, R.id.gridview, 1), 0);
        click(ParentalNewProfileFragment.class, R.id.next_button);
        press(R.string.parental_add_new_name_fail, DialogInterface.BUTTON_POSITIVE);
        type(ParentalNewProfileFragment.class, R.id.profile_name, "Kids");
        click(ParentalNewProfileFragment.class, R.id.next_button);
        // A new profile starts switched on.
        assertTrue(this.<CompoundButton>view(ParentalProfileFragment.class, R.id.profile_switch).isChecked());
        click(ParentalProfileFragment.class, R.id.save_button);
        // Saving a profile with no devices chosen is refused.
        press(R.string.No_device_title, DialogInterface.BUTTON_POSITIVE);
        // Two clients.
        click(ParentalProfileFragment.class, R.id.item_layout3);
        // Both clients are picked; the profile page then counts 2 devices.
        tap(list(ParentalControlDeviceSelectFragment.class, R.id.list_view, 2), 0);
        tap(list(ParentalControlDeviceSelectFragment.class, R.id.list_view, 2), 1);
        back();
        // Two blocked URLs (an empty one refused), one more deleted.
        click(ParentalProfileFragment.class, R.id.item_layout4);
        // The empty URL is refused and its page left with back; the three others are added, and
        // the third is removed below.
        for (String url : new String[] {"", "games.example.org", "video.example.org", "chat.example.org"}) {
            click(ParentalControlBlockURLFragment.class, R.id.add_btn);
            type(ParentalControlNewBlockURLFragment.class, R.id.url_text, url);
            click(ParentalControlNewBlockURLFragment.class, R.id.ok_button);
            if (url.isEmpty()) {
                press(R.string.parental_web_error, DialogInterface.BUTTON_POSITIVE);
                back();
            }
        }
        AdapterView<?> urls = list(ParentalControlBlockURLFragment.class, R.id.list_view, 3);
        // Row 2 is the last URL added, so the two that remain are the first two, as checked near
        // the end of the test.
        urls.getAdapter().getView(2, null, urls).findViewById(R.id.img_delete).performClick();
        press(R.string.parental_remove_url, DialogInterface.BUTTON_POSITIVE);
        back();
        // Weekends, from 7:30, on.
        click(ParentalProfileFragment.class, R.id.item_layout2);
        click(ParentalTimeControlFragment.class, R.id.day_of_week_select);
        android.app.AlertDialog days = (android.app.AlertDialog) screen.dialog(activity.getString(R.string.parental_time_select));
        // Items 5 and 6 of the day list; the page then shows the weekend label, and the saved
        // profile reads them back as Sat,Sun.
        shadowOf(days).clickOnItem(5);
        shadowOf(days).clickOnItem(6);
        Screen.press(days, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.weekend), text(ParentalTimeControlFragment.class, R.id.day_select));
        click(ParentalTimeControlFragment.class, R.id.weekday_item_layout1);
        // Used here as a wait that yields the dialog once the latest one shown is a time picker.
        TimePickerDialog from = screen.until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                ? (TimePickerDialog) ShadowDialog.getLatestDialog() : null);
        // 7:30 comes back from the router as "07:30".
        from.updateTime(7, 30);
        Screen.press(from, DialogInterface.BUTTON_POSITIVE);
        this.<CompoundButton>view(ParentalTimeControlFragment.class, R.id.weekday_switch).setChecked(true);
        back();
        assertEquals("2", text(ParentalProfileFragment.class, R.id.device));
        assertEquals("2", text(ParentalProfileFragment.class, R.id.url_block));
        click(ParentalProfileFragment.class, R.id.save_button);
        // Two cells now: the saved profile and the add cell.
        AdapterView<?> profiles = list(ParentalControlMainPageFragment.class, R.id.gridview, 2);
        assertTrue(row(profiles, 0).contains("Kids"));
        // A second profile under the same name is refused.
        tap(profiles, 1);
        // "kids" differs from "Kids" only in case and is still refused; the message is formatted
        // with the name as typed.
        type(ParentalNewProfileFragment.class, R.id.profile_name, "kids");
        click(ParentalNewProfileFragment.class, R.id.next_button);
        screen.press(activity.getString(R.string.parental_add_new_name_double, "kids"), DialogInterface.BUTTON_POSITIVE);
        back();
        // The saved profile comes back from the router as it was set; renamed, then deleted.
        tap(list(ParentalControlMainPageFragment.class, R.id.gridview, 2), 0);
        assertEquals("2", text(ParentalProfileFragment.class, R.id.device));
        assertTrue(this.<CompoundButton>view(ParentalProfileFragment.class, R.id.profile_switch).isChecked());
        // The profile opened again fills activity.state from the router: the URLs, then the
        // schedule's days, start time and switch.
        assertEquals("[games.example.org, video.example.org]", activity.state.urlBlocks.toString());
        assertEquals("Sat,Sun", activity.state.schedules.get(0).days);
        assertEquals("07:30", activity.state.schedules.get(0).startTime);
        assertEquals(1, activity.state.schedules.get(0).enabled);
        click(ParentalProfileFragment.class, R.id.rename_profile);
        Dialog rename = screen.dialog(activity.getString(R.string.parental_edit_title));
        ((TextView) rename.findViewById(R.id.rename_edit)).setText("Teens");
        // The new name is only sent by the save that follows.
        Screen.press(rename, DialogInterface.BUTTON_POSITIVE);
        click(ParentalProfileFragment.class, R.id.save_button);
        screen.until(() -> row(list(ParentalControlMainPageFragment.class, R.id.gridview, 2), 0).contains("Teens"));
        tap(list(ParentalControlMainPageFragment.class, R.id.gridview, 2), 0);
        click(ParentalProfileFragment.class, R.id.delete_profile);
        press(R.string.parental_remove, DialogInterface.BUTTON_POSITIVE);
        // Back to the add cell alone, and the activity's list of profiles is empty.
        list(ParentalControlMainPageFragment.class, R.id.gridview, 1);
        assertEquals(0, activity.getParentalProfiles().size());
    }

    // ---- port forwarding

    @Test
    public void portForwardingRules() {
        // Entry 2 of the main router's menu is the advanced list: IPv4, IPv6, port forwarding and
        // firmware, in that order.
        menu(0, 2);
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 2);
        // The no_item view is shown while there are no rules.
        assertEquals(View.VISIBLE, view(AdvPortFowrdingFragment.class, R.id.no_item).getVisibility());
        // Protocol is a spinner position; position 0 shows as ALL in the rule row, as the check on
        // the ssh row shows.
        addRule("web", "8080", "80", 1);
        addRule("ssh", "2222-2223", "22", 0);
        AdapterView<?> rules = list(AdvPortFowrdingFragment.class, R.id.list_view, 2);
        assertTrue(row(rules, 1).contains("2222-2223 > 22 ALL"));
        // The page's checks: a name in use, a port out of range, a port in use, a range with no end.
        addRule("WEB", "9000", "90", 1);
        press(R.string.port_service_name_double, DialogInterface.BUTTON_POSITIVE);
        type(AdvPortPreferFragment.class, R.id.service_name, "mail");
        // 70000 is above the largest port, 65535.
        type(AdvPortPreferFragment.class, R.id.external_port, "70000");
        click(AdvPortPreferFragment.class, R.id.save_button);
        press(R.string.port_external_port_error, DialogInterface.BUTTON_POSITIVE);
        // 2223 falls inside ssh's range 2222-2223.
        type(AdvPortPreferFragment.class, R.id.external_port, "2223");
        click(AdvPortPreferFragment.class, R.id.save_button);
        press(R.string.port_external_port_double, DialogInterface.BUTTON_POSITIVE);
        type(AdvPortPreferFragment.class, R.id.external_port, "9000");
        // A range written with a dash and no end is refused.
        type(AdvPortPreferFragment.class, R.id.internal_port, "90-");
        click(AdvPortPreferFragment.class, R.id.save_button);
        press(R.string.port_internal_port_error, DialogInterface.BUTTON_POSITIVE);
        // Back leaves the unsaved rule behind.
        back();
        rules = list(AdvPortFowrdingFragment.class, R.id.list_view, 2);
        // Row 0 is the web rule, so ssh is the one left.
        rules.getAdapter().getView(0, null, rules).findViewById(R.id.img_delete).performClick();
        press(R.string.port_delete_title, DialogInterface.BUTTON_POSITIVE);
        screen.until(() -> activity.getPortForwardingRules().size() == 1);
        // Read again from the router.
        activity.setLocalData(sn, AppConstants.SYNC_PORT_SUCCESS, "false");
        back();
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 2);
        assertTrue(row(list(AdvPortFowrdingFragment.class, R.id.list_view, 1), 0).contains("ssh"));
    }

    /**
     * Fills the rule page and saves; the caller checks the outcome, because the same steps are
     * used for a rule that is refused.
     */
    private void addRule(String name, String external, String internal, int protocol) {
        click(AdvPortFowrdingFragment.class, R.id.add_btn);
        type(AdvPortPreferFragment.class, R.id.service_name, name);
        type(AdvPortPreferFragment.class, R.id.external_port, external);
        type(AdvPortPreferFragment.class, R.id.internal_port, internal);
        // The spinner position is passed straight on: 0 or 1 in these tests.
        this.<Spinner>view(AdvPortPreferFragment.class, R.id.protocol_spinner).setSelection(protocol);
        click(AdvPortPreferFragment.class, R.id.save_button);
    }

    // ---- DDNS

    @Test
    public void ddns() {
        // Entry 5 of the main router's menu is DDNS; the domain field is empty before anything is
        // saved.
        menu(0, 5);
        assertEquals("", text(DDNSFragment.class, R.id.ddns_domain_name));
        type(DDNSFragment.class, R.id.ddns_username, "ann");
        type(DDNSFragment.class, R.id.ddns_password, "secret");
        type(DDNSFragment.class, R.id.ddns_domain_name, "home.example.org");
        click(DDNSFragment.class, R.id.ipv6_save_button);
        // Saved, then read again from the router: the fields show what it keeps.
        screen.until(() -> activity.getSetting(sn, AppConstants.SYNC_DDNS_SUCCESS).equals("true")
                && activity.getSetting(sn, AppConstants.DDNS_DATA).contains("home.example.org"));
        assertEquals("ann", text(DDNSFragment.class, R.id.ddns_username));
        assertEquals("secret", text(DDNSFragment.class, R.id.ddns_password));
        assertEquals("home.example.org", text(DDNSFragment.class, R.id.ddns_domain_name));
    }

    // ---- priority device

    @Test
    public void priorityDevice() {
        // Entry 4 of the main router's menu is the priority device.
        menu(0, 4);
        AdapterView<?> clients = list(PriorityDeviceFragment.class, R.id.id_myList, 2);
        // Saving with no client chosen is refused.
        click(PriorityDeviceFragment.class, R.id.save_button);
        press(R.string.priority_not_choice_msg, DialogInterface.BUTTON_POSITIVE);
        // settle() lets the list lay out its children, since getChildAt only returns rows that are
        // on screen.
        settle();
        // The second row's layout picks that client; its time button opens the list of hours,
        // where item 1 is chosen.
        clients.getChildAt(1).findViewById(R.id.id_linear).performClick();
        settle();
        clients.getChildAt(1).findViewById(R.id.id_time).performClick();
        android.app.AlertDialog hours = (android.app.AlertDialog) screen.dialog(activity.getString(R.string.priority_time));
        shadowOf(hours).clickOnItem(1);
        click(PriorityDeviceFragment.class, R.id.save_button);
        screen.page(RouterMenuFragment.class);
        // The chosen client's MAC, used below to check what the app stored from the router.
        String mac = activity.getConnectedDevices().get(1).mac;
        // The next visit reads it from the router again: that client, for the hours left.
        tap(list(RouterMenuFragment.class, R.id.list_view, 7), 4);
        AdapterView<?> again = list(PriorityDeviceFragment.class, R.id.id_myList, 2);
        assertEquals(mac, activity.getLocalData(sn, AppConstants.PRIORITY_DEVICE_MAC_DATA));
        settle();
        // The reread row shows the "until" text for the hours that remain.
        assertTrue(row(again, 1).contains(activity.getString(R.string.priority_until_time)));
    }

    // ---- IPv4 and IPv6 WAN settings (network and IPv6 status)

    @Test
    public void ipv4AndIpv6Settings() {
        menu(0, 2);
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 0);
        // Not an IPv4 address: the page refuses it, also when switching from dynamic.
        ipv4Static("300.1.2.3");
        press(R.string.pair_ipv4_invalid, DialogInterface.BUTTON_POSITIVE);
        // A static address the router refuses: the failure page, and Next tries once more.
        ipv4Static("010.1.2.3");
        assertEquals("E-31", text(IPvSetFail.class, R.id.error));
        assertEquals(activity.getString(R.string.setting_change_fail_title), text(IPvSetFail.class, R.id.title));
        // Next sends the same settings again, and the failure page comes back.
        click(IPvSetFail.class, R.id.BtnNext);
        screen.page(IPvSetFail.class);
        back();
        ipv4Static("192.0.2.10");
        screen.page(AdvSettingFragment.class);
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 0);
        assertEquals("192.0.2.10", text(AdvIPv4PreferFragment.class, R.id.ipv4_ipaddress));
        // The same check applies when a saved static address is edited.
        type(AdvIPv4PreferFragment.class, R.id.ipv4_ipaddress, "192.0.2.300");
        click(AdvIPv4PreferFragment.class, R.id.ipv4_save_button);
        press(R.string.pair_ipv4_invalid, DialogInterface.BUTTON_POSITIVE);
        back();
        // IPv6, static.
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 1);
        // Position 1 is static for both WAN pages and position 2 PPPoE; settle() lets the page
        // show that mode's fields before they are typed.
        this.<Spinner>view(AdvIPv6PreferFragment.class, R.id.ipv6_spinner).setSelection(1);
        settle();
        type(AdvIPv6PreferFragment.class, R.id.ipv6_wanip, "2001:db8:0:0:0:0:0:2");
        type(AdvIPv6PreferFragment.class, R.id.ipv6_wanip_prefix, "64");
        type(AdvIPv6PreferFragment.class, R.id.ipv6_lanip, "2001:db8:0:1:0:0:0:1");
        type(AdvIPv6PreferFragment.class, R.id.ipv6_lanip_prefix, "64");
        type(AdvIPv6PreferFragment.class, R.id.ipv6_gateway, "2001:db8:0:0:0:0:0:1");
        type(AdvIPv6PreferFragment.class, R.id.ipv6_dns1, "2001:DB8:0:0:0:0:0:35");   // hex digits in either case
        click(AdvIPv6PreferFragment.class, R.id.ipv6_save_button);
        screen.page(AdvSettingFragment.class);
        // Both read again from the router.
        activity.setLocalData(sn, AppConstants.SYNC_WIFI_SUCCESS, "false");
        activity.setLocalData(sn, AppConstants.SYNC_IPV6_SUCCESS, "false");
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 1);
        assertEquals(1, this.<Spinner>view(AdvIPv6PreferFragment.class, R.id.ipv6_spinner).getSelectedItemPosition());
        assertEquals("2001:db8:0:0:0:0:0:1", text(AdvIPv6PreferFragment.class, R.id.ipv6_gateway));
        assertEquals("64", text(AdvIPv6PreferFragment.class, R.id.ipv6_wanip_prefix));
        assertEquals("static", activity.getWifiConfig().proto);
        assertEquals("192.0.2.10", activity.getWifiConfig().ip);
        // PPPoE on both: the pages send the account encrypted, the router gives it back plain.
        this.<Spinner>view(AdvIPv6PreferFragment.class, R.id.ipv6_spinner).setSelection(2);
        settle();
        type(AdvIPv6PreferFragment.class, R.id.ipv6_username, "ann6");
        type(AdvIPv6PreferFragment.class, R.id.ipv6_password, "ppp6-secret");
        click(AdvIPv6PreferFragment.class, R.id.ipv6_save_button);
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 0);
        this.<Spinner>view(AdvIPv4PreferFragment.class, R.id.ipv4_spinner).setSelection(2);
        settle();
        type(AdvIPv4PreferFragment.class, R.id.ipv4_username, "ann");
        type(AdvIPv4PreferFragment.class, R.id.ipv4_password, "ppp-secret");
        click(AdvIPv4PreferFragment.class, R.id.ipv4_save_button);
        activity.setLocalData(sn, AppConstants.SYNC_WIFI_SUCCESS, "false");
        activity.setLocalData(sn, AppConstants.SYNC_IPV6_SUCCESS, "false");
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 0);
        // After the reread, the PPPoE account shows in plain text on both pages.
        assertEquals("ann", text(AdvIPv4PreferFragment.class, R.id.ipv4_username));
        assertEquals("ppp-secret", text(AdvIPv4PreferFragment.class, R.id.ipv4_password));
        back();
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 1);
        assertEquals("ann6", text(AdvIPv6PreferFragment.class, R.id.ipv6_username));
        assertEquals("ppp6-secret", text(AdvIPv6PreferFragment.class, R.id.ipv6_password));
    }

    /**
     * Always sets static mode and fixed mask, gateway and DNS, with an empty second DNS, so only
     * the address being tested varies.
     */
    private void ipv4Static(String ip) {
        this.<Spinner>view(AdvIPv4PreferFragment.class, R.id.ipv4_spinner).setSelection(1);
        settle();
        type(AdvIPv4PreferFragment.class, R.id.ipv4_ipaddress, ip);
        type(AdvIPv4PreferFragment.class, R.id.ipv4_mask, "255.255.255.0");
        type(AdvIPv4PreferFragment.class, R.id.ipv4_gateway, "192.0.2.1");
        type(AdvIPv4PreferFragment.class, R.id.ipv4_dns1, "192.0.2.53");
        type(AdvIPv4PreferFragment.class, R.id.ipv4_dns2, "");
        click(AdvIPv4PreferFragment.class, R.id.ipv4_save_button);
    }

    // ---- mesh topology

    @Test
    public void meshTopology() {
        // Entry 6 of the main router's menu is the topology; both router names must be drawn.
        menu(0, 6);
        screen.until(() -> texts(screen.page(TopologyFragment.class).getView()).contains("Living room")
                && texts(screen.page(TopologyFragment.class).getView()).contains("Hall"));
        assertEquals(2, activity.getRouterList().size());
        // The main router off line while its node is on: the node is still drawn, and the count says one is off.
        back();
        // The cloud is marked first and the push comes after, so whatever the app reads when it
        // gets the push already shows the change.
        cloud.setOnline(sn, false);
        pushDisconnected(sn);
        // The main router is the entry whose type is "cap"; the wait ends when it reads "off".
        screen.until(() -> activity.getRouterList().stream().anyMatch(r -> r.type.equals("cap") && r.status.equals("off")));
        tap(list(RouterMenuFragment.class, R.id.list_view, 7), 6);
        // The offline counter shows 1 while the mesh node's name is still drawn.
        screen.until(() -> texts(screen.page(TopologyFragment.class).getView()).contains("TextView: Offline:\nTextView: 1\n"));
        assertTrue(texts(screen.page(TopologyFragment.class).getView()).contains("Hall"));
    }

    /**
     * Sends the cloud's "router disconnected" push straight to a new messaging service, with the
     * signed-in user's id from prefs and the router's MAC as the message.
     */
    private void pushDisconnected(String mac) {
        Map<String, String> push = new HashMap<>();
        // If USER_ID is missing, the push carries an empty user id.
        push.put("userid", ServiceHost.userPrefs().getString("USER_ID", ""));
        push.put("event", "routerdisconnected");
        push.put("message", mac);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
    }

    @Test
    public void routersOffLine() throws Exception {
        // A mesh node goes off line and the cloud pushes it: the grid and the topology show it.
        cloud.setOnline(reMac, false);
        pushDisconnected(reMac);
        // Row 1 is the mesh node; its cell changes to Offline once the push is handled.
        screen.until(() -> row(list(MainPage.class, R.id.gridview, 3), 1).contains("TextView: Offline\n"));
        menu(0, 6);
        screen.until(() -> texts(screen.page(TopologyFragment.class).getView()).contains("TextView: Offline:\nTextView: 1\n"));
        back();
        // Once a firmware check (with nothing published) has seen it off line, the update is refused.
        cloud.publishFirmware("H7A", null);
        tap(list(RouterMenuFragment.class, R.id.list_view, 7), 2);
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 3);
        click(FotaCheckConnectFragment.class, R.id.btn_continue);
        click(FotaMainFragment.class, R.id.check_update);
        press(R.string.fota_no_update, DialogInterface.BUTTON_POSITIVE);
        back();
        back();
        // After that check, opening firmware again shows the caution, formatted with "Living
        // room".
        tap(list(AdvSettingFragment.class, R.id.advanced_list_view, 4), 3);
        screen.press(activity.getString(R.string.ota_caution_msg, "Living room"), DialogInterface.BUTTON_POSITIVE);
        // The main router off line: the group list says so.
        cloud.setOnline(sn, false);
        // Three backs, from the advanced list through the router menu and the grid, reach the
        // group list.
        back();
        back();
        back();
        tap(list(GroupListFragment.class, R.id.list_view, 1), 0);
        press(R.string.group_offline, DialogInterface.BUTTON_POSITIVE);
    }

    // ---- driving the pages

    /** Opens the menu of the grid's router at pos, then its entry. */
    private void menu(int pos, int entry) {
        tap(list(MainPage.class, R.id.gridview, 3), pos);
        // The expected entry count follows the router: seven for the main router and two for the
        // node.
        tap(list(RouterMenuFragment.class, R.id.list_view, pos == 0 ? 7 : 2), entry);
    }

    /**
     * The view type is chosen by the caller, as in this.<Spinner>view(...).
     */
    private <V extends View> V view(Class<? extends Fragment> type, int id) {
        return screen.view(type, id);
    }

    private String text(Class<? extends Fragment> type, int id) {
        return screen.text(type, id);
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(Class<? extends Fragment> type, int id, String text) {
        this.<TextView>view(type, id).setText(text);
    }

    private void click(Class<? extends Fragment> type, int id) {
        screen.click(type, id);
    }

    private AdapterView<?> list(Class<? extends Fragment> type, int id, int count) {
        return screen.list(type, id, count);
    }

    /**
     * Builds a new row view for pos without a reused view and flattens its text views into lines
     * such as "TextView: Home\n".
     */
    private static String row(AdapterView<?> list, int pos) {
        return texts(list.getAdapter().getView(pos, null, list));
    }

    private void back() {
        // settle() lets pending work finish on the page before it is left, and idle() lets the
        // page that comes back run.
        settle();
        activity.onBackPressed();
        Screen.idle();
    }

    /**
     * text is the string resource of the dialog's message, and which is a DialogInterface button.
     */
    private void press(int text, int which) {
        screen.press(text, which);
    }
}
