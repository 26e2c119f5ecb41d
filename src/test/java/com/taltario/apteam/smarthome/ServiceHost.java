package com.taltario.apteam.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.taltario.apteam.app.cartracing.clientservice.ServiceCallback;
import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.app.cartracing.clientservice.TravelService;
import com.taltario.apteam.smarthome.service.TrackerService;
import com.taltario.apteam.smarthome.utils.bluetooth.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;

/**
 * The host's part under Robolectric: the cloud stand-in at the address cloud_url names, with its
 * certificate trusted, and the app's two services created with their binders registered for
 * bindService, as Android would do.
 */
public final class ServiceHost {
    private static CloudServer cloud;

    private ServiceHost() {
    }

    public static synchronized CloudServer cloud() throws Exception {
        if (cloud == null) {
            File trust = new File("stubs/cloud/cloud-trust.p12");
            System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            Application app = RuntimeEnvironment.getApplication();
            cloud = CloudServer.start(Uri.parse(app.getString(R.string.cloud_url)).getPort());
        }
        return cloud;
    }

    /** Creates TravelService and TrackerService, connects them and returns TrackerService's binder. */
    public static TrackService bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder travel = Robolectric.buildService(TravelService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TravelService.class), travel);
        TrackerService tracker = Robolectric.buildService(TrackerService.class).create().get();
        IBinder binder = tracker.onBind(new Intent(app, TrackerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackerService.class), binder);
        shadowOf(Looper.getMainLooper()).idle();
        return TrackService.Stub.asInterface(binder);
    }

    private static standin.device.RouterLan lan;

    /**
     * The main router's LAN side: the stand-in on port 12345 of this machine (started once; serial
     * sets its network afresh), Bouncy Castle's provider for the app's "BKS" trust store (on Android
     * the platform's), and the phone on the router's Wi-Fi: SSID ssid, an address, and the DHCP
     * server (which the app takes for the router) at this machine's loopback address.
     */
    public static synchronized standin.device.RouterLan routerLan(String serial, String ssid) throws Exception {
        java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        // As on Android, the default key manager algorithm is "PKIX": the TLS sites take their trust
        // manager by that name, and the JDK's "SunX509" one refuses the platform TLS's 1.3 handshakes.
        java.security.Security.setProperty("ssl.KeyManagerFactory.algorithm", "PKIX");
        if (lan == null) {
            lan = standin.device.RouterLan.start(12345);
        }
        Application app = RuntimeEnvironment.getApplication();
        java.net.InetAddress loopback = java.net.InetAddress.getLoopbackAddress();
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(loopback);
        shadowOf(wifi).setConnectionInfo(info);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        byte[] a = loopback.getAddress();
        dhcp.serverAddress = (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        return lan.setSerial(serial);
    }

    /** Registers mail with the code the cloud issues and logs in, through the service as the screens do. */
    public static void signUp(TrackService service, Results results, String mail) throws Exception {
        service.setCategory("fcm-token");
        service.setWiperLimit(mail, 1);
        results.next("onGetVerifyCode");
        service.setRouteArgs(mail, "Ann", "secret12", mail, "android-1", "D", 0, cloud().issuedCode(mail));
        results.next("onRegister");
        service.setName(mail, "secret12", "android-1");
        if (!Integer.valueOf(1).equals(results.next("onLogin")[0])) {
            throw new AssertionError("login of " + mail + " failed");
        }
    }

    /**
     * The phone for pairing: its id, Bluetooth LE switched on, the location permission, and
     * BluetoothLeService's binder for bindService as Android would give it.
     */
    public static void bluetoothPhone() {
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "android-1");
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(true);
        IBinder ble = Robolectric.buildService(BluetoothLeService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothLeService.class),
                new ComponentName(app, BluetoothLeService.class), ble);
    }

    public static SharedPreferences userPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", 0);
    }

    /** A ServiceCallback that records each call: the method name, then its arguments. */
    public static final class Results implements InvocationHandler {
        private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
        public final ServiceCallback callback = (ServiceCallback) Proxy.newProxyInstance(
                ServiceCallback.class.getClassLoader(), new Class<?>[] {ServiceCallback.class}, this);

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Results";
            }
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            calls.add(call);
            return null;
        }

        /** Waits for the next call of the named method, skipping others, and returns its arguments. */
        public Object[] next(String name) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] call = calls.poll(20, TimeUnit.MILLISECONDS);
                if (call != null && call[0].equals(name)) {
                    return Arrays.copyOfRange(call, 1, call.length);
                }
            }
            throw new AssertionError("no " + name + " callback");
        }
    }
}
