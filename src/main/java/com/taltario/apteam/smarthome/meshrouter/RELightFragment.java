/*
 * Shows the light-status check step of pairing, with an image chosen by the selected model. Back
 * returns to the plug-in power page, and Next reports the confirmation to the activity with
 * onLightConfirmed. The activity is cached in onCreate and used by both handlers.
 */
package com.taltario.apteam.smarthome.meshrouter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class RELightFragment extends BaseFragment {
    private FollowOutMain activity;
    private ImageView backView;
    private Button nextButton;
    private TextView subMessage;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (FeatureFlags.mockEnabled)
            Log.d("momo", "RELightFragment onCreate");

        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pair_light, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        backView = (ImageView) view.findViewById(R.id.back);
        nextButton = (Button) view.findViewById(R.id.BtnNext);
        subMessage = (TextView) view.findViewById(R.id.submsg1);
        imageView = (ImageView) view.findViewById(R.id.image);

        // The sub-message text is set from the resource here, overriding whatever the layout
        // holds.
        subMessage.setText(getResources().getString(R.string.re_light_submsg1));

        // H7A gets its own device image; every other model shows the generic LED status image.
        if(activity.getSelectedModel()==activity.modelH7a)
        {

            imageView.setImageResource(R.drawable.bg_h7a);
        }
        else
        {

            imageView.setImageResource(R.drawable.bg_led_status_3);
        }


        // Enlarges the back icon's tap area within its parent by 15.
        FollowOutMain.expandTouchArea((View) backView.getParent(), backView, 15);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back goes to the plug-in power step, the step before this one.
                activity.showPluginPowerPage();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity decides the next step after the light is confirmed.
                activity.onLightConfirmed();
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

    public void clearState() {
    }
}
