/*
 * Shows firmware download progress, switching between a loading dialog and an inline progress bar
 * as statuses arrive through updateProgress. After the first progress status, the progressShown
 * flag keeps later statuses from bringing the loading dialog back. The button only asks the
 * activity to show its stop-download dialog. onCreateView must run before updateProgress, which
 * uses the views and mainActivity set there.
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

public class FotaDownloadFragment extends BaseFragment {

    private TextView infoText;
    private ProgressBar progressBar;
    private Button nextButton;

    /**
     * Set by the first status 20 or 1 and never cleared in this class, so from then on other
     * statuses change nothing on screen.
     */
    private boolean progressShown = false;
    private boolean pending = false;

    FollowOutMain mainActivity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on options-menu callbacks; onOptionsItemSelected here only defers to the
        // superclass.
        setHasOptionsMenu(true);
    }

    public void updateProgress(int status, int progress) {
        // Statuses 20 and 1 show the progress bar; status 20 always shows 0
        if (status == 20 || status == 1) {
            if (status == 20) {
                progress = 0;
            }
            // For example, status 1 with progress 42 puts 42 in the message and sets the bar to
            // 42; status 20 with progress 42 shows 0.
            String msg = String.format(Locale.getDefault(),
                                getResources().getString(R.string.ota_download_msg), progress);
            infoText.setText(msg);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);

            mainActivity.hideLoadingDialog();
            progressShown = true;
        }
        else if (!progressShown) {
            String msg = getResources().getString(R.string.ota_download_loading);
            infoText.setText(msg);
            progressBar.setVisibility(View.GONE);
            mainActivity.showLoadingDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fota_upgrading, container, false);

        rootView.setBackgroundColor(getResources().getColor(R.color.statusbar));

        infoText = (TextView) rootView.findViewById(R.id.tv_info);
        nextButton = (Button) rootView.findViewById(R.id.BtnNext);
        infoText.setText(getResources().getString(R.string.ota_download_loading));

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_download);
        progressBar.setVisibility(View.GONE);

        mainActivity = (FollowOutMain) getActivity();
        // No loading dialog is shown when the activity's stop flag is set.
        if (!mainActivity.getFlagForStop()) {
            mainActivity.showLoadingDialog();
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.showStopDownloadDialog();
            }
        });

        return rootView;
    }

    public void onReset() {
        //Dummy...
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
