/*
 * Shows the devices connected to the router as a list and lets the user rename one by tapping it.
 * Each row carries a display name or fallback, the name of the router it is attached to, and its
 * signal. A refresh resets refreshCount and asks the activity to schedule a timeout. If settings
 * are ready it calls updateConnectedList2; otherwise it records a pending refresh, exposed through
 * isPendingRefresh. updateUiOnThread and stopRefreshing let other threads rebuild the list or end
 * the spinner. incrementRefreshCount and hasRefreshCount count events since the last refresh
 * started.
 */
package com.taltario.apteam.smarthome.router;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.DeviceInfo;
import com.taltario.router.model.DeviceInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceConnectionFragment extends BaseFragment {

    private FollowOutMain activity;
    private static String TAG = "RouterMenuFragment";
    private ListView listView;
    private TextView deviceCountView;
    private ListAdapter listAdapter;
    /**
     * Reset to 0 by each refreshData call and raised by incrementRefreshCount. hasRefreshCount
     * therefore reports whether any increment happened since the last refresh began.
     */
    private int refreshCount = 0;

    private SwipeRefreshLayout refreshLayout;
    /**
     * True when a refresh was requested before settings were ready. It is cleared by the next
     * refreshData call that finds them ready.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("trace", "DeviceConnectionFragment onCreate");
        }
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        listView = (ListView) view.findViewById(R.id.list_view);
        deviceCountView = (TextView)view.findViewById(R.id.device_count);

        //initial the SwipeRefreshLayout
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // The spinner scales in and travels from 0 to 200 pixels below the top.
        refreshLayout.setProgressViewOffset(true, 0, 200);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshLayout.setRefreshing(true);
                        refreshData();
                    }
                }
        );
        // disable first
        refreshLayout.setEnabled(false);
        // Pull-to-refresh is disabled just above, so fresh data comes from the update row or from
        // the ready-settings fetch below. The list is first drawn from whatever devices the
        // activity already holds.
        updateDeviceList();

        // Fetches immediately only when settings are loaded; otherwise the cached list stays on
        // screen.
        if(activity.isSettingsReady()) {
            activity.showLoadingDialog();
            refreshData();
        }

        LinearLayout updateLayout = (LinearLayout)view.findViewById(R.id.layout_update);
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showLoadingDialog();
                refreshData();
            }
        });
        return  view;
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

    private void refreshData() {
        if (FeatureFlags.mockEnabled) {
            Log.d(TAG, "go refresh ui.");
        }

        refreshCount = 0;

        // The timeout is scheduled even when the fetch itself is deferred.
        activity.scheduleTimeout();

        if(activity.isSettingsReady()) {
            pendingRefresh = false;
            activity.updateConnectedList2();
        } else {
            pendingRefresh = true;
        }
    }

    public void updateUiOnThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDeviceList();
            }
        });
    }

    public void stopRefreshing() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(refreshLayout != null) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Must run on the UI thread because it replaces the adapter and touches views;
     * updateUiOnThread wraps it for other threads.
     */
    public void updateDeviceList() {
        if (FeatureFlags.mockEnabled) {
            Log.d(TAG, "updateUI");
        }

        ArrayList<DeviceInfo> deviceList = activity.getConnectedDevices();

        if((deviceList != null) && (deviceList.size() > 0)) {

            deviceCountView.setText("" + deviceList.size());

            ArrayList<? extends DeviceInfo2> routerList = activity.getRouterItems();

            // Devices with a null or empty router list are treated as an error. A
            // NullPointerException is thrown before any rows are built, leaving the spinner and
            // loading dialog as they are.
            if (routerList == null || routerList.size() < 1) {
                if (FeatureFlags.mockEnabled) {
                    Log.d(TAG, "can't  get router list");
                }
                throw new NullPointerException("the router list is empty");
            }

            if (FeatureFlags.mockEnabled) {
                Log.d(TAG, "doing set router name");
            }

            List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
            for(int i = 0; i < deviceList.size(); i++) {
                Map<String, Object> item = new HashMap<String, Object>();

                // Names are chosen in order: the user-set display name, then the host name, then
                // the MAC. For example, a device with no display name and an empty hostName shows
                // its MAC.
                String displayName = activity.getDisplayName(deviceList.get(i).macAddress);

                if (displayName != null && (displayName.length() > 0)) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(TAG, "device display name: " + displayName);
                    }
                    item.put("name", displayName);
                } else {

                    if (deviceList.get(i).hostName.isEmpty()) {
                        item.put("name", deviceList.get(i).macAddress);
                    } else {
                        item.put("name", deviceList.get(i).hostName);
                    }
                }

                // for Topology information
                item.put("router_name", findRouterName(deviceList.get(i).routerMac, routerList));
                // The click handler below reads mac_address and name back from these maps.
                item.put("mac_address", deviceList.get(i).macAddress);

                item.put("signal", deviceList.get(i).signal);
                mapList.add(item);
            }

            listAdapter = new DeviceListAdapter(getActivity(), mapList);
            listView.setAdapter(listAdapter);
            listView.setVisibility(View.VISIBLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Taps are ignored while the refresh spinner is showing. Otherwise the rename
                    // dialog opens with the row's MAC and current label.
                    if (!refreshLayout.isRefreshing()) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> obj = (Map<String, Object>) parent.getAdapter().getItem(position);

                        activity.showChangeDeviceName(obj.get("mac_address").toString(), obj.get("name").toString());
                    }
                }
            });

        } else {
            // With no devices or a null list, the count shows 0 and the list's adapter is removed.
            deviceCountView.setText("0");

            if (listView != null) {
                listView.setAdapter(null);
            }
        }

        // Both the filled and the empty paths end the spinner and dismiss the loading dialog.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        activity.hideLoadingDialog();
    }

    /**
     * Returns false when the view has not been created yet.
     */
    public boolean isRefreshing() {
        boolean ret = false;
        if(refreshLayout != null) {
            ret = refreshLayout.isRefreshing();
        }
        return ret;
    }

    public void incrementRefreshCount() {
        if (FeatureFlags.mockEnabled) {
            Log.d(TAG, "set timeout or fresh..");
        }
        refreshCount = refreshCount + 1;
    }

    public boolean hasRefreshCount() {
        return (refreshCount > 0);
    }

    public boolean isPendingRefresh() { return pendingRefresh; }

    /**
     * Matches the target MAC against the router list, ignoring case, and returns the first match's
     * name. It returns an empty string when nothing matches, so a device whose routerMac is absent
     * gets a blank router_name.
     */
    private String findRouterName(String target, ArrayList<? extends DeviceInfo2> deviceList) {
        String name = "";

        for(int i = 0; i < deviceList.size(); i++) {
            if (target.equalsIgnoreCase(deviceList.get(i).macAddress)) {
                name = deviceList.get(i).getName();
                break;
            }
        }
        return name;
    }
}
