/*
 * Screen asking the user to switch Bluetooth on; its back icon and Next button only report to the
 * host activity through backFromTurnOnBt and nextFromTurnOnBt.
 */
package com.taltario.apteam.smarthome.meshrouter;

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

public class RETurnOnBTFragment extends BaseFragment {
    private Button nextButton;
    private FollowOutMain activity;
    private ImageView backView;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(FeatureFlags.mockEnabled) {
            Log.d("momo", "RETurnOnBTFragment onCreate");
        }
        // The click handlers read this cached host, so they depend on onCreate having run first.
        activity = (FollowOutMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState){
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.pair_turnonbt, container, false);
        backView = (ImageView) root.findViewById(R.id.back);
        nextButton = (Button) root.findViewById(R.id.BtnNext);
        // Same tap-area widening as the other pairing screens, using the icon's parent and the
        // value 15.
        FollowOutMain.expandTouchArea((View)backView.getParent(), backView, 15);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFromTurnOnBt();
            }
        });
        // Next does not check the Bluetooth state here; whether to move on is left to
        // nextFromTurnOnBt.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.nextFromTurnOnBt();
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void noOp(){

    }
}
