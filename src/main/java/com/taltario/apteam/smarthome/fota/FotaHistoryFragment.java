/*
 * Shows per-router results of the last firmware update as a list, one row per router in the JSON
 * string returned by the activity's getModelName. onCreateView parses that string once. When the
 * result code is 0 and the routers array is non-empty, the list is shown through HistoryAdapter;
 * otherwise a no-data message replaces it. Each row takes a device name from the router's MAC
 * through the activity. Its message comes from the connection flag, the error code and the last
 * update version saved under the device serial number.
 */
package com.taltario.apteam.smarthome.fota;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FotaHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private String tag = "FotaHistoryFragment";
    FollowOutMain mainActivity;
    ListView listView;
    HistoryAdapter adapter;
    /**
     * Parsed once in onCreateView and stays null when the source string is null.
     */
    private JSONObject resultJson = null;
    private TextView noDataView;
    private TextView subMsgView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fota_history, container, false);

        mainActivity = (FollowOutMain) getActivity();

        listView = (ListView) rootView.findViewById(R.id.advanced_list_view);
        noDataView = (TextView) rootView.findViewById(R.id.tv_no_data_msg);
        subMsgView = (TextView) rootView.findViewById(R.id.tv_sub_msg);

        // The JSON parsed below is the string returned by getModelName; a null string leaves
        // resultJson null and leads to the no-data view.
        String result = mainActivity.getModelName();

        try {
            if (result != null) {
                resultJson = new JSONObject(result);
            }
            JSONArray routers = null;
            if (resultJson != null && resultJson.has("routers")) {
                routers = resultJson.getJSONArray("routers");
            }
            // Needs result 0 and a non-empty routers array; when "result" is missing, getInt
            // throws and the catch shows the no-data view.
            if (resultJson != null && resultJson.getInt("result") == 0 && (routers != null && routers.length() != 0)) {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                adapter = new HistoryAdapter(getActivity(), routers);
                listView.setAdapter(adapter);
                // The fragment becomes the click listener, but its onItemClick does nothing, so
                // taps have no effect.
                listView.setOnItemClickListener(this);
            }
            else {
                // The sub message is hidden together with the list, leaving only the no-data text.
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                subMsgView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(tag, Log.getStackTraceString(e));

            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            subMsgView.setVisibility(View.GONE);
        }

        return rootView;
    }

    public void onReset() {
        //Dummy...
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adapter over the routers JSONArray. getItem and getItemId both return the position, so
     * callers get an index, not the router object.
     */
    public class HistoryAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public JSONArray routers;

        public HistoryAdapter(Context context, JSONArray routers) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.routers = routers;
        }

        @Override
        public int getCount() {
            return routers.length();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on each call; the recycled view passed in is not reused.
            View layout = inflater.inflate(R.layout.fota_history_list_view_item, parent, false);

            TextView deviceName = (TextView) layout.findViewById(R.id.tv_device_name);
            TextView msgInfo = (TextView) layout.findViewById(R.id.tv_msg_info);

            String name_str;
            String msg_str;

            try {
                JSONObject router = routers.getJSONObject(position);
                String mac = router.getString("mac");
                name_str = mainActivity.getDeviceNameByMac(mac);

                // Picks the row message: offline when isConnect is not 1; a non-zero errorCode
                // goes to errorMessage; errorCode 0 is checked against the saved last version.
                if (router.getInt("isConnect") == 1) {
                    if (router.getInt("errorCode") == 0) {
                        String lastVersion = mainActivity.getSetting(mainActivity.getSerialNumber(), AppConstants.FOTA_LAST_VERSION);
                        // For example, a reported version equal to the saved one (case ignored)
                        // shows OK. A different version with a non-empty saved value shows the
                        // version-fail message through code -1. An empty saved value shows OK.
                        if (router.getString("version").equalsIgnoreCase(lastVersion)) {
                            msg_str = errorMessage(0);
                        } else {
                            if (!lastVersion.isEmpty()) {
                                msg_str = errorMessage(-1);
                            } else {
                                msg_str = errorMessage(0);
                            }
                        }
                    } else {
                        msg_str = errorMessage(router.getInt("errorCode"));
                    }
                } else {
                    msg_str = getResources().getString(R.string.ota_history_offline);
                }

                deviceName.setText(name_str);
                msgInfo.setText(msg_str);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(tag, Log.getStackTraceString(e));

                name_str = getResources().getString(R.string.ota_history_unknown_name);
                msg_str = getResources().getString(R.string.ota_history_unknown_info);

                deviceName.setText(name_str);
                msgInfo.setText(msg_str);
            }

            return layout;

        }

        /**
         * Maps an error code to a message string, grouping codes into a few shared messages; most
         * of the formats also receive the code itself.
         */
        private String errorMessage(int errorCode) {
            String msg;

            if (FeatureFlags.mockEnabled)
                Log.i(tag, String.format("error code is: %d", errorCode));

            // For example, 7 gives fail_2 with 7, 255 gives fail_3 with 255, 15 gives fail_5 with
            // no number, and an unlisted code such as 20 gives fail_4 with 20.
            switch (errorCode) {
                case 0:
                    msg = getResources().getString(R.string.ota_history_ok);
                    break;

                case -1:
                    msg = mainActivity.getResources().getString(R.string.ota_history_versionfail);
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                    msg = String.format(Locale.getDefault(), getResources().getString(R.string.ota_history_fail_1), errorCode);
                    break;

                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                case 11:
                case 12:
                    msg = String.format(Locale.getDefault(), getResources().getString(R.string.ota_history_fail_2), errorCode);
                    break;

                case 13:
                case 14:
                case 255:
                    msg = String.format(Locale.getDefault(), getResources().getString(R.string.ota_history_fail_3), errorCode);
                    break;

                case 15:
                    msg = getResources().getString(R.string.ota_history_fail_5);
                    break;

                case 16:
                    msg = String.format(Locale.getDefault(), getResources().getString(R.string.ota_history_fail_6), errorCode);
                    break;

                default:
                    msg = String.format(Locale.getDefault(), getResources().getString(R.string.ota_history_fail_4), errorCode);
                    break;
            }

            return msg;
        }

    }



}
