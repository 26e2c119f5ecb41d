/*
 * Shows the light-status step of pairing. It uses the green-LED picture when H7A is the selected
 * model. Back returns to the plug-in screen and Next opens the Bluetooth screen.
 */
package com.taltario.apteam.smarthome.pair;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class PairLightFragment_New extends BaseFragment {

    private FollowOutMain host;
    private ImageView backButton, statusImage;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "PairLightFragment_New onCreate");
        }
        // Throws ClassCastException if the activity is not FollowOutMain. Both click handlers use
        // this field.
        host = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pair_light, container, false);

        backButton = (ImageView) view.findViewById(R.id.back);
        nextButton = (Button) view.findViewById(R.id.BtnNext);
        statusImage = (ImageView) view.findViewById(R.id.image);

        // update the image by the selected model
        if (host.getSelectedModel() == host.modelH7a) {
            statusImage.setImageResource(R.drawable.bg_h7a_led_status_green);
        }

        // Enlarges the back icon's touch area by 15 through its parent view, so the small icon is
        // easier to hit.
        FollowOutMain.expandTouchArea((View) backButton.getParent(), backButton, 15);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Going back redisplays the plug-in step.
                host.showPluginWiFi();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Next moves on to the screen that asks the user to turn Bluetooth on.
                host.showTurnOnBt();
            }
        });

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

    public void release() {

    }

}
