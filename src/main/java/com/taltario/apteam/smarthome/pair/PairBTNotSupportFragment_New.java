/*
 * Shows a screen for devices without Bluetooth support, with one Next button that hands control
 * back to the host activity.
 */
package com.taltario.apteam.smarthome.pair;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class PairBTNotSupportFragment_New extends BaseFragment {

    private FollowOutMain host;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "PairBTNotSupportFragment_New onCreate");
        }
        // Throws ClassCastException if the hosting activity is not FollowOutMain. The click
        // handler below relies on this field being set.
        host = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pair_btnosupport, container, false);

        nextButton = (Button) view.findViewById(R.id.BtnNext);
        // Each tap passes true to host.onBtNotSupportedNext; the host decides where the flow goes
        // next.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                host.onBtNotSupportedNext(true);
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
