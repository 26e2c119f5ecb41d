/*
 * Reuses the network-restart layout as a screen with no behavior of its own. It sets a white
 * background, shows the sub-message, hides the step label and notice, and shows the green-LED
 * picture for H7A. Unlike NetworkRestartFragment_New, which uses the same layout, it starts no
 * Bluetooth work and no timers.
 */
package com.taltario.apteam.smarthome.pair;

import android.os.Bundle;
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

public class PairWiFiRestartFragment extends BaseFragment {

    private FollowOutMain host;
    private TextView subMsgText, stepText, noticeText;
    private ImageView statusImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "PairWiFiRestartFragment onCreate");
        }
        // Throws ClassCastException if the activity is not FollowOutMain. onCreateView reads the
        // selected model through this field.
        host = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pair_net_restart, container, false);

        // Resources.getColor with only an id, applied to the whole root view.
        view.setBackgroundColor(getResources().getColor(R.color.white));
        subMsgText = (TextView) view.findViewById(R.id.submsg1);
        stepText = (TextView) view.findViewById(R.id.step);
        noticeText = (TextView) view.findViewById(R.id.pair_notice);
        statusImage = (ImageView) view.findViewById(R.id.image);

        subMsgText.setVisibility(View.VISIBLE);
        // GONE frees the space of the step label and notice, so the remaining views close up.
        stepText.setVisibility(View.GONE);
        noticeText.setVisibility(View.GONE);

        // update the image by the selected model
        if (host.getSelectedModel() == host.modelH7a) {
            statusImage.setImageResource(R.drawable.bg_h7a_led_status_green);
        }
        return view;
    }

    public void release() {

    }

}
