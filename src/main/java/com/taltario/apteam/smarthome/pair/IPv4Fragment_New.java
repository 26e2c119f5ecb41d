/*
 * Collects IPv4 settings for the device in one of three modes chosen by the host activity: static
 * IP, PPPoE or dynamic IP. onCreateView reads the mode from FollowOutMain, makes the matching
 * input block visible and wires the save button. On save, the code encodes the pair key, validates
 * the fields for the mode and builds an ipv4wifisetting JSON with the mode's fields plus snkey and
 * deviceid. It then stores that JSON with setIpv4Setting and calls applyIpv4Setting. A null key or
 * a JSON error stores null instead, and nothing is applied.
 */
package com.taltario.apteam.smarthome.pair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class IPv4Fragment_New extends BaseFragment {

    private FollowOutMain mainActivity;

    private LinearLayout staticView;
    private LinearLayout dynamicBlock;
    private LinearLayout pppoeBlock;
    private TextView usernameView;
    private TextView passwordView;
    private TextView gatewayView ;
    private TextView dns1View;
    private TextView dns2View;
    private TextView ipAddressView;
    private TextView maskView;

    private Button saveButton;;

    // 20003: static IP, 20004: PPPoE, 20005: dynamic IP
    private int ipMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) Log.d("momo", "IPv4Fragment_New onCreate");
        this.mainActivity = (FollowOutMain) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pair_ipv4, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        staticView = (LinearLayout) rootView.findViewById(R.id.static_view);
        dynamicBlock = (LinearLayout) rootView.findViewById(R.id.ipv4_dynamicblock);
        pppoeBlock = (LinearLayout) rootView.findViewById(R.id.ipv4_pppoeblock);

        gatewayView = (TextView) rootView.findViewById(R.id.ipv4_gateway);
        ipAddressView = (TextView) rootView.findViewById(R.id.ipv4_ipaddress);
        dns1View = (TextView) rootView.findViewById(R.id.ipv4_dns1);
        dns2View = (TextView) rootView.findViewById(R.id.ipv4_dns2);

        passwordView = (TextView) rootView.findViewById(R.id.ipv4_password);
        usernameView = (TextView) rootView.findViewById(R.id.ipv4_username);
        maskView = (TextView) rootView.findViewById(R.id.ipv4_mask);

        saveButton = (Button) rootView.findViewById(R.id.ipv4_save_button);

        // Read each time the view is created. A value outside the three codes leaves every block
        // hidden and makes validateInput return false, so save never applies anything.
        ipMode = mainActivity.getIpv4Mode();

        if (ipMode==20003){
            staticView.setVisibility(View.VISIBLE);
        }else if (ipMode==20004){
            pppoeBlock.setVisibility(View.VISIBLE);
        }else if (ipMode==20005){
            dynamicBlock.setVisibility(View.VISIBLE);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // With a null encoded key, the stored setting is cleared and validation is
                // skipped, so no message is shown.
                String p = mainActivity.encode(mainActivity.getPairKey());
                if(p!=null){
                    // Failed validation shows its own message and leaves any stored setting as it
                    // was.
                    if (validateInput()){
                        try {
                            JSONObject action = new JSONObject();
                            action.put("action", "ipv4wifisetting");
                            if (ipMode==20003) {
                                action.put("type", "staticip");
                                // Static-IP fields are sent as typed; validateInput has already
                                // matched them against the IP pattern.
                                action.put("ipaddr", ipAddressView.getText().toString());
                                action.put("netmask", maskView.getText().toString());
                                action.put("gateway", gatewayView.getText().toString());
                                action.put("dns1", dns1View.getText().toString());
                                action.put("dns2", dns2View.getText().toString());
                            }else if (ipMode==20004){
                                action.put("type", "pppoe");
                                // PPPoE credentials each go through encode, unlike the static-IP
                                // fields.
                                action.put("username", mainActivity.encode(usernameView.getText().toString()));
                                action.put("password", mainActivity.encode(passwordView.getText().toString()));
                            }else if(ipMode==20005){
                                // Dynamic IP needs only the type, plus the snkey and deviceid
                                // added below.
                                action.put("type", "dynamicip");
                            }
                            action.put("snkey", p);
                            action.put("deviceid", mainActivity.getAndroidId());

                            // The JSON is stored first and then applied, both inside the try, so a
                            // JSON error reaches neither call.
                            mainActivity.setIpv4Setting(action);

                            mainActivity.applyIpv4Setting();
                        } catch (JSONException e) {
                            // A JSON error clears the stored setting, and applyIpv4Setting is not
                            // called.
                            mainActivity.setIpv4Setting(null);
                        }
                    }
                }else{
                    mainActivity.setIpv4Setting(null);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reset() {

    }

    private boolean validateInput(){
        boolean result = false;
        if (ipMode==20003){
            if (dns1View.getText().toString().matches(android.util.Patterns.IP_ADDRESS.pattern())
                    && gatewayView.getText().toString().matches(android.util.Patterns.IP_ADDRESS.pattern())
                    && maskView.getText().toString().matches(android.util.Patterns.IP_ADDRESS.pattern())
                    && ipAddressView.getText().toString().matches(android.util.Patterns.IP_ADDRESS.pattern())
                    && (dns2View.getText().length() <= 0 || dns2View.getText().toString().matches(android.util.Patterns.IP_ADDRESS.pattern()))
                    ){
                result = true;
            }else{
                mainActivity.showMessage(getResources().getString(R.string.pair_ipv4_invalid));
            }
        }else if (ipMode==20004){
            // PPPoE only needs a non-empty username and password; text made only of spaces counts
            // as content.
            if (usernameView.length()==0 || passwordView.length()==0){
                mainActivity.showMessage(getResources().getString(R.string.pair_ipv4_invalid));
            }else{
                result = true;
            }

        }else if (ipMode==20005){
            // Dynamic IP has no fields to check.
            result = true;
        }
        // An unknown mode reaches here as false without showing any message.
        return result;
    }
}
