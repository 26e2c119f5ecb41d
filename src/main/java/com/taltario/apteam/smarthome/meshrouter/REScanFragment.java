/*
 * First screen of serial capture, offering either scanning a code or typing the serial by hand.
 * Each of its three controls only forwards to the host activity (backFromScan, showTypeCode,
 * startScan), which decides what comes next. The host is cast and cached in onCreate, which must
 * run before onCreateView reads its RE type.
 */
package com.taltario.apteam.smarthome.meshrouter;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class REScanFragment extends BaseFragment {
    private Button typeButton;
    private Button scanButton;
    private FollowOutMain activity;
    private ImageView backView;
    private ImageView scanImage;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(FeatureFlags.mockEnabled) {
            Log.d("momo", "REScanFragment onCreate");
        }
        // The click handlers below read this field, so they depend on onCreate having run before
        // the view exists.
        activity = (FollowOutMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.pair_scan, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        backView = (ImageView) view.findViewById(R.id.back);
        typeButton = (Button) view.findViewById(R.id.Btntype);
        scanButton = (Button) view.findViewById(R.id.BtnScan);
        scanImage = (ImageView) view.findViewById(R.id.image);
        // Only the H7a type replaces the scan illustration; every other type keeps the layout's
        // default picture.
        if(activity.getReType() == activity.reTypeH7a){
            scanImage.setImageResource(R.drawable.bg_h7a_scan_qrcode);
        }
        // Widens the back icon's tap area through the host's static helper, passing the parent it
        // works in and the value 15.
        FollowOutMain.expandTouchArea((View)backView.getParent(), backView, 15);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFromScan();
            }
        });
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showTypeCode();
            }
        });
        // Scanning is started by the host, and this screen keeps no scan state of its own.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startScan();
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

    public void noOp(){

    }
}
