/*
 * Edits the router's dynamic DNS account (username, password, domain and an enable checkbox) and
 * sends it to the router through the hosting FollowOutMain activity. When the view is built,
 * updateList checks a per-serial sync flag. If the flag is not "true", it asks the activity to
 * fetch DDNS status from the router; otherwise it fills the form from locally stored DDNS data.
 * The save button validates the three fields, clears that sync flag, replaces the service list
 * with one entry built from the form, and hands a "setddns" JSON to the activity. saveDdns writes
 * the current ddnsItems back to local settings as JSON.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.DdnsProfile;
import com.taltario.router.model.DdnsService;

import java.util.ArrayList;

public class DDNSFragment extends BaseFragment {

    private FollowOutMain activity;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText domainInput;
    private Spinner serviceSpinner;
    private String tag = "DDNSFragment";
    private boolean changed = false;
    private CheckBox checkBox;
    /**
     * Holds the services from the last parse of stored settings or from a save. It stays null
     * until updateList reads local data or the save button runs.
     */
    private ArrayList<DdnsService> ddnsItems = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("trace", "DDNSFragment onCreate");
        }
        // The fragment requires a FollowOutMain host, and any other activity fails this cast. The
        // reference is cached because view setup, the save handler and updateList all call back
        // into it.
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ddns, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        usernameInput = (EditText) view.findViewById(R.id.ddns_username);
        passwordInput = (EditText) view.findViewById(R.id.ddns_password);
        domainInput = (EditText) view.findViewById(R.id.ddns_domain_name);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        serviceSpinner = (Spinner) view.findViewById(R.id.ddns_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.pref_ddns_service_type,
                android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serviceSpinner.setAdapter(adapter);

        checkBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "onCheckedChanged isChecked: " + isChecked);
                        }

                        changed = true;
                    }
                }
        );

        // Called after every view and the checkbox listener exist, because updateList writes into
        // the fields and the checkbox.
        updateList();

        Button doneButton = (Button)view.findViewById(R.id.ipv6_save_button); // same button id uesd.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username, password, domain;
                int enable;
                DdnsService service;
                // The save goes ahead only when all three fields are non-empty. Otherwise the
                // click does nothing and shows no message.
                if (validateInputs(usernameInput.getText().toString(),
                        passwordInput.getText().toString(),
                        domainInput.getText().toString())) {
                    // Marks DDNS as not synced before sending, so the next updateList fetches from
                    // the router instead of showing the stored copy.
                    activity.saveSetting(activity.getSerialNumber(), AppConstants.SYNC_DDNS_SUCCESS, "false");
                    String data = activity.getSetting(activity.getSerialNumber(), AppConstants.DDNS_DATA);
                    if ( FeatureFlags.mockEnabled ) {
                        Log.d(tag, "ddnsdata: " + data);
                    }

                    DdnsProfile mDDNS = new DdnsProfile();
                    // The stored list only decides how enable is chosen. It is then emptied, so
                    // after the save it holds just the new service.
                    ddnsItems = mDDNS.parseServices(data);
                    if ( FeatureFlags.mockEnabled ) {
                        Log.d(tag, "allDDNSItem: " + ddnsItems);
                        Log.d(tag, "allDDNSItem size: " + ddnsItems.size());
                    }

                    // With no stored service, the new entry is always enabled (1) whatever the
                    // checkbox shows. Otherwise enable follows the checkbox, so an unchecked box
                    // gives 0.
                    if(ddnsItems.size() == 0) {
                        // Username and password go through the activity's encode before being sent
                        // and stored, and updateList applies decode to the same two fields. The
                        // domain is kept as typed.
                        username = activity.encode(usernameInput.getText().toString());
                        password = activity.encode(passwordInput.getText().toString());
                        domain = domainInput.getText().toString();
                        service = new DdnsService("NoIP.com", username, password, domain, 1);

                    } else {
                        enable = 0; // first set unselected status
                        username = activity.encode(usernameInput.getText().toString());
                        password = activity.encode(passwordInput.getText().toString());
                        domain = domainInput.getText().toString();
                        if (checkBox.isChecked()) {
                            enable = 1;
                        }
                        service = new DdnsService("NoIP.com", username, password, domain, enable);

                        ddnsItems.clear();
                    }
                    ddnsItems.add(service);

                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "allDDNSItem: " + ddnsItems.get(0).domain);
                    }

                    // Wraps the one-entry list in a "setddns" profile whose JSON the activity
                    // sends to the router.
                    DdnsProfile mProfile = new DdnsProfile("setddns", ddnsItems);
                    String dataJson = mProfile.getJson();
                    activity.setRouterDdns(dataJson);
                    activity.showLoadingDialog();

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

    public void placeholder() {
    }

    /**
     * Returns false if any of the three strings is null or empty per TextUtils.isEmpty.
     * Whitespace-only text counts as valid.
     */
    private boolean validateInputs(String user, String pass, String domain) {
        boolean isVaild = true;
        if (TextUtils.isEmpty(user) ||
                TextUtils.isEmpty(pass) ||
                TextUtils.isEmpty(domain)){
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "isEmpty");
            }
            isVaild = false;
        }
        return isVaild;
    }

    /**
     * Serializes ddnsItems into the DDNS_DATA setting for the current serial number, the same key
     * that updateList and the save button read.
     */
    public void saveDdns() {
        if (FeatureFlags.mockEnabled) {
            Log.d(tag, "saveRouterDDNS, allDDNSItem: " + ddnsItems);
        }
        DdnsProfile mDDNS = new DdnsProfile();
        String jsonStr = mDDNS.toJson(ddnsItems);
        activity.saveSetting(activity.getSerialNumber(), AppConstants.DDNS_DATA, jsonStr);
    }

    public void updateList() {
        if (FeatureFlags.mockEnabled) {
            Log.d(tag, "updateList");
        }

        // Posted to the UI thread because it writes to the EditTexts and checkbox, so callers on
        // other threads can use it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any value other than "true" (ignoring case) means local data is not synced. In
                // that case only a router fetch starts and the fields are left untouched.
                String flag = activity.getSetting(activity.getSerialNumber(), AppConstants.SYNC_DDNS_SUCCESS);

                if (!flag.equalsIgnoreCase("true")) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "get ddns data from router");
                    }
                    activity.getDdnsStatus();

                } else {
                    // Drops the old list before re-parsing the stored JSON.
                    if(ddnsItems != null) {
                        ddnsItems.clear();
                        ddnsItems = null;
                    }
                    String data = activity.getSetting(activity.getSerialNumber(), AppConstants.DDNS_DATA);
                    DdnsProfile ddnsData = new DdnsProfile();
                    ddnsItems = ddnsData.parseServices(data);
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "get local ddns data: " + ddnsItems.size());
                    }

                    // The fields are filled from the first service only. An enable value other
                    // than 0 or 1 leaves the checkbox as it was.
                    if((ddnsItems != null) && (ddnsItems.size() > 0)) {
                        for (int i = 0; i < ddnsItems.size(); i++) {
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "username: " + ddnsItems.get(0).username);
                                Log.d(tag, "ddns_username: " + usernameInput);
                            }
                            usernameInput.setText(activity.decode(ddnsItems.get(0).username));
                            passwordInput.setText(activity.decode(ddnsItems.get(0).password));

                            domainInput.setText(ddnsItems.get(0).domain);

                            // 0: unchecked, 1: checked
                            if(ddnsItems.get(0).enable == 0) {
                                checkBox.setChecked(false);
                            } else if (ddnsItems.get(0).enable == 1) {
                                checkBox.setChecked(true);
                            }
                        }
                    } else {
                        // With no stored service the form is blanked and the checkbox ticked,
                        // matching the always-enabled entry a save creates in this case.
                        usernameInput.setText("");
                        passwordInput.setText("");
                        domainInput.setText("");
                        checkBox.setChecked(true);
                    }
                }
            }
        });

    }

}
