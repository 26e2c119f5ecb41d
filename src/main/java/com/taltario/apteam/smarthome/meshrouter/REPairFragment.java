/*
 * Pairs a second mesh unit with the main router in three stages and shows the current stage number
 * on screen. If the host activity already holds the unit's MAC details, they are parsed from
 * stored JSON; otherwise a Bluetooth flow asks the unit for them with a get_remac request. The
 * phone then joins the main Wi-Fi network, takes the DHCP server address as the peer, opens a TLS
 * socket on port 12345, sends the MAC details with a length header and reads one JSON line of
 * network settings back. Those settings go back over Bluetooth in set_device2re, and
 * check_connectfromre is then polled until the unit reports success, failure or timeout.
 * wifiHandler and btHandler act as two message-driven state machines that share currentStep, the
 * timeout clocks and the data fields, and every failure is reported through showPairError with a
 * coded string.
 */
package com.taltario.apteam.smarthome.meshrouter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.router.model.WifiConfig;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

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

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a FollowOutMain, because onCreate casts getActivity() to it and every
 * stage calls back into it for Wi-Fi, Bluetooth and error display.
 */
public class REPairFragment extends BaseFragment {
    private FollowOutMain mainActivity;
    private TextView titleView;
    private TextView stepView;
    private TextView subMsgView;
    private ImageView imageView;
    private WifiManager wifiManager;
    /**
     * Shared by the connect thread, the receive thread and the close thread; each new connection
     * attempt replaces it through connectRunnable.
     */
    private Socket socket;
    /**
     * connecting is set by connectRunnable and cleared by handleSocketError or closeConnection, so
     * only the first error report for a given attempt schedules a retry; connected picks which
     * retry path and error code follow.
     */
    private boolean connecting = false;
    private boolean connected = false;
    private BufferedWriter socketWriter;
    private Thread connectThread;
    private Thread receiveThread;
    /**
     * Used both as the connect timeout and as the read timeout, so a silent peer makes readLine
     * fail after 10 s and the receive thread reports it through handleSocketError.
     */
    private int socketTimeoutMs = 10 * 1000;

    //UI ITEM
    private int stepNone    = 0;
    /**
     * Step ids stored in currentStep; they choose which Bluetooth request is sent and which
     * error-code prefix is used: 11 for fetching MACs, 13 for sending settings, 14 for checking
     * the add. Socket-stage errors use prefix 12.
     */
    private int stepGetRemac    = 1;
    private int stepSendMac = 2;
    private int stepSendWps = 3;
    private int stepCheckAdd  = 4;

    private int currentStep = stepNone;


    //Cap Wifi
    private final int msgConnectWifi = 4;
    private final int msgCheckWifi = 5;
    private final int msgCheckWifiIp = 6;
    private final int msgCheckWifiSocket = 7;
    private final int msgGetCapIp = 8;
    private final int msgConnectSocket = 9;
    /**
     * Makes the first msgCheckWifi after initConnectionFlag go straight to joining the network,
     * with no wait, when the phone is not yet on it.
     */
    private boolean firstCheck = true;
    /**
     * Alternates the not-connected path between waiting retryIntervalMs and asking for a fresh
     * join; msgConnectWifi sets it back to true.
     */
    private boolean canRetry = true;
    private int retryIntervalMs = 5000;
    /**
     * Counts failed IP checks in msgGetCapIp; it is set back to zero whenever msgCheckWifi finds
     * the right network and when initConnectionFlag runs.
     */
    private int getIpFailCount = 0;
    private int maxGetIpFailCount = 3;
    /**
     * flowStartTime and totalTimeoutMs bound the whole Wi-Fi and socket stage, including every
     * retry.
     */
    private long flowStartTime = 0;
    private int totalTimeoutMs = 0;
    /**
     * Separate clock for the Bluetooth steps, restarted by initBtFlow so that each step gets its
     * own budget.
     */
    private long btStartTime = 0;
    private int btTimeoutMs = 0;

    //Post Data
    private String reWan = "";
    private String reLan = "";
    private String reWifi0 = "";
    private String reWifi1 = "";
    /**
     * Filled from the router's socket reply and forwarded unchanged to the unit in set_device2re.
     */
    private String reSsid = "";
    private String rePwd = "";
    private String reIp = "";
    private String reMask = "";
    private String reGateway = "";
    private String reDns1 = "";
    private String reDns2 = "";
    private String capWan = "";
    private String capLan = "";
    private String capWifi0 = "";
    private String capWifi1 = "";
    private String guestSsid = "";
    private String guestPwd = "";
    private int guestIsAuth = 0;
    private int guestIsEnable = 0;
    /**
     * Target network taken from the host's WifiConfig; if that is null both stay empty, and
     * getWifiConnectState then never returns 2, so the Wi-Fi stage ends only through timeout.
     */
    private String mainSsid = "";
    private String mainKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FeatureFlags.mockEnabled) Log.d("momo", "REPairFragment onCreate");

        mainActivity = (FollowOutMain)getActivity();
        mainActivity.onPairFragmentCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewgroup, @Nullable Bundle savedInstanceState) {
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.pair_net_restart, viewgroup, false);
        titleView = (TextView)container.findViewById(R.id.title);
        subMsgView = (TextView)container.findViewById(R.id.submsg1);
        stepView = (TextView)container.findViewById(R.id.step);
        imageView = (ImageView)container.findViewById(R.id.image);

        titleView.setText(getResources().getString(R.string.pair_active_title));
        subMsgView.setText(getResources().getString(R.string.re_active_msg));

        subMsgView.setVisibility(TextView.VISIBLE);
        // Step 1 is shown first; later stages raise it to 2, 3 and 4 through updateStepText.
        updateStepText(1);

        //Set image
        if ( mainActivity.getDeviceModel() == mainActivity.modelH7a )
        {
            imageView.setImageResource(R.drawable.bg_h7a);
        }

        mainActivity.onPairViewCreated();

        //Initial wifi manager
        wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //Load main ssid
        loadMainWifi();

        // With stored details the Bluetooth fetch is skipped and the view moves straight to step
        // 2.
        if ( mainActivity.hasReMacInfo() )
        {
            try {
                // getString throws if any of the four keys is missing; the catch only prints the
                // trace, so nothing is scheduled and the view stays at step 1.
                JSONObject result = new JSONObject(mainActivity.getReMacInfo());

                reWan = result.getString("re_wan");
                reLan = result.getString("re_lan");
                reWifi0 = result.getString("re_wifi0");
                reWifi1 = result.getString("re_wifi1");

                updateStepText(2);

                // Gives the Wi-Fi and socket stage 60 s and sets currentStep so the receive thread
                // accepts the router's reply.
                initConnectionFlag(60 * 1000, stepSendMac);
                wifiHandler.sendMessage(wifiHandler.obtainMessage(msgCheckWifi));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Bluetooth is set up before the check message, because msgBtCheckConnect asks the
            // host at once whether a link exists.
            mainActivity.initBluetooth();

            // 60 s budget for getting the MAC details over Bluetooth.
            initBtFlow(60 * 1000, stepGetRemac);
            btHandler.sendMessage(btHandler.obtainMessage(msgBtCheckConnect));
        }

        return container;
    }

    @Override
    public void onDestroy() {
        // Pending and delayed messages are dropped so retries do not fire after the fragment is
        // gone; threads that are already running are not stopped by this.
        wifiHandler.removeCallbacksAndMessages(null);
        btHandler.removeCallbacksAndMessages(null);
        // Also clears the connection flags, so a late socket error on a running thread schedules
        // nothing.
        closeConnection();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onIdle() {
    }

    /**
     * Copies the main network's name and key out of the host's config; a null config leaves both
     * fields empty.
     */
    private void loadMainWifi()
    {
        WifiConfig wifi = mainActivity.getWifiConfig();

        if ( wifi != null )
        {
            mainSsid = wifi.mainSsid;
            mainKey = wifi.mainKey;

            if (FeatureFlags.mockEnabled) Log.d("momo", "getWiFistatus mainSSID==>" + mainSsid);
        }
    }

    /**
     * Returns the SSID as WifiInfo reports it, which on Android is wrapped in double quotes for
     * readable names; callers either add quotes before comparing or strip them. Returns an empty
     * string when Wi-Fi is not connected.
     */
    public String getCurrentSsid() {
        ConnectivityManager connManager = (ConnectivityManager)getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getSSID();
        }

        return "";
    }

    /**
     * Uses the DHCP server address of the current Wi-Fi link as the socket peer; formatIpAddress
     * turns the int from DhcpInfo into dotted form, and an address of zero comes out as 0.0.0.0.
     */
    private String getServerIp()
    {
        String serverIP = "";
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        serverIP = Formatter.formatIpAddress(dhcpInfo.serverAddress);

        if ( FeatureFlags.mockEnabled ) Log.d("momo", "getServerIP==>" + serverIP);

        return serverIP;
    }

    /**
     * Builds a TLS socket that trusts only the certificates in the bundled BKS keystore resource
     * and supplies no client key. On any failure it reports through handleSocketError and returns
     * null, so callers must check for null.
     */
    protected Socket openSslSocket(String ip, int port) {
        SSLSocket encryptionSocket = null;

        try {
            if ( FeatureFlags.mockEnabled ) Log.d("momo", "getConnection");

            KeyStore keyStore = KeyStore.getInstance("BKS");
            InputStream inputStream = mainActivity.getResources().openRawResource( R.raw.rootca );

            try {
                keyStore.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
            }
            finally {
                // The resource stream is closed even when loading the keystore throws.
                inputStream.close();
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null random source let the platform defaults apply for those
            // two parts.
            context.init(null, trustManagerFactory.getTrustManagers(), null);

            encryptionSocket = (SSLSocket) context.getSocketFactory().createSocket();
            // Connect is bounded by socketTimeoutMs; setSoTimeout then bounds each later read by
            // the same 10 s.
            encryptionSocket.connect(new InetSocketAddress(ip, port), socketTimeoutMs);
            encryptionSocket.setSoTimeout(socketTimeoutMs);
        }
        catch (GeneralSecurityException e) {
            // connectRunnable sets connecting before calling here, so this report does schedule a
            // retry.
            handleSocketError();
            Log.e("momo", "GeneralSecurityException while creating context: ", e);
            encryptionSocket = null;
        }
        catch (IOException e) {
            handleSocketError();
            Log.e("momo", "IOException while creating context: ", e);
            // A socket that was created but failed to connect is closed before null is returned.
            if (encryptionSocket != null) {
                try {
                    encryptionSocket.close();
                }
                catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            encryptionSocket = null;
        }

        return encryptionSocket;
    }

    /**
     * Clears both flags at once, then closes the writer and socket on a new thread, because
     * onDestroy calls this from the main thread and Android does not allow network work there.
     * After this, handleSocketError does nothing until connectRunnable sets connecting again.
     */
    private void closeConnection()
    {
        connecting = false;
        connected = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socketWriter != null) socketWriter.close();
                    if (socket != null) socket.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The Wi-Fi stage state machine. The no-argument Handler uses the looper of the thread that
     * builds the fragment. Each case runs its blocking checks on a new thread and posts the next
     * message back here, so control moves between states only through this queue.
     */
    Handler wifiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case msgConnectWifi:{
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "ConnectCapWiFi");

                    // Joining a network can block, so it runs off the Handler thread; canRetry is
                    // reset so the next not-connected check waits once before asking for another
                    // join.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            canRetry = true;
                            connectToCapWifi(mainSsid, mainKey);
                        }
                    }).start();
                    break;
                }
                case msgCheckWifi:{
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "CheckConnectCap");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // First check after initConnectionFlag: join at once if not on the
                            // target network, with no timeout test yet.
                            if ( firstCheck )
                            {
                                firstCheck = false;

                                // A state of 2 means the current SSID equals mainSsid when quotes
                                // and case are ignored.
                                if ( getWifiConnectState(mainSsid) == 2 )
                                {
                                    getIpFailCount = 0;
                                    wifiHandler.sendMessage(wifiHandler.obtainMessage(msgGetCapIp));
                                }
                                else
                                {
                                    wifiHandler.sendMessage(wifiHandler.obtainMessage(msgConnectWifi));
                                }
                            }
                            else
                            {
                                if ( getWifiConnectState(mainSsid) == 2 )
                                {
                                    getIpFailCount = 0;
                                    wifiHandler.sendMessage(wifiHandler.obtainMessage(msgGetCapIp));
                                }
                                else
                                {
                                    // The timeout is checked before any retry. Example with time
                                    // left: check fails with canRetry true, wait 5 s and check
                                    // again; it fails with canRetry false, so a join is requested,
                                    // which sets canRetry true again.
                                    if ( isTotalTimeout() )
                                    {
                                        mainActivity.showPairError("12-1");
                                    }
                                    else if ( canRetry )
                                    {
                                        canRetry = false;

                                        wifiHandler.sendMessageDelayed(wifiHandler.obtainMessage(msgCheckWifi), retryIntervalMs);
                                    }
                                    else
                                    {
                                        wifiHandler.sendMessage(wifiHandler.obtainMessage(msgConnectWifi));
                                    }
                                }
                            }
                        }
                    }).start();
                    break;
                }
                // Follow-up after a failed IP check: still on the right network, so try for an
                // address again unless the failure limit is reached.
                case msgCheckWifiIp:{
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "CheckConnectCapforGetip");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if ( getWifiConnectState(mainSsid) == 2 )
                            {
                                // After three failed IP checks the network is joined again rather
                                // than waiting longer, unless the total budget is used up.
                                if ( isGetIpFailLimitReached() )
                                {
                                    if ( isTotalTimeout() )
                                    {
                                        mainActivity.showPairError("12-2");
                                    }
                                    else
                                    {
                                        wifiHandler.sendMessage(wifiHandler.obtainMessage(msgConnectWifi));
                                    }
                                }
                                else
                                {
                                    wifiHandler.sendMessage(wifiHandler.obtainMessage(msgGetCapIp));
                                }
                            }
                            else
                            {
                                if ( isTotalTimeout() )
                                {
                                    mainActivity.showPairError("12-1");
                                }
                                else
                                {
                                    wifiHandler.sendMessage(wifiHandler.obtainMessage(msgConnectWifi));
                                }
                            }
                        }
                    }).start();
                    break;
                }
                // Re-entry point after socket errors: reconnect the socket if still on the right
                // network, otherwise join it again first.
                case msgCheckWifiSocket:{
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "CheckConnectCapforSocket");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if ( getWifiConnectState(mainSsid) == 2 )
                            {
                                wifiHandler.sendMessage(wifiHandler.obtainMessage(msgConnectSocket));
                            }
                            else
                            {
                                wifiHandler.sendMessage(wifiHandler.obtainMessage(msgConnectWifi));
                            }
                        }
                    }).start();
                    break;
                }
                // A non-zero IP means DHCP has given an address, so the socket can be opened;
                // otherwise the failure count rises and the check repeats after retryIntervalMs.
                case msgGetCapIp:{
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "GetCapIP");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if ( canGetIp() )
                            {
                                wifiHandler.sendMessage(wifiHandler.obtainMessage(msgConnectSocket));
                            }
                            else
                            {
                                // The count rises only here, and isGetIpFailLimitReached compares
                                // it for equality with maxGetIpFailCount, so the third failure is
                                // the one that triggers a rejoin.
                                getIpFailCount++;
                                wifiHandler.sendMessageDelayed(wifiHandler.obtainMessage(msgCheckWifiIp), retryIntervalMs);
                            }
                        }
                    }).start();
                    break;
                }
                case msgConnectSocket:{
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "ConnectSockettoCap");

                    // The socket is opened on its own thread because the TLS handshake and connect
                    // block.
                    connectThread = new Thread(connectRunnable);
                    connectThread.start();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Opens the TLS socket to the DHCP server on port 12345, marks it connected, sends the MAC
     * details and starts the reader thread. connecting is set first so that a failure inside
     * openSslSocket still leads to a retry.
     */
    private Runnable connectRunnable =  new Runnable(){
        @Override
        public void run(){
            try {
                connecting = true;
                socket = openSslSocket(getServerIp(), 12345);

                // If openSslSocket returned null, it has already reported the error, so nothing
                // more is done here.
                if( socket != null && socket.isConnected()){
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "clientSocket.isConnected()==>" + socket.isConnected());
                    connected = true;
                    sendMacToCap();
                    receiveThread = new Thread(receiveRunnable);
                    receiveThread.start();
                }
            }
            catch(Exception e){
                handleSocketError();
            }
        }
    };

    /**
     * Reads newline-ended replies from the router. Only one reply per connection is used, because
     * the connection is closed as soon as a line arrives, and the line is parsed only while
     * currentStep is stepSendMac.
     */
    private Runnable receiveRunnable =  new Runnable(){
        @Override
        public void run(){
            String tmp;
            BufferedReader br;
            try{
                // isConnected stays true after close, so this loop ends through the exception that
                // reading a closed socket raises, not through this test.
                while (socket.isConnected()) {
                    br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    while ((tmp = br.readLine()) != null) {
                        if ( FeatureFlags.mockEnabled ) Log.d("momo", "tmp==>" + tmp);

                        // Closing before parsing also clears connecting, so the read error that
                        // follows on the closed socket reaches handleSocketError and is ignored
                        // there.
                        closeConnection();

                        if ( currentStep == stepSendMac )
                        {
                            if ( FeatureFlags.mockEnabled ) Log.d("momo", "SOCKET_SEND_MAC_TO_CAP");

                            JSONObject result = new JSONObject(tmp);
                            int ret = result.getInt("result");

                            // Result 0 carries the settings to forward; 77 and 66 map to fixed
                            // error codes, and any other value is appended to 12-5-, for example
                            // 12-5-3.
                            if (ret == 0) {
                                if ( FeatureFlags.mockEnabled ) Log.d("momo", "send mac to re ok");
                                reSsid = result.getString("ssid");
                                rePwd = result.getString("pwd");
                                reIp = result.getString("ip");
                                reMask = result.getString("mask");
                                reGateway = result.getString("gateway");
                                reDns1 = result.getString("dns1");
                                reDns2 = result.getString("dns2");
                                capWan = result.getString("cap_wan");
                                capLan = result.getString("cap_lan");
                                capWifi0 = result.getString("cap_wifi0");
                                capWifi1 = result.getString("cap_wifi1");
                                guestSsid = result.getString("guest_ssid");
                                guestPwd = result.getString("guest_pwd");
                                guestIsAuth = result.getInt("guest_isauth");
                                guestIsEnable = result.getInt("guest_isenable");

                                updateStepText(3);
                                // 3 × 20 × 1000 = 60,000 ms, so the settings send gets 60 s on a
                                // fresh Bluetooth clock.
                                initBtFlow(3 * 20 * 1000, stepSendWps);

                                // The send is attempted without checking the link; if the request
                                // cannot be built, handleBtException retries, resending or
                                // rescanning.
                                btHandler.sendMessage(btHandler.obtainMessage(msgBtSendMsg));
                            }
                            else if (ret == 77) {
                                if ( FeatureFlags.mockEnabled ) Log.d("momo", "verify fail");
                                mainActivity.showPairError("12-6");
                            }
                            else if (ret == 66) {
                                if ( FeatureFlags.mockEnabled ) Log.d("momo", "device id fail");
                                mainActivity.showPairError("12-7");
                            }
                            else {
                                if ( FeatureFlags.mockEnabled ) Log.d("momo", "send mac to re fail !!!");
                                mainActivity.showPairError("12-5-" + ret);
                            }
                        }
                    }

                    // Reached when the peer closes the stream while connecting is still set, which
                    // handleSocketError treats as a lost connection.
                    handleSocketError();
                }
            }
            catch(JSONException e){
                // closeConnection has already cleared connecting, so setting it again lets
                // handleSocketError act on a bad reply. Since connected is also false, the retry
                // waits 5 s, or 12-3 is shown if the budget is spent.
                connecting = true;
                handleSocketError();
            }
            catch(Exception e){
                Log.e("momo", "Socket=" + e.toString());
                handleSocketError();
            }
        }
    };

    /**
     * Zero-pads a length to eight digits, for example 245 becomes 00000245 and 7 becomes 00000007;
     * lengths of 100,000,000 or more give an empty string.
     */
    private String formatLength(int totalSize) {
        if (totalSize < 10) {
            return "0000000" + String.valueOf(totalSize);
        }
        else if (totalSize < 100) {
            return "000000" + String.valueOf(totalSize);
        }
        else if (totalSize < 1000) {
            return "00000" + String.valueOf(totalSize);
        }
        else if (totalSize < 10000) {
            return "0000" + String.valueOf(totalSize);
        }
        else if (totalSize < 100000) {
            return "000" + String.valueOf(totalSize);
        }
        else if (totalSize < 1000000) {
            return "00" + String.valueOf(totalSize);
        }
        else if (totalSize < 10000000) {
            return "0" + String.valueOf(totalSize);
        }
        else if (totalSize < 100000000) {
            return String.valueOf(totalSize);
        }
        else {
            return "";
        }
    }

    /**
     * Sends push_remac2cap on a new thread. The header TYPE:JSON;SIZE: is 15 characters, and with
     * the eight digits it is always 23 characters, written and flushed separately from the body
     * with no separator, so the body starts at character 23. If the serial cannot be encrypted, no
     * request is sent and the error path runs.
     */
    private void sendMacToCap()
    {
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "sendMacToCap");

        final String snKey = FollowOutMain.encryptSnKey(mainActivity.getCapSerial());

        if ( snKey != null )
        {
            new Thread() {
                public void run() {
                    JSONObject obj = null;

                    try {
                        obj = new JSONObject();
                        obj.put("action", "push_remac2cap");
                        obj.put("snkey", snKey);
                        obj.put("deviceid", mainActivity.getAndroidId());
                        obj.put("re_wan", reWan);
                        obj.put("re_lan", reLan);
                        obj.put("re_wifi0", reWifi0);
                        obj.put("re_wifi1", reWifi1);
                    }
                    catch (JSONException e) {
                        handleSocketError();
                    }

                    // The size is the length of the JSON string in chars, taken from the same
                    // toString result that is written next.
                    int totalSize = obj.toString().length();
                    String size = formatLength(totalSize);

                    try {
                        // The writer is kept in a field so that closeConnection can close it along
                        // with the socket.
                        socketWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                        socketWriter.write("TYPE:JSON;SIZE:" + size);
                        socketWriter.flush();

                        if ( FeatureFlags.mockEnabled ) Log.d("momo", "write");

                        socketWriter.write(obj.toString());
                        socketWriter.flush();
                    }
                    catch (IOException e) {
                        handleSocketError();
                    }
                }
            }.start();
        }
        else
        {
            handleSocketError();
        }
    }

    /**
     * Encrypts with AES in CBC mode with PKCS5 padding, using the fixed IV and key bytes, and
     * returns Base64 with no line breaks. For example, a 12-byte serial pads to 16 bytes, which
     * gives 24 Base64 characters. Any exception gives null, and callers treat null as a failure.
     */
    private static String encryptAes(String message){

        String encrypted = null;
        try {
            byte [] IV = "1234567890123456".getBytes("UTF-8");
            byte [] CryptKey = "REPLACE_WITH_32_BYTE_AES_KEY____".getBytes("UTF-8");
            byte [] bMessage = message.getBytes("UTF-8");

            IvParameterSpec ivSpec = new IvParameterSpec(IV);
            SecretKeySpec newKey = new SecretKeySpec(CryptKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
            encrypted = Base64.encodeToString(cipher.doFinal(bMessage), Base64.NO_WRAP);
        }
        catch ( Exception e )
        {
            Log.d("momo", "EncryptAES Exception==>" + e);

            return null;
        }

        return encrypted;
    }

    /**
     * Resets all Wi-Fi stage state and restarts its clock. It must run before the first
     * msgCheckWifi so that firstCheck and the timeout apply to this attempt; it also tells the
     * host a router connection is in progress.
     */
    private void initConnectionFlag(int totaltimeout, int doBTitem){

        if ( FeatureFlags.mockEnabled ) Log.d("momo", "initConnectionFlag, totaltimeout==>" + totaltimeout + ", doBTitem==>" + doBTitem);

        mainActivity.setCapConnecting(true);
        firstCheck = true;
        canRetry = true;
        totalTimeoutMs = totaltimeout;
        flowStartTime = System.currentTimeMillis();
        currentStep = doBTitem;
        getIpFailCount = 0;
    }

    /**
     * Quotes are added around ssid because getCurrentSsid returns the quoted form. If the phone is
     * already on the network, the state is checked again; otherwise joining is handed to the host,
     * and this branch schedules no further message itself.
     */
    private void connectToCapWifi(String ssid, String pwd)
    {
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "connect2WiFi, ssid==>" + ssid);

        String currentSSid = getCurrentSsid();

        if ( currentSSid.equalsIgnoreCase("\"" + ssid + "\"") )
        {
            if ( FeatureFlags.mockEnabled ) Log.d("momo", "already connect cap wifi");

            wifiHandler.sendMessage(wifiHandler.obtainMessage(msgCheckWifi));
        }
        else
        {
            if ( FeatureFlags.mockEnabled ) Log.d("momo", "auto api connect to cap");

            mainActivity.prepareCapConnect();
            mainActivity.connectCapWifi();
        }
    }

    /**
     * Returns 1 when Wi-Fi is not connected, 2 when the current SSID matches the target and 3 when
     * it is on some other network. Every double quote is stripped first, so a reported "Home" with
     * quotes matches a target of home, because case is ignored.
     */
    private int getWifiConnectState(String targetSSID){
        int wifiStatus = 1;
        String currentSSID = getCurrentSsid().replaceAll("\"+", "");

        if (FeatureFlags.mockEnabled) Log.i("momo", String.format("connect ssid: %s, want to connect ssid: %s", currentSSID, targetSSID));

        if (currentSSID.equalsIgnoreCase("")) {
            wifiStatus = 1;
        }
        else if (currentSSID.equalsIgnoreCase(targetSSID)) {
            wifiStatus = 2;
        }
        else {
            wifiStatus = 3;
        }

        return wifiStatus;
    }

    /**
     * True once the time since initConnectionFlag reaches the budget; with a 60,000 ms budget,
     * 61,200 ms elapsed gives true and 59,900 ms gives false.
     */
    private boolean isTotalTimeout(){
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "checkTotalTimeout, time==>" + (System.currentTimeMillis() - flowStartTime));

        if ((System.currentTimeMillis() - flowStartTime) >= totalTimeoutMs) {
            return true;
        }

        return false;
    }

    private boolean canGetIp(){
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        if ( FeatureFlags.mockEnabled ) Log.d("momo", "wifiInfo.getSSID()==>" + wifiInfo.getSSID());

        String ipText = Formatter.formatIpAddress(ipAddress);

        if ( FeatureFlags.mockEnabled ) Log.d("momo", "CheckCanGetIP, ssid==>" + wifiInfo.getSSID() + ", ipAddress==>" + ipText);

        if (!ipText.equalsIgnoreCase("0.0.0.0")) {
            return true;
        }

        return false;
    }

    /**
     * Equality rather than greater-or-equal, so this holds only while the count is exactly
     * maxGetIpFailCount.
     */
    private boolean isGetIpFailLimitReached(){
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "checkGetIPfail, get_ip_fail_count==>" + getIpFailCount);

        if (getIpFailCount == maxGetIpFailCount) {
            return true;
        }

        return false;
    }

    /**
     * Runs on a new thread and acts only while connecting is set, clearing it first so that later
     * reports for the same failure do nothing. A failure after a successful connect retries at
     * once with code 12-4 on timeout; a failure before connecting retries after 5 s with code
     * 12-3.
     */
    private void handleSocketError()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ( connecting ) {
                    connecting = false;

                    if (connected) {
                        connected = false;
                        closeConnection();

                        if (isTotalTimeout()) {
                            mainActivity.showPairError("12-4");
                        } else {
                            wifiHandler.sendMessage(wifiHandler.obtainMessage(msgCheckWifiSocket));
                        }
                    }
                    else {
                        closeConnection();

                        if (isTotalTimeout()) {
                            mainActivity.showPairError("12-3");
                        } else {
                            wifiHandler.sendMessageDelayed(wifiHandler.obtainMessage(msgCheckWifiSocket), 5000);
                        }
                    }
                }
            }
        }).start();
    }

    //Bluetooth
    private final int msgBtConnect = 1;
    private final int msgBtCheckConnect = 2;
    private final int msgBtScan = 3;
    private final int msgBtCheckScan = 4;
    private final int msgBtSendMsg = 5;

    /**
     * The Bluetooth state machine: check the link, scan if it is down, connect when the unit is
     * found, then send the request chosen by currentStep. Replies return through onReceiveResult.
     */
    Handler btHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case msgBtConnect: { //BT_CONNECT
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "BT_CONNECT");

                    mainActivity.connectBt();

                    break;
                }
                case msgBtCheckConnect: { //CHECK_BT_CONNECT
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "CHECK_BT_CONNECT");

                    boolean btConnect = mainActivity.isBtConnected();
                    // With a live link the step's request is sent at once; otherwise a scan starts
                    // while the Bluetooth budget lasts.
                    if (btConnect) {
                        btHandler.sendMessage(btHandler.obtainMessage(msgBtSendMsg));
                    }
                    else {
                        // x-2 codes mean the link could not be established in time; stepSendMac
                        // has no code here, so that step shows nothing.
                        if (isBtTimeout()) {
                            if ( currentStep == stepGetRemac ) {
                                mainActivity.showPairError("11-2");
                            }
                            else if ( currentStep == stepSendWps ) {
                                mainActivity.showPairError("13-2");
                            }
                            else if ( currentStep == stepCheckAdd ) {
                                mainActivity.showPairError("14-2");
                            }
                        }
                        else {
                            btHandler.sendMessage(btHandler.obtainMessage(msgBtScan));
                        }
                    }

                    break;
                }
                case msgBtScan: { //SCAN_BT
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "SCAN_BT");

                    // Only starts the scan; the result arrives later through onScanBack, which
                    // posts msgBtCheckScan.
                    mainActivity.scanBt();

                    break;
                }
                case msgBtCheckScan: { //CHECK_SCAN_BT
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "CHECK_SCAN_BT");

                    boolean scanResult = mainActivity.isBtFound();

                    // When the unit is found, connect; otherwise scan again until the Bluetooth
                    // budget runs out, then show the x-1 code for the current step.
                    if (scanResult) {
                        btHandler.sendMessage(btHandler.obtainMessage(msgBtConnect));
                    }
                    else {
                        if (isBtTimeout()) {
                            if ( currentStep == stepGetRemac ) {
                                mainActivity.showPairError("11-1");
                            }
                            else if ( currentStep == stepSendWps ) {
                                mainActivity.showPairError("13-1");
                            }
                            else if ( currentStep == stepCheckAdd ) {
                                mainActivity.showPairError("14-1");
                            }
                        }
                        else {
                            btHandler.sendMessage(btHandler.obtainMessage(msgBtScan));
                        }
                    }
                    break;
                }
                case msgBtSendMsg: { //SEND_MSG
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "SEND_MSG");

                    // currentStep decides the request, so a send while in stepSendMac or stepNone
                    // does nothing.
                    if ( currentStep == stepGetRemac ) {
                        sendGetMacRequest();
                    }
                    else if (currentStep == stepSendWps) {
                        sendWpsRequest();
                    }
                    else if (currentStep == stepCheckAdd) {
                        sendCheckRequest();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Restarts only the Bluetooth clock and the step; the Wi-Fi stage timer and flags are left as
     * they are.
     */
    private void initBtFlow(int totaltimeout, int doBTitem){

        if ( FeatureFlags.mockEnabled ) Log.d("momo", "initBTConnectionFlag, totaltimeout==>" + totaltimeout + ", doBTitem==>" + doBTitem);

        btTimeoutMs = totaltimeout;
        btStartTime = System.currentTimeMillis();
        currentStep = doBTitem;
    }

    /**
     * Same elapsed-time test as isTotalTimeout, measured from btStartTime.
     */
    private boolean isBtTimeout(){
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "checkBTTotalTimeout, time==>" + (System.currentTimeMillis() - btStartTime));

        if ((System.currentTimeMillis() - btStartTime) >= btTimeoutMs) {
            return true;
        }

        return false;
    }

    /**
     * Sends get_remac with the encrypted unit serial and the Android ID; the reply is handled by
     * the stepGetRemac branch of onReceiveResult.
     */
    private void sendGetMacRequest()
    {
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "getMacJson");

        final String snKey = encryptAes(mainActivity.getReSerial());

        if ( snKey != null )
        {
            try {
                JSONObject obj = new JSONObject();
                obj.put("action", "get_remac");
                obj.put("snkey", snKey);
                obj.put("deviceid", mainActivity.getAndroidId());

                mainActivity.sendBtData(obj.toString());
            }
            catch ( JSONException e )
            {
                handleBtException();
            }
        }
        else
        {
            handleBtException();
        }
    }

    /**
     * Forwards every setting taken from the router's reply; guest_isauth and guest_isenable go out
     * as numbers and the rest as strings.
     */
    private void sendWpsRequest()
    {
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "reWPSjson");

        String snKey = encryptAes(mainActivity.getReSerial());

        if ( snKey != null )
        {
            try {
                JSONObject obj = new JSONObject();
                obj.put("action", "set_device2re");
                obj.put("snkey", snKey);
                obj.put("deviceid", mainActivity.getAndroidId());
                obj.put("ssid", reSsid);
                obj.put("pwd", rePwd);
                obj.put("ip", reIp);
                obj.put("mask", reMask);
                obj.put("gateway", reGateway);
                obj.put("dns1", reDns1);
                obj.put("dns2", reDns2);
                obj.put("cap_wan", capWan);
                obj.put("cap_lan", capLan);
                obj.put("cap_wifi0", capWifi0);
                obj.put("cap_wifi1", capWifi1);
                obj.put("guest_ssid", guestSsid);
                obj.put("guest_pwd", guestPwd);
                obj.put("guest_isauth", guestIsAuth);
                obj.put("guest_isenable", guestIsEnable);

                mainActivity.sendBtData(obj.toString());
            }
            catch ( JSONException e )
            {
                handleBtException();
            }
        }
        else
        {
            handleBtException();
        }
    }

    /**
     * Asks the unit whether it has joined; onReceiveResult polls again while the answer is 2.
     */
    private void sendCheckRequest()
    {
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "checkREJson");

        String snKey = encryptAes(mainActivity.getReSerial());

        if ( snKey != null )
        {
            try {
                JSONObject obj = new JSONObject();
                obj.put("action", "check_connectfromre");
                obj.put("snkey", snKey);
                obj.put("deviceid", mainActivity.getAndroidId());

                mainActivity.sendBtData(obj.toString());
            }
            catch ( JSONException e )
            {
                handleBtException();
            }
        }
        else
        {
            handleBtException();
        }
    }

    /**
     * Central Bluetooth retry: once the step's budget is spent it shows the x-4 code; before that
     * it waits 1 s, then resends if the link is up or scans again if it is not.
     */
    public void handleBtException()
    {
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "handleBTException");

        if ( isBtTimeout() ) {
            if ( currentStep == stepGetRemac ) {
                mainActivity.showPairError("11-4");
            }
            else if ( currentStep == stepSendWps ) {
                mainActivity.showPairError("13-4");
            }
            else if ( currentStep == stepCheckAdd ) {
                mainActivity.showPairError("14-4");
            }
        }
        else {
            boolean btConnect = mainActivity.isBtConnected();

            if (btConnect) {
                btHandler.sendMessageDelayed(btHandler.obtainMessage(msgBtSendMsg), 1000);
            }
            else {
                btHandler.sendMessageDelayed(btHandler.obtainMessage(msgBtScan), 1000);
            }
        }
    }

    /**
     * Dispatches a Bluetooth reply by currentStep. A missing result key or bad JSON goes to
     * handleBtException, which retries within the budget.
     */
    public void onReceiveResult(String result)
    {
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "receiveResult==>" + result);

        try {
            JSONObject resultObj = new JSONObject(result);
            int ret = resultObj.getInt("result");

            if ( currentStep == stepGetRemac ) {
                if ( FeatureFlags.mockEnabled ) Log.d("momo", "SOCKET_GET_RE_MAC");

                if (ret == 0) {
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "get re mac ok");

                    // The raw reply is stored; onCreateView reads the same four keys from
                    // getReMacInfo when details are already known.
                    mainActivity.saveReMacInfo(result);

                    reWan = resultObj.getString("re_wan");
                    reLan = resultObj.getString("re_lan");
                    reWifi0 = resultObj.getString("re_wifi0");
                    reWifi1 = resultObj.getString("re_wifi1");

                    updateStepText(2);

                    // Hands over to the Wi-Fi stage with a fresh 60 s budget, and the socket reply
                    // will be accepted because currentStep becomes stepSendMac.
                    initConnectionFlag(60 * 1000, stepSendMac);

                    wifiHandler.sendMessage(wifiHandler.obtainMessage(msgCheckWifi));
                }
                else {
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "get re mac fail !!!!");

                    mainActivity.showPairError("11-5-" + ret);
                }
            }
            else if ( currentStep == stepSendWps ) {
                if ( FeatureFlags.mockEnabled ) Log.d("momo", "SOCKET_SEND_RE_WPS");

                if (ret == 0) {
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "send wps to re ok");

                    updateStepText(4);
                    // 5 × 60 × 1000 = 300,000 ms for the unit to join, and the check starts by
                    // confirming the link.
                    initBtFlow(5 * 60 * 1000, stepCheckAdd);
                    btHandler.sendMessage(btHandler.obtainMessage(msgBtCheckConnect));
                }
                else {
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "send wps to re fail !!!!");

                    mainActivity.showPairError("13-5-" + ret);
                }
            }
            else if ( currentStep == stepCheckAdd ) {
                if ( FeatureFlags.mockEnabled ) Log.d("momo", "SOCKET_CHECK_ADD_RE");

                if (ret == 0) {
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "check add re ok, re_lan==>" + reLan);

                    mainActivity.onReAdded(reLan);
                }
                else if (ret == 2) {
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "ing");

                    if (isBtTimeout()) {
                        mainActivity.showPairError("14-6");
                    }
                    else {
                        btHandler.sendMessageDelayed(btHandler.obtainMessage(msgBtCheckConnect), 10 * 1000);
                    }
                }
                else {
                    if ( FeatureFlags.mockEnabled ) Log.d("momo", "add re fail");

                    // Any other result is appended to 14-5-, for example 14-5-7.
                    mainActivity.showPairError("14-5-" + ret);
                }
            }
        }
        catch ( JSONException e )
        {
            handleBtException();
        }
    }

    /**
     * Posts to btHandler so the scan result is handled on the Handler's thread, whatever thread
     * calls this.
     */
    public void onScanBack()
    {
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "scanBack");

        btHandler.sendMessage(btHandler.obtainMessage(msgBtCheckScan));
    }

    public void onConnectBack()
    {
        if ( FeatureFlags.mockEnabled ) Log.d("momo", "connectBack");

        // Waits 1 s before checking the link, which gives the connection time to settle.
        btHandler.sendMessageDelayed(btHandler.obtainMessage(msgBtCheckConnect), 1000);
    }

    private void updateStepText(final int step_id)
    {
        // Posted to the UI thread because the receive thread and Handler-driven code also update
        // the step; the text is a prefix string, the step number, then a suffix string.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepView.setText(getResources().getString(R.string.pair_step_msg1) + step_id + getResources().getString(R.string.re_step_msg));
            }
        });
    }
}
