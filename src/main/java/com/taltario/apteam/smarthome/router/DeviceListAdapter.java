/*
 * Supplies one list row per device map. getView inflates a row, picks a signal icon from the map's
 * "signal" text, and fills in the device name and the connected-router line. The constructor loads
 * the connected-label prefix from resources into a static field, so every adapter instance shares
 * the text set by the latest construction. The adapter keeps the caller's list itself rather than
 * a copy.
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

import com.taltario.apteam.smarthome.R;

import java.util.List;
import java.util.Map;

/**
 * DeviceListAdapter - adapter for managing Device items in DeviceList.
 *
 */
public class DeviceListAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    public List<Map<String, Object>> items;
    private static  String connectedDeviceLabel = "";

    public DeviceListAdapter(Context context, List<Map<String, Object>> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        connectedDeviceLabel = context.getResources().getString(R.string.connected_device_msg);
           }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row. parent is passed only for layout parameters, since attach
        // is false.
        View device_list_item = inflater.inflate(R.layout.device_list_item, parent, false);
        TextView deviceName = (TextView) device_list_item.findViewById(R.id.deviceNameTxtView);
        TextView router = (TextView) device_list_item.findViewById(R.id.routerTxtView);
        ImageView ic_signal = (ImageView) device_list_item.findViewById(R.id.ic_signal);

        //set signal icon
        if(!(items.get(position).get("signal").toString().isEmpty())){
            ic_signal.setVisibility(View.VISIBLE);
            if(items.get(position).get("signal").toString().equalsIgnoreCase("strong")){
                ic_signal.setImageResource(R.drawable.qs_signal_wifi_4);
            }
            else if(items.get(position).get("signal").toString().equalsIgnoreCase("medium")){
                ic_signal.setImageResource(R.drawable.qs_signal_wifi_3);
            }
            else if(items.get(position).get("signal").toString().equalsIgnoreCase("weak")){
                ic_signal.setImageResource(R.drawable.qs_signal_wifi_2);
            }
            else if(items.get(position).get("signal").toString().equalsIgnoreCase("wired")){

                ic_signal.setImageResource(R.drawable.qs_signal_wifi_4);
            }else{
                ic_signal.setVisibility(View.GONE);
            }
        }
        else{

            ic_signal.setVisibility(View.GONE);
        }
        // The tint is applied in every case, including when the icon is hidden.
        ic_signal.setColorFilter(Color.argb(0xFF, 0x06, 0xA0, 0x9A));

        deviceName.setText(items.get(position).get("name").toString());
        // The label is joined to the router name with no separator added, so any spacing must come
        // from the string resource.
        router.setText(connectedDeviceLabel +items.get(position).get("router_name").toString());
        return device_list_item;
    }
}
