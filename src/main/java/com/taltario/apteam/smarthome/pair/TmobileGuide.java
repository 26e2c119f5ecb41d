/*
 * Shows a static guide screen: the fragment inflates the tmo_guide layout and holds no state
 * beyond a reference to its hosting activity, which it takes in onCreate.
 */
package com.taltario.apteam.smarthome.pair;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class TmobileGuide extends BaseFragment {

    protected FollowOutMain mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("dbg", "SetNetworkFragment_New onCreate");
        }
        // The cast throws ClassCastException if any activity other than FollowOutMain hosts this
        // fragment.
        mainActivity = (FollowOutMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tmo_guide, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
