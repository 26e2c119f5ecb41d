/*
 * Shows a failure screen for an IP setup attempt, filled in from the host activity's error code
 * and IP version. onCreate asks the activity to refresh its data. onCreateView then picks the
 * title and first message from the error code's suffix, and the second message from the IP version
 * alone. The next button hands control back to the activity to retry with the same IP version, and
 * the fragment keeps no state beyond its view references.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class IPvSetFail extends BaseFragment {

    /**
     * Host activity, cast in onCreate; the cast throws if the fragment is hosted by any other
     * activity type. Every text choice and the retry action read from it.
     */
    private FollowOutMain activity;
    private Button nextButton;
    private TextView subMsg1Text, subMsg2Text, titleText, errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "IPvSetFail onCreate");
        }
        activity =(FollowOutMain) getActivity();
        activity.refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v =
                (ViewGroup) inflater.inflate(R.layout.ipv_fail, container, false);
        nextButton = (Button) v.findViewById(R.id.BtnNext);
        titleText = (TextView) v.findViewById(R.id.title);
        subMsg1Text = (TextView) v.findViewById(R.id.submsg1);
        subMsg2Text = (TextView) v.findViewById(R.id.submsg2);
        errorText = (TextView) v.findViewById(R.id.error);


        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only version 1 retries over IPv4; any other value, not just 6, takes the IPv6
                // retry.
                if (activity.getIpVersion() == 1) { //ipv4
                    activity.retryIpv4();
                }
                else { //ipv6
                    activity.retryIpv6();
                }
            }

        });


        // The suffix checks run in order, so a code ending in -31 never reaches the later
        // branches. A non-empty code that matches none of -31, -5, -6, -7, -8 or -9 leaves the
        // layout's own title and first message unchanged.
        if(!activity.getErrorCode().equalsIgnoreCase("")){
            if(activity.getErrorCode().endsWith("-31")){
                titleText.setText(getResources().getString(R.string.setting_change_fail_title));
                subMsg1Text.setVisibility(View.GONE);
            }
            else if(activity.getErrorCode().endsWith("-5") || activity.getErrorCode().endsWith("-6") || activity.getErrorCode().endsWith("-7") || activity.getErrorCode().endsWith("-8")){
                titleText.setText(getResources().getString(R.string.setting_wifi_fail_title));
                subMsg1Text.setText(getResources().getString(R.string.setting_wifi_fail_msg));
            }
            else if(activity.getErrorCode().endsWith("-9")){

                titleText.setText(getResources().getString(R.string.setting_internet_fail_title));
                if (activity.getIpVersion() == 1) { //ipv4
                    subMsg1Text.setText(getResources().getString(R.string.setting_ipv4_fail_msg));
                }
                else { //ipv6
                    subMsg1Text.setText(getResources().getString(R.string.setting_ipv6_fail_msg));
                }

            }
        }
        else{
            // An empty code blanks the title and hides the first message, leaving the second
            // message and an empty error line.
            titleText.setText("");
            subMsg1Text.setVisibility(View.GONE);

        }

        // The raw code is shown in every case. The second message depends only on the IP version,
        // so it is set even when the first message is hidden.
        errorText.setText(activity.getErrorCode());
        if (activity.getIpVersion() == 1) {
            subMsg2Text.setText(getResources().getString(R.string.ipv_ipv4fail_msg));
        }
        else { //ipv6
            subMsg2Text.setText(getResources().getString(R.string.ipv_ipv6fail_msg));
        }
        return v;
    }

    public void reset() {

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
