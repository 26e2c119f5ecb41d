/*
 * Collects one port-forwarding rule from a form, checks it against the rules the host activity
 * already holds, and hands the updated rule list to the activity as JSON. onCreate keeps the
 * activity. onCreateView binds the widgets, fills the protocol spinner from a resource array, and
 * calls initLists, which fills the internal-IP spinner through DeviceAdapter on the UI thread. The
 * save handler runs its checks in a fixed order and stops at the first failure with a message.
 * Only a form that passes every check reaches the list append and the addPortForwarding call.
 * removeLastRule drops the most recently appended rule from that same list.
 */
package com.taltario.apteam.smarthome.router;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.DeviceInfo;
import com.taltario.router.model.PortForwardingRule;
import com.taltario.router.model.PortMappingConfig;

import java.util.ArrayList;
import java.util.List;

public class AdvPortPreferFragment extends BaseFragment {

    /**
     * Host activity, cast in onCreate. Every check, message and send goes through it, so the
     * fragment must be attached to a FollowOutMain.
     */
    private FollowOutMain activity;
    private Spinner internalIpSpinner;
    private Spinner protocolSpinner;
    private EditText serviceNameText;
    private EditText externalPortText;
    private EditText internalPortText;
    private Button saveButton;
    /**
     * Set only by a successful save, to the list returned by getPortForwardingRules, and then
     * appended to. removeLastRule works on this reference, so it needs a save first.
     */
    private ArrayList<PortForwardingRule> forwardingRules;

    private ArrayList<DeviceInfo> allDevices;
    /**
     * Holds the devices in the same order as the internal-IP spinner's adapter, so the spinner
     * position indexes straight into it at save time.
     */
    private ArrayList<DeviceItem> deviceItems;
    private List<String> deviceNames;

    private String TAG = "AdvPortPreferFragment";
    /**
     * Indexed by the protocol spinner position, so its order must match the entries of
     * R.array.pref_port_forwarding_protocol. Position 0 sends both protocols as one string.
     */
    private String[] protocols = {"tcp udp", "tcp", "udp"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "AdvPortPreferFragment onCreate");
        }
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adv_port, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));


        internalIpSpinner = (Spinner) view.findViewById(R.id.internal_ip_spinner);
        protocolSpinner = (Spinner) view.findViewById(R.id.protocol_spinner);
        serviceNameText = (EditText) view.findViewById(R.id.service_name);
        externalPortText = (EditText) view.findViewById(R.id.external_port);
        internalPortText = (EditText) view.findViewById(R.id.internal_port);
        saveButton = (Button) view.findViewById(R.id.save_button);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.pref_port_forwarding_protocol, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        protocolSpinner.setAdapter(adapter);

        saveButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FeatureFlags.mockEnabled)
                    Log.d(TAG, "into mSaveButton");

                String serviceNameString = serviceNameText.getText().toString();
                String externalPortString = externalPortText.getText().toString();
                String internalPortString = internalPortText.getText().toString();

                // Rejects an empty name or one with a leading or trailing space. Spaces inside the
                // name are allowed, so "my web" passes and " web" fails.
                if(serviceNameText.length()==0 || serviceNameString.startsWith(" ") || serviceNameString.endsWith(" ")) {
                    activity.showMessage(getResources().getString(R.string.port_service_name_error));
                    return;
                }

                // The external port must be non-empty and hold at most one hyphen, not at either
                // end. "80" and "80-90" pass this step; "-80", "80-" and "1-2-3" fail ("1-2-3" has
                // its first hyphen at index 1 and its last at 3). The internal port gets no such
                // step, and isValidPort accepts an empty internal port.
                if(externalPortText.length()==0 || externalPortString.endsWith("-") || externalPortString.startsWith("-") || externalPortString.indexOf("-") != externalPortString.lastIndexOf("-")) {
                    activity.showMessage(getResources().getString(R.string.port_external_error));
                    return;
                }

                // The first failure wins, in this order: duplicate name, bad external port, bad
                // internal port, then overlap with an existing external port. isPortInUse is
                // reached only after both ports pass isValidPort, so its parsing sees the checked
                // format.
                if(isServiceNameTaken(serviceNameString)) {
                    // name taken
                    activity.showMessage(getResources().getString(R.string.port_service_name_double));
                } else if(!isValidPort(externalPortString)) {
                    activity.showMessage(getResources().getString(R.string.port_external_port_error));
                } else if(!isValidPort(internalPortString)) {
                    activity.showMessage(getResources().getString(R.string.port_internal_port_error));
                } else if(isPortInUse(externalPortString)) {
                    activity.showMessage(getResources().getString(R.string.port_external_port_double));
                } else {
                    // Appends the new rule to the list from the activity and sends the whole list,
                    // not just the new rule, as JSON under the "addportforwarding" command.
                    forwardingRules = activity.getPortForwardingRules();
                    // The spinner positions pick the protocol string and the device IP. The device
                    // lookup relies on loadDevices having put at least one item into the
                    // internal-IP spinner.
                    forwardingRules.add(new PortForwardingRule(serviceNameString, protocols[protocolSpinner.getSelectedItemPosition()], externalPortString, internalPortString, deviceItems.get(internalIpSpinner.getSelectedItemPosition()).getIp()));




                    PortMappingConfig rule = new PortMappingConfig("addportforwarding", forwardingRules);
                    String config = rule.getJson();
                    activity.addPortForwarding(config, serviceNameString);
                }
            }
        });
        initLists();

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

    public void reset() {
    }

    /**
     * Matches case-insensitively against each existing rule's serviceName, so "Web" clashes with
     * "web". A null or empty rule list means no clash.
     */
    private boolean isServiceNameTaken(String serviceNameString) {
        boolean taken = false;
        ArrayList<PortForwardingRule> rules = activity.getPortForwardingRules();

        if(rules==null || rules.size()<=0)
            return taken;

        for(int i=0; i<rules.size(); i++)
        {
            if(rules.get(i).serviceName.equalsIgnoreCase(serviceNameString)) {
                taken = true;
                return taken;
            }
        }
        return taken;
    }

    /**
     * Reports whether the new external port or range touches any existing external port or range.
     * Shared ends count as overlap, so "100-200" clashes with both "200" and "200-300". With no
     * rules it returns false.
     */
    private boolean isPortInUse(String externalPortString) {
        boolean inUSe = false;

        ArrayList<PortForwardingRule> rules = activity.getPortForwardingRules();
        if(rules==null || rules.size()<=0)
            return inUSe;

        int newStart, newEnd;

        // A single new port is in use if it equals a used single port, or if it lies inside or at
        // either end of a used range. Example: 150 against "100-200" passes 150 > 100 and 150 <
        // 200, so it is in use.
        if(externalPortString.indexOf("-") == -1) {
            for(int i=0; i<rules.size(); i++)
            {
                // Single ports are compared as strings here, so "80" and "080" do not match.
                if(rules.get(i).externalPort.indexOf("-") == -1) {
                    if(rules.get(i).externalPort.equalsIgnoreCase(externalPortString)) {
                        inUSe = true;
                        return inUSe;
                    }
                } else {
                    String[] usedSplit = rules.get(i).externalPort.split("-");
                    int usedStart, usedEnd;
                    usedStart = Integer.parseInt(usedSplit[0]);
                    usedEnd = Integer.parseInt(usedSplit[1]);
                    int usePort = Integer.parseInt(externalPortString);
                    if (usePort == usedStart || usePort == usedEnd) {
                        inUSe = true;
                        return inUSe;
                    }

                    if (usePort > usedStart && usePort < usedEnd) {
                        inUSe = true;
                        return inUSe;
                    }
                }
            }
        } else { // new port range
            // A new range is in use on a shared end, on either new end lying inside a used range,
            // or when it encloses a used range. Example: 100-200 against a used 50-120 hits
            // newStart 100 > 50 and 100 < 120.
            String[] almostnewPortRangeArray = externalPortString.split("-");
            newStart = Integer.parseInt(almostnewPortRangeArray[0]);
            newEnd = Integer.parseInt(almostnewPortRangeArray[1]);

            for (int i = 0; i < rules.size(); i++) {
                if (rules.get(i).externalPort.indexOf("-") == -1) {
                    int usedPort = Integer.parseInt(rules.get(i).externalPort);
                    if (usedPort == newStart || usedPort == newEnd) {
                        inUSe = true;
                        break;
                    }

                    // A used single port strictly between the new range's ends, such as 150 in
                    // 100-200, is also an overlap.
                    if (usedPort > newStart && usedPort < newEnd) {
                        inUSe = true;
                        break;
                    }
                } else {
                    String[] usedSplit = rules.get(i).externalPort.split("-");
                    int usedStart, usedEnd;
                    usedStart = Integer.parseInt(usedSplit[0]);
                    usedEnd = Integer.parseInt(usedSplit[1]);

                    if (newStart == usedStart || newStart == usedEnd || newEnd == usedStart || newEnd == usedEnd) {
                        inUSe = true;
                        break;
                    }

                    if (newStart > usedStart && newStart < usedEnd) {
                        inUSe = true;
                        break;
                    }

                    if (newEnd > usedStart && newEnd < usedEnd) {
                        inUSe = true;
                        break;
                    }

                    // new range encloses the used range
                    if (newStart < usedStart && newEnd > usedEnd) {
                        inUSe = true;
                        break;
                    }
                }
            }
        }

        return inUSe;
    }

    /**
     * An empty string counts as valid. A single port must be 1 to 65535. A range needs a start
     * from 1 to 65534 and an end above the start, at most 65535. So "1-65535" passes, and "80-80"
     * fails on endPort <= startPort.
     */
    private boolean isValidPort(String portString){
        boolean validPort = true;
        if(!portString.equalsIgnoreCase("")){
            if(portString.indexOf("-") == -1){
                int port = Integer.parseInt(portString);
                if(port<=0 || port>=65536){
                    validPort = false;
                }
            } else if(portString.startsWith("-") || portString.endsWith("-")) {
                validPort = false;
            } else {
                String[] portRange = portString.split("-");
                int startPort;
                int endPort;
                startPort = Integer.parseInt(portRange[0]);
                endPort   = Integer.parseInt(portRange[1]);

                if(endPort<=startPort || startPort<=0 || startPort>=65535 || endPort<=1 || endPort>=65536){
                    validPort = false;
                }
            }
        }

        return validPort;
    }

    /**
     * Must run before loadDevices, because the posted Runnable appends to both lists. It runs once
     * per onCreateView, so each new view starts with empty lists.
     */
    private void initLists() {
        deviceItems = new ArrayList<DeviceItem>();
        deviceNames = new ArrayList<String>();
        loadDevices();
    }

    /**
     * Posts the work to the UI thread because it sets the spinner adapter. When called on the UI
     * thread, runOnUiThread runs it at once.
     */
    public void loadDevices() {
        if(FeatureFlags.mockEnabled)
            Log.d(TAG, "updateUI");
        //---- device ----
        activity.runOnUiThread(new Runnable() {
            public void run() {
                allDevices = activity.getAllDevices();
                if(allDevices != null) {
                    if(FeatureFlags.mockEnabled)
                        Log.d(TAG, "allDeviceListObjects.size()==>" + allDevices.size());
                    // A null or empty device list hands control to activity.onNoDevices and leaves
                    // the spinner without an adapter.
                    if(allDevices.size()>0) {
                        for (int i = 0; i < allDevices.size(); i++) {
                            String saveName = allDevices.get(i).name;
                            // A non-empty saved name for the device's MAC replaces the device's
                            // reported name in the spinner row.
                            String pref = activity.getSavedDeviceName(allDevices.get(i).macAddress);
                            if (pref != null && !pref.equalsIgnoreCase("")) {
                                saveName = pref;
                            }
                            DeviceItem item = new DeviceItem(saveName, allDevices.get(i).macAddress, allDevices.get(i).ipAddress);
                            deviceItems.add(item);
                            deviceNames.add(item.getIp());
                        }

                        DeviceAdapter adapter = new DeviceAdapter(activity, deviceItems);
                        internalIpSpinner.setAdapter(adapter);
                    } else {
                        activity.onNoDevices();
                    }
                } else {
                    activity.onNoDevices();
                }
            }
        });
    }

    /**
     * Removes the last element of the list kept by the latest successful save, which is the rule
     * that save appended. Before any save, forwardingRules is still null.
     */
    public void removeLastRule() {
        forwardingRules.remove(forwardingRules.size()-1);
    }

    /**
     * Spinner adapter over deviceItems that shows each device's display name and IP. A row's
     * position and item id are the same number.
     */
    public class DeviceAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        private ArrayList<DeviceItem> devices;

        public DeviceAdapter(Context context, ArrayList<DeviceItem> devices) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return getDeviceAt(position);
        }

        public DeviceItem getDeviceAt(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on each call. The name view gets the saved or reported name,
            // and the view with id ip gets the IP.
            View view = inflater.inflate(R.layout.port_prefer_spinner, parent, false);

            TextView deviceNameView = (TextView) view.findViewById(R.id.nameText);
            TextView deviceMACView = (TextView) view.findViewById(R.id.ip);

            deviceNameView.setText(devices.get(position).getName());
            deviceMACView.setText(devices.get(position).getIp());

            return view;
        }
    }
}
