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
