/*
 * Lays out device profiles as grid cells, each labelled from its map's "title". While the device
 * count is below minItems, one "add" cell follows the devices. getCount decides whether that extra
 * cell exists, and getView switches on position to draw either a device or the add cell.
 */
package com.taltario.apteam.smarthome.router;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;

import java.util.List;
import java.util.Map;

public class ParentalControlGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Map<String, Object>> devices;
    private Context context;
    /**
     * Public and static, so changing it affects every instance's getCount from the next redraw on.
     */
    public static int minItems = 10;

    public ParentalControlGridAdapter(Context context, List<Map<String, Object>> devices, FollowOutMain activity) {

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.devices = devices;
        this.context = context;

    }

    /**
     * With 3 devices and minItems 10 this returns 4, and the last cell is the add tile; with 10 or
     * more devices it returns exactly devices.size() and no add tile appears.
     */
    public int getCount() {

        // 若裝置數已達 start_num，則只顯示 devices.size() 個
        // 否則顯示 devices.size()+1 個（最後加一個 add device gridview item）
        int start_num = minItems;
        if (this.devices.size() >= start_num) {
            return this.devices.size();
        } else {
            return this.devices.size() + 1;
        }
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Each cell is newly inflated, so both branches set the visibility of the two icons
        // explicitly.
        View gridView = this.inflater.inflate(R.layout.grid_parentalcontrol_item, parent, false);
        ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_view_icon);
        TextView nameTxt = (TextView) gridView.findViewById(R.id.grid_view_name);

        ImageView imageView_bg = (ImageView) gridView.findViewById(R.id.imgView_bg);
        ImageView addImageView = (ImageView) gridView.findViewById(R.id.add_view_icon);

        // Any position at or past devices.size() is the add cell, and getCount yields at most one
        // such position.
        if (position < this.devices.size()) {

            addImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            imageView_bg.setImageResource(R.drawable.btn_router);
            nameTxt.setText(this.devices.get(position).get("title").toString());
            imageView.setImageResource(R.drawable.bg_profile);

        } else {

            // add new device
            addImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            imageView_bg.setImageResource(R.drawable.btn_add_new);
            nameTxt.setText(this.context.getResources().getString(R.string.main_add));
        }

        return gridView;
    }
}
