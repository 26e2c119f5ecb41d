/*
 * Shows firmware download progress with a next button. updateProgress treats only state 1 as
 * downloading: it formats the percentage into the message and shows the bar. Any other state shows
 * the loading message, hides the bar and tells the activity progress stopped. The next button
 * forwards to the activity's onFotaNextClicked.
 */
package com.taltario.apteam.smarthome.fota;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.util.Locale;

/**
 * Shows the FOTA download progress.
 */

public class FotaUpgradingFragment extends BaseFragment {
    /**
     * activity
     */
    FollowOutMain followOutActivity;
    private TextView infoText;
    private ProgressBar progressBar;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables options-menu callbacks, which only defer to the superclass.
        setHasOptionsMenu(true);
    }

    public void updateProgress(int state, int progress) {
        // Example: state 1 with progress 25 formats ota_download_msg with 25 and sets the bar to
        // 25.
        if (state==1) {
            String downloadMessage = String.format(Locale.getDefault(), getResources().getString(R.string.ota_download_msg), progress);
            infoText.setText(downloadMessage);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            followOutActivity.onFotaProgressStarted();
        }else {
            infoText.setText(getResources().getString(R.string.ota_download_loading));
            progressBar.setVisibility(View.GONE);
            followOutActivity.onFotaProgressStopped();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /**
         * fota view
         */
        View view = inflater.inflate(R.layout.fragment_fota_upgrading, container, false);

        infoText = (TextView) view.findViewById(R.id.tv_info);
        nextButton = (Button) view.findViewById(R.id.BtnNext);
        infoText.setText(getResources().getString(R.string.ota_download_loading));

        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        progressBar.setVisibility(View.GONE);

        // The cast requires a FollowOutMain host. updateProgress and the button handler both rely
        // on this reference.
        followOutActivity = (FollowOutMain) getActivity();

        // The fresh view hides the bar, so the activity's in-progress flag is cleared to match it.
        if (followOutActivity.isFotaProgressStarted()) {
            followOutActivity.onFotaProgressStopped();
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followOutActivity.onFotaNextClicked();
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void reload() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
