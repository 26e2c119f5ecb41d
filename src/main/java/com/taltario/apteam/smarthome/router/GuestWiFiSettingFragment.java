/*
 * Shows a waiting screen while the Wi-Fi restarts, then hands control to the activity. It reuses
 * the pair_net_restart layout with the guest restart message and a hidden notice, shows the
 * loading dialog, and calls waitForWifiRestart.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class GuestWiFiSettingFragment extends BaseFragment {

    private FollowOutMain activity;
    private ImageView statusImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("trace", "GuestWiFiSettingFragment onCreate");
        }
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pair_net_restart, container, false);

        statusImage = (ImageView) view.findViewById(R.id.image);

        // The layout's default image is replaced with the green LED image only when
        // getRetryCount2() equals the activity's h7aMode value.
        if (activity.getRetryCount2() == activity.h7aMode) {
            statusImage.setImageResource(R.drawable.bg_h7a_led_status_green);
        }

        String message = getResources().getString(R.string.wifi_guest_restart_msg);
        TextView subMsg1 = (TextView) view.findViewById(R.id.submsg1);
        subMsg1.setText(message);
        subMsg1.setVisibility(View.VISIBLE);

        TextView notice = (TextView) view.findViewById(R.id.pair_notice);
        notice.setVisibility(View.INVISIBLE);

        // The loading dialog is shown before the wait starts, each time the view is created.
        activity.showLoadingDialog();

        activity.waitForWifiRestart();

        return view;
    }

    public void placeholder() {

    }
}
