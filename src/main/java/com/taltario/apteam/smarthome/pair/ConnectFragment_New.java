/*
 * Drives device pairing over Bluetooth, sending up to three kinds of request: a CA check, a
 * set2cap (WPS) request and a network check. The field state records which request is current.
 * flowHandler loops through check-connection, scan, connect and send steps, and onScanBack,
 * onConnectBack and onSocketResult feed results back into that loop. Each phase starts with
 * initBtConnection, which resets the shared 60 s deadline that the retry paths test before showing
 * an error for that phase. Successful replies move state forward and show the next step number,
 * and a WPS success hands off to the activity's active page through activeHandler.
 */
package com.taltario.apteam.smarthome.pair;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by FollowOutMain: onCreate casts the activity to it, and every Bluetooth,
 * encoding and navigation step goes through that reference.
 */
public class ConnectFragment_New extends BaseFragment {
    private TextView titleView;
    private TextView subMsgView;
    private TextView stepView;
    private ImageView statusImage;
    private FollowOutMain followOutMain;

    /**
     * Message codes for flowHandler. msgGoActive shares the value 1 with msgBtConnect, but it is
     * only ever sent to activeHandler, so the two never meet in one switch.
     */
    private final int msgBtConnect = 1;
    private final int msgGoActive = 1;
    private final int msgCheckBtConnect = 2;
    private final int msgScanBt = 3;
    private final int msgCheckScanBt = 4;
    private final int msgSendMsg = 5;

    // Which request is sent to the device once Bluetooth is connected
    private int stateIdle = 0;
    private int stateWps = 1;
    private int stateCheckCa = 2;
    private int stateCheckNetwork = 3;
    /**
     * onCreateView moves state to stateCheckCa before the first message is posted. While state is
     * stateIdle, msgSendMsg sends nothing and the timeout branches show no error, because no state
     * branch matches it.
     */
    private int state = stateIdle;

    /**
     * The current phase's deadline is startTime plus btTimeout (in ms), and initBtConnection sets
     * both.
     */
    private long startTime = 0;
    private int btTimeout = 0;

    /**
     * Counts "no network" replies, and reaching maxPingFailCount ends the check with
     * onNetworkUnavailable. Nothing resets it, so the count carries across every network check in
     * this fragment.
     */
    private int pingFailCount = 0;
    private int maxPingFailCount = 3;

    /**
     * A separate 60 s window for repeated result-99 replies in the WPS phase, retried every 5 s.
     * It starts at the first 99 and, since setCapStarted is never cleared, it is not restarted
     * later.
     */
    private long setCapStartTime = 0;
    private int setCapTimeout = 60*1000;
    private int setCapRetryDelay = 5*1000;
    private boolean setCapStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) Log.d("momo", "ConnectFragment_New onCreate");
        followOutMain = (FollowOutMain) this.getActivity();
        // prepareConnect runs here in onCreate, before onCreateView calls startConnecting.
        followOutMain.prepareConnect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.pair_net_restart, container, false);

        titleView = (TextView) rootView.findViewById(R.id.title);
        subMsgView = (TextView) rootView.findViewById(R.id.submsg1);
        stepView = (TextView) rootView.findViewById(R.id.step);

        statusImage = (ImageView) rootView.findViewById(R.id.image);

        titleView.setText(getResources().getString(R.string.pair_active_title));
        subMsgView.setText(getResources().getString(R.string.pair_active_msg));
        subMsgView.setVisibility(View.VISIBLE);
        // Step 1 is the CA check; later replies show step 2 (WPS) and step 4 (network check).
        showStepMessage(1);

        // Only H7a devices change the status image; other types keep the layout's image.
        if (followOutMain.getDeviceType()==followOutMain.deviceTypeH7a){
            statusImage.setImageResource(R.drawable.bg_h7a_led_status_green);
        }

        followOutMain.startConnecting();

        // Starts the CA-check phase with a 60000 ms budget and kicks the loop. The first
        // msgCheckBtConnect sends the request at once if already connected, otherwise it starts
        // scanning.
        initBtConnection(60*1000,stateCheckCa);
        flowHandler.sendMessage(flowHandler.obtainMessage(msgCheckBtConnect));

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops pending and delayed messages on both handlers, so no queued step calls into the
        // activity after the fragment is destroyed.
        flowHandler.removeCallbacksAndMessages(null);
        activeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void reset(){

    }

    /**
     * Begins a phase: it stores the budget in ms and the request to send, and restarts the clock.
     * Each phase change, for example from CA check to WPS, gets a fresh budget.
     */
    private void initBtConnection(int totaltimeout, int doBTitem){
        if (FeatureFlags.mockEnabled) Log.d("momo", "initBTConnectionFlag, totaltimeout==>"+totaltimeout+", doBTitem==>"+doBTitem);
        btTimeout = totaltimeout;
        startTime = System.currentTimeMillis();
        state = doBTitem;
    }

    /**
     * True once the current phase has used its whole budget. For example, with a start at t=0 and
     * 60000 ms, a check at 59999 ms gives false and a check at 60000 ms gives true.
     */
    private boolean checkBtTotalTimeout(){
        if (FeatureFlags.mockEnabled)
            Log.d("momo", "checkBTTotalTimeout, time==>" + (System.currentTimeMillis() - startTime));
        if (System.currentTimeMillis() - startTime >= btTimeout) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With the limit of 3, the third "no network" reply makes this true.
     */
    private boolean checkPingGoogleFail(){
        if (FeatureFlags.mockEnabled) Log.d("momo","checkPingGoogleFail, ping_google_fail_count==>"+pingFailCount);
        return pingFailCount == maxPingFailCount;
    }

    private void markSetCapStarted(long time){
        setCapStarted = true;
        setCapStartTime = time;
    }

    /**
     * True once 60000 ms have passed since the first 99 reply. With the 5000 ms retry delay plus
     * reply time, at most twelve retries get scheduled before the caller shows 3-6.
     */
    private boolean checkSetCapTotalTimeout(){
        if (FeatureFlags.mockEnabled)
            Log.d("momo", "checkSetCapTotalTimeout, time==>" + (System.currentTimeMillis() - setCapStartTime));
        return System.currentTimeMillis() - setCapStartTime >= setCapTimeout;
    }

    /**
     * Sends JSON with action checkcafirst, the encoded pair key and the Android id. A null encoded
     * key or a JSON error goes to handleBtException, which retries the send or the scan after 1 s
     * until the phase deadline.
     */
    private void sendCheckCaRequest(){
        if (FeatureFlags.mockEnabled) Log.d("momo", "askCapACjson");
        String p = followOutMain.encode(followOutMain.getPairKey());
        if(p!=null) {
            try {
                JSONObject ackapJson = new JSONObject();
                ackapJson.put("action", "checkcafirst");
                ackapJson.put("snkey", p);
                ackapJson.put("deviceid", followOutMain.getAndroidId());
                followOutMain.sendBtMessage(ackapJson.toString());
            } catch (JSONException e) {
                handleBtException();
            }
        }else{
            handleBtException();
        }
    }

    /**
     * Same message shape with action set2cap. It is sent in the WPS phase and sent again after
     * each 99 reply by way of msgCheckBtConnect.
     */
    private void sendWpsToCapRequest(){
        if (FeatureFlags.mockEnabled) Log.d("momo", "sendWPStoCapJson");
        String p = followOutMain.encode(followOutMain.getPairKey());
        if(p!=null) {
            try {
                JSONObject set2capJson = new JSONObject();
                set2capJson.put("action", "set2cap");
                set2capJson.put("snkey", p);
                set2capJson.put("deviceid", followOutMain.getAndroidId());
                followOutMain.sendBtMessage(set2capJson.toString());
            } catch (JSONException e) {
                handleBtException();
            }
        }else{
            handleBtException();
        }
    }

    /**
     * Same message shape with action checknetwork. It is sent again after each "no network" reply
     * until the failure limit.
     */
    private void sendCheckNetworkRequest(){
        if (FeatureFlags.mockEnabled) Log.d("momo", "checkNetworkJson");
        String p = followOutMain.encode(followOutMain.getPairKey());
        if(p!=null) {
            try {
                JSONObject checkNetworkJson = new JSONObject();
                checkNetworkJson.put("action", "checknetwork");
                checkNetworkJson.put("snkey", p);
                checkNetworkJson.put("deviceid", followOutMain.getAndroidId());
                followOutMain.sendBtMessage(checkNetworkJson.toString());
            } catch (JSONException e) {
                handleBtException();
            }
        }else{
            handleBtException();
        }
    }

    /**
     * Handles a failed send or an unreadable reply. Past the phase deadline it shows that phase's
     * error, and in stateIdle it shows nothing. Otherwise it waits 1 s, then resends if the link
     * is still up or rescans if it is not.
     */
    public void handleBtException(){
        if (FeatureFlags.mockEnabled) Log.d("momo", "handleBTException");
        if(checkBtTotalTimeout()){
            if (state==stateWps) {
                followOutMain.showPairError("2-4");
            } else if(state==stateCheckCa) {
                followOutMain.showPairError("1-4");
            } else if(state==stateCheckNetwork){
                followOutMain.showPairError("4-4");
            }
        }else{
            if(followOutMain.isBtConnected()) {
                flowHandler.sendMessageDelayed(flowHandler.obtainMessage(msgSendMsg), 1000);
            }else{
                flowHandler.sendMessageDelayed(flowHandler.obtainMessage(msgScanBt), 1000);
            }
        }

    }

    /**
     * Handles a device reply. The integer "result" field is read according to the current state;
     * bad JSON or a missing field goes to handleBtException. Result values without a branch of
     * their own end the phase with that state's "other fail" error.
     */
    public void onSocketResult(String result){
        if (FeatureFlags.mockEnabled) Log.d("momo", "receiveResult==>" + result);
        try {
            JSONObject resultJson = new JSONObject(result);
            int result1 = resultJson.getInt("result");
            // 77: verification failed, 66: device id rejected
            if(state==stateCheckCa){
                if (FeatureFlags.mockEnabled) Log.d("momo", "SOCKET_CHECK_CA");
                // No CA: moves to the WPS phase with a fresh 60000 ms budget and restarts the
                // loop, which sends set2cap once connected.
                if(result1==0) {
                    //sendWpsToCap
                    if (FeatureFlags.mockEnabled) Log.d("momo", "no CA");
                    showStepMessage(2);
                    followOutMain.startWpsStep();
                    initBtConnection(60*1000,stateWps);
                    flowHandler.sendMessage(flowHandler.obtainMessage(msgCheckBtConnect));
                }else if(result1==1){//have ca
                    if (FeatureFlags.mockEnabled) Log.d("momo", "has CA");
                    // Unlike the other CA-check errors, this branch stops Bluetooth before
                    // reporting.
                    followOutMain.stopBtConnection();
                    followOutMain.showPairError("1-5");
                }else if(result1==77){
                    if (FeatureFlags.mockEnabled) Log.d("momo", "verify fail");
                    followOutMain.showPairError("1-4");
                }else if(result1==66){
                    if (FeatureFlags.mockEnabled) Log.d("momo", "deivce id fail");
                    followOutMain.showPairError("1-5");
                }else{
                    if (FeatureFlags.mockEnabled) Log.d("momo", "other fail");
                    followOutMain.showPairError("1-4-1");
                }
            }else if(state==stateWps) {
                if (FeatureFlags.mockEnabled) Log.d("momo", "SOCKET_WPS_CAP");
                if(result1==0) {
                    if (FeatureFlags.mockEnabled) Log.d("momo", "ok");
                    // Posted to activeHandler rather than called directly, so goActivePage runs
                    // from that handler's queue after this method returns.
                    activeHandler.sendMessage(activeHandler.obtainMessage(msgGoActive));
                }else if(result1==-1){
                    if (FeatureFlags.mockEnabled) Log.d("momo", "already cap");
                    // Result -1 skips to the network check, shown as step 4, again with a fresh
                    // 60000 ms budget.
                    showStepMessage(4);
                    initBtConnection(60*1000,stateCheckNetwork);
                    flowHandler.sendMessage(flowHandler.obtainMessage(msgCheckBtConnect));
                }else if(result1==77) {
                    if (FeatureFlags.mockEnabled) Log.d("momo", "verify fail");
                    followOutMain.showPairError("2-4");
                }else if(result1==66){
                    if (FeatureFlags.mockEnabled) Log.d("momo", "deivce id fail");
                    followOutMain.showPairError("2-5");
                }else if(result1==99){
                    if (FeatureFlags.mockEnabled) Log.d("momo", "set cap ing");
                    // Only the first 99 starts the window; later ones measure against that same
                    // start.
                    if(!setCapStarted){
                        setCapStarted = false;
                        markSetCapStarted(System.currentTimeMillis());
                    }

                    // Example: the first 99 arrives at t=0 and retries follow every 5000 ms plus
                    // reply time. A 99 arriving at 60000 ms or later shows 3-6, while earlier ones
                    // schedule another msgCheckBtConnect.
                    if(checkSetCapTotalTimeout()){
                        followOutMain.showPairError("3-6");
                    }else {
                        flowHandler.sendMessageDelayed(flowHandler.obtainMessage(msgCheckBtConnect), setCapRetryDelay);
                    }
                }else if(result1==-2){
                    if (FeatureFlags.mockEnabled) Log.d("momo", "already re");
                    followOutMain.showPairError("3-5");
                }else{
                    if (FeatureFlags.mockEnabled) Log.d("momo", "other fail");
                    followOutMain.showPairError("2-4-1");
                }
            }else if(state==stateCheckNetwork){
                if (FeatureFlags.mockEnabled) Log.d("momo", "SOCKET_CHECK_NETWORK");
                if(result1==0) {//have network
                    if (FeatureFlags.mockEnabled) Log.d("momo", "have network");
                    followOutMain.onNetworkAvailable();
                }else if(result1==1){//no network
                    if (FeatureFlags.mockEnabled) Log.d("momo", "no network");
                    // Each "no network" reply counts. The third one stops Bluetooth and reports no
                    // network; earlier ones recheck at once through msgCheckBtConnect.
                    pingFailCount++;
                    if(checkPingGoogleFail()){
                        followOutMain.stopBtConnection();
                        followOutMain.onNetworkUnavailable();
                    }else{
                        flowHandler.sendMessage(flowHandler.obtainMessage(msgCheckBtConnect));
                    }
                }else if(result1==77){
                    if (FeatureFlags.mockEnabled) Log.d("momo", "verify fail");
                    followOutMain.showPairError("4-4");
                }else if(result1==66){
                    if (FeatureFlags.mockEnabled) Log.d("momo", "device id fail");
                    followOutMain.showPairError("4-5");
                }else{
                    if (FeatureFlags.mockEnabled) Log.d("momo", "other fail");
                    followOutMain.showPairError("4-4-1");
                }
            }
        } catch (JSONException e) {
            handleBtException();
        }
    }

    /**
     * Scan callback: re-enters the loop to check whether the device was found.
     */
    public void onScanBack(){
        if (FeatureFlags.mockEnabled) Log.d("momo", "scanBack");
        flowHandler.sendMessage(flowHandler.obtainMessage(msgCheckScanBt));
    }

    /**
     * Connect callback: waits 1 s, then checks the link, which either sends the request or
     * rescans.
     */
    public void onConnectBack(){
        if (FeatureFlags.mockEnabled) Log.d("momo", "connectBack");
        flowHandler.sendMessageDelayed(flowHandler.obtainMessage(msgCheckBtConnect), 1000);
    }

    /**
     * The pairing loop. The no-argument Handler constructor binds it to the looper of the thread
     * that builds the fragment. Messages flow check-connection, scan, then (after onScanBack)
     * check-scan, connect, then (after onConnectBack) check-connection again, and finally send.
     */
    Handler flowHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCheckBtConnect: {
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CHECK_BT_CONNECT");
                    if(followOutMain.isBtConnected()) {
                        flowHandler.sendMessage(flowHandler.obtainMessage(msgSendMsg));
                    }else{
                        // Only the not-connected path tests the deadline here; a connected link
                        // always goes on to send.
                        if(checkBtTotalTimeout()){
                            if (state==stateWps) {
                                followOutMain.showPairError("2-2");
                            } else if(state==stateCheckCa) {
                                followOutMain.showPairError("1-2");
                            } else if(state==stateCheckNetwork){
                                followOutMain.showPairError("4-2");
                            }
                        }else{
                            // Still within budget: scans again, and onScanBack resumes the loop.
                            flowHandler.sendMessage(flowHandler.obtainMessage(msgScanBt));
                        }
                    }
                    break;
                }
                case msgBtConnect: {
                    if (FeatureFlags.mockEnabled) Log.d("momo", "BT_CONNECT");
                    followOutMain.connectBt();
                    break;
                }
                case msgScanBt: {
                    if (FeatureFlags.mockEnabled) Log.d("momo", "SCAN_BT");
                    followOutMain.scanBt();
                    break;
                }
                case msgCheckScanBt: {
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CHECK_SCAN_BT");
                    if(followOutMain.isBtDeviceFound()) {
                        flowHandler.sendMessage(flowHandler.obtainMessage(msgBtConnect));
                    }else{
                        // Device not found: past the deadline, the WPS state shows 2-1 and any
                        // other state shows 1-1; otherwise it scans again at once.
                        if(checkBtTotalTimeout()){
                            if (state==stateWps) {
                                followOutMain.showPairError("2-1");
                            } else {
                                followOutMain.showPairError("1-1");
                            }
                        }else{
                            flowHandler.sendMessage(flowHandler.obtainMessage(msgScanBt));
                        }
                    }
                    break;
                }
                // Sends the request for the current state; the reply comes back through
                // onSocketResult.
                case msgSendMsg: {
                    if (FeatureFlags.mockEnabled) Log.d("momo", "SEND_MSG");
                    if(state==stateCheckCa){
                        sendCheckCaRequest();
                    }else if(state==stateWps){
                        sendWpsToCapRequest();
                    }else if(state==stateCheckNetwork){
                        sendCheckNetworkRequest();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Used only to open the active page, which keeps msgGoActive apart from flowHandler's codes.
     */
    Handler activeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgGoActive: {
                    if (FeatureFlags.mockEnabled) Log.d("momo", "GoActivePage");
                    followOutMain.goActivePage();
                    break;
                }
            }
        }
    };

    /**
     * Builds pair_step_msg1, then the number, then pair_step_msg2; for example, step 2 puts "2"
     * between the two strings. runOnUiThread runs the update at once on the UI thread and
     * otherwise posts it there.
     */
    private void showStepMessage(final int stepNumber){
        followOutMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepView.setText(getResources().getString(R.string.pair_step_msg1)+ stepNumber +getResources().getString(R.string.pair_step_msg2));
            }
        });
    }
}
