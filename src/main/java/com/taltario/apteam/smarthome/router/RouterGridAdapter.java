/*
 * Draws routers as grid cells followed by one add cell, reading "title", "sn", "state" and
 * "signal" from each router's map. getView picks the model icon by serial prefix and applies
 * offline styling for state "off". For online routers, position 0 is marked as the main one, while
 * other positions get a tinted signal icon.
 */
package com.taltario.apteam.smarthome.router;

import android.content.Context;
import android.graphics.Color;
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

public class RouterGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> routers;
    private Context context;

    public RouterGridAdapter(Context context, List<Map<String, Object>> routers, FollowOutMain activity) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.routers = routers;
        this.context = context;
    }

    public int getCount() {
        // Always one more than the router list, so an empty list still yields the add cell at
        // position 0, and 2 routers give 3 cells with the add cell at position 2.
        return this.routers.size() + 1;  // 最後一個是新增用的
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell is freshly inflated, so views a branch leaves alone keep their layout
        // defaults instead of another cell's state.
        View gridView = this.inflater.inflate(R.layout.grid_view_item, parent, false);
        ImageView imageView = (ImageView) gridView.findViewById(R.id.imgView);
        ImageView imageView_bg = (ImageView) gridView.findViewById(R.id.imgView_bg);
        ImageView addImageView = (ImageView) gridView.findViewById(R.id.addimgView);
        TextView nameTxt = (TextView) gridView.findViewById(R.id.txtView);
        TextView nameTxt_offline = (TextView) gridView.findViewById(R.id.txtView_offline);
        TextView nameTxt_main = (TextView) gridView.findViewById(R.id.txtView_main);
        ImageView imageView_wifi = (ImageView) gridView.findViewById(R.id.img_wifi);

        if (position < this.routers.size()) {
            addImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // Each map needs non-null "title", "sn" and "state", plus "signal" for online routers
            // after position 0, or toString throws NullPointerException.
            nameTxt.setText(this.routers.get(position).get("title").toString());

            // 判斷型號
            if (routers.get(position).get("sn").toString().startsWith("H7A")) {
                // Serials starting with "H7A" take this icon; all others get the generic router
                // icon.
                imageView.setImageResource(R.drawable.ic_h7a_s_green);
            } else {
                imageView.setImageResource(R.drawable.ic_router_s);
            }

            // online / offline
            if (this.routers.get(position).get("state").toString().equalsIgnoreCase("off")) {
                // The state comparison ignores case, so "OFF" also counts as offline; any other
                // value is drawn online.
                imageView_bg.setImageResource(R.drawable.btn_router_offline);
                nameTxt_offline.setVisibility(View.VISIBLE);
                imageView_wifi.setVisibility(View.GONE);
            } else {

                imageView_bg.setImageResource(R.drawable.btn_router);
                nameTxt_offline.setVisibility(View.GONE);

                // Position 0 counts as the main router, with the main label and no signal icon, so
                // list order matters.
                if (position == 0) {
                    nameTxt_main.setVisibility(View.VISIBLE);
                    imageView_wifi.setVisibility(View.GONE);
                } else {
                    imageView_wifi.setVisibility(View.VISIBLE);
                    // signal strength
                    if (routers.get(position).get("signal").toString().equalsIgnoreCase("strong")) {
                        // "strong", "medium" and "weak", compared ignoring case, map to levels 4,
                        // 3 and 2; any other value hides the icon.
                        imageView_wifi.setImageResource(R.drawable.qs_signal_wifi_4);
                    } else if (routers.get(position).get("signal").toString().equalsIgnoreCase("medium")) {
                        imageView_wifi.setImageResource(R.drawable.qs_signal_wifi_3);
                    } else if (routers.get(position).get("signal").toString().equalsIgnoreCase("weak")) {
                        imageView_wifi.setImageResource(R.drawable.qs_signal_wifi_2);
                    } else {
                        imageView_wifi.setVisibility(View.GONE);
                    }
                    imageView_wifi.setColorFilter(Color.argb(255, 6, 160, 154));
                }
            }

        } else {

            // The add cell shows neither a model icon nor a signal icon, and its text is the
            // main_add string.
            addImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            imageView_bg.setImageResource(R.drawable.btn_add_new);
            nameTxt.setText(this.context.getResources().getString(R.string.main_add));

            imageView_wifi.setVisibility(View.GONE);
        }


        return gridView;
    }
}
