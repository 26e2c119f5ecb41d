/*
 * Shows the transfer progress of a firmware update and holds a full wake lock from view creation
 * until the fragment is destroyed. Callers push a state and a percentage through updateProgress.
 * That method switches the view between a progress display and a waiting message. It reports each
 * switch to the activity through onFotaProgressStarted or onFotaProgressStopped. onCreateView must
 * run before updateProgress, because it assigns the views that updateProgress writes to.
 */
package com.taltario.apteam.smarthome.fota;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.util.Locale;

/**
 * Shows the FOTA transfer progress and keeps the screen on while this fragment lives.
 */

public class FotaPassCapFragment extends BaseFragment {
    /**
     * activity
     */
    FollowOutMain followOutActivity;
    private TextView infoText;
    private ProgressBar progressBar;
    /**
     * keep screen on
     */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private TextView warningText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen contributes no options menu.
        setHasOptionsMenu(false);
    }

    public void updateProgress(int state, int progress) {
        // Only state 3 counts as in progress, and every other state resets the view to the waiting
        // message. Example: state 3 with progress 40 formats fota_trans_title with 40 and sets the
        // bar to 40.
        if (state==3) {
            //view to in progress
            String downloadMessage = String.format(Locale.getDefault(), getResources().getString(R.string.fota_trans_title), progress);
            infoText.setText(downloadMessage);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            warningText.setVisibility(View.VISIBLE);
            followOutActivity.onFotaProgressStarted();
        }else { //view to un progress
            infoText.setText(getResources().getString(R.string.ota_download_loading));
            progressBar.setVisibility(View.GONE);
            warningText.setVisibility(View.GONE);
            // Reported on every non-progress update, even if the view was already showing the
            // waiting message.
            followOutActivity.onFotaProgressStopped();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /**
         * fota view
         */
        View view = inflater.inflate(R.layout.fragment_fota_passcap, container, false);
        /**
         *  set the background color
         */

        view.setBackgroundColor(getResources().getColor(R.color.statusbar));
        infoText = (TextView) view.findViewById(R.id.tv_info);
        infoText.setText(getResources().getString(R.string.ota_download_loading));

        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        progressBar.setVisibility(View.GONE);

        followOutActivity = (FollowOutMain) getActivity();

        powerManager = (PowerManager) followOutActivity.getSystemService(Context.POWER_SERVICE);
        // Releases a lock still held from an earlier onCreateView on this instance before the
        // field is replaced, so that lock isn't left held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // FULL_WAKE_LOCK keeps the screen on at full brightness. The lock is tagged with the class
        // name.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getCanonicalName());
        wakeLock.acquire();

        warningText = (TextView) view.findViewById(R.id.tv_warning);
        warningText.setVisibility(View.GONE);

        // A fresh view starts with the bar hidden. An activity still flagged as in progress is
        // therefore told progress stopped, which keeps its flag in step with the view.
        if (followOutActivity.isFotaProgressStarted()) {
            followOutActivity.onFotaProgressStopped();
        }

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

    /**
     * release wake lock
     */
    @Override
    public void onDestroy() {
        // Releases the lock taken in onCreateView.
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
