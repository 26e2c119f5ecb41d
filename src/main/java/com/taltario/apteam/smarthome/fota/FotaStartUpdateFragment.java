/*
 * Lists the routers that need a firmware update with an estimated duration, and on Continue runs a
 * message-driven sequence that asks the device to start the upgrade. The sequence checks that the
 * phone is on the main Wi-Fi network and has an address, then opens a TLS socket to that network's
 * DHCP server and sends one JSON command. The Handler only routes messages; each check runs on a
 * fresh thread and posts the next state, from CHECK_CONNECT to GET_IP to CONNECT_SOCKET, with
 * CONNECT_WIFI and the re-check messages looping back. connectTask, readTask, sendReUpdateCmd and
 * handleSocketError share the socket, its reader and writer, and the connecting and
 * socketConnected flags, and claimConnecting lets one error per attempt schedule a retry. Each
 * state measures elapsed time from resetConnectionFlags, and handleTimeout restarts the whole
 * sequence until reCmdRetry passes its limit.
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

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.WifiConfig;
import com.taltario.router.response.CheckOtaResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FotaStartUpdateFragment extends BaseFragment {
    private static String LOG_TAG = "fota";
    /**
     * Summed in onCreateView into the duration shown to the user: connectedRouterWeight per
     * outdated router whose status is "1", updatingRouterWeight per other outdated router,
     * pendingRouterWeight once if any such other router exists, and baseWeight always.
     */
    public static  int connectedRouterWeight = 10;
    public static  int pendingRouterWeight = 15;
    public static  int updatingRouterWeight = 1;
    public static  int baseWeight = 3;

    private FollowOutMain mainActivity;
    private ListView itemListView;
    private Button continueButton;
    private Button cancelButton;
    private CheckOtaResponse fotaInfo;

    /**
     * Parsed from the payload's "routers" array in onCreateView and replaced by an empty array
     * when absent, so updateList and the message format can call length() without a null check.
     */
    org.json.JSONArray routers = null;
    private WifiManager wifiManager;
    private BufferedReader reader;
    private BufferedWriter writer;
    private Thread connectThread, readThread;
    private Socket socket;
    private String mainSsid = "";
    private String mainKey = "";
    private boolean retryAllowed = true;
    private int retryDelay = 5000;
    /**
     * True after resetConnectionFlags, so the first CHECK_CONNECT that finds another network goes
     * straight to MSG_CONNECT_WIFI without testing the time limit.
     */
    private boolean firstCheck = true;
    /**
     * Counts failed address checks in MSG_GET_IP; isGetIpFailed reports failure when it equals
     * maxGetIpFailCount, and a matching SSID in CHECK_CONNECT resets it to 0.
     */
    private int getIpFailCount = 0;
    private int maxGetIpFailCount = 3;
    private int stage = 0;
    private int updateStage = 1;
    private TextView subMessageView;

    /**
     * Message codes for handler; each selects the state the next handleMessage call runs, and the
     * six values are distinct.
     */
    private final int MSG_CONNECT_WIFI = 1;
    private final int MSG_CHECK_CONNECT = 2;
    private final int MSG_CHECK_CONNECT_GET_IP = 3;
    private final int MSG_CHECK_CONNECT_SOCKET = 4;
    private final int MSG_GET_IP = 5;
    private final int MSG_CONNECT_SOCKET = 6;

    int progress=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The host activity must be FollowOutMain, since the cast throws ClassCastException
        // otherwise and every later step goes through mainActivity.
        mainActivity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fota_start_update, container, false);
        // A null payload leaves routers unparsed, so the list is empty and progress ends up as
        // baseWeight alone.
        fotaInfo = mainActivity.getFotaInfo();
        String payload = fotaInfo.payload;
        if (FeatureFlags.mockEnabled) Log.d(LOG_TAG, "fotaString==>" + payload);

        JSONObject fotaInfos = null;
        boolean useConnectedDevice = false;
        int updatingDevice = 0;
        try {
            if (payload != null) {
                fotaInfos = new JSONObject(payload);
            }
            if (fotaInfos != null && fotaInfos.has("routers")) {
                routers = fotaInfos.getJSONArray("routers");
            }
            if (FeatureFlags.mockEnabled) Log.d(LOG_TAG, "infos==>" + routers);
            if (routers != null && routers.length() != 0) {
                // Every router's MAC is registered with the activity, but only routers whose
                // version differs, ignoring case, from latestVersion add weight; a router
                // reporting status "1" also marks the update as using the connected device.
                for (int i = 0; i < routers.length(); i++) {
                    JSONObject appRouter = routers.getJSONObject(i);
                    String mac = appRouter.getString("mac");
                    mainActivity.addRouterMac(mac);
                    if (FeatureFlags.mockEnabled) Log.d(LOG_TAG, "version:" + appRouter.getString("version") + ", latest:" + fotaInfo.latestVersion);
                    if (!appRouter.getString("version").equalsIgnoreCase(fotaInfo.latestVersion)) {
                        String status = mainActivity.getRouterStatus(mac);
                        if (status.equalsIgnoreCase("1")) {
                            useConnectedDevice = true;
                            progress += connectedRouterWeight;
                        } else {
                            updatingDevice++;
                            progress += updatingRouterWeight;
                        }

                    }
                }
            }

        } catch (JSONException e) {
            // A malformed entry ends the loop early, so progress and useConnectedDevice reflect
            // only the routers before it; the pending and base weights below are still added.
            e.printStackTrace();
            Log.i(LOG_TAG, Log.getStackTraceString(e));
        }
        if(updatingDevice > 0 ){
            progress += pendingRouterWeight;
        }
        // With two outdated routers, one with status "1" and one without, progress is 10 + 1 + 15
        // + 3 = 29; an up-to-date third router adds nothing.
        progress += baseWeight;
        mainActivity.setUseConnectedDevice(useConnectedDevice);

        if (FeatureFlags.mockEnabled) Log.d(LOG_TAG, "UItime==>"+progress);

        if (routers == null) {
            routers = new org.json.JSONArray();
        }
        subMessageView = (TextView) rootView.findViewById(R.id.submsg);
        // The format receives the count of all routers, up-to-date ones included, and the summed
        // weight.
        String submessage = String.format(getResources().getString(R.string.fota_start_update_msg), routers.length(), progress);
        subMessageView.setText(submessage);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.cancelFota();
            }
        });
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sequence starts only when the activity allows it; wifiManager is first
                // obtained here, so getCurrentSsid and hasIpAddress cannot run before this click.
                if(mainActivity.canStartFota()){
                    mainActivity.showProgressDialog();
                    wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    loadMainWifi();
                    // stage must be set before any reply is read, and resetConnectionFlags starts
                    // the clock the whole sequence is measured against.
                    stage = updateStage;
                    resetConnectionFlags();
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                }else{
                    mainActivity.showCannotStartFotaDialog();
                }
            }
        });
        itemListView = (ListView) rootView.findViewById(R.id.item_list);
        updateList();
        return rootView;
    }

    /**
     * Posts its work to the UI thread, so callers on any thread can use it; routers must be
     * non-null, which onCreateView ensures before calling it.
     */
    public void updateList(){
        if (FeatureFlags.mockEnabled) Log.d(LOG_TAG, "updateList");
        mainActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                List<Map<String, Object>> items = new ArrayList();
                // Every router is listed, up to date or not. A router whose entry throws JSONException is left
                // out of the list.
                for(int i = 0; i < routers.length(); i++) {
                    Map<String, Object> item = new HashMap();
                    JSONObject appRouter = null;
                    try {
                        appRouter = routers.getJSONObject(i);
                        String mac = appRouter.getString("mac");
                        item.put("name", mainActivity.getRouterName(mac));
                        item.put("version", appRouter.getString("version"));
                        item.put("last_version", fotaInfo.latestVersion);
                        items.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                UpgradeListAdapter adapter = new UpgradeListAdapter(mainActivity, items);
                itemListView.setAdapter(adapter);
            }
        });
    }


    /**
     * Without a WifiConfig, mainSsid keeps its previous value; with the initial empty value
     * compareSsid can never return 2, so the sequence can end only through handleTimeout.
     */
    private void loadMainWifi() {
        WifiConfig info = mainActivity.getWifiConfig();
        if(info != null) {
            mainSsid=info.mainSsid;
            mainKey=info.mainKey;
            if (FeatureFlags.mockEnabled) Log.d("fotadbg", "getWiFistatus mainSSID==>" + mainSsid);
        }
    }

    /**
     * No network change is requested here: both arguments only feed the log, and the call posts
     * MSG_CHECK_CONNECT so the checks keep waiting for the phone to be on mainSsid.
     */
    private void connect2WiFi(String ssid, String pass) {
        if (FeatureFlags.mockEnabled) Log.d("fotadbg", "connect2WiFi, ssid==>" + ssid);
        handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
    }

    // Returns 1 when no Wi-Fi is connected, 2 when the given SSID is connected, 3 for another SSID.
    private int compareSsid(String ssid) {
        int result = 1;
        String connectSsid = getCurrentSsid();
        // Android wraps SSIDs that decode as UTF-8 in double quotes, so every quote is stripped
        // before the case-insensitive comparison.
        connectSsid = connectSsid.replaceAll("\"+", "");
        if (FeatureFlags.mockEnabled) Log.i("fotadbg", String.format("connect ssid: %s, want to connect ssid: %s", connectSsid, ssid) );
        if (!connectSsid.equalsIgnoreCase("")) {
            result = (connectSsid.equalsIgnoreCase(ssid) ? 2 : 3);
        }
        return result;
    }

    /**
     * Gives an empty string unless the Wi-Fi network is in the CONNECTED state, which compareSsid
     * treats as no connection.
     */
    public String getCurrentSsid() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ssid = "";
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            final android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    private boolean hasIpAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        if (FeatureFlags.mockEnabled)Log.d("fotadbg", "wifiInfo.getSSID()==>" + wifiInfo.getSSID());
        String ipString = Formatter.formatIpAddress(ip);
        if (FeatureFlags.mockEnabled)Log.d("fotadbg", "CheckCanGetIP, ssid==>" + wifiInfo.getSSID() + ", ipAddress==>" + ipString);
        return (!ipString.equalsIgnoreCase("0.0.0.0"));
    }

    private boolean isGetIpFailed() {
        if (FeatureFlags.mockEnabled)Log.d("fotadbg", "checkGetIPfail, get_ip_fail_count==>" + getIpFailCount);
        // Equality suffices because MSG_GET_IP adds one before each CHECK_CONNECT_GET_IP; after
        // the third failed lookup the count is 3 and this returns true.
        return (getIpFailCount == maxGetIpFailCount);
    }


    /**
     * The server certificate must chain to the BKS store in R.raw.rootca, and no key managers are
     * given, so no client certificate is sent. On any failure this calls handleSocketError and
     * returns null, so connectTask treats null as an error already handled.
     */
    protected Socket createSocket3(String address, int port) {
        Socket socket = null;
        try{
            Log.d("fotadbg", "getConnection");

            KeyStore keyStore = KeyStore.getInstance("BKS");
            InputStream in = mainActivity.getResources().openRawResource(R.raw.rootca);
            try {
                keyStore.load(in, "<keystore-password>".toCharArray());
            } finally {
                in.close();
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null,	trustManagerFactory.getTrustManagers(), null);
            SSLSocket sslsocket = (SSLSocket) sslcontext.getSocketFactory()
                    .createSocket();
            try {
                sslsocket.connect(new InetSocketAddress(address, port),
                        socketTimeout);
            } catch (IOException e) {
                // Closing before rethrowing keeps a failed connect from leaving an open socket
                // behind.
                sslsocket.close();
                throw e;
            }
            // Each blocking read now throws after socketTimeout ms, and readTask's catch turns
            // that into handleSocketError.
            sslsocket.setSoTimeout(socketTimeout);
            socket = sslsocket;
        } catch (GeneralSecurityException e1) {
            handleSocketError();
            Log.e("fotadbg",
                    "GeneralSecurityException while creating context: ", e1);

        } catch (IOException e2) {
            handleSocketError();
            Log.e("fotadbg",      "IOException while creating context: ", e2);

        }

        return socket;
    }

    // Zero-pads the payload length to eight digits for the size header; empty when it does not fit.
    private String formatLength(int length) {
        String prefix = "";
        // Each branch pads to eight digits: 57 gives "00000057" and 1234 gives "00001234".
        if (length<10) {
            prefix = "0000000" + String.valueOf(length);
        } else if (length<100) {
            prefix = "000000" + String.valueOf(length);
        } else if (length<1000) {
            prefix = "00000" + String.valueOf(length);
        } else if (length<10000) {
            prefix = "0000" + String.valueOf(length);
        } else if (length<100000) {
            prefix = "000" + String.valueOf(length);
        } else if (length<1000000) {
            prefix = "00" + String.valueOf(length);
        } else if (length<10000000) {
            prefix = "0" + String.valueOf(length);
        } else if (length<100000000) {
            prefix = String.valueOf(length);
        }
        return prefix;
    }

    private String getServerIp(){
        String serverIp = "";
        // The DHCP server of the joined Wi-Fi network is the address connectTask opens the socket
        // to.
        serverIp = Formatter.formatIpAddress(wifiManager.getDhcpInfo().serverAddress);
        if (FeatureFlags.mockEnabled)Log.d("fotadbg", "getServerIP==>" + serverIp);
        return serverIp;
    }

    private int socketTimeout = 20000;
    /**
     * connecting marks an attempt whose errors may still schedule a retry, and claimConnecting
     * consumes it; socketConnected records whether the TLS connect succeeded, which picks an
     * immediate or a 5-second-delayed socket retry.
     */
    private boolean connecting = false, socketConnected = false;
    private void closeConnection() {
        // The flags are cleared at once on the calling thread so that later errors from this
        // attempt are dropped by claimConnecting, while reader, writer and socket are closed on a
        // separate thread so the caller does not wait for it.
        connecting = false;
        socketConnected = false;

        Thread socketThread = new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
                if (socket != null) {
                    socket.close();
                }

                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }

        });
        socketThread.start();
    }

    private Runnable connectTask = new Runnable() {
        public void run() {
            try {
                // Set before the socket is created so that a failure inside createSocket3 can
                // still be claimed by handleSocketError.
                connecting = true;
                socket = createSocket3(getServerIp(), 12345);
                // A null socket means createSocket3 has already started error handling; on success
                // the command goes out on its own thread while readTask waits for the reply.
                if (socket != null && socket.isConnected()) {
                    if (FeatureFlags.mockEnabled) Log.d("fotadbg", "clientSocket.isConnected()==>" + socket.isConnected());
                    socketConnected = true;
                    sendReUpdateCmd();
                    readThread = new Thread(readTask);
                    readThread.start();
                }
            } catch (Exception ex) {
                Log.e("fotadbg", "Socket=" + ex.toString());
                handleSocketError();
            }
        }
    };

    /**
     * Counts restarts of the whole sequence; resetConnectionFlags does not clear it, so the limit
     * covers all restarts made by this fragment instance.
     */
    private int reCmdRetry = 0, maxReCmdRetry = 2;
    private Runnable readTask = new Runnable() {
        public void run() {
            try {
                // Each reply line must be a JSON object with an integer "result" and, when result
                // is 0, an integer "timeout"; a missing key or bad line throws into the catch
                // below.
                while (socket.isConnected()) {
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String tmp = "";
                    while ((tmp = reader.readLine()) != null) {
                        if (FeatureFlags.mockEnabled) Log.d("fotadbg", "tmp==>" + tmp);
                        // Closing once the first line's result is read means each connection
                        // carries a single reply. closeConnection also clears connecting at once,
                        // so the read errors that follow the close find connecting false and do
                        // not schedule another attempt; a line that does not parse leaves it set,
                        // and the attempt is retried.
                        // Replies are acted on only after Continue has set stage to updateStage;
                        // stage starts at 0.
                        if (stage == updateStage) {
                            if (FeatureFlags.mockEnabled) Log.d("fotadbg", "SOCKET_SENC_RE_UPDATE");
                            JSONObject obj = new JSONObject(tmp);
                            int result = obj.getInt("result");
                            closeConnection();
                            if (result == 0) {
                                // Success records in the device settings that an update is
                                // running, its state "0" and the target version, then passes the
                                // device's timeout to the activity before signalling the start.
                                mainActivity.dismissProgressDialog();
                                if (FeatureFlags.mockEnabled) Log.d("fotadbg", "re update cmd ok");
                                mainActivity.saveDeviceSetting(mainActivity.getSerialNumber(), AppConstants.IS_DOING_FOTA, "true");
                                mainActivity.saveDeviceSetting(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "0");
                                mainActivity.saveDeviceSetting(mainActivity.getSerialNumber(), AppConstants.FOTA_LAST_VERSION, fotaInfo.latestVersion);
                                int timeout = obj.getInt("timeout");
                                if (FeatureFlags.mockEnabled) Log.d("fotadbg", "re timeout==>" + timeout);
                                mainActivity.setFotaTimeout(timeout);
                                mainActivity.onFotaStarted();
                            } else if (result == 77) {
                                mainActivity.showDownloadFailed();
                            } else if (result == 66) {
                                mainActivity.showFlashFailed();
                            } else {
                                if (FeatureFlags.mockEnabled) Log.d("fotadbg", "re update cmd fail");
                                if (canRetryReCmd()) {
                                    mainActivity.showFotaFailed();
                                } else {
                                    reCmdRetry++;
                                    resetConnectionFlags();
                                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                                }
                            }
                        }
                    }
                    // Reached when the device closes the stream; if connecting is still set, this
                    // schedules a reconnect.
                    handleSocketError();
                }
            } catch (Exception ex) {
                Log.e("fotadbg", "Socket=" + ex.toString());
                handleSocketError();
            }
        }
    };

    /**
     * Writes a header "TYPE:JSON;SIZE:" with the body's eight-digit length, then the JSON body
     * with action, snkey and deviceid, flushing after each. Without a key for the serial number
     * nothing is sent and the error path takes over; writer is assigned here and closed later by
     * closeConnection.
     */
    private void sendReUpdateCmd() {
        if (FeatureFlags.mockEnabled) Log.d("fotadbg", "sendREupdatecmd");
        if (FeatureFlags.mockEnabled) Log.d("fotadbg", "sn==>" + mainActivity.getSerialNumber());
        final String sn = mainActivity.getSerialNumber();
        final String snKey = FollowOutMain.getSnKey(sn);
        if (snKey != null) {
            new Thread() {
                @Override
                public void run() {

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject();
                        obj.put("action", "re_fwupgrade");
                        obj.put("snkey", snKey);
                        obj.put("deviceid", mainActivity.getAndroidId());
                    } catch (JSONException ex) {
                        Log.d("fotadbg", "json fail==>" + ex);
                        handleSocketError();
                    }
                    // The size counts characters of the JSON text; a 57-character body gives the
                    // header TYPE:JSON;SIZE:00000057.
                    int oLen = obj.toString().length();
                    String lengthStr = formatLength(oLen);
                    try {
                        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                        writer.write("TYPE:JSON;SIZE:" + lengthStr);
                        writer.flush();
                        if (FeatureFlags.mockEnabled) Log.d("fotadbg", "write");
                        writer.write(obj.toString());
                        writer.flush();
                    } catch (IOException ex) {
                        Log.e("fotadbg", "IOException=" + ex.toString());
                        handleSocketError();
                    }

                }
            }.start();
        } else {
            handleSocketError();
        }
    }

    private long startTime = 0;
    /**
     * With totalTimeout and retryDelay both 5000 ms, a path that has already waited one retryDelay
     * meets the limit at its next timeout test.
     */
    private int totalTimeout = 5000;

    /**
     * Acts only if claimConnecting succeeds, so the several errors one attempt can raise from
     * connect, write and read lead to one retry. A socket that had connected is retried at once
     * through CHECK_CONNECT_SOCKET, one that never connected after 5 seconds, unless the time
     * limit has passed.
     */
    private void handleSocketError() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (claimConnecting()) {
                    if (socketConnected) {
                        socketConnected = false;
                        closeConnection();
                        if (isTotalTimeout()) {
                            handleTimeout();
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_SOCKET));
                        }
                    } else {
                        closeConnection();
                        if (isTotalTimeout()) {
                            handleTimeout();
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_SOCKET), 5000L);
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Starts a fresh pass: the first-check shortcut, retry alternation, address-failure count and
     * clock are reset, but reCmdRetry is not.
     */
    private void resetConnectionFlags() {
        firstCheck = true;
        retryAllowed = true;
        startTime = System.currentTimeMillis();
        getIpFailCount = 0;
        if (FeatureFlags.mockEnabled) Log.d("fotadbg", "initConnectionFlag startTime==>" + startTime);
    }

    private boolean isTotalTimeout() {
        if (FeatureFlags.mockEnabled) Log.d("fotadbg", "checkTotalTimeout, time==>" + (System.currentTimeMillis() - startTime));
        return ((System.currentTimeMillis() - startTime) >= totalTimeout);
    }

    /**
     * With maxReCmdRetry 2, timeouts at reCmdRetry 0, 1 and 2 each restart the sequence and raise
     * the count to 1, 2 and 3; the next timeout finds 3 > 2 and shows the failure screen.
     */
    private void handleTimeout() {
        if (FeatureFlags.mockEnabled) Log.d("fotadbg", "handleTimeout");
        if (canRetryReCmd()) {
            mainActivity.showFotaFailed();
        } else {
            reCmdRetry++;
            resetConnectionFlags();
            handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
        }
    }

    /**
     * Returns true once the retries are used up, and both callers then show the failure screen.
     */
    private boolean canRetryReCmd() {
        if (FeatureFlags.mockEnabled) Log.d("fotadbg", "checkREretry, reCmdRetry==>" + reCmdRetry);
        return (reCmdRetry > maxReCmdRetry);
    }


    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * constructs the fragment; each case only starts a thread or posts a message, keeping blocking
     * Wi-Fi and socket work off that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_WIFI:
                    if (FeatureFlags.mockEnabled) Log.d("fotadbg", "ConnectCapWiFi");
                    new Thread(new Runnable(){
                        public void run(){
                            retryAllowed = true;
                            connect2WiFi(mainSsid, mainKey);
                        }
                    }).start();
                    break;
                case MSG_CHECK_CONNECT:
                    if (FeatureFlags.mockEnabled) Log.d("fotadbg", "CheckConnectCap");
                    new Thread(new Runnable(){
                        public void run(){
                            // The first check skips the time limit and the delayed re-check: a
                            // matching SSID goes straight to address lookup, anything else to
                            // MSG_CONNECT_WIFI.
                            if (firstCheck) {
                                firstCheck = false;
                                if (compareSsid(mainSsid) == 2) {
                                    getIpFailCount = 0;
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                                } else {
                                    handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                }
                            } else {
                                if (compareSsid(mainSsid) == 2) {
                                    getIpFailCount = 0;
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                                } else {
                                    if (isTotalTimeout()) {
                                        handleTimeout();
                                    } else {
                                        // Off the main network, checks alternate: one waits
                                        // retryDelay and re-checks, the next goes through
                                        // MSG_CONNECT_WIFI, which sets retryAllowed back to true.
                                        if (retryAllowed) {
                                            retryAllowed = false;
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

                // Reached after a failed address check: while on mainSsid it retries MSG_GET_IP
                // until three failures, then falls back to MSG_CONNECT_WIFI, which re-enters
                // CHECK_CONNECT and clears the count on a match.
                case MSG_CHECK_CONNECT_GET_IP:
                    if (FeatureFlags.mockEnabled) Log.d("fotadbg", "CheckConnectCapforGetip");
                    new Thread(new Runnable(){
                        public void run(){
                            if (compareSsid(mainSsid) == 2) {
                                if (isGetIpFailed()) {
                                    if (isTotalTimeout()) {
                                        handleTimeout();
                                    } else {
                                        handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                    }
                                } else {
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));

                                }
                            } else {
                                if (isTotalTimeout()) {
                                    handleTimeout();
                                } else {
                                    handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                }
                            }
                        }
                    }).start();
                    break;
                // Retries the socket directly while still on mainSsid, skipping the address check;
                // otherwise it goes back through MSG_CONNECT_WIFI.
                case MSG_CHECK_CONNECT_SOCKET:
                    if (FeatureFlags.mockEnabled) Log.d("fotadbg", "CheckConnectCapforSocket");
                    new Thread(new Runnable(){
                        public void run(){
                            if (compareSsid(mainSsid) == 2) {
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
                            } else {
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                            }
                        }
                    }).start();
                    break;
                case MSG_GET_IP:
                    if (FeatureFlags.mockEnabled) Log.d("fotadbg", "GetIP");
                    new Thread(new Runnable(){
                        public void run(){
                            // A missing address is re-checked after retryDelay through
                            // CHECK_CONNECT_GET_IP, which also confirms the SSID has not changed.
                            if (hasIpAddress()) {
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
                            } else {
                                getIpFailCount++;
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_GET_IP), retryDelay);
                            }
                        }
                    }).start();
                    break;
                case MSG_CONNECT_SOCKET:
                    if (FeatureFlags.mockEnabled) Log.d("fotadbg", "ConnectSocket");
                    // connectThread is replaced on each attempt, keeping the blocking TLS connect
                    // off the handler's thread.
                    connectThread = new Thread(connectTask);
                    connectThread.start();
                    break;
            }
        }
    };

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

    public void doNothing() {
    }

    /**
     * Synchronized test-and-clear: the first caller after connecting is set gets true and clears
     * it, and every later caller gets false until connectTask sets it again.
     */
    private synchronized boolean claimConnecting() {
        if (!connecting) return false;
        connecting = false;
        return true;
    }
}
