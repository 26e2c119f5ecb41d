/*
 * Shows and edits how the router's IPv4 WAN link is set up: dynamic (router proto "dhcp"), static
 * or PPPoE. onCreate caches the host activity, and onCreateView binds the form, wires the spinner
 * and the save button, then fills the form from the activity's WifiConfig. The spinner listener
 * keeps selectedType and the visible block in step with the chosen position; loadCurrentSettings
 * records the router's current type in savedType. On save, validateInput runs, then the activity's
 * change gate, then the activity builds and sends the JSON request, stores the fields locally and
 * is told the settings were submitted.
 */
package com.taltario.apteam.smarthome.router;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.WifiConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvIPv4PreferFragment extends BaseFragment {

    /**
     * Spinner position last reported by the listener (0 dynamic, 1 static, 2 PPPoE). It picks the
     * JSON branch on save and feeds the no-change check; it starts at 0 until the listener first
     * fires.
     */
    private int selectedType = 0;
    /**
     * Type the router currently uses, derived from wifi.proto in loadCurrentSettings; it stays at
     * its prior value (initially 0) when proto matches none of the three names.
     */
    private int savedType    = 0;
    /**
     * Set once in onCreate; every form action goes through this host for config, encoding,
     * requests and messages.
     */
    private FollowOutMain activity;
    private LinearLayout staticBlock;
    private LinearLayout dynamicBlock;
    private LinearLayout pppoeBlock;
    private TextView gatewayView;
    private TextView ipAddressView;
    private TextView dns1View;
    private TextView dns2View;
    private TextView passwordView;
    private TextView usernameView;
    private TextView netmaskView;
    private Spinner connectionTypeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (com.taltario.apteam.smarthome.config.FeatureFlags.mockEnabled) {
            Log.d("momo", "AdvIPv4PreferFragment onCreate");
        }

        // Cast here so the activity is ready before onCreateView builds the adapter; a host that
        // is not FollowOutMain throws ClassCastException.
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adv_ipv4, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        staticBlock = (LinearLayout)rootView.findViewById(R.id.static_view);
        dynamicBlock = (LinearLayout)rootView.findViewById(R.id.ipv4_dynamicblock);
        pppoeBlock = (LinearLayout)rootView.findViewById(R.id.ipv4_pppoeblock);
        gatewayView = (TextView)rootView.findViewById(R.id.ipv4_gateway);
        ipAddressView = (TextView)rootView.findViewById(R.id.ipv4_ipaddress);
        dns1View = (TextView)rootView.findViewById(R.id.ipv4_dns1);
        dns2View = (TextView)rootView.findViewById(R.id.ipv4_dns2);
        passwordView = (TextView)rootView.findViewById(R.id.ipv4_password);
        usernameView = (TextView)rootView.findViewById(R.id.ipv4_username);
        netmaskView = (TextView)rootView.findViewById(R.id.ipv4_mask);
        connectionTypeSpinner = (Spinner)rootView.findViewById(R.id.ipv4_spinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.pref_ipv4_connection_type, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        connectionTypeSpinner.setAdapter(adapter);
        // Each selection hides the keyboard, hides all three blocks, then reveals only the block
        // for the chosen position.
        connectionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);

                // Clearing all three first guarantees exactly one block is visible after a switch,
                // e.g. going from static to PPPoE hides the static fields.
                staticBlock.setVisibility(View.GONE);
                dynamicBlock.setVisibility(View.GONE);
                pppoeBlock.setVisibility(View.GONE);

                // Positions follow the order of pref_ipv4_connection_type; any other position
                // leaves every block hidden and selectedType unchanged.
                if (position == 0) {
                    selectedType = 0;
                    dynamicBlock.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    selectedType = 1;
                    staticBlock.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    selectedType = 2;
                    pppoeBlock.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        Button saveButton = (Button)rootView.findViewById(R.id.ipv4_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: a failed validation shows its own message and stops here, so the
                // gate and the dialog are reached only with valid input.
                if (validateInput()) {
                    if (activity.isIpv4ChangeAllowed()) {
                        // The serial number is encoded by the activity; a null key skips JSON
                        // building and a null request is sent instead.
                        String snKey = activity.encodeValue(activity.getSerialNumber());

                        if (snKey != null) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("action", "ipv4wifisetting");
                                // Static addresses are sent as typed, while PPPoE username and
                                // password go through encodeValue like the serial key; dynamic
                                // sends only the type.
                                if (selectedType == 0)
                                {
                                    json.put("type", "dynamicip");
                                }
                                else if (selectedType == 1)
                                {
                                    json.put("type", "staticip");
                                    json.put("ipaddr", ipAddressView.getText().toString());
                                    json.put("netmask", netmaskView.getText().toString());
                                    json.put("gateway", gatewayView.getText().toString());
                                    json.put("dns1", dns1View.getText().toString());
                                    json.put("dns2", dns2View.getText().toString());

                                }
                                else if (selectedType == 2) {
                                    json.put("type", "pppoe");
                                    json.put("username", activity.encodeValue(usernameView.getText().toString()));
                                    json.put("password", activity.encodeValue(passwordView.getText().toString()));
                                }
                                
                                json.put("snkey", snKey);
                                json.put("deviceid", activity.getAndroidId());

                                activity.sendRequest(json);

                            } catch (JSONException e) {
                                // On a JSON failure a null request is sent, and the local save and
                                // submit notice below still run.
                                activity.sendRequest((JSONObject) null);
                            }
                        } else {
                            activity.sendRequest((JSONObject) null);
                        }

                        // Saves every field whatever the type, using the spinner's current
                        // position rather than selectedType, and runs even when the request was
                        // null.
                        activity.saveIpv4Settings(connectionTypeSpinner.getSelectedItemPosition(),
                                gatewayView.getText().toString(),
                                netmaskView.getText().toString(),
                                dns1View.getText().toString(),
                                dns2View.getText().toString(),
                                ipAddressView.getText().toString(),
                                usernameView.getText().toString(),
                                passwordView.getText().toString());

                        activity.onIpv4SettingsSubmitted();

                    }
                    else
                    {
                        // When the activity refuses the change, nothing is sent or saved; only the
                        // caution dialog appears.
                        showCautionDialog();
                    }
                }
            }
        });

        // Runs after the listener is attached, so the selection it sets can switch the visible
        // block to match the router's type.
        loadCurrentSettings();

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

    /**
     * Empty; the form is refreshed only through loadCurrentSettings.
     */
    public void refresh() {
    }

    // Checks the fields; the no-change check applies only while the connection type matches the router's current one
    private boolean validateInput()
    {
        // Stays true unless a case rejects the input, so dynamic (case 0) is accepted with no
        // checks.
        boolean result = true;

        WifiConfig wifi = activity.getWifiConfig();

        // Switches on the live spinner position, not selectedType, while the no-change check below
        // compares selectedType with savedType.
        switch (connectionTypeSpinner.getSelectedItemPosition()) {
            case 0:
                break;
            case 1:
                // DNS2 is optional: an empty field passes, but any text must fully match
                // Patterns.IP_ADDRESS, as must DNS1, gateway, netmask and the address.
                if (!dns1View.getText().toString().matches(Patterns.IP_ADDRESS.pattern()) ||
                        !gatewayView.getText().toString().matches(Patterns.IP_ADDRESS.pattern()) ||
                        !netmaskView.getText().toString().matches(Patterns.IP_ADDRESS.pattern()) ||
                        !ipAddressView.getText().toString().matches(Patterns.IP_ADDRESS.pattern()) ||
                        (dns2View.getText().length() > 0 && !dns2View.getText().toString().matches(Patterns.IP_ADDRESS.pattern()))) {
                    result = false;
                    activity.showMessage(getResources().getString(R.string.pair_ipv4_invalid));
                }
                else if (savedType == selectedType &&
                        ipAddressView.getText().toString().equalsIgnoreCase(wifi.ip) &&
                        gatewayView.getText().toString().equalsIgnoreCase(wifi.gateway) &&
                        netmaskView.getText().toString().equalsIgnoreCase(wifi.netmask) &&
                        dns1View.getText().toString().equalsIgnoreCase(wifi.dns1) &&
                        dns2View.getText().toString().equalsIgnoreCase(wifi.dns2))
                {
                    result = false;
                    activity.showMessage(getResources().getString(R.string.wifi_no_change));
                }
                break;

            case 2:
                // PPPoE only needs both fields non-empty; there is no format or no-change check.
                if (usernameView.length() == 0 || passwordView.length() == 0) {
                    result = false;
                    activity.showMessage(getResources().getString(R.string.pair_ipv4_invalid));
                }
                break;

            // Any other position, e.g. -1 when nothing is selected, fails silently without a
            // message.
            default:
                result = false;
                break;
        }
        
        return result;
    }

    public void loadCurrentSettings()
    {
        // Posted through runOnUiThread so it can be called from a worker thread; on the UI thread
        // it runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every field is filled from the router's config, including fields of the blocks
                // that stay hidden.
                WifiConfig wifi = activity.getWifiConfig();

                gatewayView.setText(wifi.gateway);
                ipAddressView.setText(wifi.ip);
                dns1View.setText(wifi.dns1);
                dns2View.setText(wifi.dns2);
                passwordView.setText(wifi.password);
                usernameView.setText(wifi.username);
                netmaskView.setText(wifi.netmask);

                // proto is compared ignoring case, so "DHCP" and "dhcp" both select position 0 and
                // set savedType to 0.
                if ( wifi.proto.equalsIgnoreCase("dhcp")) {
                    connectionTypeSpinner.setSelection(0);
                    savedType = 0;
                }
                else if (wifi.proto.equalsIgnoreCase("static")) {
                    connectionTypeSpinner.setSelection(1);
                    savedType = 1;
                }
                else if (wifi.proto.equalsIgnoreCase("pppoe")) {
                    connectionTypeSpinner.setSelection(2);
                    savedType = 2;
                }

            }
        });
    }

    private void showCautionDialog()
    {
        // The message template takes the main SSID as its format argument.
        String msg = String.format(getResources().getString(R.string.ipv4_caution_msg), activity.getWifiConfig().mainSsid);

        new AlertDialog.Builder(activity).
                setMessage(msg).
                setCancelable(false).
                setPositiveButton(getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener()
                {
                    // The OK handler is empty; the button only closes the dialog, which cannot be
                    // cancelled any other way.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }
}
