/*
 * Runs the waiting screen of a multi-step firmware update and polls a device over a TLS socket
 * until a final result is shown. Progress is saved through mainActivity.setStoredValue under the
 * serial number, so a recreated fragment reads FOTA_STATE and the stored deadlines and resumes at
 * the same step. Each poll is a chain of Handler messages: confirm the phone is on mainSsid, wait
 * for a nonzero IP, open a TLS socket to the DHCP server address, send the JSON command for
 * currentStep, and read one reply line. The reply, or handleTimeout, then sets currentStep, calls
 * resetConnectionFlags to start that step's time budget, and posts MSG_CHECK_CONNECT again. A
 * separate MSG_UPDATE_PROGRESS loop redraws the progress bar every 10 seconds.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltario.router.model.WifiConfig;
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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step state is kept in two places that must agree. currentStep picks the command to send and the
 * way replies are parsed. The FOTA_STATE string written alongside it ("1" to "5") is what a later
 * onCreateView resumes from. Fields are shared between the Handler's thread and the worker threads
 * it starts, and only claimSocketAttempt is synchronized.
 */
public class FotaUpdatingFragment extends BaseFragment {
    private FollowOutMain mainActivity;
    private WifiManager wifiManager;
    private TextView infoView;
    private ProgressBar progressBar;
    /**
     * Copy of the stored FOTA_STATE code. onCreateView treats 0 as a fresh start and 1 to 4 as the
     * step to resume, and reply handling writes 5 once a result has been shown.
     */
    private int updateState = 1;
    private long startTime = 0;
    /**
     * Wall-clock deadline in milliseconds for the whole update. Once it has passed, onCreateView
     * goes straight to the result check. A set-CAP reply with needOTA of 1 moves it later.
     */
    private long totalDeadline = 0;
    /**
     * Wall-clock end time that the progress bar is scaled against, stored as FOTA_UI_TOTAL_TIME.
     * Unlike totalDeadline, it is never moved after the fresh start.
     */
    private long capEndTime = 0;
    /**
     * Time at which the first RE status poll is sent: a quarter of the RE update minutes after
     * startTime.
     */
    private long checkReTime = 0;
    /**
     * End of the RE phase and the RE step's budget. A fragment resumed after this time skips
     * straight to the CAP check.
     */
    private long reDeadline = 0;
    /**
     * Milliseconds by which the RE phase finished early, loaded from FOTA_RE_LEFT_TIME.
     * updateProgress adds it to the elapsed time, so the bar jumps ahead by the time saved.
     */
    private int elapsedOffset = 0;
    /**
     * Time at which the first CAP status poll is sent after the CAP step begins.
     */
    private long checkCapTime = 0;
    /**
     * Minutes between reDeadline and checkCapTime, with the field chosen by hasConnectedRouters.
     * With both fields set to 3, either branch gives the same gap. The long value also sets the
     * first CAP poll when needOTA is 1.
     */
    private int reTimeoutMinutesLong = 3;
    private int reTimeoutMinutesShort = 3;
    /**
     * Redraw period of the progress loop.
     */
    private int progressIntervalMillis = 10000;
    /**
     * Set after the first failed result check while still on mainSsid. This makes handleTimeout
     * query the result once more and report failure on the second miss.
     */
    private boolean capResultRetried = false;
    private String mainSsid = "";
    private String mainKey = "";
    /**
     * Alternates the retry loop in MSG_CHECK_CONNECT. While true, a failed SSID check waits
     * retryDelayMillis and clears the flag. While false, the next miss calls connectWifi, which
     * sets it again.
     */
    private boolean connectPending = true;
    /**
     * Wait before rechecking the SSID and before re-reading the IP address after a miss.
     */
    private int retryDelayMillis = 5000;
    /**
     * True only for the first MSG_CHECK_CONNECT after resetConnectionFlags. That check skips both
     * the step-budget test and the wait, so a step whose budget is already spent still gets one
     * attempt.
     */
    private boolean firstAttempt = true;
    private int getIpFailCount = 0;
    /**
     * isGetIpFailed tests for equality, so the reconnect fires when the count reaches exactly this
     * value. A matching SSID in MSG_CHECK_CONNECT resets the count to 0.
     */
    private int maxGetIpFailCount = 3;
    private static String logTag = "fota";
    /**
     * Holds one of the STEP_ values below. It selects the command written in startSocketSession,
     * the reply parser and the branch taken in handleTimeout.
     */
    private int currentStep = 0;
    /**
     * Step codes of the poll loop. They are separate from the FOTA_STATE strings, although both
     * count from RE check upward.
     */
    private int STEP_CHECK_RE = 1;
    private int STEP_SET_CAP = 2;
    private int STEP_CHECK_CAP = 3;
    private int STEP_CHECK_RESULT = 4;
    /**
     * Handler message codes. Each SSID, IP and socket check runs on its own new thread and reports
     * back by posting the next code, so network calls are never made on the Handler's thread.
     */
    private final int MSG_CONNECT_WIFI = 1;
    private final int MSG_CHECK_CONNECT = 2;
    private final int MSG_CHECK_IP_CONFIG = 3;
    private final int MSG_CHECK_SOCKET = 4;
    private final int MSG_GET_IP = 5;
    private final int MSG_CONNECT_SOCKET = 6;
    private final int MSG_UPDATE_PROGRESS = 11;
    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * Looper of the thread constructing the fragment. The normal path is CHECK_CONNECT, then
     * GET_IP, then CONNECT_SOCKET. CHECK_IP_CONFIG, CHECK_SOCKET and CONNECT_WIFI are the retry
     * paths back into that chain.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CONNECT_WIFI:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "ConnectCapWiFi");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks that a connect was just issued, so the following MSG_CHECK_CONNECT
                        // waits one retryDelayMillis before asking for another.
                        connectPending = true;
                        connectWifi(mainSsid, mainKey);
                    }
                }).start();
                break;
                case MSG_CHECK_CONNECT:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CheckConnectCap");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // compareSsid returns 2 only when the connected SSID equals mainSsid,
                        // ignoring case and quotes. A match clears the IP failure count and moves
                        // on to reading the address.
                        if (firstAttempt) {
                            firstAttempt = false;
                            if (compareSsid(mainSsid) == 2) {
                                getIpFailCount = 0;
                                handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                            } else {
                                handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                            }
                        } else if (compareSsid(mainSsid) == 2) {
                            getIpFailCount = 0;
                            handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                        } else if (isTotalTimeout()) {
                            handleTimeout();
                        } else if (connectPending) {
                            connectPending = false;
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), retryDelayMillis);
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                        }
                    }
                }).start();
                break;
                case MSG_CHECK_IP_CONFIG:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CheckConnectCapforGetip");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reached 5 s after each failed IP read. While getIpFailCount is below
                        // maxGetIpFailCount, the IP is read again. At exactly 3, the chain goes
                        // back through connectWifi, and the resulting CHECK_CONNECT resets the
                        // count if the SSID still matches.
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
                case MSG_CHECK_SOCKET:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CheckConnectCapforSocket");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // After a socket failure, the SSID is checked again before reconnecting.
                        // If Wi-Fi has dropped, the chain goes back through the connect loop
                        // instead of opening another socket.
                        if (compareSsid(mainSsid) == 2) {
                            handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                        }
                    }
                }).start();
                break;
                case MSG_GET_IP:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "GetIP");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The socket is attempted only once the Wi-Fi interface has a nonzero
                        // address. Each miss counts toward maxGetIpFailCount.
                        if (canGetIp()) {
                            handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
                        } else {
                            getIpFailCount++;
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_IP_CONFIG), retryDelayMillis);
                        }
                    }
                }).start();
                break;
                case MSG_CONNECT_SOCKET:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "ConnectSocket");
                // Set on the Handler thread before the worker starts. claimSocketAttempt later
                // consumes it, so of the several failure paths one attempt can hit, only the first
                // schedules a retry.
                socketConnecting = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The device is reached at the DHCP server address of the current Wi-Fi
                        // network on fixed port 12345. A null socket means createSslSocket has
                        // already handed the failure to retrySocket.
                        Socket sock = createSslSocket(getServerIp(), 12345);
                        if (sock != null) {
                            startSocketSession(sock);
                        }
                    }
                }).start();
                break;
                case MSG_UPDATE_PROGRESS:
                    // Any queued redraw is removed first, so calls from different places never
                    // leave two 10-second loops running.
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    updateProgress();
                    break;
            }
        }
    };
    private final static String TAG = "momo";
    /**
     * True from MSG_CONNECT_SOCKET until a reply arrives or claimSocketAttempt consumes it.
     */
    private boolean socketConnecting = false;
    /**
     * True once the writer has started sending a command. retrySocket then retries at once instead
     * of after 5 s.
     */
    private boolean commandSent = false;
    /**
     * Used for both the connect timeout and the read timeout, so a silent device makes readLine
     * fail after 20 s.
     */
    private int socketTimeoutMillis = 20000;
    /**
     * Wait between status polls while RE or CAP is still updating, or after a poll returns a
     * result other than 0 or 66.
     */
    private int recheckDelayMillis = 30000;
    /**
     * Wait after a needOTA value other than 1 before asking for the final result.
     */
    private int capResultDelayMillis = 5000;
    /**
     * Short budget given to the set-CAP and result steps before handleTimeout acts.
     */
    private int stepDelayMillis = 5000;
    /**
     * Budget given to the set-CAP step when the RE step times out.
     */
    private int setCapDelayMillis = 60000;
    /**
     * Budget in milliseconds for the current step. isTotalTimeout compares the time since
     * flagStartTime against it.
     */
    private long delayMillis = 0;
    private long flagStartTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fota_updating, container, false);
        // The host activity must be FollowOutMain. It supplies the stored values, the serial
        // number, the Wi-Fi config and the result screens.
        mainActivity = (FollowOutMain) getActivity();
        infoView = (TextView) view.findViewById(R.id.tv_info);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Needs mainActivity set first. mainSsid and mainKey stay empty strings if getWifiConfig
        // returns null.
        loadWifiStatus();
        // Integer.valueOf throws if FOTA_STATE is not stored as a number, so the value must be
        // written before this fragment is shown.
        updateState = Integer.valueOf(mainActivity.getStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE));
        if (FeatureFlags.mockEnabled)
            Log.d(logTag, "updateState==>" + updateState);

        // Fresh start: every deadline is computed from now and stored before the first poll. A
        // later recreation resumes from these stored values instead of recomputing them.
        if (updateState == 0) {
            if (FeatureFlags.mockEnabled)
                Log.d(logTag, "step 0, start update, save some info to local, and go step 1 to start check re");
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "1");
            startTime = System.currentTimeMillis();
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_START_TIME, String.valueOf(startTime));
            if (mainActivity.hasConnectedRouters()) {
                // Total minutes are the RE update minutes plus baseWeight, plus
                // connectedRouterWeight when hasConnectedRouters is true. capEndTime and
                // totalDeadline start equal, but only totalDeadline may move later.
                capEndTime = startTime + (mainActivity.getReUpdateMinutes() + FotaStartUpdateFragment.connectedRouterWeight + FotaStartUpdateFragment.baseWeight) * 60 * 1000;
                totalDeadline = capEndTime;
            } else {
                capEndTime = startTime + (mainActivity.getReUpdateMinutes() + FotaStartUpdateFragment.baseWeight) * 60 * 1000;
                totalDeadline = capEndTime;
            }
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_UI_TOTAL_TIME, String.valueOf(capEndTime));
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_TOTAL_TIME, String.valueOf(totalDeadline));
            // Example with 12 RE update minutes: the first RE poll is at start + 3 min, reDeadline
            // is at start + 12 min, and checkCapTime is at start + 15 min.
            checkReTime = startTime + mainActivity.getReUpdateMinutes() / 4 * 60 * 1000;
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_CHECK_RE_TIME, String.valueOf(checkReTime));
            reDeadline = startTime + mainActivity.getReUpdateMinutes() * 60 * 1000;
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_RE_TIMEOUT, String.valueOf(reDeadline));
            // The offset stays zero until the RE phase reports finishing early.
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_RE_LEFT_TIME, String.valueOf(0));
            if (mainActivity.hasConnectedRouters()) {
                checkCapTime = reDeadline + reTimeoutMinutesLong * 60 * 1000;
            } else {
                checkCapTime = reDeadline + reTimeoutMinutesShort * 60 * 1000;
            }
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_CHECK_CAP_TIME, String.valueOf(checkCapTime));
            currentStep = STEP_CHECK_RE;
            // The RE step's budget runs to reDeadline, so an unfinished RE phase times out there
            // and handleTimeout moves on to set-CAP.
            resetConnectionFlags(reDeadline - System.currentTimeMillis());
            // No poll is sent before checkReTime.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), checkReTime - System.currentTimeMillis());
        } else {
            // Resume path. These Long.valueOf calls require the fresh-start branch to have stored
            // every key for this serial number.
            totalDeadline = Long.valueOf(mainActivity.getStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_TOTAL_TIME));
            reDeadline = Long.valueOf(mainActivity.getStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_RE_TIMEOUT));
            checkReTime = Long.valueOf(mainActivity.getStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_CHECK_RE_TIME));
            checkCapTime = Long.valueOf(mainActivity.getStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_CHECK_CAP_TIME));
            // Past the overall deadline, the stored state is overwritten with 4 and only the
            // result check remains.
            if (System.currentTimeMillis() > totalDeadline) {
                if (FeatureFlags.mockEnabled)
                    Log.d(logTag, "over total timeout, go step 4, check wifi first");
                mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "4");
                updateState = 4;
            }

            if (updateState == 1) { //check re
                if (FeatureFlags.mockEnabled)
                    Log.d(logTag, "step 1, check re status, need check re timeout first");
                // The RE deadline has already passed, so set-CAP is skipped. The CAP check starts
                // at once, with the remaining overall time as its budget.
                if (System.currentTimeMillis() > reDeadline) {
                    if (FeatureFlags.mockEnabled)
                        Log.d(logTag, "over re timeout, re left time still = 0, and go step 3");
                    mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "3");
                    currentStep = STEP_CHECK_CAP;
                    resetConnectionFlags(totalDeadline - System.currentTimeMillis());
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                } else {
                    if (FeatureFlags.mockEnabled)
                        Log.d(logTag, "re not timeout, check re status");
                    currentStep = STEP_CHECK_RE;
                    resetConnectionFlags(reDeadline - System.currentTimeMillis());
                    // Resumed after checkReTime, so the poll runs now; otherwise it waits out the
                    // remaining delay.
                    if (System.currentTimeMillis() > checkReTime) {
                        if (FeatureFlags.mockEnabled)
                            Log.d(logTag, "already go checkREtime, directly go check");
                        handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                    } else {
                        if (FeatureFlags.mockEnabled)
                            Log.d(logTag, "not checkREtime, wait timeout for check re status");
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), checkReTime - System.currentTimeMillis());
                    }
                }
            } else if (updateState == 2) {
                if (FeatureFlags.mockEnabled)
                    Log.d(logTag, "step 2, directly go step 3 to check cap");
                // A stored state of 2 resumes at the CAP check rather than sending the set-CAP
                // command again.
                currentStep = STEP_CHECK_CAP;
                resetConnectionFlags(totalDeadline - System.currentTimeMillis());
                handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
            } else if (updateState == 3) {
                if (FeatureFlags.mockEnabled)
                    Log.d(logTag, "step 3, check cap status, check total timeout first");
                if (System.currentTimeMillis() > totalDeadline) {
                    if (FeatureFlags.mockEnabled)
                        Log.d(logTag, "over total timeout, check result");
                    currentStep = STEP_CHECK_RESULT;
                    // Only 5 seconds of budget are given. If the result cannot be fetched quickly,
                    // handleTimeout chooses between one retry, a failure report and the Wi-Fi
                    // connect page.
                    resetConnectionFlags(stepDelayMillis);
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                } else {
                    if (FeatureFlags.mockEnabled)
                        Log.d(logTag, "total not timeout, check cap status");
                    currentStep = STEP_CHECK_CAP;
                    resetConnectionFlags(totalDeadline - System.currentTimeMillis());
                    if (System.currentTimeMillis() > checkCapTime) {
                        if (FeatureFlags.mockEnabled)
                            Log.d(logTag, "already go checkCapTime, directly go check");
                        handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                    } else {
                        if (FeatureFlags.mockEnabled)
                            Log.d(logTag, "not checkCapTime, wait timeout for check cap status");
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), checkCapTime - System.currentTimeMillis());
                    }
                }
            } else if (updateState == 4) {
                // State 4 needs a Wi-Fi connection to query the result. Without one, the progress
                // loop is stopped and the connect page is shown.
                if (mainActivity.isWifiConnected()) {
                    currentStep = STEP_CHECK_RESULT;
                    resetConnectionFlags(stepDelayMillis);
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                } else {
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    mainActivity.showConnectWifiPage();
                }
            }
        }
        // Read back from storage on both paths, so a resumed screen scales the bar with the
        // original start and end times.
        startTime = Long.valueOf(mainActivity.getStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_START_TIME));
        capEndTime = Long.valueOf(mainActivity.getStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_UI_TOTAL_TIME));
        elapsedOffset = Integer.valueOf(mainActivity.getStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_RE_LEFT_TIME));
        updateProgress();
        return view;
    }

    private void updateProgress() {
        // Computes the share of the displayed span that has elapsed, plus any RE time saved, as a
        // percentage. Example: start at 0, capEndTime at 40 min, 10 min elapsed and no offset
        // gives 25; a 4-minute offset gives 35. The float cast keeps the ratio from truncating to
        // 0 before it is scaled.
        int nowProgress = (int) ((float) (System.currentTimeMillis() - startTime + elapsedOffset) / (capEndTime - startTime) * 100.0F);
        // Capped at 99 so the bar never shows completion; the result screen reports the end
        // instead.
        if (nowProgress > 99) nowProgress = 99;
        if (FeatureFlags.mockEnabled)
            Log.d(logTag, "nowProgress==>" + nowProgress);
        String resultString = String.format(Locale.getDefault(), mainActivity.getResources().getString(R.string.fota_updating_progress), nowProgress);
        infoView.setText(resultString);
        progressBar.setProgress(nowProgress);
        // At the cap the loop stops rescheduling itself. The result paths also remove any pending
        // redraw before showing a result.
        if (nowProgress != 99)
            handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE_PROGRESS), progressIntervalMillis);
    }

    private void loadWifiStatus() {
        // Fills the SSID and key used by every compareSsid and connectWifi call on this screen.
        WifiConfig config = mainActivity.getWifiConfig();
        if (config != null) {
            mainSsid = config.mainSsid;
            mainKey = config.mainKey;
            if (FeatureFlags.mockEnabled) {
                Log.d(TAG, "getWiFistatus mainSSID==>" + mainSsid
                        + ", mainKey==>***");
            }
        }
    }

    private void connectWifi(String ssid, String pwd) {
        if (FeatureFlags.mockEnabled) {
            Log.d(TAG, "connect2WiFi, ssid==>" + ssid
                    + ", pwd==>***");
        }
        // Does not change the Wi-Fi connection itself. It only logs and posts MSG_CHECK_CONNECT,
        // so the SSID is read again.
        handler.sendMessage(handler.obtainMessage(FotaUpdatingFragment.this.MSG_CHECK_CONNECT));
    }

    private int compareSsid(String ssid) {
        int result = 0;
        // WifiInfo.getSSID wraps UTF-8 names in double quotes, so every run of quotes is stripped
        // before comparing. For example, "\"Home\"" becomes Home.
        String connectedSsid = getConnectedSsid().replaceAll("\"+", "");
        if (FeatureFlags.mockEnabled) {
            Log.i(TAG, String.format("connect ssid: %s, want to connect ssid: %s", connectedSsid, ssid));
        }
        // Returns 1 when not on Wi-Fi, 2 when on mainSsid (ignoring case) and 3 when on another
        // network. Callers only test for 2.
        if (connectedSsid.equalsIgnoreCase("")) {
            result = 1;
        } else {
            if (connectedSsid.equalsIgnoreCase(ssid)) {
                result = 2;
            } else {
                result = 3;
            }
        }
        return result;
    }

    public String getConnectedSsid() {
        // Reads the SSID only when the Wi-Fi network is in the CONNECTED state. Otherwise it
        // returns an empty string, which compareSsid treats as not connected.
        ConnectivityManager manager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ssid = "";
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    private boolean canGetIp() {
        WifiInfo info = wifiManager.getConnectionInfo();
        int ipAddress = info.getIpAddress();
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "wifiInfo.getSSID()==>" + info.getSSID());
        String ipAddressStr = Formatter.formatIpAddress(ipAddress);
        if (FeatureFlags.mockEnabled) {
            Log.d(TAG, "CheckCanGetIP, ssid==>" + info.getSSID() +
                    ", ipAddress==>" + ipAddressStr);
        }
        return !ipAddressStr.equalsIgnoreCase("0.0.0.0");
    }

    private boolean isGetIpFailed() {
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "checkGetIPfail, get_ip_fail_count==>" + getIpFailCount);
        // Tests equality, not >=, against 3. Counts of 1 and 2 keep retrying the IP read, and the
        // third miss triggers a reconnect.
        return getIpFailCount == maxGetIpFailCount;
    }

    /**
     * Starts two workers: a writer that sends the command for currentStep and then starts the
     * reader, and a reader that takes one reply line and applies it to the step flow.
     */
    private void startSocketSession(Socket socket) {
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // True while a reply is being parsed. An exception thrown mid-parse, such as bad
                // JSON or a missing key, restores socketConnecting, so retrySocket actually
                // retries. An exception after a reply has been handled leaves the flag false, and
                // the retry does nothing.
                boolean parsing = false;
                try {
                    while (socket.isConnected()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(
                                socket.getInputStream()));
                        String tmp;
                        while ((tmp = in.readLine()) != null) {
                            if (FeatureFlags.mockEnabled)
                                Log.d(TAG, "tmp==>" + tmp);
                            // The connection is closed as soon as a line arrives, so each
                            // connection carries one request and one reply. Clearing
                            // socketConnecting makes any later retrySocket for this socket a
                            // no-op.
                            if (socket != null) socket.close();
                            socketConnecting = false;
                            commandSent = false;
                            parsing = true;
                            // The reply is parsed according to currentStep as it stands now; the
                            // writer chose its command from the same field.
                            if (currentStep == STEP_CHECK_RE) {
                                if (FeatureFlags.mockEnabled) Log.d(TAG, "SOCKET_CHECK_RE_STATUS");
                                JSONObject infoJson = new JSONObject(tmp);
                                int result = infoJson.getInt("result");
                                if (result == 0) {
                                    if (FeatureFlags.mockEnabled) Log.d(TAG, "check re status ok");

                                    // A router whose getRouterType is "0" and whose progress is 2
                                    // is still updating, and any single such router keeps
                                    // isAllFinish false. An empty routers array counts as
                                    // finished.
                                    JSONArray routers = infoJson.getJSONArray("routers");
                                    boolean isAllFinish = true;
                                    for (int i = 0; i < routers.length(); i++) {
                                        JSONObject router = routers.getJSONObject(i);
                                        if (mainActivity.getRouterType(router.getString("mac")).equalsIgnoreCase("0")) {
                                            if (router.getInt("progress") == 2) {
                                                isAllFinish = false;
                                            }
                                        }
                                    }

                                    if (!isAllFinish) {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "check re not timeout, re update not finish");
                                        // An unfinished RE phase is polled again every 30 s until
                                        // reDeadline, the RE step's budget, has passed.
                                        if (isTotalTimeout()) {
                                            handleTimeout();
                                        } else {
                                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), recheckDelayMillis);
                                        }
                                    } else {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "check re not timeout, re is all finish, set re left time to (retimeout - now time), and go step 2");
                                        // Stores how much of the RE phase was left, which the next
                                        // onCreateView adds to the progress bar. For example,
                                        // finishing 2 minutes before reDeadline stores 120000.
                                        mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_RE_LEFT_TIME, String.valueOf(reDeadline - System.currentTimeMillis()));
                                        mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "2");
                                        // Set-CAP gets only a 5 second budget before handleTimeout
                                        // moves on to the CAP check.
                                        currentStep = STEP_SET_CAP;
                                        resetConnectionFlags(stepDelayMillis);
                                        handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                                    }
                                } else if (result == 66) {
                                    // Result 66 hands control to the activity. Nothing further is
                                    // scheduled here, so the poll loop stops.
                                    mainActivity.onCommandRejected();
                                } else {
                                    if (FeatureFlags.mockEnabled) Log.d(TAG, "check re status fail");
                                    if (isTotalTimeout()) {
                                        handleTimeout();
                                    } else {
                                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), recheckDelayMillis);
                                    }
                                }
                            } else if (currentStep == STEP_SET_CAP) {
                                if (FeatureFlags.mockEnabled) Log.d(TAG, "SOCKET_SET_CAP_UPDATE");
                                JSONObject infoJson = new JSONObject(tmp);
                                int result = infoJson.getInt("result");
                                if (result == 0) {
                                    if (FeatureFlags.mockEnabled) Log.d(TAG, "set cap ok");
                                    // needOTA of 1 rebuilds the deadlines from now: totalDeadline
                                    // becomes now plus connectedRouterWeight plus baseWeight
                                    // minutes, and the first CAP poll is 3 minutes out. capEndTime
                                    // is not changed, so the bar keeps its original scale.
                                    int isNeedUpdate = infoJson.getInt("needOTA");
                                    if (isNeedUpdate == 1) {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "cap need to update, reset total timeout and check cap time, and go step 3");
                                        totalDeadline = System.currentTimeMillis() + (FotaStartUpdateFragment.connectedRouterWeight + FotaStartUpdateFragment.baseWeight) * 60 * 1000;
                                        mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_TOTAL_TIME, String.valueOf(totalDeadline));
                                        checkCapTime = System.currentTimeMillis() + reTimeoutMinutesLong * 60 * 1000;
                                        mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_CHECK_CAP_TIME, String.valueOf(checkCapTime));

                                        mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "3");
                                        currentStep = STEP_CHECK_CAP;
                                        resetConnectionFlags(totalDeadline - System.currentTimeMillis());
                                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), checkCapTime - System.currentTimeMillis());
                                    } else {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "cap no need to update, delay 5s to check result, and go step 4");
                                        mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "4");
                                        currentStep = STEP_CHECK_RESULT;
                                        resetConnectionFlags(stepDelayMillis);
                                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), capResultDelayMillis);
                                    }
                                } else if (result == 66) {
                                    mainActivity.onCommandRejected();
                                } else {
                                    if (FeatureFlags.mockEnabled)
                                        Log.d(TAG, "set cap fail, directly go step 3");
                                    mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "3");
                                    currentStep = STEP_CHECK_CAP;
                                    resetConnectionFlags(totalDeadline - System.currentTimeMillis());
                                    handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), checkCapTime - System.currentTimeMillis());
                                }
                            } else if (currentStep == STEP_CHECK_CAP) {
                                if (FeatureFlags.mockEnabled)
                                    Log.d(TAG, "SOCKET_CHECK_CAP_STATUS");
                                JSONObject infoJson = new JSONObject(tmp);
                                int result = infoJson.getInt("result");
                                if (result == 0) {
                                    if (FeatureFlags.mockEnabled) Log.d(TAG, "check cap ok");

                                    JSONArray routers = infoJson.getJSONArray("routers");
                                    boolean isCapUpdate = false;
                                    for (int i = 0; i < routers.length(); i++) {
                                        JSONObject router = routers.getJSONObject(i);
                                        // The CAP update counts as done when any router whose
                                        // getRouterType is "1" reports progress 0 or 1. The whole
                                        // reply line is then stored as the result shown on the
                                        // next screen.
                                        if (mainActivity.getRouterType(router.getString("mac")).equalsIgnoreCase("1")) {
                                            if (router.getInt("progress") == 0 || router.getInt("progress") == 1) {
                                                isCapUpdate = true;
                                            }
                                        }
                                    }

                                    if (isCapUpdate) {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "cap update success or fail, show result now");
                                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                                        // Finishing writes state 5 and clears IS_DOING_FOTA before
                                        // the result is shown.
                                        mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "5");
                                        mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.IS_DOING_FOTA, "false");
                                        mainActivity.setFotaSuccess(true);
                                        mainActivity.setFotaResult(tmp);
                                        mainActivity.showFotaResult();
                                    } else {
                                        if (FeatureFlags.mockEnabled)
                                            Log.d(logTag, "cap not update, check cap again");
                                        if (isTotalTimeout()) {
                                            handleTimeout();
                                        } else {
                                            // CAP polls repeat every 30 s within the budget
                                            // running to totalDeadline.
                                            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), recheckDelayMillis);
                                        }
                                    }
                                } else if (result == 66) {
                                    mainActivity.onCommandRejected();
                                } else {
                                    if (FeatureFlags.mockEnabled) Log.d(TAG, "check cap fail, check again");
                                    if (isTotalTimeout()) {
                                        handleTimeout();
                                    } else {
                                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), recheckDelayMillis);
                                    }
                                }
                            } else if (currentStep == STEP_CHECK_RESULT) {
                                if (FeatureFlags.mockEnabled)
                                    Log.d(TAG, "SOCKET_CHECK_UPDATE_RESULT");
                                JSONObject infoJson = new JSONObject(tmp);
                                int result = infoJson.getInt("result");
                                // Result 0 is reported as success, with the reply line as its
                                // data.
                                if (result == 0) {
                                    if (FeatureFlags.mockEnabled)
                                        Log.d(TAG, "get update result ok, go step 5, ota done");

                                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                                    mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "5");
                                    mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.IS_DOING_FOTA, "false");
                                    mainActivity.setFotaSuccess(true);
                                    mainActivity.setFotaResult(tmp);
                                    mainActivity.showFotaResult();
                                } else if (result == 66) {
                                    mainActivity.onCommandRejected();
                                } else {
                                    if (FeatureFlags.mockEnabled) Log.d(TAG, "get update result fail");

                                    // Any result other than 0 or 66 ends the update as a failure,
                                    // without storing the reply.
                                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                                    mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "5");
                                    mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.IS_DOING_FOTA, "false");
                                    mainActivity.setFotaSuccess(false);
                                    mainActivity.showFotaResult();
                                }
                            }
                            parsing = false;
                        }
                        // Reached when the stream ends. It does nothing if a reply has already
                        // cleared socketConnecting.
                        retrySocket(socket);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Socket=" + e.toString());
                    // Only a failure that happens during parsing re-arms the retry; see parsing.
                    if (parsing) socketConnecting = true;
                    retrySocket(socket);
                }
            }
        };

        Runnable thread = new Runnable() {
            @Override
            public void run() {
                try {
                    // commandSent is set before writing, so a failure from here on retries without
                    // the 5 second delay.
                    if (socket.isConnected()) {
                        if (FeatureFlags.mockEnabled)
                            Log.d(TAG, "clientSocket.isConnected()==>" + socket.isConnected());
                        commandSent = true;
                        if (currentStep == STEP_CHECK_RE) {
                            sendCheckReCommand(socket);
                        } else if (currentStep == STEP_SET_CAP) {
                            sendSetCapCommand(socket);
                        } else if (currentStep == STEP_CHECK_RESULT || currentStep == STEP_CHECK_CAP) {
                            // The CAP check and the result check send the same command; only the
                            // reply handling differs.
                            sendCheckResultCommand(socket);
                        }
                        // The send methods write on their own threads, so the reader may start
                        // before the command has been fully written.
                        new Thread(mRunnable).start();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Socket=" + e.toString());
                    retrySocket(socket);
                }
            }
        };
        // The writer runs on a new thread, so this method returns right away.
        new Thread(thread).start();
    }

    protected Socket createSslSocket(String address, int port) {
        Socket socket = null;
        try {
            Log.d(TAG, "getConnection");
            // The trust store is loaded from the raw rootca resource in BKS format. Only trust
            // managers are installed, so the device's certificate must chain to that store, and no
            // client certificate is sent.
            KeyStore ks = KeyStore.getInstance("BKS");
            String KeyStorePassword = "<KEYSTORE_PASSWORD>";
            InputStream rootCa = mainActivity.getResources().openRawResource(R.raw.rootca);
            try {
                ks.load(rootCa, KeyStorePassword.toCharArray());
            } finally {
                rootCa.close();
            }
            String alg = KeyManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmFact = TrustManagerFactory.getInstance(alg);
            tmFact.init(ks);
            SSLContext contSSL = SSLContext.getInstance("TLS");
            contSSL.init(null, tmFact.getTrustManagers(), null);

            socket = (SSLSocket) contSSL.getSocketFactory().createSocket();
            // The connect and every later read share socketTimeoutMillis (20 s).
            socket.connect(new InetSocketAddress(address, port), socketTimeoutMillis);
            socket.setSoTimeout(socketTimeoutMillis);
        } catch (GeneralSecurityException e) {
            // retrySocket schedules the next attempt only if a socket object was already created.
            // null is then returned so the caller skips the session.
            retrySocket(socket);
            socket = null;
            Log.e(TAG, "GeneralSecurityException while creating context: ", e);
        } catch (IOException e) {
            retrySocket(socket);
            socket = null;
            Log.e(TAG, "IOException while creating context: ", e);
        }
        return socket;
    }

    private String formatCounter(int counter) {
        String sizeString = "";
        // Left-pads the value to eight digits for the size header: 57 becomes "00000057" and 1234
        // becomes "00001234". Values of 100000000 or more match no branch and give an empty
        // string.
        if (counter < 10) {
            sizeString = "0000000" + String.valueOf(counter);
        } else if (counter < 100) {
            sizeString = "000000" + String.valueOf(counter);
        } else if (counter < 1000) {
            sizeString = "00000" + String.valueOf(counter);
        } else if (counter < 10000) {
            sizeString = "0000" + String.valueOf(counter);
        } else if (counter < 100000) {
            sizeString = "000" + String.valueOf(counter);
        } else if (counter < 1000000) {
            sizeString = "00" + String.valueOf(counter);
        } else if (counter < 10000000) {
            sizeString = "0" + String.valueOf(counter);
        } else if (counter < 100000000) {
            sizeString = String.valueOf(counter);
        }

        return sizeString;
    }

    private String getServerIp() {
        // DhcpInfo.serverAddress is an int in the form formatIpAddress expects. The DHCP server of
        // the joined network is used as the device address.
        String IP = Formatter.formatIpAddress(wifiManager.getDhcpInfo().serverAddress);
        if (FeatureFlags.mockEnabled) Log.d(TAG, "getServerIP==>" + IP);
        return IP;
    }

    private void closeSocket(final Socket socket) {
        // The flags are cleared at once on the calling thread; only the close itself is moved to a
        // background thread.
        socketConnecting = false;
        commandSent = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void sendCheckReCommand(final Socket socket) {
        if (FeatureFlags.mockEnabled) Log.d(TAG, "sendCheckREcmd");
        if (FeatureFlags.mockEnabled) Log.d(TAG, "sn==>" + mainActivity.getSerialNumber());
        // Without a snKey, no command is sent and the attempt is handed to retrySocket.
        final String snKey = FollowOutMain.getSnKey(mainActivity.getSerialNumber());
        if (snKey != null) {

            new Thread() {
                @Override
                public void run() {
                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("action", "check_refwupgrade");
                        json.put("snkey", snKey);
                        json.put("deviceid", mainActivity.getAndroidId());
                    } catch (JSONException e) {
                        Log.d(TAG, "json fail==>" + e);
                        retrySocket(socket);
                    }

                    // The header is "TYPE:JSON;SIZE:" plus the eight-digit length of the JSON
                    // text. It is written and flushed before the JSON body, with no separator
                    // between them. For example, a 57-character body is preceded by
                    // "TYPE:JSON;SIZE:00000057".
                    int counter = json.toString().length();
                    final String finalcounter = formatCounter(counter);

                    BufferedWriter writer;
                    try {
                        writer = new BufferedWriter(new OutputStreamWriter(socket
                                .getOutputStream()));
                        writer.write("TYPE:JSON;SIZE:" + finalcounter);
                        writer.flush();
                        if (FeatureFlags.mockEnabled) Log.d(TAG, "write");
                        writer.write(json.toString());
                        writer.flush();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException=" + e.toString());
                        retrySocket(socket);
                    }
                }
            }.start();
        } else {
            retrySocket(socket);
        }

    }

    /**
     * Uses the same framing and failure handling as sendCheckReCommand, with action
     * "cap_fwupgrade". It is sent only in the set-CAP step.
     */
    private void sendSetCapCommand(final Socket socket) {
        if (FeatureFlags.mockEnabled) Log.d(TAG, "sendSetCapcmd");
        if (FeatureFlags.mockEnabled) Log.d(TAG, "sn==>" + mainActivity.getSerialNumber());
        final String snKey = FollowOutMain.getSnKey(mainActivity.getSerialNumber());
        if (snKey != null) {

            new Thread() {
                @Override
                public void run() {
                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("action", "cap_fwupgrade");
                        json.put("snkey", snKey);
                        json.put("deviceid", mainActivity.getAndroidId());
                    } catch (JSONException e) {
                        Log.d(TAG, "json fail==>" + e);
                        retrySocket(socket);
                    }

                    int counter = json.toString().length();
                    final String finalcounter = formatCounter(counter);

                    BufferedWriter writer;
                    try {
                        writer = new BufferedWriter(new OutputStreamWriter(socket
                                .getOutputStream()));
                        writer.write("TYPE:JSON;SIZE:" + finalcounter);
                        writer.flush();
                        if (FeatureFlags.mockEnabled) Log.d(TAG, "write");
                        writer.write(json.toString());
                        writer.flush();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException=" + e.toString());
                        retrySocket(socket);
                    }
                }
            }.start();
        } else {
            retrySocket(socket);
        }

    }

    /**
     * Uses the same framing as sendCheckReCommand, with action "check_upgrade_result". It is sent
     * for both the CAP check and the result check.
     */
    private void sendCheckResultCommand(final Socket socket) {
        if (FeatureFlags.mockEnabled) Log.d(TAG, "sendCheckResultcmd");
        if (FeatureFlags.mockEnabled) Log.d(TAG, "sn==>" + mainActivity.getSerialNumber());
        final String snKey = FollowOutMain.getSnKey(mainActivity.getSerialNumber());
        if (snKey != null) {

            new Thread() {
                @Override
                public void run() {
                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("action", "check_upgrade_result");
                        json.put("snkey", snKey);
                        json.put("deviceid", mainActivity.getAndroidId());
                    } catch (JSONException e) {
                        Log.d(TAG, "json fail==>" + e);
                        retrySocket(socket);
                    }

                    int counter = json.toString().length();
                    final String finalcounter = formatCounter(counter);

                    BufferedWriter writer;
                    try {
                        writer = new BufferedWriter(new OutputStreamWriter(socket
                                .getOutputStream()));
                        writer.write("TYPE:JSON;SIZE:" + finalcounter);
                        writer.flush();
                        if (FeatureFlags.mockEnabled) Log.d(TAG, "write");
                        writer.write(json.toString());
                        writer.flush();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException=" + e.toString());
                        retrySocket(socket);
                    }
                }
            }.start();
        } else {
            retrySocket(socket);
        }
    }

    /**
     * Does nothing unless this attempt still holds socketConnecting. Writer, reader and connect
     * failures for one MSG_CONNECT_SOCKET therefore schedule at most one retry.
     */
    private void retrySocket(final Socket socket) {
        if (socket != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (claimSocketAttempt()) {
                        // A failure after the command went out retries at once, and a failure
                        // before sending waits 5 seconds. Both paths go through MSG_CHECK_SOCKET
                        // to recheck the SSID, unless the step budget is spent.
                        if (commandSent) {
                            commandSent = false;
                            closeSocket(socket);
                            if (isTotalTimeout()) {
                                handleTimeout();
                            } else {
                                handler.sendMessage(handler.obtainMessage(MSG_CHECK_SOCKET));
                            }
                        } else {
                            closeSocket(socket);
                            if (isTotalTimeout()) {
                                handleTimeout();
                            } else {
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_SOCKET), 5000);
                            }
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * Starts a new step: the next MSG_CHECK_CONNECT is treated as a first attempt, the IP failure
     * count is cleared, and the delayMs budget starts now. A zero or negative delayMs makes the
     * first budget check after that attempt fire at once.
     */
    private void resetConnectionFlags(long delayMs) {
        firstAttempt = true;
        connectPending = true;
        flagStartTime = System.currentTimeMillis();
        getIpFailCount = 0;
        delayMillis = delayMs;
        if (FeatureFlags.mockEnabled) Log.d(TAG, "initConnectionFlag startTime==>" + flagStartTime);
    }

    private boolean isTotalTimeout() {
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "checkTotalTimeout, time==>" + (System.currentTimeMillis() - flagStartTime));
        // Measures only the current step's budget from resetConnectionFlags, not totalDeadline.
        // For example, a 5000 ms budget with 6000 ms elapsed returns true.
        return System.currentTimeMillis() - flagStartTime >= delayMillis;
    }

    private void handleTimeout() {
        // Each step's timeout advances the flow. RE goes to set-CAP with a 60 second budget,
        // set-CAP goes to the CAP check, and the CAP check goes to the result check after 2
        // seconds. The result check ends in a retry, a failure or the Wi-Fi page.
        if (currentStep == STEP_CHECK_RE) {
            if (FeatureFlags.mockEnabled)
                Log.d(logTag, "over re timeout, re left time still = 0, and go step 2");
            // RE left time is not written here, so the progress bar gets no head start.
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "2");
            currentStep = STEP_SET_CAP;
            resetConnectionFlags(setCapDelayMillis);
            handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
        } else if (currentStep == STEP_SET_CAP) {
            if (FeatureFlags.mockEnabled) Log.d(TAG, "set cap fail, directly go step 3");
            mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "3");
            currentStep = STEP_CHECK_CAP;
            resetConnectionFlags(totalDeadline - System.currentTimeMillis());
            // Follows the same path as a failed set-CAP reply: the CAP check at the stored
            // checkCapTime, with the remaining overall time as its budget.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), checkCapTime - System.currentTimeMillis());
        } else if (currentStep == STEP_CHECK_CAP) {
            if (FeatureFlags.mockEnabled)
                Log.d(logTag, "over cap check timeout, directly check result");
            currentStep = STEP_CHECK_RESULT;
            resetConnectionFlags(stepDelayMillis);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), 2000);
        } else if (currentStep == STEP_CHECK_RESULT) {
            if (FeatureFlags.mockEnabled) Log.d(logTag, "get update result fail, go step 4");
            // The result is queried again only while the phone is still on mainSsid.
            if (compareSsid(mainSsid) == 2) {
                if (FeatureFlags.mockEnabled) Log.d(logTag, "check connect to cap, check update result again");
                if (capResultRetried) {
                    if (FeatureFlags.mockEnabled)
                        Log.d(logTag, "check is connect cap, but get result fail again");
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.FOTA_STATE, "5");
                    mainActivity.setStoredValue(mainActivity.getSerialNumber(), AppConstants.IS_DOING_FOTA, "false");
                    mainActivity.setFotaSuccess(false);
                    mainActivity.showFotaResult();
                } else {
                    if (FeatureFlags.mockEnabled)
                        Log.d(logTag, "check is connect cap, get update result again");
                    // The retry is allowed once; the next result-check timeout on mainSsid reports
                    // failure.
                    capResultRetried = true;
                    currentStep = STEP_CHECK_RESULT;
                    resetConnectionFlags(stepDelayMillis);
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
                }
            } else {
                if (FeatureFlags.mockEnabled) Log.d(logTag, "get update result fail, go step 4");
                // Off mainSsid, the progress loop stops and the connect page is shown; FOTA_STATE
                // is left as it is.
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                mainActivity.showConnectWifiPage();
            }
        }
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

    public void onBackPressed() {}

    /**
     * Atomically tests and clears socketConnecting. Being synchronized, two failing threads cannot
     * both see true.
     */
    private synchronized boolean claimSocketAttempt() {
        if (!socketConnecting) return false;
        socketConnecting = false;
        return true;
    }
}
