/*
 * Prepares and starts a firmware update for a group of routers. When its view is built it reads
 * the routers JSON from the host activity's OTA check response, counts the routers of the
 * firmware's model whose version differs from the latest, turns that count into an estimated time,
 * and lists the routers of that model. The continue button then drives a message loop on a
 * Handler: confirm the phone is on the main Wi-Fi SSID, wait for an IP address, open a TLS socket
 * to the DHCP server address, send a re_fwupgrade JSON command and act on the one-line reply. The
 * loop's threads share the connecting and socketConnected flags, the startTime behind the total
 * timeout, and the reCmdRetry count. resetConnectionFlags must run before the first
 * MSG_CHECK_CONNECT so that the timeout is measured from that tap.
 */
package com.taltario.apteam.smarthome.fota;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.router.model.FirmwareInfo;
import com.taltario.router.model.WifiConfig;
import com.taltario.router.response.CheckOtaMultiResponse;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class FotaStartUpdateMultiFragment extends BaseFragment {
    private static String LOG_TAG = "fota";
    private TextView subMsgView;
    private Button cancelButton;
    private Button continueButton;
    private ListView itemList;
    /**
     * Both are taken from the host activity in onCreateView and dereferenced without null checks,
     * so the activity must hold them before this view is created.
     */
    private CheckOtaMultiResponse fotaConfig;
    private FirmwareInfo firmwareInfo;
    /**
     * Sum of the weights below, shown as the second argument of the start message; it only grows,
     * and it is filled once per view creation.
     */
    int estimatedTime = 0;
    private FollowOutMain followOutMain;
    /**
     * The "routers" array of the payload; it stays null when the payload is null or has no such
     * key, and updateList then shows an empty list.
     */
    org.json.JSONArray routerList = null;

    /**
     * Example: two outdated routers online and three offline give 2*10 + 3*1 + 15 (added once
     * because at least one is offline) + 3 (base) = 41.
     */
    public static int onlineRouterWeight = 10;
    public static int offlineBatchWeight = 15;
    public static int offlineRouterWeight = 1;
    public static int baseWeight = 3;
    /**
     * Counts outdated routers of the matching model whether or not they are online, and is shown
     * as the first argument of the start message.
     */
    int pendingRouterCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast requires the host activity to be a FollowOutMain; any other activity throws
        // ClassCastException here.
        followOutMain = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fota_start_update, container, false);

        fotaConfig = followOutMain.getCheckOtaMultiResponse();
        firmwareInfo = followOutMain.getFirmwareInfo();

        String fotaString = fotaConfig.payload;
        if (FeatureFlags.mockEnabled) { Log.d(LOG_TAG, "fotaString==>" + fotaString); }
        JSONObject json = null;
        int onlineRtRouter = 0;
        int offlineRtRouter = 0;

        // A JSONException on any router stops the loop, but the counts and MAC addresses already
        // gathered are kept, and the time is still finished below.
        try {
            if (fotaString != null) {
                json = new JSONObject(fotaString);
            }
            if (json != null && json.has("routers")) {
                routerList = json.getJSONArray("routers");
            }
            if (FeatureFlags.mockEnabled) { Log.d(LOG_TAG, "infos==>" + routerList); }
            if (routerList != null && routerList.length() != 0) {
                for (int i = 0; i < routerList.length(); i++) {
                    JSONObject tmp = routerList.getJSONObject(i);
                    // Every router's MAC is registered with the activity, including those skipped
                    // below for an up-to-date version or another model.
                    followOutMain.addRouterMac(tmp.getString("mac"));
                    if (FeatureFlags.mockEnabled) {
                        Log.d(LOG_TAG, "version:" + tmp.getString("version") + ", latest:" + firmwareInfo.latestVer);
                    }
                    if (FeatureFlags.mockEnabled) {
                        Log.d(LOG_TAG, "model:" + tmp.getString("model") + ", currentModel:" + firmwareInfo.model);
                    }
                    // An outdated router is one whose version differs from the latest, ignoring
                    // case; an equal version means nothing is pending.
                    if (!tmp.getString("version").equalsIgnoreCase(firmwareInfo.latestVer)) {
                        if (tmp.getString("model").equalsIgnoreCase(firmwareInfo.model)) {
                            pendingRouterCount += 1;
                            // Only the state string "1" counts as online; any other value takes
                            // the offline weight.
                            if (followOutMain.getRouterOnlineState(tmp.getString("mac")).equalsIgnoreCase("1")) {
                                onlineRtRouter++;
                                estimatedTime += onlineRouterWeight;
                            } else {
                                offlineRtRouter++;
                                estimatedTime += offlineRouterWeight;
                            }
                        }
                    }
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            Log.i(LOG_TAG, Log.getStackTraceString(e));
        }
        // The offline batch weight is added once, however many routers are offline.
        if(offlineRtRouter > 0) {
            estimatedTime += offlineBatchWeight;
        }
        // The base weight is always added, so with no pending routers the message shows a time of
        // 3.
        estimatedTime += baseWeight;
        followOutMain.setHasOnlineRouter(onlineRtRouter > 0);
        if (FeatureFlags.mockEnabled) { Log.d(LOG_TAG, "UItime==>" + estimatedTime); }

        subMsgView = (TextView) view.findViewById(R.id.submsg);
        String formatString = getResources().getString(R.string.fota_start_update_msg);
        // The format resource must take two integers in this order: the pending router count, then
        // the estimated time.
        String stringToPrint = String.format(formatString, pendingRouterCount, estimatedTime);
        subMsgView.setText(stringToPrint);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followOutMain.cancelFota();
            }
        });

        continueButton = (Button) view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the activity refuses to start, no message is posted and the Wi-Fi loop
                // below never runs.
                if(followOutMain.canStartFota()) {
                    followOutMain.showLoadingDialog();
                    // Set before any message is posted, because getCurrentSsid, canGetIp and
                    // getServerIp all read wifiManager.
                    wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().WIFI_SERVICE);
                    loadMainWifi();
                    // Gives a fresh startTime, so the total timeout is counted from this tap, and
                    // clears the attempt flags and the IP failure count.
                    resetConnectionFlags();
                    // readSocketTask only parses replies while currentState equals
                    // STATE_RE_UPDATE.
                    currentState = STATE_RE_UPDATE;
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                }
                else {
                    followOutMain.showCannotStartFota();
                }
            }
        });

        itemList = (ListView) view.findViewById(R.id.item_list);
        updateList();

        return view;
    }

    /**
     * Runs on the UI thread, so it may be called from any thread. Unlike the count in
     * onCreateView, it lists every router of the firmware's model, including those already on the
     * latest version. A JSONException skips only that router, and each row map holds name, version
     * and last_version.
     */
    public void updateList() {
        if (FeatureFlags.mockEnabled) { Log.d(LOG_TAG, "updateList"); }

        followOutMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, Object>> upgradeItem = new ArrayList<Map<String, Object>>();
                for (int i = 0; routerList != null && i < routerList.length(); i++) {
                    Map<String, Object> itemData = new HashMap<>();
                    try {
                        JSONObject tmp = routerList.getJSONObject(i);
                        if (tmp.getString("model").equalsIgnoreCase(firmwareInfo.model)) {
                            itemData.put("name", followOutMain.getRouterName(tmp.getString("mac")));
                            itemData.put("version", tmp.getString("version"));
                            itemData.put("last_version", firmwareInfo.latestVer);
                            upgradeItem.add(itemData);
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
                UpgradeListAdapter adapter = new UpgradeListAdapter(followOutMain, upgradeItem);
                itemList.setAdapter(adapter);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void noOp() {}

    /* Fota section */
    private WifiManager wifiManager;
    /**
     * The threads last started for connecting and reading; readThread is started only after a
     * socket has connected.
     */
    private Thread connectThread, readThread;
    private String mainSsid="", mainKey="";
    /**
     * Set by each MSG_CONNECT_WIFI; the first mismatched check after it waits retryDelay before
     * asking for another connect.
     */
    private boolean firstConnect = true;
    /**
     * Milliseconds between SSID rechecks and between IP polls.
     */
    private int retryDelay = 5000;
    /**
     * Makes the first MSG_CHECK_CONNECT after a reset skip the timeout test and go straight to
     * connecting when the SSID does not match.
     */
    private boolean firstAttempt = true;
    /**
     * Grows by one per failed IP read and is reset to 0 on every SSID match in MSG_CHECK_CONNECT,
     * so it reaches max_get_ip_fail_count exactly before a reconnect.
     */
    private int get_ip_fail_count = 0;
    private int max_get_ip_fail_count = 3;

    private int currentState = 0;
    private int STATE_RE_UPDATE = 1;

    private final int MSG_CONNECT_WIFI = 1;
    private final int MSG_CHECK_CONNECT = 2;
    private final int MSG_CHECK_IP_FOR_GET = 3;
    private final int MSG_CHECK_SOCKET = 4;
    private final int MSG_GET_IP = 5;
    private final int MSG_CONNECT_SOCKET = 6;

    /**
     * Each case only posts further messages or starts a worker thread for its checks, so
     * handleMessage returns at once while the SSID, IP and socket work runs off the handler's
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // connect2WiFi only logs and posts MSG_CHECK_CONNECT, so this case sets
                // firstConnect and hands straight back to the SSID check.
                case MSG_CONNECT_WIFI:
                    if(FeatureFlags.mockEnabled) { Log.d("devtag", "ConnectCapWiFi"); }
                    new Thread(new Runnable() {
                        public void run() {
                            firstConnect = true;
                            connect2WiFi(mainSsid, mainKey);
                        }
                    }).start();
                    break;
                // Example while off the main SSID: a first check posts MSG_CONNECT_WIFI, the next
                // check finds firstConnect set, clears it and rechecks after 5000 ms, and a later
                // mismatch either reconnects or, once 5000 ms have passed since the reset, calls
                // handleTimeout.
                case MSG_CHECK_CONNECT:
                    if(FeatureFlags.mockEnabled) { Log.d("devtag", "CheckConnectCap"); }
                    new Thread(new Runnable() {
                        public void run() {
                            if(firstAttempt) {
                                firstAttempt = false;
                                if (checkSsidMatch(mainSsid) == 2) {
                                    get_ip_fail_count = 0;
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                                } else {
                                    handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                }
                            } else {
                                if (checkSsidMatch(mainSsid) == 2) {
                                    get_ip_fail_count = 0;
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                                } else {
                                    if (isTotalTimeout()) {
                                        handleTimeout();
                                    } else {
                                        if (firstConnect) {
                                            firstConnect = false;
                                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), retryDelay);
                                        } else {
                                            handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                        }
                                    }
                                }
                            }
                        }
                    }).start();
                    break;
                // Reached 5000 ms after a failed IP read. Still on the SSID, it polls again until
                // the third failure, then reconnects. Off the SSID it reconnects at once. Either
                // reconnect gives way to handleTimeout once the total timeout has passed.
                case MSG_CHECK_IP_FOR_GET:
                    if(FeatureFlags.mockEnabled) { Log.d("devtag", "CheckConnectCapforGetip"); }
                    new Thread(new Runnable() {
                        public void run() {
                            if(checkSsidMatch(mainSsid) == 2) {
                                if(isGetIpFailed()) {
                                    if(isTotalTimeout()){
                                        handleTimeout();
                                    }else{
                                        handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                    }
                                }else{
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                                }
                            } else {
                                if(isTotalTimeout()){
                                    handleTimeout();
                                }else {
                                    handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                }
                            }
                        }
                    }).start();
                    break;
                // Posted by retrySocketConnect, which has already tested the total timeout, so no
                // timeout test is repeated here.
                case MSG_CHECK_SOCKET:
                    if(FeatureFlags.mockEnabled) { Log.d("devtag", "CheckConnectCapforSocket"); }
                    new Thread(new Runnable() {
                        public void run() {
                            if(checkSsidMatch(mainSsid) == 2) {
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
                            } else {
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                            }
                        }
                    }).start();
                    break;
                case MSG_GET_IP:
                    if(FeatureFlags.mockEnabled) { Log.d("devtag", "GetIP"); }
                    new Thread(new Runnable() {
                        public void run() {
                            if(canGetIp()){
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
                            }else{
                                get_ip_fail_count++;
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_IP_FOR_GET), retryDelay);
                            }
                        }
                    }).start();
                    break;
                case MSG_CONNECT_SOCKET:
                    if(FeatureFlags.mockEnabled) { Log.d("devtag", "ConnectSocket"); }
                    // Each connect attempt gets a new thread, and connectThread is overwritten
                    // with it.
                    connectThread =  new Thread(connectSocketTask);
                    connectThread.start();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadMainWifi(){
        WifiConfig wifiObject = followOutMain.getWifiConfig();
        // When the activity has no Wi-Fi config, mainSsid and mainKey keep their previous values.
        if(wifiObject!= null){
            mainSsid = wifiObject.mainSsid;
            mainKey = wifiObject.mainKey;
            if(FeatureFlags.mockEnabled) { Log.d("devtag", "getWiFistatus mainSSID==>" + mainSsid); }
        }
    }

    private void connect2WiFi(String ssid, String key) {
        if(FeatureFlags.mockEnabled) { Log.d("devtag", "connect2WiFi, ssid==>" + ssid); }
        handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
    }

    // 1: not connected to any Wi-Fi, 2: connected to the target SSID, 3: connected to another SSID
    private int checkSsidMatch(String targetSsid) {
        // getSSID can return the name wrapped in double quotes, so every quote is removed first;
        // for example "\"Home\"" becomes "Home", which is then compared ignoring case.
        String currentSsid = getCurrentSsid().replaceAll("\"+", "");
        if(FeatureFlags.mockEnabled) { Log.i("devtag", String.format("connect ssid: %s, want to connect ssid: %s", currentSsid, targetSsid)); }
        return (currentSsid.equalsIgnoreCase(""))?1:(currentSsid.equalsIgnoreCase(targetSsid))?2:3;
    }

    /**
     * Returns an empty string unless the Wi-Fi network reports CONNECTED. It needs the fragment
     * attached, for getActivity, and wifiManager set.
     */
    public String getCurrentSsid() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        String ssid = "";
        if(mWifi.getState() == NetworkInfo.State.CONNECTED){
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    private boolean canGetIp() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        if(FeatureFlags.mockEnabled) { Log.d("devtag", "wifiInfo.getSSID()==>" + wifiInfo.getSSID()); }

        String ip = Formatter.formatIpAddress(ipAddress);
        if(FeatureFlags.mockEnabled) { Log.d("devtag", "CheckCanGetIP, ssid==>" + wifiInfo.getSSID() + ", ipAddress==>" + ip); }

        return !ip.equalsIgnoreCase("0.0.0.0");
    }

    private boolean isGetIpFailed() {
        if(FeatureFlags.mockEnabled) {Log.d("devtag", "checkGetIPfail, get_ip_fail_count==>" + get_ip_fail_count);}
        // Equality suffices because the count rises one at a time and returns to 0 before it could
        // pass the limit.
        return get_ip_fail_count == max_get_ip_fail_count;
    }

    /**
     * Set true when a connect attempt starts; claimConnecting clears it so that, of the many
     * failure paths that call retrySocketConnect for one attempt, only one retries, and
     * closeStreams clears it as well.
     */
    private boolean connecting = false;
    /**
     * Decides whether a retry checks the socket at once or waits 5000 ms first.
     */
    private boolean socketConnected = false;
    private BufferedReader reader = null;
    private Socket socket;
    /**
     * Milliseconds used both as the connect timeout and as the read timeout, so a silent server
     * makes readLine throw after 20 s.
     */
    private int socketTimeout = 20*1000;

    Runnable connectSocketTask = new Runnable() {
        public void run() {
            try {
                connecting = true;
                // The server is the DHCP server address of the current Wi-Fi network. When
                // createSslSocket fails it has already called retrySocketConnect and returns null,
                // so nothing more happens here.
                socket = createSslSocket(getServerIp(), 12345);
                if (socket != null && socket.isConnected()) {
                    if(FeatureFlags.mockEnabled) { Log.d("devtag", "clientSocket.isConnected()==>"+ socket.isConnected()); }
                    socketConnected = true;
                    // The command is written on its own thread, while the reader below starts at
                    // the same time to wait for the reply.
                    sendReUpdateCmd();

                    readThread = new Thread(readSocketTask);
                    readThread.start();
                }
            } catch (Exception e) {
                Log.e("devtag", "Socket=" + e.toString());
                retrySocketConnect();
            }
        }
    };

    Runnable readSocketTask = new Runnable() {
        public void run() {
            try {
                // Socket.isConnected stays true after close, so this loop ends through the
                // exception getInputStream or readLine throws on a closed socket, which lands in
                // the catch below.
                while (socket.isConnected()) {
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String tmp;

                    while ((tmp = reader.readLine()) != null) {
                        if(FeatureFlags.mockEnabled) {Log.d("devtag", "tmp==>" + tmp);}
                        // The reply is one line. Closing once its result is read clears connecting,
                        // so the retrySocketConnect calls below do nothing after a reply has been
                        // read; a reply that does not parse leaves it set, and the attempt is retried.

                        if (currentState == STATE_RE_UPDATE) {
                            if(FeatureFlags.mockEnabled) { Log.d("devtag", "SOCKET_SENC_RE_UPDATE"); }
                            // The reply must carry an integer "result"; a missing key or bad JSON
                            // throws into the catch below.
                            JSONObject json = new JSONObject(tmp);
                            int result = json.getInt("result");
                            // Closed before the result is acted on, so any retry started here
                            // works on a fresh connection.
                            closeStreams();

                            if (result == 0) {
                                followOutMain.dismissLoadingDialog();
                                if(FeatureFlags.mockEnabled) { Log.d("devtag", "re update cmd ok"); }
                                // Success stores, under the device's serial number, that an update
                                // is running, its state "0" and the target version and model,
                                // before the progress screen is shown.
                                followOutMain.saveDeviceSetting(followOutMain.getSerialNumber(), AppConstants.IS_DOING_FOTA, "true");
                                followOutMain.saveDeviceSetting(followOutMain.getSerialNumber(), AppConstants.FOTA_STATE, "0");
                                followOutMain.saveDeviceSetting(followOutMain.getSerialNumber(), AppConstants.FOTA_LAST_VERSION, firmwareInfo.latestVer);
                                followOutMain.saveDeviceSetting(followOutMain.getSerialNumber(), AppConstants.FOTA_LAST_MODEL, firmwareInfo.model);

                                // The reply's "timeout" is passed to the activity as given; a
                                // missing key throws into the catch after the settings above are
                                // saved.
                                int timeout = json.getInt("timeout");
                                if(FeatureFlags.mockEnabled) { Log.d("devtag", "re timeout==>" + timeout); }

                                followOutMain.setFotaTimeout(timeout);
                                followOutMain.showFotaProgress();
                            } else if (result == 77) {
                                // Result codes 77 and 66 each show their own dialog and end the
                                // attempt without a retry.
                                followOutMain.showUpgradeRunningDialog();
                            } else if (result == 66) {
                                followOutMain.showLowBatteryDialog();
                            } else {
                                if(FeatureFlags.mockEnabled) { Log.d("devtag", "re update cmd fail"); }
                                // Other results share reCmdRetry with handleTimeout, and each
                                // retry restarts the whole loop from the SSID check with a fresh
                                // startTime.
                                if(canRetryReCmd()) {
                                    followOutMain.showReUpdateFailed();
                                }else{
                                    reCmdRetry++;
                                    resetConnectionFlags();
                                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                                }
                            }
                        }
                    }
                    // Reached when the server closes the stream; it retries only if connecting is
                    // still set, that is, if no reply has been handled.
                    retrySocketConnect();
                }
            } catch (Exception e) {
                Log.e("devtag", "Socket=" + e.toString());
                retrySocketConnect();
            }
        }
    };

    /**
     * Builds the TLS trust from a BKS keystore in the raw rootca resource, with trust managers
     * only and no client key. The socket connects with socketTimeout and gets the same read
     * timeout. An SSLSocket handshakes on its first read or write, so certificate errors surface
     * in sendReUpdateCmd or readSocketTask. On a security or I/O error it calls
     * retrySocketConnect, closes any half-built socket and returns null.
     */
    protected Socket createSslSocket(String ip, int port) {
        SSLSocket socket=null;
        try {
            Log.d("devtag", "getConnection");

            // Load CAs from an InputStream
            // (could be from a resource or ByteArrayInputStream or ...)
            KeyStore keyStore = KeyStore.getInstance("BKS");

            InputStream in = followOutMain.getResources().openRawResource(R.raw.rootca);
            try {
                keyStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                in.close();
            }

            // Create a TrustManager that trusts the CAs in our KeyStore
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            SocketFactory socketFactory = sslContext.getSocketFactory();
            socket = (SSLSocket) socketFactory.createSocket();
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket.connect(socketAddress,socketTimeout);
            socket.setSoTimeout(socketTimeout);
        } catch (GeneralSecurityException e) {
            retrySocketConnect();
            Log.e("devtag", "GeneralSecurityException while creating context: ", e);
            socket = null;
        } catch (IOException e) {
            retrySocketConnect();
            Log.e("devtag", "IOException while creating context: ", e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ce) {
                    Log.e("devtag", "IOException while closing socket: ", ce);
                }
            }
            socket = null;
        }
        return socket;
    }

    /**
     * Zero-pads the length to eight digits, for example 57 gives "00000057"; a length of
     * 100,000,000 or more gives an empty string.
     */
    private String formatLength(int length) {
        String sizeString;
        if (length < 10) {
            sizeString = "0000000" + String.valueOf(length);
        } else if (length < 100) {
            sizeString = "000000" + String.valueOf(length);
        } else if (length < 1000) {
            sizeString = "00000" + String.valueOf(length);
        } else if (length < 10000) {
            sizeString = "0000" + String.valueOf(length);
        } else if (length < 100000) {
            sizeString = "000" + String.valueOf(length);
        } else if (length < 1000000) {
            sizeString = "00" + String.valueOf(length);
        } else if (length < 10000000) {
            sizeString = "0" + String.valueOf(length);
        } else if (length < 100000000) {
            sizeString = String.valueOf(length);
        } else {
            sizeString = "";
        }
        return sizeString;
    }

    private String getServerIp() {
        // formatIpAddress expects the int in the byte order DhcpInfo gives, so the value is passed
        // to it unchanged.
        int serverip = wifiManager.getDhcpInfo().serverAddress;
        String serverIP = Formatter.formatIpAddress(serverip);
        if(FeatureFlags.mockEnabled) { Log.d("devtag", "getServerIP==>" + serverIP); }
        return serverIP;
    }

    private void closeStreams() {
        // The flags are cleared at once on the calling thread, so retries that follow see no
        // attempt in progress, while the closes run on their own thread.
        connecting = false;
        socketConnected = false;
        new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                    // All three closes share one try, so an exception from an earlier close skips
                    // the later ones.
                    if(reader != null) {  reader.close(); }
                    if(writer != null) { writer.close(); }
                    if(socket != null) { socket.close(); }
                } catch(IOException i){
                    i.printStackTrace();
                }catch(RuntimeException r){
                    r.printStackTrace();
                }
            }
        }).start();
    }

    private BufferedWriter writer = null;

    /**
     * Sends a header "TYPE:JSON;SIZE:" plus the eight-digit character count of the body, then the
     * JSON body with no separator; for a 60-character body the header ends in "00000060". A null
     * snKey skips the send and goes straight to a retry.
     */
    private void sendReUpdateCmd() {
        if(FeatureFlags.mockEnabled) {
            Log.d("devtag", "sendREupdatecmd");
            Log.d("devtag", "sn==>" + followOutMain.getSerialNumber());
        }
        final String snKey = FollowOutMain.getSnKey(followOutMain.getSerialNumber());
        if (snKey != null) {
            new Thread() {
                public void run() {
                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("action", "re_fwupgrade");
                        json.put("snkey", snKey);
                        json.put("deviceid", followOutMain.getAndroidId());
                    } catch (org.json.JSONException e) {
                        Log.d("devtag", "json fail==>" + e);
                        retrySocketConnect();
                    }

                    int sendLen = json.toString().length();
                    String length = formatLength(sendLen);
                    try {
                        // The writer is kept in a field so that closeStreams can close it along
                        // with the reader and socket.
                        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                        writer.write("TYPE:JSON;SIZE:" + length);
                        writer.flush();
                        if(FeatureFlags.mockEnabled) { Log.d("devtag", "write"); }
                        writer.write(json.toString());
                        writer.flush();
                    } catch (IOException e) {
                        Log.e("devtag", "IOException=" + e.toString());
                        retrySocketConnect();
                    }
                }
            }.start();
        }else{
            retrySocketConnect();
        }
    }

    /**
     * Runs on its own thread. Only the caller that wins claimConnecting continues, and after the
     * total timeout it gives way to handleTimeout. A socket that had connected is rechecked at
     * once through MSG_CHECK_SOCKET, and a failed connect waits 5000 ms first.
     */
    private void retrySocketConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(claimConnecting()){
                    if(socketConnected){
                        socketConnected = false;
                        closeStreams();
                        if(isTotalTimeout()){
                            handleTimeout();
                        }else {
                            handler.sendMessage(handler.obtainMessage(MSG_CHECK_SOCKET));
                        }
                    }else{
                        closeStreams();
                        if(isTotalTimeout()){
                            handleTimeout();
                        }else {
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_SOCKET), 5000);
                        }
                    }
                }
            }
        }).start();
    }

    private long startTime = 0;
    /**
     * The total budget, in milliseconds, for one round from resetConnectionFlags to a reply; each
     * handleTimeout retry starts a new round.
     */
    private int totalTimeout = 5*1000;

    private void resetConnectionFlags(){
        firstAttempt = true;
        firstConnect = true;
        startTime = System.currentTimeMillis();
        get_ip_fail_count = 0;
        if(FeatureFlags.mockEnabled) { Log.d("devtag", "initConnectionFlag startTime==>" + startTime); }
    }

    private boolean isTotalTimeout() {
        if(FeatureFlags.mockEnabled) { Log.d("devtag", "checkTotalTimeout, time==>" + (System.currentTimeMillis() - startTime)); }
        return System.currentTimeMillis() - startTime >= totalTimeout;
    }

    /**
     * Shares the reCmdRetry budget with failed replies: a retry restarts from MSG_CHECK_CONNECT
     * with fresh flags, and a spent budget shows the failure screen.
     */
    private void handleTimeout() {
        if(FeatureFlags.mockEnabled) { Log.d("devtag", "handleTimeout"); }
        if(canRetryReCmd()){
            followOutMain.showReUpdateFailed();
        }else{
            reCmdRetry++;
            resetConnectionFlags();
            handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
        }
    }

    /**
     * Starting at 0 with a maximum of 2, a failure increments and retries while the count is 0, 1
     * or 2, so the fourth failure shows the failure screen.
     */
    private int reCmdRetry = 0;
    private int maxReCmdRetry = 2;

    // True once the retries of the re-update command are used up
    private boolean canRetryReCmd() {
        if(FeatureFlags.mockEnabled) {
            Log.d("devtag", "checkREretry, reCmdRetry==>" + reCmdRetry);
        }
        return reCmdRetry > maxReCmdRetry;
    }

    /**
     * Test-and-clear under the fragment's lock, so each time connecting is set at most one caller
     * gets true.
     */
    private synchronized boolean claimConnecting() {
        if (!connecting) return false;
        connecting = false;
        return true;
    }
}
