/*
 * Bridges bound clients to a separate travel service and relays its results and push events back
 * to them. onCreate stops any running travel service, then starts and binds it; serviceConnection
 * stores the remote interface in travelService and registers travelCallback on it. TrackerBinder
 * forwards client requests to travelService and skips the call while it is null. Results on
 * travelCallback, and push intents parsed by handleGcmMessage, go to every ServiceCallback in
 * callbacks. registerCallback and unregisterCallback replace that map with a copy under the
 * service's monitor, so each loop walks a fixed snapshot. Device settings are written to
 * TrackerProvider.deviceInfoUri.
 */
package com.taltario.apteam.smarthome.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.taltario.apteam.app.cartracing.clientservice.ClientService;
import com.taltario.apteam.app.cartracing.clientservice.ServiceCallback;
import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.LoggingCallback;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.provider.TrackerProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every bound client through a single TrackerBinder. Clients tell their
 * callbacks apart only by the key they register under, so two clients using the same key replace
 * each other's callback.
 */
public class TrackerService extends Service {
    /**
     * Message code understood by timeoutHandler. Handling it only logs, when
     * FeatureFlags.mockEnabled, and drops any further queued messages with the same code.
     */
    private static final int TRACE_PEOPLE = 2;

    /**
     * Log tag for every Log.d call in this class. Each of those calls is gated on
     * FeatureFlags.mockEnabled, while stack traces and JSON parse failures are printed regardless.
     */
    public final String tag = "TrackerService";
    /**
     * Remote interface of the travel service, set in onServiceConnected and cleared on disconnect
     * and in stopTravelService. TrackerBinder checks it for null before each forward, so a request
     * made before the connection arrives, or after it is lost, is dropped rather than queued.
     */
    private ClientService travelService = null;
    /**
     * Built by the first onBind and handed to every later bind, so all clients act on the same
     * travelService and the same callbacks map.
     */
    private TrackerBinder binder = null;

    /**
     * Maps each client-chosen key to that client's callback. The map object is never changed after
     * it is published: registerCallback and unregisterCallback build a changed copy and assign it.
     * volatile makes the new reference visible to the threads running relay loops, and each loop
     * reads it once and iterates that snapshot.
     */
    private volatile HashMap<String, ServiceCallback> callbacks;
    /**
     * Set in onCreate, which runs before any onStartCommand, onBind or receiver delivery, so the
     * device-row updates in handleGcmMessage and updateDeviceConfig always find it assigned.
     */
    private ContentResolver contentResolver;
    NotificationManager notificationManager;

    /**
     * Last answer from travelService.isConnected(). It is taken on connection and after the
     * register, login and send-verify-mail relays, and forced to false on disconnect.
     * TrackerBinder.isServiceConnected asks the travel service directly instead of reading this
     * field.
     */
    boolean connected = false;
    boolean unbinding = false;


    /**
     * Created with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs the service object.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TRACE_PEOPLE:
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, "TRACE_PEOPLE");
                }
                // The message being handled is already off the queue. This removes any other
                // TRACE_PEOPLE messages still pending, so a burst of them yields one log line.
                timeoutHandler.removeMessages(TRACE_PEOPLE);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Assigned in onCreate, which runs on the main thread, so it posts to the main looper.
     */
    Handler mainHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // Because the binder is cached, a rebind after every client has unbound returns the same
        // object, and callbacks registered earlier are still in the map.
        if (binder == null) {
            binder = new TrackerBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler();
        if(FeatureFlags.mockEnabled) {
            Log.d(tag, "onCreate()");
        }

        // The resolved intent is used here only to stop a running travel service. A null result
        // from FollowOutMain.resolveServiceIntent skips the stop, and startTravelService resolves
        // the action again on its own.
        Intent it = new Intent("com.taltario.apteam.app.cartracing.clientservice.TravelService");
        it = FollowOutMain.resolveServiceIntent(this, it);
        if (it !=null) { 
            // Stops a previously started travel service before startTravelService starts and binds
            // it again. The boolean is true when a matching service was running, and it is only
            // logged.
            boolean result = stopService(it);
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "stop==>" + result);
            }
        }

        // Called before callbacks is assigned below. The bind result reaches onServiceConnected on
        // the main thread, which is still busy in onCreate, so travelCallback is registered with
        // the travel service only after the map exists.
        startTravelService();

        // Starts empty, so a push or result that arrives before any client registers finds no
        // entries and reaches nobody.
        callbacks = new HashMap<String, ServiceCallback>();
        contentResolver = getContentResolver();
        
        notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Same action string that onStartCommand checks, so a push delivered as a broadcast and
        // one delivered as a start intent take the same path through handleGcmMessage.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.gcm.broadcast.getmsg"); 
        // The push broadcasts of the Firebase services reach handleGcmMessage through this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver registered at runtime can state its export mode.
            // RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching
            // handleGcmMessage.
            registerReceiver(gcmReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Earlier releases have no flag parameter, so the two-argument overload is used there.
            registerReceiver(gcmReceiver, intentFilter);
        }
      }

    /**
     * A receiver registered without a Handler runs onReceive on the main thread, so pushes by
     * broadcast and by onStartCommand are both handled on that thread.
     */
    private final BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleGcmMessage(intent);
        }
    };
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a START_STICKY restart the system passes a null intent, so the intent and its
        // action are both checked before getAction().equals is called.
        if(intent != null && intent.getAction() != null) {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag,"onStartCommand =>"+intent.getAction());
            }
            
            // Any other non-null action is only logged, and the service stays started either way.
            if(intent.getAction().equals("intent.gcm.broadcast.getmsg")){
                handleGcmMessage(intent);
            }
        } else {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "onStartCommand");
            }

        }
        // START_STICKY asks the system to recreate this service after its process is killed and to
        // call onStartCommand again with a null intent. The travel service connection is then
        // rebuilt by onCreate.
        return START_STICKY;
    }
    
    /**
     * Dispatches one push by its "event" extra and passes the "message" extra on as an opaque
     * string, except for updateconfig, where the message is parsed as JSON. Example: event
     * "iotnotify" with message m calls onIotNotify(m) on each registered callback. An event that
     * matches no branch does nothing.
     */
    private void handleGcmMessage(Intent intent){
        String event = intent.getStringExtra("event");
        String msg = intent.getStringExtra("message");

        if (FeatureFlags.mockEnabled) {
            Log.d(tag, "handleGcmMsg event: " + event );
            Log.d(tag, "handleGcmMsg msg: " + msg);
            Log.d(tag, "GCMmap action : " + intent.getAction());
        }
        // A push without an event is ignored after logging. A missing message is not checked and
        // reaches clients as null in every branch except updateconfig.
        if (event == null) {
            return;
        }


        // Marks the device row named by updateuserid with configstatus 1. TrackerBinder.setOptions
        // writes 0 to the same column, so the stored value shows which of the two paths touched
        // the row last.
        if (event.equals("updateconfig")) {// 更新裝置
            try {
                JSONObject jsonobject = new JSONObject(msg);
                // getString throws JSONException when updateuserid is absent. That is caught
                // below, and no row is updated.
                String updateuserid = jsonobject.getString("updateuserid");
                ContentValues cv = new ContentValues();
                cv.put("configstatus", 1);
                String selection = "deviceid=?";
                String[] selectionArgs = new String[]{updateuserid};
                // The count of changed rows is ignored, so an updateuserid that matches no row
                // changes nothing and reports nothing.
                contentResolver.update(TrackerProvider.deviceInfoUri,cv,selection, selectionArgs);
            } catch (JSONException e) {
                // Printed to standard output rather than through Log, and not gated by
                // FeatureFlags, so parse failures always appear.
                System.out.println("event_update_config transfrom from JSON Fail!!!!! ");
                System.out.println(e.toString());
            }
        }else if (event.equals("addiot")){
            if(FeatureFlags.mockEnabled) {
                Log.d(tag, "event_add_iot");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                try {
                    entry.getValue().onIotAdded(msg);
                } catch (RemoteException e) {
                    // A client whose binder has died throws here. Its entry stays in the map until
                    // unregisterCallback removes its key, so it fails again on every later push.
                    e.printStackTrace();
                }
            }

        }else if (event.equals("iotnotify")){
            if(FeatureFlags.mockEnabled) {
                Log.d(tag, "event_iotnotify");
            }
            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                try {
                    entry.getValue().onIotNotify(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }else if (event.equals("routerdisconnected")){
            if(FeatureFlags.mockEnabled) {
                Log.d(tag, "event_routetdisconnected");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                try {
                    entry.getValue().onRouterDisconnected(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }else if (event.equals("routerconnected")){
            if(FeatureFlags.mockEnabled) {
                Log.d(tag, "event_routetconnected");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                try {
                    entry.getValue().onRouterConnected(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }else if (event.equals("wifiok")){
            if(FeatureFlags.mockEnabled) {
                Log.d(tag, "event_routerready");
            }

            // The wifiok event reaches clients as onRouterReady, under a name that does not match
            // the event string.
            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                try {
                    entry.getValue().onRouterReady(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }else if (event.equals("removeiot")){
            if(FeatureFlags.mockEnabled) {
                Log.d(tag, "event_deviceleft");
            }

            // removeiot reaches clients as onDeviceLeft, and the message string is passed through
            // without parsing.
            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                try {
                    entry.getValue().onDeviceLeft(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }else if (event.equals("statuschange")){
            if(FeatureFlags.mockEnabled) {
                Log.d(tag, "event_devicestatechange");
            }

            // statuschange reaches clients as onDeviceStateChange. Events are compared with
            // equals, so an event string with different case or spacing falls through every branch
            // and is ignored.
            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                try {
                    entry.getValue().onDeviceStateChange(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(FeatureFlags.mockEnabled) {
            Log.d(tag, "onDestroy");
        }
        // The travel service is only unbound here, never stopped. startTravelService also started
        // it, so it keeps running after this service is destroyed until something stops it.
        stopTravelService();
        // Pairs with the single registerReceiver in onCreate. After this, pushes reach this
        // service only through onStartCommand.
        unregisterReceiver(gcmReceiver);
    }

    /**
     * Starts and then binds. The start keeps the travel service alive regardless of bindings, and
     * the bind with BIND_AUTO_CREATE delivers its interface later through serviceConnection.
     * onServiceDisconnected calls this method again to reconnect, using the same connection
     * object.
     */
    private void startTravelService() {

        Intent intent = new Intent("com.taltario.apteam.app.cartracing.clientservice.TravelService");
        intent = FollowOutMain.resolveServiceIntent(this, intent);
        if (intent !=null){
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            if(FeatureFlags.mockEnabled) {
                Log.d(tag, "Please install car trace service first.");
            }

        }

    }

    /**
     * unbinding is set first, so a disconnect arriving during teardown does not call
     * startTravelService. The unbind is attempted while serviceConnection is set, even before a
     * connection has arrived. Clearing
     * serviceConnection and travelService afterwards makes a repeated call return without
     * unbinding again.
     */
    private void stopTravelService() {
        unbinding = true;
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // Nothing was bound when the intent could not be resolved.
            }
            serviceConnection = null;
            travelService = null;
        }
    }

    /**
     * The only connection object used for binding. stopTravelService sets this field to null after
     * unbinding, and onServiceDisconnected passes it back to bindService when it rebinds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both are cleared before any rebind. Binder calls made during the gap then skip
            // forwarding instead of calling a dead interface, and connected no longer reports the
            // lost link.
            connected = false;
            travelService = null;

            // Rebind unless the disconnect was caused by our own unbind.
            if (!unbinding) {
                startTravelService();
            }
            // Cleared after the check, so it suppresses only the one rebind that follows
            // stopTravelService, and a later unexpected disconnect rebinds again.
            unbinding = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if(FeatureFlags.mockEnabled) {
                Log.d(tag, "onServiceConnected");
            }

            // A fresh connection means an earlier stopTravelService no longer applies, so the next
            // disconnect must trigger a rebind.
            unbinding = false;
            travelService = ClientService.ServiceStub.asInterface(service);
            try {
                // Registration happens on every connection, including each rebind after a
                // disconnect, and results reach the relays below only after it. If either remote
                // call throws, the stack trace is printed and connected keeps its previous value.
                travelService.registerCallback(travelCallback);
                connected = travelService.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    // Relays every result from the travel service to all registered client callbacks.
    private ServiceCallback travelCallback = new LoggingCallback() {

        // Each relay below follows this pattern: take the current callbacks snapshot, log each key
        // when FeatureFlags.mockEnabled, and call the same-named client method with the arguments
        // unchanged. A client's RemoteException is not caught in these relays. It leaves the loop
        // and the method, so clients later in the HashMap's unspecified iteration order miss that
        // result.
        @Override
        public void onSetNickName(final int code,String errMsg,int result) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleSetNickName");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onSetNickName(code, errMsg, result);
            }
        }

        @Override
        public void onSetIoTNickname(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleSetIoTNickname");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onSetIoTNickname(code, errMsg, token);
            }
        }

        @Override
        public void onRegister(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleRegisterEvent");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onRegister(code, errMsg, token);
            }
            // Runs only after every client was called without a RemoteException. It then asks the
            // travel service for its state rather than deriving it from code.
            connected = travelService.isConnected();
        }

        @Override
        public void onSetupRouter(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleSetup_Router status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onSetupRouter(code, errMsg, token);
            }
        }

        @Override
        public void onGetCaLocation(final int code,String errMsg,String CA_Location_Result) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_CA_Location status:" + code+", errMsg:"+errMsg);
            }


            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onGetCaLocation(code,errMsg,CA_Location_Result);
            }
        }

        @Override
        public void onAddRouter(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleAdd_Router status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onAddRouter(code, errMsg, token);
            }
        }

        // onCheckOtaMulti and onCheckOta are separate results with the same three-argument shape,
        // and each is relayed only to its own client method.
        @Override
        public void onCheckOtaMulti(final int code,String errMsg,String OTA_Params_RE) throws RemoteException {

            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleCheck_OTA_Multi status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onCheckOtaMulti(code, errMsg, OTA_Params_RE);

            }
        }

        @Override
        public void onLogin(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleLoginEvent status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onLogin(code, errMsg, token);
            }
            // As after onRegister, connected is refreshed from the travel service once every
            // client has received the login result.
            connected = travelService.isConnected();
        }
        @Override
        public void onAddIoT(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleAdd_IoT");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onAddIoT(code, errMsg, token);

            }
        }

        @Override
        public void onGetRouterNetworkStatus(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGetupRouterNetworkStatus status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetRouterNetworkStatus(code, errMsg, token);

            }
        }
        @Override
        public void onSetupPortForwarding(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleSetup_PortForwarding status:" + code + ", errMsg:" + errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onSetupPortForwarding(code, errMsg, token);

            }
        }

        @Override
        public void onGetPortForwardingList(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_PortForwarding_List status:" + code + ", errMsg:" + errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetPortForwardingList(code, errMsg, token);

            }
        }

        @Override
        public void onSetupPriorityDevice(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleSetup_PriorityDevice status:" + code + ", errMsg:" + errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onSetupPriorityDevice(code, errMsg, token);

            }
        }

        @Override
        public void onGetParentalControlList(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_ParentalControl_List status:" + code + ", errMsg:" + errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetParentalControlList(code, errMsg, token);

            }
        }

        @Override
        public void onGetPriorityDevice(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_PriorityDevice status:" + code + ", errMsg:" + errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetPriorityDevice(code, errMsg, token);

            }
        }
        @Override
        public void onSetupParentalControl(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleSetup_ParentalControl status:" + code + ", errMsg:" + errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onSetupParentalControl(code, errMsg, token);

            }
        }
        @Override
        public void onUpdateParentalControl(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleUpdate_ParentalControl status:" + code + ", errMsg:" + errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onUpdateParentalControl(code, errMsg, token);

            }
        }
        @Override
        public void onRetrievePassword(final int code,String errMsg,String CheckOnlineStatus) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleRetrieve_Password status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onRetrievePassword(code,errMsg,CheckOnlineStatus);

            }
        }
            @Override
            public void onSetupRouterIpv6(final int code,String errMsg,String OTA_Params_RouterIPV6) throws RemoteException {
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, "handleSetup_RouterIPV6 status:" + code+", errMsg:"+errMsg);
                }

                Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, ServiceCallback> entry = iter
                            .next();
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, " call key : " + entry.getKey());
                    }

                    (entry.getValue()).onSetupRouterIpv6(code,errMsg,OTA_Params_RouterIPV6);

                }
            }
        // All ten values are passed on in the order received, so a client sees token through
        // token7 exactly as the travel service sent them.
        @Override
        public void onGetGroupRouterListFirst(final int code,String errMsg,String token,String token1,String token2,
                String token3,String token4,String token5,String token6,String token7) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_Group_Router_List_First");
            }

                Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, ServiceCallback> entry = iter
                            .next();
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, " call key : " + entry.getKey());
                    }

                    (entry.getValue()).onGetGroupRouterListFirst(code,errMsg,token,token1,token2,token3,token4,token5,token6,token7);

                }


            }

        @Override
        public void onOffIoT(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleOff_IoT");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onOffIoT(code, errMsg, token);

            }
        }


        @Override
        public void onGetDdns(final int code,String errMsg,String OTA_DDNS) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_DDNS : "+code+", "+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onGetDdns(code,errMsg,OTA_DDNS);
            }
        }


        @Override
        public void onSetupDdns(final int code,String errMsg,String registerCheck) throws RemoteException {

            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleSetup_DDNS : "+code+", "+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onSetupDdns(code,errMsg,registerCheck);
            }
        }


        // Unlike the code-first relays, this one and onControlZigbeeIoT take status first and code
        // last, and pass them on in that same order.
        @Override
        public void onControlIoT(final int status, String errMsg, final String json, int code) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleControlIoT");
            }


            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onControlIoT(status,errMsg,json,code);
            }
        }

        @Override
        public void onControlZigbeeIoT(final int status, String errMsg,final String json, int code) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleControlZigneeIoT");
            }


            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onControlZigbeeIoT(status,errMsg,json,code);
            }
        }
        @Override
        public void onGetIoT(final int status, String errMsg,final String json) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGetIoT");
            }


            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onGetIoT(status,errMsg,json);
            }
        }



            @Override
            public void onAddRe(final int status, String errMsg,final String json) throws RemoteException {
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, "handleAdd_RE status:" + status+", errMsg:"+errMsg);
                }

                Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, ServiceCallback> entry = iter.next();
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, " call key : "+entry.getKey());
                    }

                    (entry.getValue()).onAddRe(status,errMsg,json);
                }
            }




        @Override
        public void onCheckOta(final int code,String errMsg,String OTA_Params_RE) throws RemoteException {

            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleCheck_OTA status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onCheckOta(code, errMsg, OTA_Params_RE);

            }
        }

        @Override
        public void onOnlineTest(final int code,String errMsg,String alive) throws RemoteException {

            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleOnline_Test status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onOnlineTest(code, errMsg, alive);


            }
        }

        @Override
        public void onGetVerifyCode(final int code,String errMsg,String message) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_Verify_Code status:" + code+", errMsg:"+errMsg);
            }


            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetVerifyCode(code,errMsg,message);

            }
        }


        @Override
        public void onGetRetrieveVerifyCode(final int code,String errMsg,String message) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_Retrieve_Verify_Code status:" + code+", errMsg:"+errMsg);
            }


            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetRetrieveVerifyCode(code,errMsg,message);

            }
        }

        @Override
        public void onRetrieveToken(final int code,String errMsg,String retrieve_token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleRetrieve_Token status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onRetrieveToken(code,errMsg,retrieve_token);
            }
        }

        @Override
        public void onGetGroupList(final int code,String errMsg,String message) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_Group_List status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetGroupList(code,errMsg,message);

            }
        }


        @Override
        public void onGetRouterConnectList(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_Router_Connect_List status:" + code+", errMsg:"+errMsg);
            }
            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetRouterConnectList(code, errMsg, token);

            }
        }





        @Override
        public void onGetRouterNetworkIpv6Status(final int code,String errMsg,String OTA_Params_RouterIPV6) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGetupRouterNetworkIPV6Status status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetRouterNetworkIpv6Status(code, errMsg, OTA_Params_RouterIPV6);

            }
        }

        @Override
        public void onGetRouterNetworkAndMac(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGetupRouterNetworkandMac status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetRouterNetworkAndMac(code, errMsg, token);

            }
        }


        @Override
        public void onBindDevice(final int code,String errMsg,String status) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleBind_DeviceEvent");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onBindDevice(code, errMsg, status);

            }
        }
        @Override
        public void onBindRouter(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleBind_Router status:" + code+", errMsg:"+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onBindRouter(code,errMsg,token);

            }
        }


            @Override
            public void onSendVerifyMail(final int code,String errMsg,String token) throws RemoteException {

                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, "handleSend_Verify_Mail");
                }

                Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, ServiceCallback> entry = iter
                            .next();
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, " call key : " + entry.getKey());
                    }

                    (entry.getValue()).onSendVerifyMail(code, errMsg, token);

                }
                // Like the register and login relays, this one refreshes connected from the travel
                // service after all clients were told.
                connected = travelService.isConnected();
            }

        // Carries a Location object rather than strings, and passes it to each client unchanged.
        @Override
        public void onDebugLocationChange(Location location) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "debugGetLocationChange");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onDebugLocationChange(location);
            }
        }

        @Override
        public void onSetupRouterIpv4(final int code,String errMsg,String OTA_Params_RouterIPV4) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleSetup_RouterIPV4");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onSetupRouterIpv4(code,errMsg,OTA_Params_RouterIPV4);
            }
        }

        @Override
        public void onGetIoTList(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_IoT_List");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetIoTList(code,errMsg,token);
            }
        }




        // The first page of the IoT list carries two strings, against one for onGetIoTList, and
        // both are passed through in order.
        @Override
        public void onGetIoTListFirst(final int code,String errMsg,String token,String token1) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGet_IoT_List_First");
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter
                        .next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : " + entry.getKey());
                }

                (entry.getValue()).onGetIoTListFirst(code,errMsg,token,token1);
            }
        }

        @Override
        public void onGetConfigStatus(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGetConfigStatus : "+code+", "+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onGetConfigStatus(code,errMsg,token);
            }
        }

        @Override
        public void onGetBindStatus(final int code,String errMsg,String token) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleGetBindStatus : "+code+", "+errMsg);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onGetBindStatus(code,errMsg,token);
            }
        }

        @Override
        public void onSetGroupName(final int code,String groupName) {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleSetGroupName : "+code+", "+groupName);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                // LoggingCallback declares this relay without RemoteException, so a failing
                // client is printed and the others are still called.
                try {
                    (entry.getValue()).onSetGroupName(code,groupName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Declared without RemoteException, like onSetGroupName. Each client's failure is caught
        // inside the loop and printed, and the remaining clients are still called.
        @Override
        public void onResendRequired(final int code,String errMsg,String token) {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "handleResendRequired : "+code);
            }

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                try {
                    (entry.getValue()).onResendRequired(code,errMsg,token);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceEvent(final String key) throws RemoteException {
            // LoggingCallback's own onServiceEvent runs first with the key. Clients are called
            // only if it returns normally, and a client's RemoteException ends the loop, as in the
            // other throwing relays.
            super.onServiceEvent(key);
            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onServiceEvent(key);
            }
        }

        @Override
        public void onServiceNotice(final String key) throws RemoteException {
            // Same order as onServiceEvent: LoggingCallback handles the notice key before it is
            // relayed to the clients.
            super.onServiceNotice(key);

            Iterator<Map.Entry<String, ServiceCallback>> iter = callbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServiceCallback> entry = iter.next();
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, " call key : "+entry.getKey());
                }

                (entry.getValue()).onServiceNotice(key);
            }
        }
    };

    /**
     * Applies the columns in cv to every device row whose deviceid equals the argument, and leaves
     * columns not in cv untouched. It runs on the thread that delivered the calling binder method,
     * so setOptions writes to the provider off the main thread when it is called from another
     * process.
     */
    public void updateDeviceConfig(ContentValues cv, String deviceid) {
        String selection = "deviceid=?";
        String[] selectionArgs = new String[]{deviceid};
        contentResolver.update(TrackerProvider.deviceInfoUri,cv,selection, selectionArgs);
    }

    /**
     * Client-facing implementation of TrackService. Most methods pass their arguments unchanged to
     * a differently named travelService method. While travelService is null such a call does
     * nothing and the caller gets no error, and the getters return an empty string (getLastError
     * returns null). registerCallback, unregisterCallback and setOptions do not need the travel
     * service. A RemoteException from the travel service propagates out of the forwarding method.
     */
    private class TrackerBinder extends TrackService.Stub {
        @Override
        public void setRouteArgs(String key, String text1, String text2, String text3, String text4, String text5,
                int number, String text6) throws RemoteException {
            // Eight arguments are forwarded positionally to register. Most are Strings, so a
            // swapped argument still compiles, and the order must match the travel service's
            // signature.
            if (travelService != null) {
                travelService.register(key, text1, text2, text3, text4, text5, number, text6);
            }
        }

        @Override
        public void setUploadFlag(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.queueOption(key, value);
            }
        }

        @Override
        public void setName(String key, String value, String note) throws RemoteException {
            if (travelService != null) {
                travelService.addEntry(key, value, note);
            }
        }

        @Override
        public void setVisibility(String key, int value) throws RemoteException {
            if (travelService != null) {
                // Several int setters reach the travel service's resend methods, for example
                // setVisibility to resendGetIpv6Status, setGap to resendSetGroupName and setEvent
                // to resendAddIot. Find them by target name, not binder name.
                travelService.resendGetIpv6Status(key, value);
            }
        }

        @Override
        public void setSchedule(String sid, String timestamp, String provider, String latitude, String lon,
                String profileid, int rttt, int rtt, int tripClientId, int travelLocalID) throws RemoteException {
            // Forwards ten values to startGeoSession. The coordinates travel as strings and are
            // not parsed or checked here.
            if (travelService != null) {
                travelService.startGeoSession(sid, timestamp, provider, latitude, lon, profileid, rttt, rtt, tripClientId, travelLocalID);
            }
        }

        @Override
        public void setPort(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.flushOption(key, value);
            }
        }

        @Override
        public void setIcon(String key) throws RemoteException {
            if (travelService != null) {
                travelService.showTag(key);
            }
        }

        @Override
        public void setRetention(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.unlockOption(key, value);
            }
        }

        @Override
        public void setLabelText(String key) throws RemoteException {
            if (travelService != null) {
                travelService.cancelTag(key);
            }
        }

        @Override
        public void setQuota(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.sortOption(key, value);
            }
        }

        @Override
        public void setAlias(String key) throws RemoteException {
            if (travelService != null) {
                travelService.hideTag(key);
            }
        }

        @Override
        public void setScale(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.enableOption(key, value);
            }
        }

        @Override
        public void setCategory(String key) throws RemoteException {
            if (travelService != null) {
                travelService.pauseTag(key);
            }
        }

        @Override
        public void setTempLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setSessionState(key, value);
            }
        }

        @Override
        public void setTitle(String key) throws RemoteException {
            if (travelService != null) {
                travelService.muteTag(key);
            }
        }

        @Override
        public void setTirePressureLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setAlertThreshold(key, value);
            }
        }

        @Override
        public void setMessage(String key) throws RemoteException {
            if (travelService != null) {
                travelService.archiveTag(key);
            }
        }

        @Override
        public void setOilLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setBatchSize(key, value);
            }
        }

        @Override
        public void setNote(String key) throws RemoteException {
            if (travelService != null) {
                travelService.removeTag(key);
            }
        }

        @Override
        public void setWiperLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setDisplayMode(key, value);
            }
        }

        @Override
        public void setLightLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setPowerProfile(key, value);
            }
        }

        @Override
        public void setAlarmLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setStorageQuota(key, value);
            }
        }

        @Override
        public void setSeatbeltLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setChannelId(key, value);
            }
        }

        @Override
        public void setDoorLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setFilterMode(key, value);
            }
        }

        @Override
        public void setHostName(String key) throws RemoteException {
            if (travelService != null) {
                travelService.flushTag(key);
            }
        }

        @Override
        public void setEngineLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setCalibrationOffset(key, value);
            }
        }

        @Override
        public void setLabel(String key) throws RemoteException {
            if (travelService != null) {
                travelService.unholdTag(key);
            }
        }

        @Override
        public void setGeofenceLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                // The binder's setGeofenceLimit reaches the travel service's setRetryCount, while
                // the binder's own setRetryCount reaches cancelOption. Match methods across the
                // two interfaces by their target, not by name.
                travelService.setRetryCount(key, value);
            }
        }

        @Override
        public void setToken(String key, String value, String note) throws RemoteException {
            if (travelService != null) {
                // setName, setToken and setPlate take the same three strings and reach addEntry,
                // removeEntry and replaceEntry respectively.
                travelService.removeEntry(key, value, note);
            }
        }

        @Override
        public void setSpeedLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setTrackingMode(key, value);
            }
        }

        @Override
        public void setKey(String key) throws RemoteException {
            if (travelService != null) {
                travelService.lockTag(key);
            }
        }

        @Override
        public void setDepth(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.disableOption(key, value);
            }
        }

        /**
         * Forwards to enableTag (get_group_router_list_first).
         */
        @Override
        public void setFormat(String key) throws RemoteException {
            if (travelService != null) {
                travelService.enableTag(key);
            }
        }

        /**
         * Forwards to resendGetParentalControlList.
         */
        @Override
        public void setWidth(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.resendGetParentalControlList(key, value);
            }
        }

        @Override
        public void setScope(String key) throws RemoteException {
            if (travelService != null) {
                travelService.unpinTag(key);
            }
        }

        @Override
        public void setHeight(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.finishOption(key, value);
            }
        }

        @Override
        public void setAccountBind(String key, String value) throws RemoteException {
            if (travelService != null) {
                // setAccountBind, setServerUrl and setDeviceId reach bindKey, unbindKey and
                // bindKeyWithMode. Only the last carries an extra int flag.
                travelService.bindKey(key, value);
            }
        }

        @Override
        public void setRadius(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.updateOption(key, value);
            }
        }

        @Override
        public void setRegion(String key) throws RemoteException {
            if (travelService != null) {
                travelService.holdTag(key);
            }
        }

        @Override
        public void setDelay(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.showOption(key, value);
            }
        }

        @Override
        public void setMapRoute(String key, String text1, int number1, String text2, String text3, int number2,
                String text4, String text5, String text6, int number3, int number4, int number5, String text7,
                String text8, String text9, String text10) throws RemoteException {
            // Sixteen mixed arguments are forwarded positionally to uploadRecord. The groups of
            // ints and Strings must stay in exactly this order, because neighbouring values of the
            // same type can be swapped without a compile error.
            if (travelService != null) {
                travelService.uploadRecord(key, text1, number1, text2, text3, number2, text4, text5, text6,
                        number3, number4, number5, text7, text8, text9, text10);
            }
        }

        @Override
        public void setAngle(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.archiveOption(key, value);
            }
        }

        @Override
        public void startRoute(String type, int x, String id, String title,
                               int status, int count) throws RemoteException {
            if (travelService != null) {
                travelService.scheduleTask(type, x, id, title, status, count);
            }
        }

        @Override
        public void setRate(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.renameOption(key, value);
            }
        }

        @Override
        public void setFilter(String key, String address1, String address2, String city,
                String state, String country, String x, String y, int postalCode) throws RemoteException {
            // setFilter and setExtendedFilter share their first nine arguments. The extended form
            // adds two strings and goes to logTripDetail instead of logMeasurement.
            if (travelService != null) {
                travelService.logMeasurement(key, address1, address2, city, state, country, x, y, postalCode);
            }
        }

        @Override
        public void setWeight(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.resendGetNewIot(key, value);
            }
        }

        @Override
        public void setExtendedFilter(String key, String address1, String address2, String city, String state,
                String country, String x, String y, int postalCode, String mastgs1, String mastgs2) throws RemoteException {
            if (travelService != null) {
                travelService.logTripDetail(key, address1, address2, city, state, country, x, y, postalCode, mastgs1, mastgs2);
            }
        }

        @Override
        public void setGap(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.resendSetGroupName(key, value);
            }
        }

        @Override
        public void setHint(String key) throws RemoteException {
            if (travelService != null) {
                travelService.retryTag(key);
            }
        }

        @Override
        public void setSampleRate(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.resendSetupDdns(key, value);
            }
        }

        @Override
        public void setColor(String key) throws RemoteException {
            if (travelService != null) {
                travelService.sortTag(key);
            }
        }

        @Override
        public void setGain(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setSensorGain(key, value);
            }
        }

        @Override
        public void registerCallback(String key, ServiceCallback callback) {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "registerCallback key:" + key);
            }

            // Copy-on-write under the service's monitor: each call copies the current map, adds or
            // replaces one key and publishes the copy. Holding the monitor stops two concurrent
            // registrations from both copying the same old map and losing one entry. Example: with
            // {A}, registering B publishes {A, B}; registering A again replaces A's callback and
            // keeps the size at two.
            synchronized (TrackerService.this) {
                // The copy holds the same callback objects but is a separate map, so changing it
                // cannot disturb a relay loop that is iterating the map it replaces.
                HashMap<String, ServiceCallback> copy = new HashMap<String, ServiceCallback>(callbacks);
                copy.put(key, callback);
                callbacks = copy;
            }
        }

        @Override
        public void unregisterCallback(String key) {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "unregisterCallback key:" + key);
            }

            synchronized (TrackerService.this) {
                HashMap<String, ServiceCallback> copy = new HashMap<String, ServiceCallback>(callbacks);
                // Removing an absent key still publishes an equal copy. A relay loop that read the
                // old map before this assignment may still call the removed callback once.
                copy.remove(key);
                callbacks = copy;
            }
        }

        @Override
        public String getVersion() throws RemoteException {
            // Getters answer with an empty string while unbound, so a caller can't tell an unbound
            // service from an empty value returned by the travel service.
            return travelService != null ? travelService.getDeviceId() : "";
        }

        @Override
        public String getSessionId() throws RemoteException {
            return travelService != null ? travelService.getSessionToken() : "";
        }

        @Override
        public String getDeviceName() throws RemoteException {
            return travelService != null ? travelService.getServiceVersion() : "";
        }

        @Override
        public void flush() throws RemoteException {
            if (travelService != null) {
                travelService.rebootService();
            }
        }

        /**
         * setRpmLimit and sendVerifyCode both reach getRetrieveVerifyCode with a string and an
         * int, so the two calls have the same effect on the travel service.
         */
        @Override
        public void setRpmLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.getRetrieveVerifyCode(key, value);
            }
        }

        @Override
        public boolean isServiceConnected() throws RemoteException {
            // Makes a remote call and reports the travel service's own connection state, or false
            // while unbound. isConnected below only reports whether this service holds the
            // interface.
            return travelService != null && travelService.isConnected();
        }

        @Override
        public void startService() throws RemoteException {
            // This binder method is unrelated to the Context.startService(Intent) used in
            // startTravelService. It only makes the travel service's no-argument startService
            // call.
            if (travelService != null) {
                travelService.startService();
            }
        }

        @Override
        public void removeItem(String key) throws RemoteException {
            if (travelService != null) {
                travelService.disableTag(key);
            }
        }

        @Override
        public boolean isConnected() {
            // True as soon as onServiceConnected has stored the interface, even if the
            // registerCallback or isConnected call there failed.
            return travelService != null;
        }

        @Override
        public void setAccount(String key, String value, String note, int flag) throws RemoteException {
            if (travelService != null) {
                travelService.setNickname(key, value, note, flag);
            }
        }

        @Override
        public void setPriorityLevel(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.unmuteOption(key, value);
            }
        }

        @Override
        public void setServerUrl(String key, String value) throws RemoteException {
            if (travelService != null) {
                travelService.unbindKey(key, value);
            }
        }

        @Override
        public void setEvent(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.resendAddIot(key, value);
            }
        }

        @Override
        public String getStatus() throws RemoteException {
            return travelService != null ? travelService.getServiceStatus() : "";
        }

        @Override
        public void setOptions(String id, String Hosting, boolean rfidEnabled,int temperatureInterval,
                               int capture_interval, int capture_count,String scheduleID) {
                // Builds a partial update in which sentinel arguments leave columns untouched.
                // Example: setOptions("d1", null, true, 30, -2, -1, "") writes reportinterval 30,
                // reportenable 1 and configstatus 0 to row d1. It leaves nickname,
                // locationprovider, realtimemode and reportworktime as they were. It works whether
                // or not the travel service is bound.
                ContentValues cv = new ContentValues();

                // A non-null Hosting is written even when empty, and only null leaves nickname
                // unchanged.
                if(Hosting != null){
                    cv.put("nickname",Hosting);
                }

                // -2 is the skip value for both interval arguments, while capture_count uses -1.
                // Passing -1 for an interval therefore writes -1 into its column.
                if(temperatureInterval != -2){
                    cv.put("reportinterval",temperatureInterval);
                }

                if(capture_interval != -2){
                    cv.put("locationprovider",capture_interval);
                }

                if (capture_count != -1){
                    cv.put("realtimemode",capture_count);
                }

                // An empty scheduleID is treated like null and leaves reportworktime unchanged.
                if (scheduleID != null && !scheduleID.isEmpty()){
                    cv.put("reportworktime",scheduleID);
                }


                // These two columns are written on every call. Even a call with every other
                // argument at its skip value sets reportenable and resets configstatus to 0, the
                // value the updateconfig push later sets to 1.
                cv.put("reportenable",(rfidEnabled)?1:0);
                cv.put("configstatus",0);
                // id selects the row by deviceid. If no row has it, the update changes nothing and
                // setOptions reports nothing back.
                updateDeviceConfig(cv,id);
            }

        @Override
        public void pauseTracking() {
        }

        @Override
        public void setMarker(String key) throws RemoteException {
            if (travelService != null) {
                travelService.finishTag(key);
            }
        }

        @Override
        public void setFuelLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                // The binder's setFuelLimit reaches the travel service's setUploadFlag, while the
                // binder's setUploadFlag reaches queueOption.
                travelService.setUploadFlag(key, value);
            }
        }

        @Override
        public void setRouteInfo(String key, String text1, String text2, int number, String text3, String[] list1,
                String[] list2, String[] list3, int[] numbers, String[] list4, String[] list5) throws RemoteException {
            // setRouteInfo and setPath4 forward trip data as parallel arrays, with no length check
            // here. setPath4 has one more leading string and goes to uploadTripSegment rather than
            // uploadTrip.
            if (travelService != null) {
                travelService.uploadTrip(key, text1, text2, number, text3, list1, list2, list3, numbers, list4, list5);
            }
        }

        @Override
        public void setBrakeLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setRouteId(key, value);
            }
        }

        @Override
        public void setPath4(String key, String text1, String text2, String text3, int number, String text4,
                String[] list1, String[] list2, String[] list3, int[] numbers, String[] list4, String[] list5)
                throws RemoteException {
            if (travelService != null) {
                travelService.uploadTripSegment(key, text1, text2, text3, number, text4, list1, list2, list3, numbers, list4, list5);
            }
        }

        @Override
        public void setCoolantLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.resendControlIot(key, value);
            }
        }

        @Override
        public void getSessionIdArgs(String key, int tripType,String GatewayPublicId) throws RemoteException {
            if (travelService!= null){
                // Returns nothing, and the three arguments go to applyOptionValue in the order
                // received.
                travelService.applyOptionValue(key,tripType,GatewayPublicId);
            }
        }

        @Override
        public void setBatteryLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setSyncInterval(key, value);
            }
        }

        @Override
        public void setSecret(String key) throws RemoteException {
            if (travelService != null) {
                travelService.unlockTag(key);
            }
        }

        @Override
        public void setAccelLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setLogLevel(key, value);
            }
        }

        @Override
        public void setPlate(String key, String value, String note) throws RemoteException {
            if (travelService != null) {
                travelService.replaceEntry(key, value, note);
            }
        }

        @Override
        public void setTimeoutLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setTimeoutMs(key, value);
            }
        }

        @Override
        public void setContact(String username, String name, String email,
                String phone, String phone2) throws RemoteException {
            // The five contact strings go to startSession in the order received.
            if (travelService != null) {
                travelService.startSession(username, name, email, phone, phone2);
            }
        }

        @Override
        public void setOdometerLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.setGeofenceId(key, value);
            }
        }

        @Override
        public void stopTracking(String key) throws RemoteException {
            if (travelService != null) {
                travelService.renameTag(key);
            }
        }

        @Override
        public void setTimezone(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.holdOption(key, value);
            }
        }

        /**
         * The no-argument commands flush, reset, release, clearCache, startTracking and stopTasks
         * each reach one travel-service call with a different name, such as clearCache to syncNow
         * and startTracking to resetService.
         */
        @Override
        public void reset() throws RemoteException {
            if (travelService != null) {
                travelService.clearQueue();
            }
        }

        @Override
        public void setTimeout(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.unpinOption(key, value);
            }
        }

        @Override
        public void onlineTest(String sn) throws RemoteException {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "Online_Test");
            }
            if (travelService != null) {
                // onlineTest and setTarget both reach pinTag, so the serial number passed here
                // lands where setTarget's key would. onlineTest differs only in its log line.
                travelService.pinTag(sn);
            }
        }

        @Override
        public void setDeviceLimit(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.clearOption(key, value);
            }
        }

        @Override
        public void setAddress(String address1, String address2, String city, String state, String country) throws RemoteException {
            if (travelService != null) {
                travelService.removeRecord(address1, address2, city, state, country);
            }
        }

        @Override
        public void setRouteData3(int type, String o2, String o3,String os, String os1,String os2) throws RemoteException {
            // setRouteData3 and setPhase both start with an int type. setRouteData3 carries five
            // strings to reportStatus, and setPhase carries seven to reportDetailedStatus.
            if (travelService != null) {
                travelService.reportStatus(type, o2, o3,os, os1, os2);
            }
        }

        @Override
        public void release() throws RemoteException {
            if (travelService != null) {
                travelService.shutdownService();
            }
        }

        @Override
        public String getLastError() throws RemoteException {
            // Unlike the other getters, this returns null rather than an empty string while
            // unbound, so callers must handle null.
            return travelService != null ? travelService.getLastError() : null;
        }

        @Override
        public void setProfile(String id, String Hosting, String plate, String make,String model, String color,String site_id) throws RemoteException {
            // setProfile and setVehicleInfo share their first six arguments. setProfile adds
            // site_id and goes to stopRecording, while setVehicleInfo goes to
            // startSessionWithOwner.
            if (travelService != null) {
                travelService.stopRecording(id, Hosting, plate, make, model, color, site_id);
            }
        }

        @Override
        public void setPhase(int type, String text1, String text2, String text3, String text4, String text5,
                String text6, String text7) throws RemoteException {
            if (travelService != null) {
                travelService.reportDetailedStatus(type, text1, text2, text3, text4, text5, text6, text7);
            }
        }

        @Override
        public void clearCache() throws RemoteException {
            if (travelService != null) {
                travelService.syncNow();
            }
        }

        @Override
        public void startTracking() throws RemoteException {
            if (travelService != null) {
                travelService.resetService();
            }
        }

        @Override
        public void stopTasks() throws RemoteException {
            if (travelService != null) {
                travelService.stopServiceTasks();
            }
        }

        @Override
        public void setLocale(String oldTag, String newTag) throws RemoteException {
            if (travelService != null) {
                // Forwards the old and new values to replaceKey in that order, so swapping them
                // reverses the replacement.
                travelService.replaceKey(oldTag, newTag);
            }
        }

        @Override
        public void setHeartbeatInterval(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.pauseOption(key, value);
            }
        }

        @Override
        public void setTag(String key) throws RemoteException {
            if (travelService != null) {
                travelService.clearTag(key);
            }
        }

        @Override
        public void setUploadInterval(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.applyOption(key, value);
            }
        }

        @Override
        public void setTarget(String key) throws RemoteException {
            if (travelService != null) {
                travelService.pinTag(key);
            }
        }

        @Override
        public void setRetryCount(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.cancelOption(key, value);
            }
        }

        @Override
        public void setSource(String key) throws RemoteException {
            if (travelService != null) {
                travelService.unmuteTag(key);
            }
        }

        @Override
        public void setMaxItems(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.pinOption(key, value);
            }
        }

        @Override
        public void setVehicleInfo(String id, String Hosting, String plate, String make,String model, String color) throws RemoteException {
            if (travelService != null) {
                travelService.startSessionWithOwner(id, Hosting, plate, make, model, color);
            }
        }

        @Override
        public void setQuotaInterval(String key, int value) throws RemoteException {
            if (travelService != null) {
                travelService.lockOption(key, value);
            }
        }

        @Override
        public void setWindow(String id,String plateNumber, int blindspot_Sensitivity, int frontCollisionAlert_Offset,
                              int midHeight, int low_SpeedThreshold, int height_Err_Tolerance, int whiteLinesAlert_Offset) throws RemoteException {
            // Eight arguments go to configureWindow positionally. Six of them are ints, so a
            // reordering compiles and sends values to the wrong slots.
            if (travelService != null) {
                travelService.configureWindow(id, plateNumber, blindspot_Sensitivity, frontCollisionAlert_Offset, midHeight,low_SpeedThreshold,height_Err_Tolerance,whiteLinesAlert_Offset);
            }
        }

        @Override
        public void setHeightTolerance(String key, int value) throws RemoteException {
            // The binder's setHeightTolerance reaches the travel service's setSpeedLimit, while
            // the binder's setSpeedLimit reaches setTrackingMode.
            if (travelService != null) {
                travelService.setSpeedLimit(key, value);
            }
        }

        @Override
        public void setMode(int gpsMode) throws RemoteException {
            if (travelService != null) {
                // Unlike most setters here, setMode takes no key and passes its single int to
                // setStatusCode.
                travelService.setStatusCode(gpsMode);
            }
        }

        @Override
        public void markItem(String key) throws RemoteException {
            if (travelService != null) {
                travelService.addIot(key);
            }
        }

        @Override
        public void setDeviceId(String key, String value,int flag) throws RemoteException {
            // Adds an int flag to the key and value pair that setAccountBind sends without one.
            if (travelService != null) {
                travelService.bindKeyWithMode(key, value,flag);
            }
        }

        @Override
        public void sendVerifyCode(String account, int codeType) throws RemoteException {
            // Second route to getRetrieveVerifyCode, besides setRpmLimit, passing the account
            // string and code type unchanged.
            if (travelService != null) {
                travelService.getRetrieveVerifyCode(account, codeType);
            }
        }
    }

}
