package com.taltario.apteam.smarthome.fota;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;

import java.util.List;
import java.util.Map;

/**
 * this adapter will show a upgrade list and shows which version will be upgraded
 */
public class UpgradeListAdapter extends BaseAdapter {
    private FollowOutMain activity;
    /**
     * layout
     */
    public LayoutInflater inflater;
    /**
     * items
     */
    public List<Map<String, Object>> items;

    /**
     * @param context activity
     * @param data    list
     */
    public UpgradeListAdapter(Context context, List<Map<String, Object>> data) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = data;
        // The context must be a FollowOutMain; any other context fails this cast.
        activity = (FollowOutMain) context;
    }

    /**
     * get the upgrade list count
     *
     * @return list size
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * get the item
     *
     * @param i position
     * @return item
     */
    @Override
    public Object getItem(int i) {
        // Returns the row's map, not its position as getItemId does.
        return items.get(i);
    }

    /**
     * get item id
     *
     * @param i position
     * @return item id
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * get items view
     *
     * @param position    location
     * @param convertView layout
     * @param parent      view
     * @return view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = inflater.inflate(R.layout.update_item, parent, false);
        /**
         * view
         */
        TextView txtName = (TextView) convertView.findViewById(R.id.name);
        /**
         * version
         */
        TextView txtInfo = (TextView) convertView.findViewById(R.id.info);

        // Each map needs non-null "name", "version" and "last_version" entries, or toString
        // throws.
        txtName.setText(items.get(position).get("name").toString());
        // Matching versions, ignoring case, mean no update is needed. Otherwise the message names
        // last_version as the target.
        if (items.get(position).get("version").toString().equalsIgnoreCase(items.get(position).get("last_version").toString())) {
            txtInfo.setText(activity.getResources().getString(R.string.fota_start_update_list_no_update));
        } else {
            String message = activity.getResources().getString(R.string.fota_start_update_list_need_update);
            // String.format without a locale argument uses the default locale.
            message = String.format(message, items.get(position).get("last_version").toString());
            txtInfo.setText(message);
        }
        return convertView;
    }
}
