/*
 * Builds a device checklist from the activity's host devices and its shared parental-control
 * selection, then keeps that selection in step as rows are tapped. loadDevices fills two parallel
 * lists: devices holds each row's name, MAC and checked flag, and names feeds
 * ParentalControlDeviceAdapter, so both must share indexes. The adapter's checked-state map is
 * seeded from devices, and each tap reads it back to rebuild the selection.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltario.router.model.DeviceInfo;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.util.ArrayList;

/**
 * Checklist of the host devices plus selected MACs not currently among them. Every tap rewrites
 * state.devices.
 */
public class ParentalControlDeviceSelectFragment extends BaseFragment {
    FollowOutMain activity;
    private static String TAG = "ParentalControl";

    private ListView listView;
    private ArrayList<String> names;
    private ParentalControlDeviceAdapter deviceAdapter;

    private ArrayList<DeviceInfo> hostDevices;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parentalcontrol_device, container, false);
        activity = (FollowOutMain) getActivity();
        listView = (ListView) view.findViewById(R.id.list_view); // List defined in XML
        loadDevices();
        return view;
    }

    /**
     * One checklist row. Its mac is what goes back into the selection; its name is only displayed.
     */
    private class SelectableDevice {
        public String name;
        public boolean checked;
        public String mac;
    }
    /**
     * Parallel to names: index i in either list refers to the same row and to adapter position i.
     */
    private ArrayList<SelectableDevice> devices;

    private void loadDevices() {
        devices = new ArrayList<SelectableDevice>();
        names = new ArrayList<String>();
        boolean isOffline;
        hostDevices = activity.getHostDevices();
        if (hostDevices != null) {
            for (int i = 0; i < hostDevices.size(); i++) {
                SelectableDevice d = new SelectableDevice();
                String tempName = activity.getDeviceAlias(hostDevices.get(i).mac);
                if (tempName != null && !tempName.equalsIgnoreCase(""))
                    d.name = tempName;
                else
                    d.name = hostDevices.get(i).name;
                d.mac = hostDevices.get(i).mac;
                // Every host row starts unchecked; the selection loop below decides which rows to
                // check.
                d.checked = false;
                devices.add(d);
                // devices.get(i) is the row just added, since devices starts empty and gains one
                // row per host device.
                names.add(devices.get(i).name);
            }
        }

        // state.devices must be non-null. A matching host device j is checked through
        // devices index j, which holds because the first loop adds exactly one row per host
        // device.
        for(int i = 0; activity.state.devices.size() > i; i++) {
            isOffline = true;
            if (hostDevices != null) {
                for(int j = 0; hostDevices.size() > j; j ++) {
                    if(activity.state.devices.get(i).equalsIgnoreCase(hostDevices.get(j).mac)) {
                        devices.get(j).checked = true;
                        isOffline = false;
                        break;
                    }
                }
            }

            // A selected MAC with no matching host device still gets a row, added after all host
            // rows and checked. It is named by its alias if there is one, otherwise by the MAC
            // itself. It keeps the MAC as its value, so a tap writes that MAC back unchanged.
            if(isOffline) {
                SelectableDevice d = new SelectableDevice();
                String tempName = activity.getDeviceAlias(activity.state.devices.get(i));
                d.name = activity.state.devices.get(i);
                d.mac = d.name;
                if (tempName != null && !tempName.equalsIgnoreCase("")) {
                    d.name = tempName;
                }
                d.checked = true;
                devices.add(d);
                names.add(d.name);
            }
        }
        deviceAdapter = new ParentalControlDeviceAdapter(names,getActivity());
        listView.setAdapter(deviceAdapter);

        // The adapter's checked-state map is keyed by row position; this loop writes only the
        // checked rows.
        for(int i = 0; i < devices.size(); i++) {
            if(devices.get(i).checked)
                deviceAdapter.getCheckedStates().put(i, true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped row's checkbox is flipped through its view holder, and the new value
                // is stored at that position. The whole selection is then rebuilt from every row's
                // stored state, in row order. For example, with A checked and B and C unchecked, a
                // tap on C gives a selection of A's and C's MACs.
                DeviceViewHolder holder = (DeviceViewHolder) view.getTag();
                holder.checkBox.toggle();
                deviceAdapter.getCheckedStates().put(position, holder.checkBox.isChecked());
                ArrayList<String> newSelect = new ArrayList<String>();
                for (int i = 0; i < names.size(); i++) {
                    boolean checked = deviceAdapter.getCheckedStates().get(i);
                    if(checked) {
                        newSelect.add(devices.get(i).mac);
                    }

                    if(FeatureFlags.mockEnabled){
                        Log.d(TAG, "index : " + i + " name : " + names.get(i).toString() + " checked =  " + checked);
                    }
                }
                // Each tap replaces state.devices with a new list instead of editing the old one
                // in place.
                activity.state.devices = newSelect;
            }
        });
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

}
