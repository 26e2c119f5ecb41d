/*
 * Shows the turn-on-Bluetooth step of pairing. Back returns to the light-status screen, and Next
 * leaves the decision about the following step to the host through onTurnOnBtNext.
 */
package com.taltario.apteam.smarthome.pair;

import android.os.Bundle;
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

public class PairTurnOnBTFragment_New extends BaseFragment {

    private FollowOutMain host;
    private ImageView backButton;
    private TextView subMsgText;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "PairTurnOnBTFragment_New onCreate");
        }
        // Throws ClassCastException if the activity is not FollowOutMain. Both click handlers use
        // this field.
        host = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pair_turnonbt, container, false);

        backButton = (ImageView) view.findViewById(R.id.back);
        nextButton = (Button) view.findViewById(R.id.BtnNext);
        // Enlarges the back icon's touch area by 15 through its parent view.
        FollowOutMain.expandTouchArea((View) backButton.getParent(), backButton, 15);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Back goes to the light-status step, the screen shown just before this one.
                host.showPairLight();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The host decides what comes after this screen.
                host.onTurnOnBtNext();
            }
        });

        subMsgText = (TextView) view.findViewById(R.id.submsg1);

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
