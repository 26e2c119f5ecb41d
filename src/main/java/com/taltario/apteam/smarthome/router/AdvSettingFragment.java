/*
 * Shows the advanced-settings menu of four fixed entries and routes a tap to the matching activity
 * flow. MenuAdapter renders the string array built in onCreateView. onItemClick maps the list
 * position to a module number, then either starts a sync or shows the settings page, depending on
 * success flags read from the activity's preferences. Taps within one second of the last accepted
 * tap are dropped.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class AdvSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private FollowOutMain activity;
    private ListView listView;
    private MenuAdapter adapter;
    /**
     * Time of the last accepted tap, taken from elapsedRealtime, which wall-clock changes do not
     * affect. Starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "AdvSettingFragment onCreate");
        }
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adv_setting, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));


        listView = (ListView) view.findViewById(R.id.advanced_list_view);

        // Order matters: onItemClick treats positions 0 to 3 as IPv4, IPv6, port forwarding and
        // firmware update.
        String[] itemList = new String[] {
                getResources().getString(R.string.adv_ipv4),
                getResources().getString(R.string.adv_ipv6),
                getResources().getString(R.string.adv_port),
                getResources().getString(R.string.adv_update)
        };

        adapter = new MenuAdapter(getActivity(), itemList);


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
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

    public class MenuAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public String[] items;

        public MenuAdapter(Context context, String[] items) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the label string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.advanced_list_view_item, parent, false);
            TextView deviceTextView = (TextView) view.findViewById(R.id.txtView);
            deviceTextView.setText(items[position]);

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Example: for taps at 5000 ms and 5600 ms, the second comes 600 ms later, so it returns
        // early and lastClickTime stays at 5000.
        if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
            // mis-clicking prevention, using threshold of 1000 ms
            lastClickTime = SystemClock.elapsedRealtime();
        }
        else {
            return;
        }

        if (position == 0) {
            // ipv4 item
            activity.setCurrentModule(6);
            // A sync starts unless both the Wi-Fi flag and the IPv4 success flag read "true",
            // compared case-insensitively. Only then is the IPv4 page shown directly.
            if (!activity.getPreference(activity.getOneMinData(), AppConstants.SYNC_WIFI_SUCCESS).equalsIgnoreCase("true")) {
                activity.prepareSync();
                activity.syncIpv4Settings();
            }
            else if (!activity.getPreference(activity.getOneMinData(), AppConstants.SYNC_IPV4_SUCCESS).equalsIgnoreCase("true")) {
                activity.prepareSync();
                activity.syncIpv4Settings();
            }
            else {
                activity.showIpv4Settings();
            }
        }
        else if (position == 1) {
            // ipv6 item
            activity.setCurrentModule(7);
            // While the Wi-Fi sync flag is not set, the IPv6 entry also starts the IPv4 sync. The
            // IPv6 sync runs only once Wi-Fi is marked done.
            if (!activity.getPreference(activity.getOneMinData(), AppConstants.SYNC_WIFI_SUCCESS).equalsIgnoreCase("true")) {
                activity.prepareSync();
                activity.syncIpv4Settings();
            } else if (!activity.getPreference(activity.getOneMinData(), AppConstants.SYNC_IPV6_SUCCESS).equalsIgnoreCase("true")) {
                activity.prepareSync();
                activity.syncIpv6Settings();
            } else {
                activity.showIpv6Settings();
            }
        }
        else if (position == 2) {
            // port forwarding item
            activity.setCurrentModule(8);
            // Port forwarding depends only on its own success flag, not on the Wi-Fi one.
            if (!activity.getPreference(activity.getOneMinData(), AppConstants.SYNC_PORT_SUCCESS).equalsIgnoreCase("true")) {
                activity.prepareSync();
                activity.syncPortForwardingSettings();
            }
            else {
                activity.showPortForwardingSettings();
            }
        }
        else if (position == 3) {
            // firmware update item
            if(activity.canStartFirmwareUpdate()) {
                activity.setCurrentModule(9);
                activity.startFirmwareUpdate();

            } else {
                // When an update can't start, a dialog shows the caution text with the router name
                // formatted into it. The OK listener is empty because AlertDialog buttons dismiss
                // the dialog themselves.
                DialogInterface.OnClickListener mOkClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                };
                String title = getResources().getString(R.string.wifi_guest_enable_title);
                String message =String.format(getResources().getString(R.string.ota_caution_msg), activity.getRouterInfo().name);
                AlertDialog alert = new AlertDialog.Builder(activity)
                            .setPositiveButton(getResources().getString(R.string.pair_ok), mOkClickListener)
                            .setMessage(message)
                            .show();
            }
        }
    }
}
