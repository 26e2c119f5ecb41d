package com.taltario.apteam.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.ServiceHost;
import com.taltario.apteam.smarthome.ServiceHost.Results;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private int status(String callback) throws Exception {
        return (Integer) results.next(callback)[0];
    }

    private void register(String password) throws Exception {
        service.setWiperLimit(mail, 1);
        assertEquals(1, status("onGetVerifyCode"));
        service.setRouteArgs(mail, "Ann", password, mail, "android-1", "D", 0, cloud.issuedCode(mail));
        assertEquals(1, status("onRegister"));
    }

    @Test
    public void registerWithTheIssuedCodeThenLogin() throws Exception {
        register("secret12");
        service.setName(mail, "secret12", "android-1");
        assertEquals(1, status("onLogin"));
        assertNotEquals("", ServiceHost.userPrefs().getString("USER_KEY", ""));
    }

    @Test
    public void accountErrorsComeBackWithTheirStatus() throws Exception {
        service.setWiperLimit(mail, 1);
        assertEquals(1, status("onGetVerifyCode"));
        service.setRouteArgs(mail, "Ann", "secret12", mail, "android-1", "D", 0, "000000");
        assertEquals(-56, status("onRegister"));
        register("secret12");
        service.setName(mail, "wrong-password", "android-1");
        assertEquals(-2, status("onLogin"));
        service.setName("nobody@example.com", "secret12", "android-1");
        assertEquals(-1, status("onLogin"));
    }

    @Test
    public void loginWithoutAnFcmTokenIsNotSent() throws Exception {
        ServiceHost.userPrefs().edit().remove("USER_FCMID").commit();
        service.setName(mail, "secret12", "android-1");
        assertEquals(3, status("onLogin"));
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
        register("secret12");
        service.sendVerifyCode(mail, 2);
        assertEquals(1, status("onGetRetrieveVerifyCode"));
        service.setContact(mail, cloud.issuedCode(mail), "newsecret", mail, "android-1");
        assertEquals(1, status("onRetrievePassword"));
        service.setName(mail, "newsecret", "android-1");
        assertEquals(1, status("onLogin"));
        service.setHint(mail);
        assertEquals(-53, status("onSendVerifyMail"));
    }

    @Test
    public void anExpiredKeyIsRefreshedAndTheRequestResentOnce() throws Exception {
        register("secret12");
        service.setName(mail, "secret12", "android-1");
        assertEquals(1, status("onLogin"));
        String oldKey = ServiceHost.userPrefs().getString("USER_KEY", "");
        cloud.expireAccessKeys();
        service.stopTasks();
        assertEquals(1, status("onGetGroupList"));
        assertNotEquals(oldKey, ServiceHost.userPrefs().getString("USER_KEY", ""));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        register("secret12");
        service.setName(mail, "secret12", "android-1");
        assertEquals(1, status("onLogin"));
        service.startTracking();
        long end = System.currentTimeMillis() + 10000;
        while (ServiceHost.userPrefs().contains("USER_KEY") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(!ServiceHost.userPrefs().contains("USER_KEY"));
    }

    private interface Call {
        void run() throws Exception;
    }

    private void expect(String callback, Call call) throws Exception {
        call.run();
        assertEquals(callback, 1, status(callback));
    }

    @Test
    public void routerJobsReachTheirCallbacks() throws Exception {
        register("secret12");
        service.setName(mail, "secret12", "android-1");
        assertEquals(1, status("onLogin"));
        final String sn = "H7A" + accounts + "000000000001";
        expect("onBindRouter", () -> service.setPlate(sn, "Living room", "Home"));
        service.stopTasks();
        Object[] groups = results.next("onGetGroupList");
        final String group = new JSONArray((String) groups[2]).getJSONObject(0).getString("group_id");

        expect("onOnlineTest", () -> service.setTarget(sn));
        expect("onGetGroupRouterListFirst", () -> service.setFormat(group));
        service.setAccountBind(group, "Cottage");
        assertEquals(1, results.next("onSetGroupName")[0]);
        expect("onGetRouterNetworkStatus", () -> service.setLabel(sn));
        expect("onGetRouterNetworkAndMac", () -> service.setMarker(sn));
        expect("onGetRouterNetworkIpv6Status", () -> service.setKey(sn));
        expect("onGetRouterConnectList", () -> service.setSecret(sn));
        expect("onSetupRouter", () -> service.startRoute(sn, 1, "HomeNet", "password1", 1, 0));
        expect("onSetupRouterIpv4", () -> service.setFilter(sn, "192.0.2.2", "255.255.255.0", "192.0.2.1",
                "192.0.2.53", "", "", "", 1));
        expect("onSetupRouterIpv6", () -> service.setExtendedFilter(sn, "2001:db8::2/64", "2001:db8:1::1/64",
                "2001:db8::1", "2001:db8::53", "", "", "", 1, "", ""));
        expect("onAddRouter", () -> service.setHostName(sn));
        expect("onAddRe", () -> service.setToken(sn, "02:00:00:00:00:02", "Hall"));
        expect("onGetCaLocation", () -> service.setAlias(sn));
        expect("onGetBindStatus", () -> service.setNote(sn));
        expect("onGetConfigStatus", () -> service.setTag(sn));
        expect("onSetupPortForwarding", () -> service.setServerUrl(sn, new JSONObject()
                .put("action", "portforwarding").put("profile", new JSONArray().put(new JSONObject()
                        .put("name", "web").put("proto", "tcp").put("lanip", "192.168.1.10")
                        .put("lanport", "80").put("wanport", "8080"))).toString()));
        expect("onGetPortForwardingList", () -> service.setColor(sn));
        expect("onSetupDdns", () -> service.setLocale(sn, new JSONObject().put("action", "ddns")
                .put("profile", new JSONArray().put(new JSONObject().put("service_name", "dyndns")
                        .put("username", "u").put("password", "p").put("domain", "home.example.org")
                        .put("enable", 1))).toString()));
        expect("onGetDdns", () -> service.setIcon(sn));
        expect("onSetupPriorityDevice", () -> service.getSessionIdArgs(sn, 2, "02:00:00:00:00:10"));
        expect("onGetPriorityDevice", () -> service.setSource(sn));
        expect("onSetupParentalControl", () -> service.setRouteInfo(sn, "parentalcontrol", "kids", 1, "UTC",
                new String[] {"Mon"}, new String[] {"08:00"}, new String[] {"20:00"}, new int[] {1},
                new String[] {"example.com"}, new String[] {"02:00:00:00:00:10"}));
        expect("onUpdateParentalControl", () -> service.setPath4(sn, "updateparentalcontrol", "teens", "kids", 1, "UTC",
                new String[] {"Sat"}, new String[] {"09:00"}, new String[] {"21:00"}, new int[] {1}, new String[0],
                new String[0]));
        expect("onGetParentalControlList", () -> service.setTitle(sn));
        expect("onBindDevice", () -> service.setSchedule(group, "02:00:00:00:00:20", "Tag", "", "", "", 0, 0, 0, 1));
        // A newer version whose file is not downloaded yet.
        cloud.publishFirmware("H7A", "101");
        service.setScope(sn);
        assertEquals(7, status("onCheckOta"));
        service.setAccount(ServiceHost.userPrefs().getString("USER_ID", ""), "1", "Annie", 1);
        assertEquals(1, results.next("onSetNickName")[0]);
    }

    @Test
    public void iotJobsReachTheirCallbacks() throws Exception {
        register("secret12");
        service.setName(mail, "secret12", "android-1");
        assertEquals(1, status("onLogin"));
        final String sn = "H7A" + accounts + "000000000002";
        expect("onBindRouter", () -> service.setPlate(sn, "Kitchen", "Home"));
        expect("onAddIoT", () -> service.markItem(sn));
        cloud.offerIotDevice(sn, new JSONObject().put("eui64", "000D6F0000000001").put("deviceType", "plug").toString());
        expect("onGetIoT", () -> service.removeItem("000D6F0000000001"));
        expect("onGetIoTListFirst", () -> service.setLabelText(sn));
        expect("onControlZigbeeIoT", () -> service.setWindow(sn, "000D6F0000000001", 1, 0, 0, 0, 0, 0));
        expect("onSetIoTNickname", () -> service.setVehicleInfo(sn, "000D6F0000000001", "", "1", "Lamp", "plug"));
        expect("onOffIoT", () -> service.setRegion(sn));
    }
}
