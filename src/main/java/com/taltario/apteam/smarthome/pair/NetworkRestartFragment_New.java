/*
 * Drives the device's network setup over Bluetooth in two steps. First it sends the network
 * settings supplied by the host. Then, after a pause, it asks the device to confirm that it can
 * reach the network. A Handler loops through scan, connect, check and send messages, and the
 * public callbacks onScanBack, onConnectBack and onSocketResult feed results back into that loop
 * as new messages. currentStep decides which command is sent and which family of error codes
 * ("5-…" or "4-…") is reported, and each step has its own deadline counted from stepStartTime.
 * Outcomes reach the host through onNetworkAvailable, showNetworkFailure or showPairError.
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

public class NetworkRestartFragment_New extends BaseFragment {

    /**
     * Owning activity, cast in onCreate; every Bluetooth scan, connect and send goes through it,
     * and so does every error screen.
     */
    protected FollowOutMain host;
    private TextView titleText, subMsgText, stepText;
    private ImageView statusImage;

    /**
     * Step codes are only ever compared for equality, so their values just need to differ. While
     * currentStep is stepIdle, msgSendMsg and onSocketResult do nothing.
     */
    private int stepIdle = 0;
    private int stepSetNetwork = 5;
    private int stepCheckNetwork = 3;
    private int currentStep = stepIdle;
    /**
     * Milliseconds to wait after a successful set before the check step starts. The same amount is
     * also added to that step's deadline.
     */
    private int retryDelay;
    /**
     * Number of "no network" results (status 1) in the check step that end the flow with a network
     * failure.
     */
    private int maxPingGoogleFail;
    private int pingGoogleFailCount;
    /**
     * Set by initBtFlags; isBtTimedOut measures elapsed time from here against totalTimeout.
     */
    private long stepStartTime = 0; // step start time
    private int totalTimeout = 0;

    public NetworkRestartFragment_New() {
        // 20 * 1000 = 20,000 ms, which is the 20 s pause between the two steps.
        retryDelay = 20 * 1000;
        pingGoogleFailCount = 0;
        maxPingGoogleFail = 3;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "NetworkRestartFragment_New onCreate");
        }
        // Throws ClassCastException if the fragment is attached to any activity other than
        // FollowOutMain.
        host = (FollowOutMain) getActivity();
        host.onNetworkRestartCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pair_net_restart, container, false);

        titleText = (TextView) view.findViewById(R.id.title);
        subMsgText = (TextView) view.findViewById(R.id.submsg1);
        stepText = (TextView) view.findViewById(R.id.step);
        statusImage = (ImageView) view.findViewById(R.id.image);

        titleText.setText(getResources().getString(R.string.pair_active_title));
        subMsgText.setText(getResources().getString(R.string.pair_active_msg));
        subMsgText.setVisibility(View.VISIBLE);

        // Shows step 4 in the step label, built as prefix + number + suffix in updateStepText.
        updateStepText(4);
        // update the image by the selected model
        if (host.getSelectedModel() == host.modelH7a) {
            statusImage.setImageResource(R.drawable.bg_h7a_led_status_green);
        }

        // start to set network
        initBtFlags(60 * 1000, stepSetNetwork);
        handler.sendMessage(handler.obtainMessage(msgCheckBtConnect));


        return view;
    }

    @Override
    public void onDestroy() {
        // Drops every pending message, including retries delayed by up to 20 s, so none of them
        // calls the host after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void release() {

    }


    /**
     * Starts a new step with a fresh deadline clock. The parameter shadows the field, which is why
     * this.totalTimeout is needed. pingGoogleFailCount is not reset here.
     */
    private void initBtFlags(int totalTimeout, int doBTitem) {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "initBTConnectionFlag, totaltimeout==>" + totalTimeout + ", doBTitem==>" + doBTitem);
        }

        this.totalTimeout = totalTimeout;
        stepStartTime = System.currentTimeMillis();
        currentStep = doBTitem;
    }

    private boolean isBtTimedOut() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "checkBTTotalTimeout, time==>" + (System.currentTimeMillis() - stepStartTime));
        }
        // Example: with a 60,000 ms deadline, this turns true once 60,000 ms or more have passed
        // since initBtFlags.
        return ((System.currentTimeMillis() - stepStartTime) >= totalTimeout);
    }

    private boolean isPingGoogleFailed() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "checkPingGoogleFail, ping_google_fail_count==>" + pingGoogleFailCount);
        }
        // The count rises by one per status-1 result, so with a limit of 3 this turns true on the
        // third result.
        if (pingGoogleFailCount == maxPingGoogleFail) {
            return true;
        }
        return false;
    }


    /**
     * Message codes for the handler; only their distinctness matters.
     */
    private final int msgBtConnect = 1;
    private final int msgCheckBtConnect = 2;
    private final int msgScanBt = 3;
    private final int msgCheckScanBt = 4;
    private final int msgSendMsg = 5;

    /**
     * Built with the no-arg constructor, so the Handler is bound to the Looper of the thread that
     * creates the fragment. All steps of the loop run one at a time on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case msgBtConnect:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "BT_CONNECT");
                    }
                    host.connectBt();
                    break;

                // Posted when the flow starts, 1 s after onConnectBack, 20 s after a successful
                // set, and after each "no network" result.
                case msgCheckBtConnect:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "CHECK_BT_CONNECT");
                    }
                    // if connected, send the message of the current step
                    // or scan again
                    if (host.isBtConnected()) {
                        handler.sendMessage(handler.obtainMessage(msgSendMsg));
                    } else {
                        // Past the deadline, a "-2" error is reported for the current step and
                        // nothing more is posted, so the loop stops here.
                        if (isBtTimedOut()) // check BT connection total timeout
                        {
                            if (currentStep == stepSetNetwork) {
                                host.showPairError("5-2");
                            } else if (currentStep == stepCheckNetwork) {
                                host.showPairError("4-2");
                            }

                        } else // else retry scan
                        {
                            handler.sendMessage(handler.obtainMessage(msgScanBt));
                        }
                    }
                    break;

                case msgScanBt:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "SCAN_BT");
                    }
                    // The scan result comes back through onScanBack, which posts msgCheckScanBt.
                    host.scanBt();
                    break;

                case msgCheckScanBt:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "CHECK_SCAN_BT");
                    }
                    if (host.isBtDeviceFound()) {
                        handler.sendMessage(handler.obtainMessage(msgBtConnect));
                    } else {
                        // A device not found past the deadline gives a "-1" error. Before the
                        // deadline, the scan is repeated immediately.
                        if (isBtTimedOut()) {
                            if (currentStep == stepSetNetwork) {
                                host.showPairError("5-1");
                            } else if (currentStep == stepCheckNetwork) {
                                host.showPairError("4-1");
                            }

                        } else {
                            handler.sendMessage(handler.obtainMessage(msgScanBt));
                        }
                    }
                    break;

                case msgSendMsg:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "SEND_MSG");
                    }
                    // In stepIdle neither branch matches and nothing is sent.
                    if (currentStep == stepSetNetwork) {
                        sendNetworkSetting();
                    } else if (currentStep == stepCheckNetwork) {
                        checkNetwork();
                    }
                    break;

            }
        }
    };

    private void sendNetworkSetting() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "setNetworkToServerJson");
        }
        // The settings JSON is built entirely by the host; this method only sends its string form.
        JSONObject jobj = host.getSetNetworkJson();
        host.sendBtCommand(jobj.toString());
    }

    private void checkNetwork() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "checkNetworkJson");
        }

        // A null token skips the command and goes to the retry path in handleBtException.
        String userToken = FollowOutMain.getSnKey(host.getSnKeySource());
        if (userToken != null) {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("action", "checknetwork");
                jobj.put("snkey", userToken);
                jobj.put("deviceid", host.getAndroidId());

                host.sendBtCommand(jobj.toString());
            } catch (JSONException e) //if there are some json error, call checkBTException.
            {
                handleBtException();
            }
        } else // if there are some user token error, call checkBTException.
        {
            handleBtException();
        }

    }

    /**
     * Shared recovery path for JSON or token failures. Past the deadline it reports a "-4" error
     * for the step. Otherwise, after 1 s it resends the command if still connected, or scans again
     * if not.
     */
    public void handleBtException() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "handleBTException");
        }
        if (isBtTimedOut()) {
            if (currentStep == stepSetNetwork) {
                host.showPairError("5-4");
            } else if (currentStep == stepCheckNetwork) {
                host.showPairError("4-4");
            }
        } else if (host.isBtConnected()) {
            handler.sendMessageDelayed(handler.obtainMessage(msgSendMsg), 1000);
        } else {
            handler.sendMessageDelayed(handler.obtainMessage(msgScanBt), 1000);
        }
    }

    /**
     * Handles the device's JSON reply. Text that is not JSON, or a reply with no integer "result",
     * throws JSONException and falls back to handleBtException.
     */
    public void onSocketResult(String string) {

        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "receiveResult==>" + string);
        }

        try {
            JSONObject jobj = new JSONObject(string);
            // result codes: 0 success, 1 failed, 77 verify fail, 66 device id fail
            int status = jobj.getInt("result");
            if (currentStep == stepSetNetwork) {
                if (FeatureFlags.mockEnabled) {
                    Log.d("momo", "SOCKET_SET_NETWORK");
                }
                if (status == 0) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "set network ok");
                    }
                    // go to check network step
                    initBtFlags((retryDelay + 60 * 1000), stepCheckNetwork);

                    handler.sendMessageDelayed(handler.obtainMessage(msgCheckBtConnect), retryDelay);
                } else if (status == 1) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "set fail");
                    }
                    host.showPairError("5-4");
                } else if (status == 77) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "verify fail");
                    }
                    host.showPairError("5-4");
                } else if (status == 66) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "device id fail");
                    }
                    host.showPairError("5-5");
                } else {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "other fail");
                    }
                    // Any status code not listed above lands here.
                    host.showPairError("5-4-1");
                }
            } else if (currentStep == stepCheckNetwork) {
                if (FeatureFlags.mockEnabled) {
                    Log.d("momo", "SOCKET_CHECK_NETWORK");
                }
                // have network
                if (status == 0) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "have network");
                    }
                    host.onNetworkAvailable();
                }
                // no network
                else if (status == 1) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "no network");
                    }
                    // The count is never reset within this fragment. Example: the third status 1
                    // makes it 3, so the limit is reached and the failure screens are shown.
                    pingGoogleFailCount++;
                    if (isPingGoogleFailed()) {
                        host.onPingFailLimitReached();
                        host.showNetworkFailure();
                    } else {
                        // Rechecks with no delay. If still connected, the check command is resent
                        // straight away.
                        handler.sendMessage(handler.obtainMessage(msgCheckBtConnect));
                    }
                } else if (status == 77) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "verify fail");
                    }
                    host.showPairError("4-4");
                } else if (status == 66) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "device id fail");
                    }
                    host.showPairError("4-5");
                } else {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("momo", "other fail");
                    }
                    host.showPairError("4-4-1");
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
        // Hands the scan outcome to the handler, which decides whether to connect, rescan or
        // report a timeout.
        handler.sendMessage(handler.obtainMessage(msgCheckScanBt));
    }


    public void onConnectBack() {
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "connectBack");
        }
        // Waits 1 s before testing the connection.
        handler.sendMessageDelayed(handler.obtainMessage(msgCheckBtConnect), 1000);
    }

    private void updateStepText(final int stepNo) {
        // Posts the update to the UI thread, so this method can be called from a background
        // thread.
        host.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                stepText.setText(getResources().getString(R.string.pair_step_msg1) + stepNo + getResources().getString(R.string.pair_step_msg2));
            }
        });
    }
}
