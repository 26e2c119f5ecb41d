/*
 * Runs a multi-step firmware update screen that polls the local gateway over TLS while showing an
 * estimated progress bar. onCreateView reads a persisted update state and absolute deadlines
 * through the activity's device settings. It either computes fresh deadlines (state 0) or resumes
 * at the stored step, then posts a message to the Handler. The Handler's messages form a loop:
 * verify the Wi-Fi SSID, wait for an IP, open an SSL socket to the DHCP server on port 12345, send
 * the current step's JSON request, and parse the one-line reply to advance currentStep or
 * reschedule. Each step gets a time budget from resetConnectionFlags, and handleStepTimeout moves
 * to the next step when it runs out. The main-thread Handler and many short-lived worker threads
 * share the fields, and only takeSocketConnecting is synchronized.
 */
package com.taltario.apteam.smarthome.fota;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.WifiConfig;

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
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * All step state lives in instance fields, which are read and written both by the Handler on its
 * Looper thread and by the worker threads each message starts. Changes to one path usually affect
 * the others.
 */
public class FotaUpdatingMultiFragment extends BaseFragment {

    /**
     * Tag for step-transition logs; connection and socket diagnostics use a separate tag.
     */
    private static String logTag = "fota";
    private FollowOutMain activity;
    private TextView infoText;
    private ProgressBar progressBar;

    /**
     * Persisted phase read in onCreateView: 0 starts fresh, 1 checks re, 2 sets cap, 3 checks cap,
     * 4 checks the result, and the code writes 5 once a result is shown.
     */
    private int updateState = 1;
    /**
     * startTime and estimatedEnd are epoch milliseconds and define the 0–100% span of the progress
     * bar.
     */
    private long startTime = 0;
    /**
     * Absolute epoch deadline for the whole update. It is persisted as TOTAL_TIMEOUT and can be
     * pushed later when the set-cap reply asks for an update.
     */
    private long totalTimeout = 0;
    private long estimatedEnd = 0;
    /**
     * reCheckTime is when the first re poll happens; reTimeout is when the re phase ends. Both are
     * absolute epoch milliseconds.
     */
    private long reCheckTime = 0;
    private long reTimeout = 0;
    /**
     * Milliseconds added to elapsed time in updateProgress, loaded from RE_LEFT_TIME, so time
     * saved by an early re finish moves the bar forward.
     */
    private int elapsedOffset = 0;
    /**
     * Absolute time of the first cap poll, reTimeout plus a few minutes, or now plus
     * reWaitMinutesAlt after a set-cap reply that needs an update.
     */
    private long capCheckTime = 0;
    /**
     * Minutes to wait after reTimeout before polling cap; both values are 3 here, so the two
     * branches that use them give the same result.
     */
    private int reWaitMinutesAlt = 3;
    private int reWaitMinutes = 3;
    /**
     * Progress text and bar are refreshed every 10 seconds until they reach 99.
     */
    private int progressRefreshDelay = 10*1000;
    /**
     * Allows one extra result query in handleStepTimeout while still on the expected network. It
     * is set once and not cleared in this class.
     */
    private boolean capRetried = false;
    /**
     * Filled by loadWifiCredentials. mainSsid is compared against the connected SSID on every
     * check, and mainKey is only passed to connectWifi.
     */
    private String mainSsid = "";
    private String mainKey = "";
    /**
     * Together with firstCheck, this makes a repeated SSID mismatch alternate between a delayed
     * re-check and a new connect message.
     */
    private boolean connectPending = true;
    private WifiManager wifiManager;
    /**
     * Delay in milliseconds between SSID or IP re-checks.
     */
    private int retryDelay = 5000;
    /**
     * The first check after each resetConnectionFlags skips the timeout test and goes straight to
     * connect on a mismatch.
     */
    private boolean firstCheck = true;
    /**
     * IP lookup failures since the last reset; isGetIpFailed compares it to getIpMaxFail with
     * equality, so reaching 3 triggers a reconnect.
     */
    private int getIpFailCount = 0;
    private int getIpMaxFail = 3;

    /**
     * Chooses both the request sent and the branch used to parse the reply. Its value stays 0
     * until onCreateView picks a step.
     */
    private int currentStep = 0;
    private int STEP_CHECK_RE = 1;
    private int STEP_SET_CAP = 2;
    private int STEP_CHECK_CAP= 3;
    private int STEP_CHECK_RESULT = 4;

    /**
     * Message codes for the Handler; MSG_CHECK_CONNECT_CAP is the entry point every step posts to
     * start its network round.
     */
    private final int MSG_CONNECT_WIFI = 1;
    private final int MSG_CHECK_CONNECT_CAP = 2;
    private final int MSG_CHECK_CAP_GET_IP = 3;
    private final int MSG_CHECK_CAP_SOCKET = 4;
    private final int MSG_GET_IP = 5;
    private final int MSG_CONNECT_SOCKET = 6;
    private final int MSG_UPDATE_PROGRESS = 11;

    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that creates the
     * fragment. Each case starts a worker thread for the blocking work, and those threads post the
     * next message back here.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what)
            {
                // connectWifi in this class only logs and posts MSG_CHECK_CONNECT_CAP. This case
                // therefore re-arms connectPending and returns to the SSID check.
                case MSG_CONNECT_WIFI:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "ConnectCapWiFi");
                    Thread threadConnect = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            connectPending = true;
                            connectWifi(mainSsid, mainKey);
                        }
                    });
                    threadConnect.start();
                    break;
                // Checks the SSID and routes on the result: a match always resets the IP failure
                // count and goes to MSG_GET_IP. A mismatch goes to connect, a delayed re-check, or
                // handleStepTimeout once the step budget is spent.
                case MSG_CHECK_CONNECT_CAP:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CheckConnectCap");
                    Thread threadCheckConnect = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The first check after a reset never calls handleStepTimeout, even
                            // when the budget is already zero, so one connect attempt always
                            // happens first.
                            if (firstCheck) {
                                firstCheck = false;
                                if (getWifiMatchState(mainSsid) == 2) {
                                    getIpFailCount = 0;
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                                } else {
                                    handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                }
                            } else {
                                if (getWifiMatchState(mainSsid) == 2) {
                                    getIpFailCount = 0;
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                                } else {
                                    if (isTotalTimeout()) {
                                        handleStepTimeout();
                                    } else {
                                        // Trace after a reset, with the SSID never matching: the
                                        // first check sends connect, which sets connectPending and
                                        // rechecks. The second check clears it and waits 5 s. The
                                        // third sends connect again. This repeats until
                                        // isTotalTimeout reports the budget spent.
                                        if (connectPending) {
                                            connectPending = false;
                                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), retryDelay);
                                        } else {
                                            handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                        }
                                    }
                                }
                            }
                        }
                    });
                    threadCheckConnect.start();
                    break;
                // Reached 5 s after a failed IP lookup. On the expected SSID it polls again until
                // getIpFailCount reaches 3. For example, the third failure leads to a reconnect,
                // or to handleStepTimeout if the budget is spent.
                case MSG_CHECK_CAP_GET_IP:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CheckConnectCapforGetip");
                    Thread threadCheckGetIp = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (getWifiMatchState(mainSsid) == 2) {
                                if (isGetIpFailed()) {
                                    if (isTotalTimeout()) {
                                        handleStepTimeout();
                                    } else {
                                        handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                    }
                                } else {
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                                }
                            } else {
                                if (isTotalTimeout()) {
                                    handleStepTimeout();
                                } else {
                                    handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                }
                            }
                        }
                    });
                    threadCheckGetIp.start();
                    break;
                // Posted by closeAndRetry, which has already checked the budget. This case only
                // confirms the SSID before reopening the socket or going back to connect.
                case MSG_CHECK_CAP_SOCKET:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CheckConnectCapforSocket");
                    Thread threadCheckSocket= new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (getWifiMatchState(mainSsid) == 2) {
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
                            } else {
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                            }
                        }
                    });
                    threadCheckSocket.start();
                    break;
                // A non-zero IP moves on to the socket. Otherwise the count rises and
                // MSG_CHECK_CAP_GET_IP decides, after retryDelay, whether to poll again.
                case MSG_GET_IP:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "GetIP");
                    Thread threadGetIP= new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (hasIpAddress()) {
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
                            }
                            else
                            {
                                getIpFailCount = getIpFailCount + 1;
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CAP_GET_IP),retryDelay);
                            }

                        }
                    });
                    threadGetIP.start();
                    break;
                // socketConnecting is set on the Handler thread before the worker starts, so
                // closeAndRetry can claim this attempt once and schedule a single retry.
                case MSG_CONNECT_SOCKET:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "ConnectSocket");
                    socketConnecting = true;
                    Thread threadSocket=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The peer is the DHCP server of the current Wi-Fi on port 12345. On a
                            // failed connect, createSslSocket has already handed the partially
                            // built socket to closeAndRetry, so nothing more happens here.
                            Socket socket = createSslSocket(getServerIp(), 12345);
                            if (socket != null)
                            {
                                processSocket(socket);
                            }
                        }
                    });
                    threadSocket.start();


                    break;
                // Removing queued ticks before updating leaves only the one that updateProgress
                // schedules, so the same message posted from several places does not multiply the
                // refreshes.
                case MSG_UPDATE_PROGRESS:
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    updateProgress();
                    break;
            }
        }
    };

    /**
     * socketConnecting marks an attempt that has not yet been retried or answered;
     * takeSocketConnecting reads and clears it. socketReady becomes true once the requester saw
     * the socket connected, which makes closeAndRetry retry at once instead of after 5 s.
     */
    private boolean socketConnecting = false;
    private boolean socketReady = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu so onOptionsItemSelected receives menu item selections.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fota_updating, container, false);
        activity = (FollowOutMain) getActivity();
        infoText = (TextView) view.findViewById(R.id.tv_info);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);

        // The application context is used to obtain the WifiManager from the system.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Credentials must be loaded before any message is posted, because every SSID check
        // compares against mainSsid.
        loadWifiCredentials();

        // The stored state is parsed as an integer, so a missing or non-numeric setting throws
        // here before any scheduling.
        updateState = Integer.valueOf(activity.getDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE));
        if (FeatureFlags.mockEnabled) Log.d(logTag, "updateState==>" + updateState);
        if (updateState==0)
        {
            if (FeatureFlags.mockEnabled) Log.d(logTag, "step 0, start update, save some info to local, and go step 1 to start check re");
            // Writing state 1 first means a recreated fragment resumes in the re phase instead of
            // recomputing the deadlines.
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "1");
            startTime = System.currentTimeMillis();
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_START_TIME, String.valueOf(startTime));
            if (activity.isCapNeedUpdate()) {
                // For example, if getReUpdateMinutes returns 8 and the two weights add up to 10,
                // the estimated end and total timeout are start + 18 × 60000 ms. The cap weight is
                // added only when the cap also needs updating.
                estimatedEnd = startTime+ (activity.getReUpdateMinutes()+ FotaStartUpdateFragment.connectedRouterWeight+ FotaStartUpdateFragment.baseWeight)*60*1000;
                totalTimeout = estimatedEnd;
            } else {
                estimatedEnd = startTime+ (activity.getReUpdateMinutes()+ FotaStartUpdateFragment.baseWeight)*60*1000;
                totalTimeout = estimatedEnd;
            }
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.ESTIMATED_END_TIME, String.valueOf(estimatedEnd));
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.TOTAL_TIMEOUT, String.valueOf(totalTimeout));
            // Integer division: 8 minutes gives a first re poll after 2 minutes, and 3 minutes
            // gives 0, so the check is posted at once. Handler treats a negative delay as zero.
            reCheckTime = startTime+ (activity.getReUpdateMinutes()/4)*60*1000;
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.RE_CHECK_TIME, String.valueOf(reCheckTime));
            reTimeout = startTime+ (activity.getReUpdateMinutes())*60*1000;
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.RE_TIMEOUT, String.valueOf(reTimeout));
            // RE_LEFT_TIME stays 0 unless the re phase reports done before reTimeout.
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.RE_LEFT_TIME, String.valueOf(0));
            if (activity.isCapNeedUpdate())
            {
                // Both branches add 3 minutes, so with 8 re minutes the first cap poll is 11
                // minutes after start.
                capCheckTime = reTimeout + reWaitMinutesAlt*60*1000;
            }
            else
            {
                capCheckTime = reTimeout + reWaitMinutes*60*1000;
            }
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.CAP_CHECK_TIME, String.valueOf(capCheckTime));
            currentStep = STEP_CHECK_RE;
            // The re step's budget runs until reTimeout. When it expires, handleStepTimeout moves
            // on to set-cap.
            resetConnectionFlags(reTimeout - System.currentTimeMillis());
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), reCheckTime - System.currentTimeMillis());
        }
        else
        {
            // Resumed path: all deadlines come back from the persisted settings, so they survive
            // the fragment being recreated.
            totalTimeout = Long.valueOf(activity.getDeviceSetting(activity.getSerialNumber(), AppConstants.TOTAL_TIMEOUT));
            reTimeout = Long.valueOf(activity.getDeviceSetting(activity.getSerialNumber(), AppConstants.RE_TIMEOUT));
            reCheckTime = Long.valueOf(activity.getDeviceSetting(activity.getSerialNumber(), AppConstants.RE_CHECK_TIME));
            capCheckTime = Long.valueOf(activity.getDeviceSetting(activity.getSerialNumber(), AppConstants.CAP_CHECK_TIME));

            // Passing the overall deadline overrides whatever state was stored, and the override
            // is persisted so later resumes also land in state 4.
            if ((System.currentTimeMillis() > totalTimeout))
            {
                if (FeatureFlags.mockEnabled) Log.d(logTag, "over total timeout, go step 4, check wifi first");
                activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "4");
                updateState = 4;
            }
            if (updateState == 1)
            {
                if (FeatureFlags.mockEnabled) Log.d(logTag, "step 1, check re status, need check re timeout first");
                // If the re window passed while the screen was away, the set-cap request is
                // skipped and the flow goes straight to cap checking.
                if ((System.currentTimeMillis() > reTimeout))
                {
                    if (FeatureFlags.mockEnabled) Log.d(logTag, "over re timeout, re left time still = 0, and go step 3");
                    activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "3");
                    currentStep = STEP_CHECK_CAP;
                    resetConnectionFlags(totalTimeout - System.currentTimeMillis());
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));
                }
                else
                {
                    if (FeatureFlags.mockEnabled) Log.d(logTag, "re not timeout, check re status");
                    currentStep = STEP_CHECK_RE;
                    // The budget is the time left to reTimeout; the first check waits for
                    // reCheckTime only if that moment is still ahead.
                    resetConnectionFlags(reTimeout - System.currentTimeMillis());
                    if ((System.currentTimeMillis() > reCheckTime))
                    {
                        if (FeatureFlags.mockEnabled) Log.d(logTag, "already go checkREtime, directly go check");
                        handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));
                    }
                    else
                    {
                        if (FeatureFlags.mockEnabled) Log.d(logTag, "not checkREtime, wait timeout for check re status");
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), reCheckTime - System.currentTimeMillis());
                    }
                }
            }

            else if (updateState == 2)
            {
                // A resumed state 2 does not resend the set-cap request; it continues as a cap
                // check with the budget running to totalTimeout.
                if (FeatureFlags.mockEnabled) Log.d(logTag, "step 2, directly go step 3 to check cap");
                currentStep = STEP_CHECK_CAP;
                resetConnectionFlags(totalTimeout - System.currentTimeMillis());
                handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));
            }
            else if (updateState == 3)
            {
                if (FeatureFlags.mockEnabled) Log.d(logTag, "step 3, check cap status, check total timeout first");
                if ((System.currentTimeMillis() > totalTimeout))
                {
                    if (FeatureFlags.mockEnabled) Log.d(logTag, "over total timeout, check result");
                    currentStep = STEP_CHECK_RESULT;
                    // The result step gets a 5 s budget, which isTotalTimeout reports spent after
                    // about one round.
                    resetConnectionFlags(stepDelay);
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));
                }
                else
                {
                    if (FeatureFlags.mockEnabled) Log.d(logTag, "total not timeout, check cap status");
                    currentStep = STEP_CHECK_CAP;
                    resetConnectionFlags(totalTimeout - System.currentTimeMillis());
                    // The budget runs to totalTimeout, while the first poll waits until
                    // capCheckTime if that time is still in the future.
                    if ((System.currentTimeMillis() > capCheckTime))
                    {
                        if (FeatureFlags.mockEnabled) Log.d(logTag, "already go checkCapTime, directly go check");
                        handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));
                    }
                    else
                    {
                        if (FeatureFlags.mockEnabled) Log.d(logTag, "not checkCapTime, wait timeout for check cap status");
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), capCheckTime - System.currentTimeMillis());
                    }
                }
            }
            else if (updateState == 4)
            {
                // In state 4 the result is queried only when the activity reports the cap Wi-Fi as
                // connected. Otherwise the progress loop stops and the activity shows its
                // reconnect prompt.
                if (activity.isCapWifiConnected())
                {
                    currentStep = STEP_CHECK_RESULT;
                    resetConnectionFlags(stepDelay);
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));
                }
                else
                {
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    activity.showReconnectWifi();
                }

            }
        }

        // Read back on both paths so that progress always uses the persisted values. A resume
        // after an early re finish picks up the saved RE_LEFT_TIME here.
        startTime = Long.valueOf(activity.getDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_START_TIME));
        estimatedEnd = Long.valueOf(activity.getDeviceSetting(activity.getSerialNumber(), AppConstants.ESTIMATED_END_TIME));
        elapsedOffset = Integer.valueOf(activity.getDeviceSetting(activity.getSerialNumber(), AppConstants.RE_LEFT_TIME));

        // Starts the self-rescheduling progress loop; it runs alongside the network messages.
        updateProgress();

        return view;
    }


    /**
     * Shows a time-based estimate, not device-reported progress. Example: start 0, end 600000, now
     * 180000, offset 60000 gives 240000 / 600000 = 0.4, so 40%. The value is capped at 99, and
     * reaching 99 ends the rescheduling, so 100 is never shown here.
     */
    private void updateProgress()
    {
        float percentage = ((System.currentTimeMillis() - startTime + elapsedOffset) / (float)(estimatedEnd - startTime));
        int percentInt = (int)(percentage*100);

        if (percentInt >99)
        {
            percentInt = 99;
        }
        if (FeatureFlags.mockEnabled) Log.d(logTag, "nowProgress==>" + percentInt);
        // Fills the localized progress string resource with the integer percentage.
        String newString =  String.format(Locale.getDefault(), activity.getResources().getString(R.string.fota_updating_progress), percentInt);
        infoText.setText(newString);

        progressBar.setProgress(percentInt);

        // Below 99 another tick is queued in 10 s. Completion handlers remove pending ticks with
        // removeMessages.
        if (percentInt!=99)
        {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE_PROGRESS), progressRefreshDelay);

        }

    }

    /**
     * With no WifiConfig, mainSsid stays empty, and getWifiMatchState cannot report state 2 for
     * it. Steps would then only advance through their timeouts.
     */
    private void loadWifiCredentials()
    {
        WifiConfig conf = activity.getWifiConfig();
        if (conf != null) {
            mainSsid = conf.mainSsid;
            mainKey = conf.mainKey;
            if (FeatureFlags.mockEnabled)
                Log.d("momo", "getWiFistatus mainSSID==>" + mainSsid + ", mainKey==>***");
        }
    }


    /**
     * Uses ssid only in the log and does not use pwd. It posts MSG_CHECK_CONNECT_CAP, so the
     * caller's loop continues with another SSID check.
     */
    private void connectWifi(String ssid, String pwd)
    {
        if (FeatureFlags.mockEnabled) Log.d("momo", "connect2WiFi, ssid==>" + ssid + ", pwd==>***");
        handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));


    }



    // 1: no wifi connected, 2: connected to the given ssid, 3: connected to another ssid
    private int getWifiMatchState(String ssid) {
        int state = 1;

        String connectedWifi = getCurrentSsid();
        // getSSID returns the name wrapped in quotes; the pattern removes every run of quote
        // characters, so "Home" in quotes becomes Home.
        connectedWifi = connectedWifi .replaceAll("\"+", "");
        if (FeatureFlags.mockEnabled) Log.i("momo", String.format("connect ssid: %s, want to connect ssid: %s", new Object[]{connectedWifi, ssid}));
        if (!connectedWifi .equalsIgnoreCase(""))
        {
            // The comparison ignores case, so an SSID that differs only in letter case still
            // counts as a match.
            if (connectedWifi .equalsIgnoreCase(ssid))
            {
                state = 2;
            }
            else
            {
                state = 3;
            }
        }
        else
        {
            state = 1;
        }

        return state;
    }

    /**
     * Returns an empty string when Wi-Fi is not in the CONNECTED state, which getWifiMatchState
     * maps to state 1.
     */
    public String getCurrentSsid() {


        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ssid = "";
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            ssid = connectionInfo.getSSID();
        }
        return ssid;
    }

    private boolean hasIpAddress()
    {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        int ipAddressInt = wifiInfo.getIpAddress();
        if (FeatureFlags.mockEnabled) Log.d("momo", "wifiInfo.getSSID()==>"+wifiInfo.getSSID());
        String ipAddress = Formatter.formatIpAddress(ipAddressInt);
        if (FeatureFlags.mockEnabled) Log.d("momo", "CheckCanGetIP, ssid==>"+wifiInfo.getSSID() +", ipAddress==>" + ipAddress);
        return !ipAddress.equalsIgnoreCase("0.0.0.0");
    }

    /**
     * Equality, not at-least: the count is reset to 0 by resetConnectionFlags and by every SSID
     * match in MSG_CHECK_CONNECT_CAP, and MSG_CHECK_CAP_GET_IP tests it after each increment.
     */
    private boolean isGetIpFailed()
    {

        if (FeatureFlags.mockEnabled) Log.d("momo", "checkGetIPfail, get_ip_fail_count==>" + getIpFailCount);
        return (getIpFailCount == getIpMaxFail);
    }


    /**
     * Splits one exchange over threads: requester sends the current step's request, and connector
     * then blocks reading. The reply is expected as a single line of JSON.
     */
    private void processSocket(Socket clientSocket)
    {
        final Socket socket = clientSocket;

        // reads the responses and moves on to the next step
        final Runnable connector = new Runnable() {
            @Override
            public void run() {
                boolean parsing = false;
                try {

                    String tmp = "";
                    while  (socket.isConnected()) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                        // readLine blocks until a newline, end of stream, or the 20 s socket read
                        // timeout. The timeout throws and lands in the catch below.
                        while ((tmp=br.readLine())!=null) {
                            if (FeatureFlags.mockEnabled) Log.d("momo", "tmp==>" + tmp);

                            // The socket is closed as soon as one line arrives, so each connection
                            // carries exactly one request and reply. Reading again afterwards
                            // throws, which ends this loop through the catch.
                            if (socket != null) {
                                socket.close();
                            }

                            // Clearing socketConnecting here stops the closeAndRetry that follows
                            // that closed-socket error from scheduling a second attempt. parsing
                            // stays true only while a reply is being handled.
                            socketConnecting = false;
                            socketReady = false;
                            parsing = true;

                            // Re check: entries whose mac maps to role "0" and report progress 2
                            // count as unfinished. An empty routers array counts as all done.
                            if (currentStep == STEP_CHECK_RE) //SOCKET_CHECK_RE_STATUS
                            {
                                if (FeatureFlags.mockEnabled) Log.d("momo", "SOCKET_CHECK_RE_STATUS");

                                JSONObject stepJson = new JSONObject(tmp);
                                int result = stepJson.getInt("result");
                                if (result == 0) {
                                    if (FeatureFlags.mockEnabled) Log.d("momo", "check re status ok");
                                    org.json.JSONArray jArray = stepJson.getJSONArray("routers");
                                    boolean allDoneFirst = true;
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jsonObject = jArray.getJSONObject(i);
                                        String device_ID = activity.getDeviceRole(jsonObject.getString("mac"));
                                        if (device_ID.equalsIgnoreCase("0")) {
                                            int status = jsonObject.getInt("progress");
                                            if (status == 2) {
                                                allDoneFirst = false;
                                            }
                                        }
                                    }
                                    if (allDoneFirst) {
                                        if (FeatureFlags.mockEnabled) Log.d(logTag, "check re not timeout, re is all finish, set re left time to (retimeout - now time), and go step 2");
                                        // Stores the unused re time in milliseconds, for example
                                        // 240000 when re finishes 4 minutes early. The value only
                                        // reaches elapsedOffset the next time onCreateView runs.
                                        activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.RE_LEFT_TIME, String.valueOf(reTimeout - System.currentTimeMillis()));
                                        activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "2");
                                        currentStep = STEP_SET_CAP;
                                        // Set-cap gets a 5 s budget and is tried at once; if the
                                        // budget runs out, handleStepTimeout moves to cap
                                        // checking.
                                        resetConnectionFlags(stepDelay);
                                        handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));
                                    } else {
                                        if (FeatureFlags.mockEnabled) Log.d(logTag, "check re not timeout, re update not finish");
                                        if (isTotalTimeout()) {
                                            handleStepTimeout();
                                        } else {
                                            // Unfinished re is polled again every 30 s until the
                                            // step budget, which ends at reTimeout, is spent.
                                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), checkRetryDelay);
                                        }
                                    }
                                } else if (result == 66) {
                                    activity.handleNoLogin();
                                } else {
                                    if (FeatureFlags.mockEnabled) Log.d("momo", "check re status fail");
                                    if (isTotalTimeout()) {
                                        handleStepTimeout();
                                    } else {
                                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), checkRetryDelay);
                                    }
                                }
                            } else if (currentStep == STEP_SET_CAP) //SOCKET_SET_CAP_UPDATE
                            {
                                if (FeatureFlags.mockEnabled) Log.d("momo", "SOCKET_SET_CAP_UPDATE");
                                JSONObject stepJson = new JSONObject(tmp);
                                int result = stepJson.getInt("result");
                                if (result == 0) {
                                    if (FeatureFlags.mockEnabled) Log.d("momo", "set cap ok");
                                    // needOTA 1 restarts the overall deadline from now. For
                                    // example, weights adding up to 10 give totalTimeout = now +
                                    // 600000, with the first cap poll 3 minutes from now.
                                    boolean needUpdate = stepJson.getInt("needOTA") == 1;
                                    if (needUpdate) {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "cap need to update, reset total timeout and check cap time, and go step 3");
                                        totalTimeout = System.currentTimeMillis() + (FotaStartUpdateFragment.connectedRouterWeight + FotaStartUpdateFragment.baseWeight) * 60 * 1000;
                                        activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.TOTAL_TIMEOUT, String.valueOf(totalTimeout));
                                        capCheckTime = System.currentTimeMillis() + reWaitMinutesAlt * 60 * 1000;
                                        activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.CAP_CHECK_TIME, String.valueOf(capCheckTime));
                                        activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "3");
                                        currentStep = STEP_CHECK_CAP;
                                        resetConnectionFlags(totalTimeout - System.currentTimeMillis());
                                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), capCheckTime - System.currentTimeMillis());
                                    } else {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "cap no need to update, delay 5s to check result, and go step 4");
                                        // No cap update is needed: state 4 is persisted, and after
                                        // capResultDelay the result is queried with a 5 s budget.
                                        activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "4");
                                        currentStep = STEP_CHECK_RESULT;
                                        resetConnectionFlags(stepDelay);
                                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), capResultDelay);
                                    }
                                } else if (result == 66) {
                                    activity.handleNoLogin();
                                } else {
                                    if (FeatureFlags.mockEnabled)
                                        Log.d("momo", "set cap fail, directly go step 3");
                                    // A set-cap error is not retried; cap checking starts with the
                                    // deadlines already stored.
                                    activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "3");
                                    currentStep = STEP_CHECK_CAP;
                                    resetConnectionFlags(totalTimeout - System.currentTimeMillis());
                                    handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), capCheckTime - System.currentTimeMillis());
                                }

                            } else if (currentStep == STEP_CHECK_CAP)//SOCKET_CHECK_CAP_STATUS
                            {
                                if (FeatureFlags.mockEnabled) Log.d("momo", "SOCKET_CHECK_CAP_STATUS");
                                JSONObject stepJson = new JSONObject(tmp);
                                int result = stepJson.getInt("result");
                                if (result == 0) {
                                    if (FeatureFlags.mockEnabled) Log.d("momo", "check cap ok");
                                    org.json.JSONArray jArray = stepJson.getJSONArray("routers");
                                    boolean capDone = false;
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jsonObject = jArray.getJSONObject(i);
                                        String device_ID = activity.getDeviceRole(jsonObject.getString("mac"));
                                        if (device_ID.equalsIgnoreCase("1")) {
                                            if ((jsonObject.getInt("progress") == 0) || (jsonObject.getInt("progress") == 1)) {
                                                capDone = true;
                                            }
                                        }
                                    }
                                    if (capDone) {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "cap update success or fail, show result now");
                                        // Finishing stops the progress loop, persists state 5,
                                        // clears FOTA_UPDATING, and hands the raw reply line to
                                        // the activity as the result.
                                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                                        activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "5");
                                        activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.FOTA_UPDATING, "false");
                                        activity.setUpdateSuccess(true);
                                        activity.setUpdateResult(tmp);
                                        activity.showUpdateResult();
                                    } else {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "cap not update, check cap again");
                                        if (isTotalTimeout()) {
                                            handleStepTimeout();
                                        } else {
                                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), checkRetryDelay);
                                        }

                                    }
                                } else if (result == 66) {
                                    activity.handleNoLogin();
                                } else {
                                    if (FeatureFlags.mockEnabled)
                                        Log.d("momo", "check cap fail, check again");
                                    if (isTotalTimeout()) {
                                        handleStepTimeout();
                                    } else {
                                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), checkRetryDelay);
                                    }
                                }
                            } else if (currentStep == STEP_CHECK_RESULT)//SOCKET_CHECK_UPDATE_RESULT
                            {
                                if (FeatureFlags.mockEnabled) Log.d("momo", "SOCKET_CHECK_UPDATE_RESULT");
                                JSONObject stepJson = new JSONObject(tmp);
                                int result = stepJson.getInt("result");
                                if (result == 0) {
                                    if (FeatureFlags.mockEnabled)
                                        Log.d("momo", "get update result ok, go step 5, ota done");
                                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                                    activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "5");
                                    activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.FOTA_UPDATING, "false");
                                    activity.setUpdateSuccess(true);
                                    activity.setUpdateResult(tmp);
                                    activity.showUpdateResult();
                                } else if (result == 66) {
                                    activity.handleNoLogin();
                                } else {
                                    if (FeatureFlags.mockEnabled)
                                        Log.d("momo", "get update result fail");
                                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                                    activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "5");
                                    activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.FOTA_UPDATING, "false");
                                    activity.setUpdateSuccess(false);
                                    activity.showUpdateResult();
                                }
                            }
                            parsing = false;
                        }
                        // Reached when the stream ends before any line arrives. A retry is
                        // scheduled only if socketConnecting is still set for this attempt.
                        closeAndRetry(socket);
                    }
                } catch (Exception e) {
                    Log.e("momo", "Socket=" + e.toString());
                    if (parsing) socketConnecting = true;
                    closeAndRetry(socket);
                }

            }
        };

        // sends the request of the current step, then starts reading
        final Runnable requester = new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket.isConnected()) {
                        if (FeatureFlags.mockEnabled) Log.d("momo", "clientSocket.isConnected()==>" + socket.isConnected());
                        // Set before sending, so a failure from here on makes closeAndRetry retry
                        // at once instead of after 5 s.
                        socketReady = true;
                        if (currentStep == STEP_CHECK_RE) {
                            sendCheckREcmd(socket);
                        } else if (currentStep == STEP_SET_CAP) {
                            sendSetCapcmd(socket);
                        } else if (currentStep == STEP_CHECK_RESULT || currentStep == STEP_CHECK_CAP) {
                            sendCheckResultcmd(socket);
                        }
                        // The send methods write on their own threads, so the reader starts in
                        // parallel and blocks until the reply comes.
                        new Thread(connector).start();
                    }
                } catch (Exception e) {
                    Log.e("momo", "Socket=" + e.toString());
                    closeAndRetry(socket);
                }
            }
        };

        new Thread(requester).start();
    }




    /**
     * Trusts only certificates in the bundled BKS store and gives no client key managers, so only
     * the server is authenticated. Connect and read both use connectTimeout (20 s). On failure it
     * logs, passes any partly built socket to closeAndRetry, and returns null.
     */
    protected Socket createSslSocket(String ip, int port) {
        SSLSocket socket = null;
        try {
            Log.d("momo", "getConnection");
            KeyStore keyStore = KeyStore.getInstance("BKS");
            InputStream trustStream = activity.getResources().openRawResource(R.raw.rootca);
            try {
                keyStore.load(trustStream, "<truststore-password>".toCharArray());
            } finally {
                trustStream.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tmf.getTrustManagers(), null);


            socket = (SSLSocket) sc.getSocketFactory().createSocket();
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket.connect(socketAddress, connectTimeout);
            socket.setSoTimeout(connectTimeout);
        } catch (GeneralSecurityException e) {
            // If the exception came before the socket was created, socket is still null and
            // closeAndRetry does nothing for it.
            closeAndRetry(socket);
            Log.e("momo", "GeneralSecurityException while creating context: " , e);
            socket = null;
        } catch (IOException e) {
            closeAndRetry(socket);
            Log.e("momo", "IOException while creating context: " , e);
            socket = null;
        }
        return socket;
    }


    // zero-pads the payload length to eight digits
    private String padLengthField(int len){
        String paddedStr = "";
        String lenStr = String.valueOf(len);
        if (len < 10){
            paddedStr = "0000000"+lenStr;
        }
        else if (len < 100 ) { // 10 ~ 99
            paddedStr = "000000"+lenStr;
        }
        else if (len < 1000) // 100 ~ 999
        {
            paddedStr = "00000"+lenStr;
        }
        else if (len < 10000) // 1000 ~ 9999
        {
            paddedStr = "0000"+lenStr;
        }
        else if (len < 100000) // 10000 ~ 99999
        {
            paddedStr = "000"+lenStr;
        }
        else if (len < 1000000) // 100000 ~ 999999
        {
            paddedStr = "00"+lenStr;
        }
        else if (len < 10000000) // 1000000 ~ 9999999
        {
            paddedStr = "0"+lenStr;
        }
        else if (len < 100000000) // 10000000 ~ 99999999
        {
            paddedStr = lenStr;
        }
        return paddedStr;

    }

    /**
     * Clears both flags at once on the caller's thread and closes the socket on a separate thread.
     * Close errors are only printed.
     */
    private void closeSocket(Socket socket)
    {
        socketConnecting = false;
        socketReady = false;
        final Socket tmpSocket = socket;
        Thread threadCloseSocket = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (tmpSocket != null)
                    {
                        tmpSocket.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
            }
        });
        threadCloseSocket.start();

    }

    /**
     * Uses the DHCP server as the gateway to talk to. Without a lease the address is 0 and formats
     * as 0.0.0.0.
     */
    private String getServerIp()
    {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String ipAddress = Formatter.formatIpAddress(dhcpInfo.serverAddress);
        if (FeatureFlags.mockEnabled) Log.d("momo", "getServerIP==>" + ipAddress);
        return ipAddress;
    }

    /**
     * Shared by connect and read: a silent peer costs up to 20 s per wait.
     */
    private int connectTimeout = 20*1000;


    /**
     * Frames the request as the header TYPE:JSON;SIZE:<8-digit length> followed by the JSON body,
     * each flushed, with no newline. For example, a 57-character body gets SIZE:00000057. A null
     * snKey sends nothing and goes straight to closeAndRetry.
     */
    private void sendCheckREcmd(Socket socket) {

            if (FeatureFlags.mockEnabled) Log.d("momo", "sendCheckREcmd");
            if (FeatureFlags.mockEnabled) Log.d("momo", "sn==>" + activity.getSerialNumber());
            final String snKey = FollowOutMain.getSnKey(activity.getSerialNumber());
            final Socket tmpSocket = socket;

            if (snKey != null) {

                new Thread() {
                    public void run() {

                        JSONObject json = null;
                        try {
                            json = new JSONObject();
                            json.put("action", "check_refwupgrade");
                            json.put("snkey", snKey);
                            json.put("deviceid", activity.getAndroidId());

                        } catch (org.json.JSONException e) {
                            Log.d("momo", "json fail==>" + e);
                            closeAndRetry(tmpSocket);
                        }

                        int len = json.toString().length();
                        String paddedLen = padLengthField(len);
                        String header = "TYPE:JSON"+";"+"SIZE:"+paddedLen;

                        try {
                            // The writer is flushed but not closed, because closing a socket's
                            // output stream closes the socket that the reader thread is still
                            // using.
                            BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(tmpSocket.getOutputStream()));
                            bw.write(header);
                            bw.flush();
                            if (FeatureFlags.mockEnabled) Log.d("momo", "write");
                            bw.write(json.toString());
                            bw.flush();

                        } catch (IOException e) {
                            Log.e("momo", "IOException=" + e.toString());
                            closeAndRetry(tmpSocket);
                        }
                    }
                }.start();
            } else {
                closeAndRetry(tmpSocket);
            }

    }

    /**
     * Same framing and failure handling as sendCheckREcmd, with the action cap_fwupgrade, used
     * only in the set-cap step.
     */
    private void sendSetCapcmd(Socket socket) {
        if (FeatureFlags.mockEnabled) Log.d("momo", "sendSetCapcmd");
        if (FeatureFlags.mockEnabled) Log.d("momo", "sn==>" + activity.getSerialNumber());
        final String snKey = FollowOutMain.getSnKey(activity.getSerialNumber());
        final Socket tmpSocket = socket;

        if (snKey != null) {

            new Thread() {
                public void run() {

                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("action", "cap_fwupgrade");
                        json.put("snkey", snKey);
                        json.put("deviceid", activity.getAndroidId());

                    } catch (org.json.JSONException e) {
                        Log.d("momo", "json fail==>" + e);
                        closeAndRetry(tmpSocket);
                    }

                    int len = json.toString().length();
                    String paddedLen = padLengthField(len);
                    String header = "TYPE:JSON" + ";" + "SIZE:" + paddedLen;

                    try {
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(tmpSocket.getOutputStream()));
                        bw.write(header);
                        bw.flush();
                        if (FeatureFlags.mockEnabled) Log.d("momo", "write");
                        bw.write(json.toString());
                        bw.flush();

                    } catch (IOException e) {
                        Log.e("momo", "IOException=" + e.toString());
                        closeAndRetry(tmpSocket);
                    }
                }
            }.start();
        } else {
            closeAndRetry(tmpSocket);
        }
    }


    /**
     * Same framing as sendCheckREcmd, with the action check_upgrade_result. The requester uses it
     * for both the cap-check step and the result step.
     */
    private void sendCheckResultcmd(Socket socket) {
        if (FeatureFlags.mockEnabled) Log.d("momo", "sendCheckResultcmd");

        if (FeatureFlags.mockEnabled) Log.d("momo", "sn==>" + activity.getSerialNumber());
        final String snKey = FollowOutMain.getSnKey(activity.getSerialNumber());
        final Socket tmpSocket = socket;

        if (snKey != null) {

            new Thread() {
                public void run() {

                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("action", "check_upgrade_result");
                        json.put("snkey", snKey);
                        json.put("deviceid", activity.getAndroidId());

                    } catch (org.json.JSONException e) {
                        Log.d("momo", "json fail==>" + e);
                        closeAndRetry(tmpSocket);
                    }

                    int len = json.toString().length();
                    String paddedLen = padLengthField(len);
                    String header = "TYPE:JSON" + ";" + "SIZE:" + paddedLen;

                    try {
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(tmpSocket.getOutputStream()));
                        bw.write(header);
                        bw.flush();
                        if (FeatureFlags.mockEnabled) Log.d("momo", "write");
                        bw.write(json.toString());
                        bw.flush();

                    } catch (IOException e) {
                        Log.e("momo", "IOException=" + e.toString());
                        closeAndRetry(tmpSocket);
                    }
                }
            }.start();
        } else {
            closeAndRetry(tmpSocket);
        }
    }




    /**
     * Central retry point for every socket failure. takeSocketConnecting lets only the first
     * caller for an attempt act. If the budget is spent, it goes to handleStepTimeout. Otherwise
     * it posts MSG_CHECK_CAP_SOCKET, at once if the request stage was reached or after 5 s if not.
     * A null socket schedules nothing.
     */
    private void closeAndRetry(Socket socket)
    {

        if (socket != null) {
            Thread threadCloseSocket = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (takeSocketConnecting()) {

                        if (socketReady) {
                            socketReady = false;
                            closeSocket(socket);
                            if (isTotalTimeout()) {
                                handleStepTimeout();
                            } else {
                                handler.sendMessage(handler.obtainMessage(MSG_CHECK_CAP_SOCKET));
                            }

                        } else {
                            closeSocket(socket);
                            if (isTotalTimeout()) {
                                handleStepTimeout();
                            } else {
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CAP_SOCKET), 5000);
                            }

                        }

                    }
                }
            });
            threadCloseSocket.start();
        }
    }


    /**
     * Synchronized read-and-clear, so when the reader and the sender both fail on the same socket,
     * only one sees true and one retry follows.
     */
    private synchronized boolean takeSocketConnecting()
    {
        boolean was = socketConnecting;
        socketConnecting = false;
        return was;
    }

    /**
     * connectionStartTime and delayMillis form the current step's budget, which isTotalTimeout
     * checks.
     */
    private long connectionStartTime = 0;

    private long delayMillis = 0;
    /**
     * stepDelay is the 5 s budget for short steps, and setCapDelay is the 60 s budget after a re
     * timeout. capResultDelay is the wait before the result query, and checkRetryDelay is the 30 s
     * gap between status polls.
     */
    private int stepDelay = 5000;
    private int setCapDelay = 60*1000;
    private int capResultDelay = 5000;
    private int checkRetryDelay = 30*1000;

    /**
     * Starts a new step: re-arms the SSID check and clears the IP failures. delayTime is relative,
     * so a deadline 2 minutes away gives 120000. A zero or negative value makes the budget expire
     * at once, after the one guaranteed first connect.
     */
    private void resetConnectionFlags(long delayTime)
    {
        firstCheck = true;
        connectPending= true;
        connectionStartTime = System.currentTimeMillis();
        getIpFailCount = 0;
        delayMillis = delayTime;
        if (FeatureFlags.mockEnabled) Log.d("momo", "initConnectionFlag startTime==>" + connectionStartTime);
    }



    /**
     * Measures the current step's budget, not the overall deadline. For example, with a budget of
     * 5000, the result is false at 4999 ms elapsed and true from 5000 ms.
     */
    private boolean isTotalTimeout()
    {
        if (FeatureFlags.mockEnabled) Log.d("momo", "checkTotalTimeout, time==>" + (System.currentTimeMillis() - connectionStartTime));
        return (System.currentTimeMillis() - connectionStartTime >= delayMillis);
    }

    /**
     * Moves to the next step when a budget runs out. Re goes to set-cap with 60 s, leaving
     * RE_LEFT_TIME at 0. Set-cap goes to cap checking at capCheckTime. Cap checking goes to the
     * result after 2 s. The result step either tries once more on the expected network or ends.
     */
    private void handleStepTimeout()
    {
        if (currentStep == STEP_CHECK_RE)
        {
            if (FeatureFlags.mockEnabled) Log.d(logTag, "over re timeout, re left time still = 0, and go step 2");
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "2");
            currentStep = STEP_SET_CAP;
            resetConnectionFlags(setCapDelay);
            handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));
        }
        else if (currentStep == STEP_SET_CAP)
        {
            if (FeatureFlags.mockEnabled) Log.d("momo", "set cap fail, directly go step 3");
            activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "3");
            currentStep = STEP_CHECK_CAP;
            resetConnectionFlags(totalTimeout - System.currentTimeMillis());
            // If capCheckTime is already past, the delay is negative and the check runs at once.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), capCheckTime - System.currentTimeMillis());
        }
        else if (currentStep == STEP_CHECK_CAP)
        {
            if (FeatureFlags.mockEnabled) Log.d(logTag, "over cap check timeout, directly check result");
            currentStep = STEP_CHECK_RESULT;
            resetConnectionFlags(stepDelay);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT_CAP), 2*1000);
        }
        else if (currentStep == STEP_CHECK_RESULT)
        {
            if (FeatureFlags.mockEnabled) Log.d(logTag, "get update result fail, go step 4");

            if (getWifiMatchState(mainSsid) == 2)
            {
                if (FeatureFlags.mockEnabled) Log.d(logTag, "check connect to cap, check update result again");
                // The first result timeout on the expected network earns one more query; a second
                // timeout there is reported as a failed update.
                if (capRetried)
                {
                    if (FeatureFlags.mockEnabled) Log.d(logTag, "check is connect cap, but get result fail again");
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.UPDATE_STATE, "5");
                    activity.setDeviceSetting(activity.getSerialNumber(), AppConstants.FOTA_UPDATING, "false");
                    activity.setUpdateSuccess(false);
                    activity.showUpdateResult();
                }
                else
                {
                    if (FeatureFlags.mockEnabled) Log.d(logTag, "check is connect cap, get update result again");
                    capRetried = true;
                    currentStep = STEP_CHECK_RESULT;
                    resetConnectionFlags(stepDelay);
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT_CAP));

                }
            }
            else
            {
                // Off the expected network the flow stops with the reconnect prompt, and state 4
                // stays persisted so a later onCreateView queries the result again.
                if (FeatureFlags.mockEnabled) Log.d(logTag, "get update result fail, go step 4");
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                activity.showReconnectWifi();
            }

        }
    }

    /**
     * Leaves every menu item to BaseFragment; this class adds no handling of its own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Only calls the superclass; queued Handler messages are not removed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Has an empty body, so calling it performs no cleanup.
     */
    public void release()
    {

    }

    /**
     * onPause and onResume only call the superclass, so the polling loop keeps its schedule across
     * them.
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
