/*
 * Builds one list row per object in a JSON array of upgrade results, showing a device name and a
 * status line. Each row reads mac, isConnect, errorCode and version from its object. It asks the
 * activity for the device name and the stored last FOTA version, then picks the status text.
 * errorMessage turns numeric codes into localized messages. The context passed in must be the
 * FollowOutMain activity, since it is cast and used for names, preferences and resources.
 */
package com.taltario.apteam.smarthome.fota;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;

import java.util.Locale;

import org.json.JSONObject;

/**
 * router upgrade adapter
 */
public class UpdateStatusAdapter extends BaseAdapter {
    /**
     * Tag for the error log in getView and the debug log in errorMessage.
     */
    private String tag = "fota";
    /**
     * layout file
     */
    public LayoutInflater inflater;
    /**
     * status array
     */
    public org.json.JSONArray items;
    private FollowOutMain activity;

    /**
     * constructor
     *
     * @param context activity
     * @param data    status array
     */
    public UpdateStatusAdapter(Context context, org.json.JSONArray data) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = data;
        // The cast makes construction fail if the context is not FollowOutMain.
        activity = (FollowOutMain) context;
    }

    /**
     * get items length
     *
     * @return array length
     */
    @Override
    public int getCount() {
        // One row per array element, and getView indexes straight into the array by position.
        return items.length();
    }

    /**
     * get item
     *
     * @param i position
     * @return i
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    /**
     * get item id
     *
     * @param i position
     * @return i
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * get items view
     *
     * @param position  location
     * @param view      layout
     * @param viewGroup view
     * @return view
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the passed view is never reused.
        view = inflater.inflate(R.layout.update_item, viewGroup, false);
        /**
         * upgrade name
         */
        TextView name = (TextView) view.findViewById(R.id.name);
        /**
         * upgrade status
         */
        TextView info = (TextView) view.findViewById(R.id.info);

        try {
            JSONObject data = items.getJSONObject(position);
            String mac = data.getString("mac");
            String deviceName = activity.getDeviceName(mac);
            String infoText = "";
            // Only an isConnect of exactly 1 counts as connected. Any other value shows the
            // offline text without reading errorCode or version.
            if (data.getInt("isConnect") == 1) {
                if (data.getInt("errorCode") == 0) {
                    // A report of success is checked further against the last FOTA version stored
                    // in the activity's preferences.
                    String lastVersion = activity.getPreference(activity.getPreferenceGroup(), AppConstants.FOTA_LAST_VERSION);
                    String version = data.getString("version");
                    // Versions that match, ignoring case, mean success. A different version with a
                    // non-empty stored value becomes code -1. An empty stored value counts as
                    // success. Example: stored 2.1 and reported 2.0 give the version-fail message.
                    if (version.equalsIgnoreCase(lastVersion)) {
                        infoText = errorMessage(0);
                    } else if (!lastVersion.isEmpty()) {
                        infoText = errorMessage(-1);
                    } else {
                        infoText = errorMessage(0);
                    }
                } else {
                    // Nonzero codes go straight to errorMessage.
                    infoText = errorMessage(data.getInt("errorCode"));
                }
            } else {
                infoText = activity.getResources().getString(R.string.ota_history_offline);
            }
            name.setText(deviceName);
            info.setText(infoText);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            Log.i(tag, Log.getStackTraceString(e));
            name.setText(activity.getResources().getString(R.string.ota_history_unknown_name));
            info.setText(activity.getResources().getString(R.string.ota_history_unknown_info));
        }

        return view;
    }

    /**
     * Get the corresponding error code with string descriptor.
     *
     * @param errCode error code
     * @return error description
     */
    private String errorMessage(int errCode) {
        String errMsg = "";
        // Logs the code only when the mockEnabled flag is set.
        if (FeatureFlags.mockEnabled) {
            Log.i(tag, String.format("error code is: %d", errCode));
        }
        // Codes are grouped onto message templates. Every branch except 0, -1 and 15 formats the
        // code number into its text.
        switch (errCode)
        {
            case 0:
                errMsg = activity.getResources().getString(R.string.ota_history_ok);
                break;
            // getView passes -1 when a reported success carries a version other than the stored
            // one.
            case -1:
                errMsg = activity.getResources().getString(R.string.ota_history_versionfail);
                break;
            // Example: code 9 formats ota_history_fail_1 with 9.
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            {
                errMsg =  String.format(Locale.getDefault(),activity.getResources().getString(R.string.ota_history_fail_1), errCode);
                break;
            }
            // Example: code 7 formats ota_history_fail_2 with 7.
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            {
                errMsg=  String.format(Locale.getDefault(), activity.getResources().getString(R.string.ota_history_fail_2), errCode);
                break;
            }

            // 255 shares the ota_history_fail_3 template with 13 and 14.
            case 13:
            case 14:
            case 255:
            {
                errMsg=  String.format(Locale.getDefault(), activity.getResources().getString(R.string.ota_history_fail_3), errCode);
                break;
            }
            // Code 15 gets its message without the number.
            case 15:
            {
                errMsg =  activity.getResources().getString(R.string.ota_history_fail_5);
                break;
            }
            case 16:
            {
                errMsg =  String.format(Locale.getDefault(), activity.getResources().getString(R.string.ota_history_fail_6), errCode);
                break;
            }
            // Any code not listed falls back to ota_history_fail_4 with the number. This includes
            // negatives other than -1 and values such as 17 or 200.
            default:
            {
                errMsg=  String.format(Locale.getDefault(), activity.getResources().getString(R.string.ota_history_fail_4), errCode);
            }
        }
        return errMsg;
    }

}
