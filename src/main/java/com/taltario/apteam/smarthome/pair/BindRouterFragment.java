/*
 * Shows the pairing status screen at step 6 and asks the host activity to start router binding as
 * soon as the view is built; it keeps no timers or state of its own.
 */
package com.taltario.apteam.smarthome.pair;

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

public class BindRouterFragment extends BaseFragment{
    private FollowOutMain mainActivity;
    // UI
    private TextView titleText;
    private TextView subMsgText;
    private TextView stepText;
    private ImageView statusImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "BindRouterFragment onCreate");
        }

        // The host must be FollowOutMain, or this cast throws ClassCastException.
        mainActivity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pair_net_restart, container, false);
        titleText = (TextView) view.findViewById(R.id.title);
        subMsgText = (TextView) view.findViewById(R.id.submsg1);
        stepText = (TextView) view.findViewById(R.id.step);
        statusImage = (ImageView) view.findViewById(R.id.image);

        titleText.setText(getResources().getString(R.string.pair_active_title));
        subMsgText.setText(getResources().getString(R.string.pair_active_msg));
        subMsgText.setVisibility(View.VISIBLE);
        showStepMessage(6);
        if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a)
            statusImage.setImageResource(R.drawable.bg_h7a_led_status_green);

        // This runs on every onCreateView, so recreating the view starts binding again.
        mainActivity.startBindRouter();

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

    /**
     * This method is public so others can change the step; it posts to the UI thread and needs
     * onCreateView to have run, since stepText is set there.
     */
    public void showStepMessage(final int step) {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                stepText.setText(getResources().getString(R.string.pair_step_msg1) + step + getResources().getString(R.string.pair_step_msg2));
            }
        });
    }
}
