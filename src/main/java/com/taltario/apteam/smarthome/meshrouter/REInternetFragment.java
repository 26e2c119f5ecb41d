/*
 * Shows the step that confirms the device has Internet access, with the current network's name in
 * the message. Next branches on whether the connection check passes and which flow is running: an
 * error page, continued setup, product info editing, or starting pairing. Back returns to the
 * light page, but the back icon is hidden in the extender flow.
 */
package com.taltario.apteam.smarthome.meshrouter;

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

public class REInternetFragment extends BaseFragment {
    private FollowOutMain activity;
    private ImageView backView;
    private Button nextButton;
    private TextView subMessage;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (FeatureFlags.mockEnabled)
            Log.d("momo", "REInternetFragment onCreate");

        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.re_internet, container, false);

        backView = (ImageView) view.findViewById(R.id.back);
        nextButton = (Button) view.findViewById(R.id.BtnNext);
        subMessage = (TextView) view.findViewById(R.id.submsg1);
        imageView = (ImageView) view.findViewById(R.id.image);

        // Only the H7a product type replaces the layout's default image.
        if(activity.getProductType()==activity.productTypeH7a) {
            imageView.setImageResource(R.drawable.bg_h7a_connect_green);
        }

        // The string resource must contain a format placeholder for the network name taken from
        // the activity.
        String message = String.format(getResources().getString(R.string.re_internet_submsg1), activity.getNetworkInfo().name);
        subMessage.setText(message);

        // In the extender flow the back icon is hidden.
        if (activity.isExtenderFlow())
            backView.setVisibility(View.GONE);
        else
            backView.setVisibility(View.VISIBLE);

        FollowOutMain.expandTouchArea((View) backView.getParent(), backView, 15);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the light-status step.
                activity.showLightPage();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (FeatureFlags.mockEnabled)
                    Log.d("momo", "isConnectedCap==>" + activity.isConnectedCap());

                // If the connection check fails, the user sees the connection error, whatever the
                // flow.
                if (activity.isConnectedCap()) {

                    if (activity.isExtenderFlow()) {

                        // In the extender flow, a pushed router-add opens product info editing
                        // with an empty argument; otherwise pairing starts.
                        if(activity.isPushAddRouter()) {
                            activity.showEditProductInfo("");

                        }
                        else {
                            activity.startPairing();
                        }
                    } else {
                        // Outside the extender flow, the normal setup continues.
                        activity.continueSetup();
                    }
                } else {
                    activity.showConnectionError();
                }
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
