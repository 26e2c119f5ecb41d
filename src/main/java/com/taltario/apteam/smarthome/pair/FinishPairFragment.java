/*
 * Shows the pairing-complete screen, with an H7a-specific image for that device type, and hands
 * control back to the hosting FollowOutMain through onPairFinished when Next is tapped.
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

public class FinishPairFragment extends BaseFragment {
    private FollowOutMain mainActivity;
    private Button nextButton;
    private ImageView completeImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) Log.d("momo", "FinishPairFragment onCreate");
        // Cached here so onCreateView and the click listener can use it; the cast throws
        // ClassCastException if the host is not FollowOutMain.
        this.mainActivity = (FollowOutMain) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pair_finish, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        completeImage = (ImageView)rootView.findViewById(R.id.im_complete);
        nextButton = (Button) rootView.findViewById(R.id.BtnNext);
        // Only H7a devices change the image; other types keep the layout's image.
        if (mainActivity.getDeviceType()==mainActivity.deviceTypeH7a) {
            completeImage.setImageResource(R.drawable.bg_h7a_complete);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // All further navigation is left to the activity.
                mainActivity.onPairFinished();
            }
        });
        return rootView;
    }

    @Override
    public void reset() {

    }
}
