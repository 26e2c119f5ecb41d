/*
 * Shows a notice page whose only control is a Next button; pressing it calls the host activity's
 * onNoticeConfirmed. The activity is cached in onCreate for that handler.
 */
package com.taltario.apteam.smarthome.meshrouter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class RENoticeFragment extends BaseFragment {
    private FollowOutMain activity;
    private Button nextButton;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (FeatureFlags.mockEnabled)
            Log.d("momo", "RENoticeFragment onCreate");

        // The host must be FollowOutMain, or this cast throws ClassCastException.
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.re_notice, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        nextButton = (Button) view.findViewById(R.id.BtnNext);

        // Next is the only action; the page has no back handling of its own.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onNoticeConfirmed();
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
