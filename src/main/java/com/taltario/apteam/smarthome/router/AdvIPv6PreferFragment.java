/*
 * Shows the IPv6 WAN connection settings with a spinner of four connection types: dynamic, static,
 * PPPoE and 6to4. Each type has its own block of input fields, and the spinner listener shows the
 * matching block and records the choice in selectedType. loadSettings fills every field from the
 * activity's Ipv6Config and sets the spinner and savedType. validateInput compares against
 * savedType to skip some checks and to reject unchanged input. On save, valid input is turned into
 * a JSON body that goes to the activity's sendIpv6Setting, every field value is stored through
 * saveIpv6Setting, and a progress dialog is shown. onCreate must run before onCreateView, because
 * the view code uses the activity reference.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.Ipv6Config;
import com.taltario.router.model.WifiConfig;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AdvIPv6PreferFragment extends BaseFragment {

    /**
     * Compiled once in the static block, case-insensitive, and used with matches(), so a value
     * must be exactly eight colon-separated groups of one to four hex digits. A full form such as
     * "2001:0db8:0:0:0:0:0:1" matches, but a compressed form such as "fe80::1" does not.
     */
    private static Pattern ipv6Pattern;

    /**
     * Only one of these four blocks is visible at a time, chosen by the spinner position.
     */
    private ScrollView staticBlock;
    private LinearLayout dynamicBlock;
    private LinearLayout pppoeBlock;
    private LinearLayout sixToFourBlock;

    private TextView gatewayView;
    private TextView wanIpView;
    private TextView lanIpView;
    private TextView wanPrefixView;
    private TextView lanPrefixView;
    private TextView dns1View;
    private TextView dns2View;
    private TextView passwordView;
    private TextView usernameView;
    private TextView ipv4DnsView;
    private TextView ipv6DnsView;

    private FollowOutMain activity;

    private Spinner connectionTypeSpinner;

    private String logTag = "AdvIPv6PreferFragment";

    /**
     * selectedType follows the spinner position (0 dynamic, 1 static, 2 PPPoE, 3 6to4). savedType
     * is the type loaded from the activity's config. Both start at 0 until the listener and
     * loadSettings set them.
     */
    private int selectedType = 0;
    private int savedType = 0;

    static {
        ipv6Pattern = null;
        try {
            ipv6Pattern = Pattern.compile(
                    "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}"
                    , Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException exception) {
            // Syntax error in the regular expression
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("devlog", "AdvIPv6PreferFragment onCreate");
        }

        // The host activity must be a FollowOutMain, or this cast throws. The reference is needed
        // later for the spinner adapter, loadSettings and every save call.
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reset() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_adv_ipv6, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        staticBlock = (ScrollView) view.findViewById(R.id.static_view);
        dynamicBlock = (LinearLayout) view.findViewById(R.id.ipv6_dynamicblock);
        pppoeBlock = (LinearLayout) view.findViewById(R.id.ipv6_pppoeblock);
        sixToFourBlock = (LinearLayout) view.findViewById(R.id.ipv6_6to4block);

        gatewayView = (TextView) view.findViewById(R.id.ipv6_gateway);
        wanIpView = (TextView) view.findViewById(R.id.ipv6_wanip);
        lanIpView = (TextView) view.findViewById(R.id.ipv6_lanip);
        wanPrefixView = (TextView) view.findViewById(R.id.ipv6_wanip_prefix);
        lanPrefixView = (TextView) view.findViewById(R.id.ipv6_lanip_prefix);
        dns1View = (TextView) view.findViewById(R.id.ipv6_dns1);
        dns2View = (TextView) view.findViewById(R.id.ipv6_dns2);
        passwordView = (TextView) view.findViewById(R.id.ipv6_password);
        usernameView = (TextView) view.findViewById(R.id.ipv6_username);
        ipv6DnsView = (TextView) view.findViewById(R.id.ipv6dns);
        ipv4DnsView = (TextView) view.findViewById(R.id.ipv4dns);

        connectionTypeSpinner = (Spinner) view.findViewById(R.id.ipv6_spinner);

        //create a list of items for the spinner.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.pref_ipv6_connection_type, android.R.layout.simple_spinner_item);
        //set the spinners adapter to the previously created one.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter must be set before loadSettings calls setSelection. That selection then
        // fires the listener below, which updates selectedType and the visible block.
        connectionTypeSpinner.setAdapter(adapter);

        connectionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hides the soft keyboard so it does not stay open over a block that is about to
                // be hidden.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
                // All four blocks are hidden first, so exactly one becomes visible for positions 0
                // to 3. Any other position leaves all of them hidden and selectedType unchanged.
                staticBlock.setVisibility(View.GONE);
                dynamicBlock.setVisibility(View.GONE);
                pppoeBlock.setVisibility(View.GONE);
                sixToFourBlock.setVisibility(View.GONE);

                if (position == 0) { // Dynamic IPv6
                    selectedType = 0;
                    dynamicBlock.setVisibility(View.VISIBLE);
                } else if (position == 1) { // Static IPv6
                    selectedType = 1;
                    staticBlock.setVisibility(View.VISIBLE);
                } else if (position == 2) { // PPPoE
                    selectedType = 2;
                    pppoeBlock.setVisibility(View.VISIBLE);
                } else if (position == 3) { // 6 to 4
                    selectedType = 3;
                    sixToFourBlock.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button saveButton = (Button) view.findViewById(R.id.ipv6_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: input validation first, then the activity's permission
                // check. When the permission check fails, only the caution dialog is shown and
                // nothing is sent or saved.
                if (validateInput()) {
                    if (activity.isIpv6SettingAllowed()) {

                        // The serial number is encoded by the activity. If that yields null, no
                        // body is built and sendIpv6Setting receives null instead.
                        String snkey  = activity.encodeValue(activity.getSerialNumber());
                        if (snkey != null) {
                            try {
                                JSONObject body = new JSONObject();
                                body.put("action", "ipv6wifisetting");

                                // Only the fields of the selected type go into the body. For
                                // example, static with WAN address A and WAN prefix "64" sends
                                // wanip6addr as "A/64", and the dynamic type sends nothing beyond
                                // its type.
                                if (selectedType == 0) {   // Dynamic IPv6
                                    body.put("type", "dynamicip");

                                } else if (selectedType == 1) {  // Static IPv6
                                    body.put("type", "staticip");
                                    body.put("wanip6addr", wanIpView.getText().toString() + "/" + wanPrefixView.getText().toString());
                                    body.put("lanip6addr", lanIpView.getText().toString() + "/" + lanPrefixView.getText().toString());
                                    body.put("ipv6gataway", gatewayView.getText().toString());
                                    body.put("ipv6dns1", dns1View.getText().toString());
                                    body.put("ipv6dns2", dns2View.getText().toString());

                                } else if (selectedType == 2) { // PPPoE
                                    body.put("type", "pppoe");
                                    // The PPPoE credentials pass through the same encodeValue as
                                    // the serial number, while the other types send their field
                                    // text as typed.
                                    body.put("ipv6username", activity.encodeValue(usernameView.getText().toString()));
                                    body.put("ipv6password", activity.encodeValue(passwordView.getText().toString()));

                                } else if (selectedType == 3) {   // 6 to 4
                                    body.put("type", "sixtofour");
                                    body.put("dns", ipv4DnsView.getText().toString());
                                    body.put("ipv6dns", ipv6DnsView.getText().toString());

                                }

                                // The common fields are added after the type-specific ones, so
                                // every body sent carries action, type, snkey and deviceid.
                                body.put("snkey", snkey);
                                body.put("deviceid", activity.getAndroidId());
                                activity.sendIpv6Setting(body);

                            } catch (JSONException ex) {
                                // A JSON failure is reported the same way as a missing snkey: by
                                // sending null.
                                activity.sendIpv6Setting(null);
                            }
                        } else {
                            activity.sendIpv6Setting(null);
                        }

                        // Stores every field whatever the type, using the spinner position as the
                        // type. This runs whether the send above got a body or null.
                        activity.saveIpv6Setting(
                                connectionTypeSpinner.getSelectedItemPosition(),
                                wanIpView.getText().toString(),
                                wanPrefixView.getText().toString(),
                                lanIpView.getText().toString(),
                                lanPrefixView.getText().toString(),
                                gatewayView.getText().toString(),
                                dns1View.getText().toString(),
                                dns2View.getText().toString(),
                                usernameView.getText().toString(),
                                passwordView.getText().toString(),
                                ipv4DnsView.getText().toString(),
                                ipv6DnsView.getText().toString());

                        activity.showProgressDialog();


                    } else {
                        showCautionDialog();
                    }
                }
            }
        });

        // Filling is posted through runOnUiThread and reads the activity's current Ipv6Config.
        loadSettings();


        return view;
    }

    /**
     * Returns false after showing a message or dialog for invalid or unchanged input. Example: if
     * savedType is 0 and the user picks 6to4 (3), the outer condition is false, no check runs and
     * the result is true.
     */
    private boolean validateInput() {
        boolean result = true;

        // The loaded config supplies the values for the no-change comparisons in the static and
        // 6to4 cases.
        Ipv6Config configFromActivity = activity.getIpv6Config();

        // User may press OK without change anything
        if (savedType == selectedType || selectedType == 1 || selectedType == 2) {
            // Checks run when the chosen type equals the loaded one, and always for static and
            // PPPoE; the no-change check only for the loaded type.
            switch (connectionTypeSpinner.getSelectedItemPosition()) {

                case 0: // AUTO
                    break;

                case 1: // STATIC
                    // Static needs a DNS 1, gateway, WAN IP and LAN IP that each match the full
                    // eight-group pattern, and non-empty prefixes. DNS 2 is optional but must
                    // match the pattern when present.
                    if (!ipv6Pattern.matcher(dns1View.getText()).matches() ||
                            !ipv6Pattern.matcher(gatewayView.getText()).matches() ||
                            !ipv6Pattern.matcher(wanIpView.getText()).matches() ||
                            wanPrefixView.getText().toString().isEmpty() ||
                            lanPrefixView.getText().toString().isEmpty() ||
                            !ipv6Pattern.matcher(lanIpView.getText()).matches() ||
                            (dns2View.getText().length() > 0 && !ipv6Pattern.matcher(dns2View.getText()).matches()) ) {

                        activity.showMessage(getResources().getString(R.string.pair_ipv4_invalid));
                        result = false;

                    } else {

                        // Input counts as unchanged only when the type is also the loaded one and
                        // all five addresses equal the loaded values, ignoring case. The prefix
                        // fields are not part of this comparison.
                        if (savedType == selectedType
                                && wanIpView.getText().toString().equalsIgnoreCase(configFromActivity.wanIp6Addr)
                                && gatewayView.getText().toString().equalsIgnoreCase(configFromActivity.gateway)
                                && lanIpView.getText().toString().equalsIgnoreCase(configFromActivity.lanIp6Addr)
                                && dns1View.getText().toString().equalsIgnoreCase(configFromActivity.dns1)
                                && dns2View.getText().toString().equalsIgnoreCase(configFromActivity.dns2)) {

                            activity.showMessage(getResources().getString(R.string.wifi_no_change));
                            result = false;
                        }
                    }

                    break;

                case 2: // PPPoE
                    // TextView.length() is the text length. An empty username or password gives
                    // the invalid message, and a password of, for example, 7 characters gives the
                    // password error instead.
                    if (usernameView.length()==0 || passwordView.length()==0) {
                        activity.showMessage(getResources().getString(R.string.pair_ipv4_invalid));
                        result = false;
                    } else if (passwordView.length() < 8) {
                        activity.showMessage(getResources().getString(R.string.pair_ipv4_pwd_error));
                        result = false;
                    }
                    break;

                case 3: // 6 to 4

                    // 6to4 depends on the IPv4 WAN setting. It is only checked further when the
                    // WifiConfig exists and its proto is "static"; otherwise a caution dialog is
                    // shown and the result is false.
                    WifiConfig config = activity.getWifiConfig();

                    if (config != null) {
                        if (FeatureFlags.mockEnabled)
                            Log.d(logTag, "result_ipv4.proto: " + config.proto);

                        if (config.proto.equalsIgnoreCase("static")) {
                            // The IPv6 DNS must match the eight-group pattern, and the IPv4 DNS
                            // must match Android's Patterns.IP_ADDRESS.
                            if (!ipv6Pattern.matcher(ipv6DnsView.getText()).matches() ||
                                    !ipv4DnsView.getText().toString().matches(Patterns.IP_ADDRESS.pattern())) {

                                activity.showMessage(getResources().getString(R.string.pair_ipv4_invalid));
                                result = false;
                            } else {

                                // This case is reached only when savedType equals selectedType, so
                                // the comparison is against the loaded 6to4 values.
                                if (ipv6DnsView.getText().toString().equalsIgnoreCase(configFromActivity.ipv6Dns)
                                        && ipv4DnsView.getText().toString().equalsIgnoreCase(configFromActivity.ipv4Dns)) {

                                    activity.showMessage(getResources().getString(R.string.wifi_no_change));
                                    result = false;
                                }
                            }

                        } else {
                            // The OK button has an empty handler, so it only dismisses the dialog.
                            new AlertDialog.Builder(activity)
                                    .setMessage(getResources().getString(R.string.ipv6_caution_msg))
                                    .setPositiveButton(getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();

                            result = false;
                        }

                    } else {
                        new AlertDialog.Builder(activity)
                                .setMessage(getResources().getString(R.string.ipv6_caution_msg))
                                .setPositiveButton(getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .show();

                        result = false;
                    }

                    break;

                // Any other position fails validation with no message.
                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    /**
     * Public so the activity can refill the form after its config changes. Posting to the UI
     * thread makes it callable from non-UI callbacks.
     */
    public void loadSettings() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] sa;

                Ipv6Config configFromActivity = activity.getIpv6Config();
                gatewayView.setText(configFromActivity.gateway);

                // An address stored as "2001:db8::1/64" splits into the IP "2001:db8::1" and the
                // prefix "64". Without a slash only the IP field is set, and the prefix field
                // keeps its previous text.
                sa = configFromActivity.wanIp6Addr.split("/");
                wanIpView.setText(sa[0]);
                if (sa.length == 2) wanPrefixView.setText(sa[1]);

                sa = configFromActivity.lanIp6Addr.split("/");
                lanIpView.setText(sa[0]);
                if (sa.length == 2) lanPrefixView.setText(sa[1]);

                dns1View.setText(configFromActivity.dns1);
                dns2View.setText(configFromActivity.dns2);
                passwordView.setText(configFromActivity.password);
                usernameView.setText(configFromActivity.username);
                ipv6DnsView.setText(configFromActivity.ipv6Dns);
                ipv4DnsView.setText(configFromActivity.ipv4Dns);

                // Maps the stored proto to a spinner position and savedType, ignoring case. An
                // unrecognised proto leaves both as they were.
                if (configFromActivity.proto.equalsIgnoreCase("dhcpv6")) { // Auto
                    connectionTypeSpinner.setSelection(0);
                    savedType = 0;
                } else if (configFromActivity.proto.equalsIgnoreCase("static")) {
                    connectionTypeSpinner.setSelection(1);
                    savedType = 1;
                } else if (configFromActivity.proto.equalsIgnoreCase("pppoe")) {
                    connectionTypeSpinner.setSelection(2);
                    savedType = 2;
                } else if (configFromActivity.proto.equalsIgnoreCase("6to4")) {
                    connectionTypeSpinner.setSelection(3);
                    savedType = 3;
                }
            }
        });
    }

    /**
     * Formats the IPv4 caution text with the WifiConfig ip. The dialog cannot be cancelled and its
     * OK button only closes it.
     */
    private void showCautionDialog() {
        String message = String.format(getResources().getString(R.string.ipv4_caution_msg),
                activity.getWifiConfig().ip);

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }
}
