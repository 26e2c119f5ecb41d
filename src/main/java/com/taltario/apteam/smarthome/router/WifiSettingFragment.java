/*
 * Shows the stored main and guest network settings, lets the user open the rename page for either
 * network, and turns the guest network on or off. Row clicks go through onClick, which records the
 * network type on the activity before opening the rename page; WifiRenameFragment reads that type
 * later. The guest switch asks for confirmation before calling the activity's setGuestWifiEnabled
 * and puts itself back if the user cancels. refreshWifiInfo copies the activity's WifiConfig into
 * the views and can be called again whenever those settings change.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.WifiConfig;

public class WifiSettingFragment extends BaseFragment implements View.OnClickListener{
    private static String TAG = "WifiSettingFragment";

    private FollowOutMain activity;

    private RelativeLayout mainLayout;
    private RelativeLayout guestLayout;

    private Switch guestSwitch;
    /**
     * Kept in a field so refreshWifiInfo and the cancel handlers can detach and reattach the same
     * listener around setChecked calls made in code.
     */
    private CompoundButton.OnCheckedChangeListener guestSwitchListener = null;

    private TextView mainNameView;
    private TextView mainPwdView;
    private TextView guestNameView;
    private TextView guestPwdView;
    private TextView guestPwdTitleView;
    private LinearLayout guestInfoLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "WifiSettingFragment onCreate");
        }
        // Cached for every later callback, so the hosting activity must be a FollowOutMain.
        activity = (FollowOutMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifisetting, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        mainLayout = (RelativeLayout) view.findViewById(R.id.relative_main);
        guestLayout = (RelativeLayout) view.findViewById(R.id.relative_guest);

        mainNameView = (TextView) view.findViewById(R.id.tv_main_name);
        mainPwdView = (TextView) view.findViewById(R.id.tv_main_pwd);
        guestSwitch = (Switch) view.findViewById(R.id.guest_wifi_switch);

        guestInfoLayout = (LinearLayout) view.findViewById(R.id.guest_wifi_info);
        guestNameView = (TextView) view.findViewById(R.id.tv_guest_name);
        guestPwdView = (TextView) view.findViewById(R.id.tv_guest_pwd);
        guestPwdTitleView = (TextView) view.findViewById(R.id.tv_guest_pwd_title);

        // Runs before the switch listener is attached, so setting the switch from stored state
        // opens no dialog. Later calls detach the listener while setting the switch.
        refreshWifiInfo();

        mainLayout.setOnClickListener(this);

        // When this runs, the switch already shows the new state. The dialogs decide whether to
        // apply that state on the router or roll the switch back.
        guestSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(FeatureFlags.mockEnabled){
                    Log.d(TAG, "switch: " + isChecked);
                }

                if (isChecked) {
                    // The dialog ends up non-cancelable because the later setCancelable(false)
                    // wins. It can only close through a button, so the switch change is always
                    // either applied or reverted.
                    new AlertDialog.Builder(activity)
                            .setMessage(getResources().getString(R.string.wifi_guest_enable_msg))
                            .setPositiveButton(R.string.pair_continue,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                // Only the activity call happens here.
                                                // guestInfoLayout and the labels change on the next
                                                // refreshWifiInfo.
                                                activity.setGuestWifiEnabled(true);
                                        }
                                    })
                            .setNegativeButton(R.string.pair_cancel, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {

                                            // The listener is detached while the switch is
                                            // reverted. Otherwise setChecked(false) would fire
                                            // this listener again and open the disable dialog.
                                            guestSwitch.setOnCheckedChangeListener(null);
                                            guestSwitch.setChecked(false);
                                            guestSwitch.setOnCheckedChangeListener(guestSwitchListener);
                                        }
                                    }).setCancelable(true).setCancelable(false).show();

                }
                else {
                    new AlertDialog.Builder(activity)
                            .setMessage(getResources().getString(R.string.wifi_guest_disable_msg))
                            .setPositiveButton(R.string.pair_continue,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                activity.setGuestWifiEnabled(false);
                                        }
                                    })
                            .setNegativeButton(R.string.pair_cancel, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // Same detach, set and reattach pattern as above,
                                            // restoring the on state without reopening the enable
                                            // dialog.
                                            guestSwitch.setOnCheckedChangeListener(null);
                                            guestSwitch.setChecked(true);
                                            guestSwitch.setOnCheckedChangeListener(guestSwitchListener);

                                        }
                                    }).setCancelable(false).show();
                }
            }
        };

        guestSwitch.setOnCheckedChangeListener(guestSwitchListener);

        guestLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void reset() {

    }

    @Override
    public void onClick(View v) {
        // Type 0 stands for the main network and 1 for the guest network, matching the checks in
        // the rename page. The type is set before showWifiRenamePage is called.
        switch (v.getId()){

        case R.id.relative_main:
            activity.setWifiType(0);
            activity.showWifiRenamePage();
            break;
        case R.id.relative_guest:
            activity.setWifiType(1);
            activity.showWifiRenamePage();
            break;
        }
    }

    public void refreshWifiInfo(){

        // The view updates are posted through runOnUiThread, so this method can be called from a
        // non-UI thread.
        activity.runOnUiThread( new Runnable() {

            @Override
            public void run() {

                WifiConfig wifiInfo = activity.getWifiSettings();

                if (wifiInfo != null) {
                    mainNameView.setText(wifiInfo.mainSsid);
                    mainPwdView.setText(wifiInfo.mainKey);
                    if (FeatureFlags.mockEnabled)
                        Log.d(TAG, "the guest network enable: " + wifiInfo.guestEnable);
                    guestSwitch.setOnCheckedChangeListener(null);
                    // Only a guestEnable value of exactly 1 counts as on. Any other value hides
                    // the guest details and turns the switch off.
                    if (wifiInfo.guestEnable == 1) {
                        guestInfoLayout.setVisibility(View.VISIBLE);
                        guestSwitch.setChecked(true);
                    } else {
                        guestInfoLayout.setVisibility(View.GONE);
                        guestSwitch.setChecked(false);
                    }
                    guestSwitch.setOnCheckedChangeListener(guestSwitchListener);
                    guestNameView.setText(wifiInfo.guestSsid);
                    guestPwdView.setText(wifiInfo.guestKey);
                    // An open guest network (guestEncryption 0) hides both the password and its
                    // title; any other value shows them.
                    if (wifiInfo.guestEncryption == 0) {
                        guestPwdView.setVisibility(View.GONE);
                        guestPwdTitleView.setVisibility(View.GONE);
                    } else {
                        guestPwdView.setVisibility(View.VISIBLE);
                        guestPwdTitleView.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // Without settings the texts are cleared. The switch, the guest info layout
                    // and the password visibility keep their previous state.
                    mainNameView.setText("");
                    mainPwdView.setText("");
                    guestNameView.setText("");
                    guestPwdView.setText("");
                }
            }
        });
    }
}
