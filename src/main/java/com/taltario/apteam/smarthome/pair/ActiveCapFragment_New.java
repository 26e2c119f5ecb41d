/*
 * Runs one Bluetooth-driven pairing step. Once the view is built, it opens a 60-second Bluetooth
 * window in the WPS state and, 20 seconds later, starts a handler loop that checks the link,
 * scans, connects and then sends a JSON query through the host activity. Activity callbacks
 * (onScanBack, onConnectBack) post messages back into the same handler, and receiveResult reads
 * each reply. A zero reply in the WPS state switches to the network state with a fresh window and
 * restarts the loop. Other replies finish the step, retry, or raise a pair error code. The steps
 * share currentState, the two start times and the failed-network counter.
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

public class ActiveCapFragment_New extends BaseFragment{
    private FollowOutMain mainActivity;

    // UI
    private TextView titleText;
    private TextView subMsgText;
    private TextView stepText;
    private ImageView statusImage;

    /**
     * currentState holds one of these values, and only initBtConnection changes it. Idle is left
     * as soon as onCreateView runs, and in idle every handler branch that tests the state does
     * nothing.
     */
    private int stateIdle = 0;

    private int stateWps = 2;
    private int stateNetwork = 3;

    private int currentState = stateIdle;

    /**
     * Both are set together by initBtConnection, and isBtTimedOut measures the time elapsed since
     * btStartTime against btTimeout in milliseconds.
     */
    private long btStartTime = 0L;
    private int btTimeout = 0;

    /**
     * Raised by one for each reply of 1 in the network state and never reset, so the third such
     * reply ends the step.
     */
    private int pingGoogleFailCount = 0;
    private int maxPingGoogleFails = 3;

    /**
     * Set once in onCreateView, so the 120-second budget for replies of 99 also counts the
     * 20-second initial delay.
     */
    private long capStartTime = 0L;
    private int setCapTimeout = 120000;

    /**
     * The first link check waits initialCheckDelay; replies of 99 are polled again every
     * retryDelay.
     */
    private int initialCheckDelay = 20000;
    private int retryDelay = 5000;

    /**
     * Values for Message.what that select a branch in the handler below.
     */
    private final int msgBtConnect = 1;
    private final int msgCheckBtConnect = 2;
    private final int msgScanBt = 3;
    private final int msgCheckScanBt = 4;
    private final int msgSendMsg = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "ActiveCapFragment_New onCreate");
        }

        // The host must be FollowOutMain, or this cast throws ClassCastException.
        mainActivity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pair_net_restart, container, false);

        titleText = (TextView) view.findViewById(R.id.title);
        subMsgText = (TextView) view.findViewById(R.id.submsg1);
        stepText = (TextView) view.findViewById(R.id.step);
        statusImage = (ImageView) view.findViewById(R.id.image);

        titleText.setText(getResources().getString(R.string.pair_active_title));
        subMsgText.setText(getResources().getString(R.string.pair_active_msg));
        subMsgText.setVisibility(View.VISIBLE);
        // Step 3 covers the WPS check; a zero WPS reply moves the display to step 4.
        showStepMessage(3);
        if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a)
            statusImage.setImageResource(R.drawable.bg_h7a_led_status_green);

        // Recorded before the loop starts, so later isSetCapTimedOut calls count from view
        // creation.
        setCapStartTime(System.currentTimeMillis());
        // Opens a 60000 ms window in the WPS state; the first check below falls 20 s into it.
        initBtConnection(60000, stateWps);

        // first connection check after the initial delay
        handler.sendMessageDelayed(handler.obtainMessage(msgCheckBtConnect), initialCheckDelay);

        return view;
    }

    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds the
     * fragment. Flow: check, then send if connected, error if timed out, otherwise scan; scan,
     * then onScanBack, then check scan, which connects if found, errors if timed out, otherwise
     * scans again; connect, then onConnectBack, then check.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgBtConnect:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "BT_CONNECT");
                    }

                    mainActivity.connectBt();
                    break;
                case msgCheckBtConnect:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "CHECK_BT_CONNECT");
                    }

                    // Timeouts while checking the link give codes ending in 2, while timeouts
                    // while scanning give codes ending in 1.
                    if (mainActivity.isBtConnected()) {
                        handler.sendMessage(handler.obtainMessage(msgSendMsg));
                    } else if (isBtTimedOut()) {
                        if (currentState == stateWps) {
                            mainActivity.showPairError("3-2");
                        } else if (currentState == stateNetwork) {
                            mainActivity.showPairError("4-2");
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(msgScanBt));
                    }
                    break;
                case msgScanBt:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "SCAN_BT");
                    }

                    mainActivity.scanBt();
                    break;
                case msgCheckScanBt:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "CHECK_SCAN_BT");
                    }

                    if (mainActivity.isBtDeviceFound()) {
                        handler.sendMessage(handler.obtainMessage(msgBtConnect));
                    } else if (isBtTimedOut()) {
                        if (currentState == stateWps) {
                            mainActivity.showPairError("3-1");
                        } else if (currentState == stateNetwork) {
                            mainActivity.showPairError("4-1");
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(msgScanBt));
                    }
                    break;
                case msgSendMsg:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "SEND_MSG");
                    }

                    // Picks the query for the current stage; in idle nothing is sent and the loop
                    // stops.
                    if (currentState == stateWps) {
                        sendWpsCheck();
                    } else if (currentState == stateNetwork) {
                        sendNetworkCheck();
                    }
                    break;
            }
        }
    };

    public void reset() {

    }

    /**
     * Restarts the timeout window and sets the stage. For example, a zero WPS reply at t=45 s
     * opens a network window from 45 s to 105 s.
     */
    private void initBtConnection(int totaltimeout, int doBtItem) {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "initBTConnectionFlag, totaltimeout==>" + totaltimeout + ", doBTitem==>" + doBtItem);
        }

        // 1. timeout
        this.btTimeout = totaltimeout;
        this.btStartTime = System.currentTimeMillis();

        // 2. next step
        currentState = doBtItem;
    }

    private boolean isBtTimedOut() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "checkBTTotalTimeout, time==>" + (System.currentTimeMillis() - btStartTime));
        }

        // Uses >=, so a timeout of 0 counts as already expired.
        if ((System.currentTimeMillis() - btStartTime) >= btTimeout) {
            return true;
        }

        return false;
    }

    private boolean isPingGoogleFailed() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "checkPingGoogleFail, ping_google_fail_count==>" + pingGoogleFailCount);
        }

        // Uses equality, which works because the counter only grows by one from 0 and so hits 3
        // exactly on the third failure.
        if (pingGoogleFailCount == maxPingGoogleFails) {
            return true;
        }

        return false;
    }

    private void setCapStartTime(long time) {
        capStartTime = time;
    }

    private boolean isSetCapTimedOut() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "checkSetCapTotalTimeout, time==>" + (System.currentTimeMillis() - capStartTime));
        }

        // Example: with a start at t=0, a reply of 99 at 118 s retries, and the next reply at
        // about 123 s or later shows 3-6.
        if ((System.currentTimeMillis() - capStartTime) >= setCapTimeout) {
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // Drops queued messages, including delayed checks up to 20 s ahead, so none run after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void sendWpsCheck() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "checkWpsJson");
        }

        // A null key is handled like a send failure, through the retry path in handleBtException.
        String snKey = FollowOutMain.toSnKey(mainActivity.getSerialNumber());

        if (snKey != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("action", "get2capstate");
                json.put("snkey", snKey);
                json.put("deviceid", mainActivity.getAndroidId());

                mainActivity.sendBtMessage(json.toString());
            } catch (JSONException e) {
                handleBtException();
            }
        } else {
            handleBtException();
        }
    }

    private void sendNetworkCheck() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "checkNetworkJson");
        }

        String snKey = FollowOutMain.toSnKey(mainActivity.getSerialNumber());

        if (snKey != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("action", "checknetwork");
                json.put("snkey", snKey);
                json.put("deviceid", mainActivity.getAndroidId());

                mainActivity.sendBtMessage(json.toString());
            } catch (JSONException e) {
                handleBtException();
            }
        } else {
            handleBtException();
        }
    }

    /**
     * Shared failure path. Within the window it retries after 1 s, resending if still connected
     * and rescanning if not. Once the window has passed, it shows a code ending in 4 for the
     * current stage.
     */
    public void handleBtException() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "handleBTException");
        }

        if (isBtTimedOut()) {
            if (currentState == stateWps) {
                mainActivity.showPairError("3-4");
            } else if (currentState == stateNetwork) {
                mainActivity.showPairError("4-4");
            }
        } else {
            if (mainActivity.isBtConnected()) {
                handler.sendMessageDelayed(handler.obtainMessage(msgSendMsg), 1000);
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(msgScanBt), 1000);
            }
        }
    }

    /**
     * Parses a reply and acts on its integer "result" according to the current stage. A parse
     * error or a missing "result" key goes to handleBtException.
     */
    public void receiveResult(String bleResult) {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "receiveResult==>" + bleResult);
        }

        // If a JSONException is thrown before the result is read, this 0 is never used because the catch
        // leaves through handleBtException.
        int internalCode = 0;
        try {
            JSONObject json = new JSONObject(bleResult);
            internalCode = json.getInt("result");

            if (currentState == stateWps) {
                if (FeatureFlags.mockEnabled) {
                    Log.d("momo", "SOCKET_CHECK_WPS");
                }

                // Success here starts the network stage at once, with a new 60-second window and
                // an immediate link check.
                if (internalCode == 0) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "check is cap");
                    }

                    showStepMessage(4);
                    initBtConnection(60000, stateNetwork);
                    handler.sendMessage(handler.obtainMessage(msgCheckBtConnect));
                } else if (internalCode == 77) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "verify fail");
                    }

                    mainActivity.showPairError("3-7");
                } else if (internalCode == 66) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "device id fail");
                    }

                    mainActivity.showPairError("3-8");
                } else if (internalCode == 99) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "set cap ing");
                    }

                    // This code keeps polling every 5 s until the cap budget from onCreateView
                    // runs out.
                    if (isSetCapTimedOut()) {
                        mainActivity.showPairError("3-6");
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(msgCheckBtConnect), retryDelay);
                    }
                } else if (internalCode == -3) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "set cap not start");
                    }

                    mainActivity.showPairError("3-5");
                } else {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "other fail");
                    }

                    mainActivity.showPairError("3-4-1");
                }
            } else if (currentState == stateNetwork) {
                if (FeatureFlags.mockEnabled) {
                    Log.d("momo", "SOCKET_CHECK_NETWORK");
                }

                if (internalCode == 0) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "have network");
                    }

                    mainActivity.onNetworkConnected();
                } else if (internalCode == 1) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "no network");
                    }

                    // The first and second replies of 1 recheck at once; the third disconnects and
                    // shows the no-network screen.
                    pingGoogleFailCount++;

                    if (isPingGoogleFailed()) {
                        mainActivity.disconnectBt();
                        mainActivity.showNoNetwork();
                    } else {
                        handler.sendMessage(handler.obtainMessage(msgCheckBtConnect));
                    }
                } else if (internalCode == 77) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "verify fail");
                    }

                    mainActivity.showPairError("4-4");
                } else if (internalCode == 66) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "device id fail");
                    }

                    mainActivity.showPairError("4-5");
                } else {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "other fail");
                    }

                    mainActivity.showPairError("4-4-1");
                }
            }
        } catch (JSONException e) {
            handleBtException();
        }
    }

    public void onScanBack() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "scanBack");
        }

        // Posted rather than run directly, so the scan result is checked on the handler's thread.
        handler.sendMessage(handler.obtainMessage(msgCheckScanBt));
    }

    public void onConnectBack() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "connectBack");
        }

        // Waits one second after a connect attempt before testing the link.
        handler.sendMessageDelayed(handler.obtainMessage(msgCheckBtConnect), 1000);
    }

    /**
     * Runs on the UI thread, so it can be called from receiveResult on any thread; stepText must
     * already exist, so the view has to be created first.
     */
    private void showStepMessage(final int step) {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                stepText.setText(getResources().getString(R.string.pair_step_msg1) + step + getResources().getString(R.string.pair_step_msg2));
            }
        });
    }
}
