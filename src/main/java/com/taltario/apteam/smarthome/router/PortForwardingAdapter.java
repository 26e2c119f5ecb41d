/*
 * Shows port forwarding rules as list rows and deletes one after the user confirms. Each row is
 * built from a map with "name", "ip", "proto", "wanport" and "lanport" values. The same position
 * indexes both that map list and the rule list returned by the activity's getNodeList, so the two
 * lists must stay in the same order. On delete, the entry is removed from both lists and the
 * remaining rules are sent back as JSON through the activity.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.router.model.PortForwardingRule;
import com.taltario.router.model.PortMappingConfig;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PortForwardingAdapter - adapter for managing Port Forwarding items.
 *
 */
public class PortForwardingAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Map<String, Object>> items;

    private FollowOutMain activity;

    public PortForwardingAdapter(Context context, List<Map<String, Object>> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // The context must be a FollowOutMain; any other context makes this cast fail when the
        // adapter is built.
        this.activity = (FollowOutMain)context;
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
        View portforwarding_item = inflater.inflate(R.layout.portforwarding_item, parent, false);
        TextView service_name = (TextView) portforwarding_item.findViewById(R.id.service_name);
        TextView internal_ip = (TextView) portforwarding_item.findViewById(R.id.internal_ip);
        TextView port = (TextView) portforwarding_item.findViewById(R.id.port);
        service_name.setText(items.get(position).get("name").toString());
        internal_ip.setText(items.get(position).get("ip").toString());
        String protocol = "";
        // A "TCP UDP" value, in any letter case, is shown as "ALL". Anything else is shown
        // upper-cased, so "tcp" becomes "TCP".
        if(items.get(position).get("proto").toString().toUpperCase().equalsIgnoreCase("TCP UDP")){
            protocol = "ALL";

        }
        else{
            protocol = items.get(position).get("proto").toString().toUpperCase();

        }
        // With an empty LAN port only the WAN port is shown, as in "8080 TCP". Otherwise the
        // mapping is shown as "8080 > 80 TCP".
        if(items.get(position).get("lanport").toString().equalsIgnoreCase("")){

            port.setText(items.get(position).get("wanport").toString()+" "+ protocol );
        }
        else {

            port.setText(items.get(position).get("wanport").toString() + " > " + items.get(position).get("lanport").toString() + " "+ protocol);
        }
        
        ImageView imageViewDelete = (ImageView) portforwarding_item.findViewById(R.id.img_delete);
          // position is final so the dialog callbacks can capture the row this view was built for.
          imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.port_delete_title)
                        .setMessage(R.string.port_delete_msg)
                        .setPositiveButton(activity.getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(FeatureFlags.mockEnabled){
                                    Log.d("momo","position==>"+position);
                                }
                                // The delete uses the same index in the activity's rule list as in
                                // items.
                                ArrayList<PortForwardingRule> allList = activity.getNodeList();

                                if(FeatureFlags.mockEnabled){
                                    Log.d("momo","allList size==>"+allList.size());
                                }

                                // The rule is read before removal so its name is still available
                                // after the list shrinks. Both lists are cut at the same index to
                                // keep them aligned.
                                PortForwardingRule pRule =  allList.get(position);
                                allList.remove(position);
                                items.remove(position);
                                // The config carries the remaining rules, not the deleted one,
                                // under the "deleteportforwarding" action. setPortForwarding
                                // receives that JSON together with the removed rule's name.
                                PortMappingConfig portTmp = new PortMappingConfig("deleteportforwarding",allList);
                                String json = portTmp.getJson();
                                activity.setPortForwarding(json ,pRule.name);
                            }
                        })
                        .setNegativeButton( activity.getResources().getString(R.string.pair_cancel), new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog and leaves both lists unchanged.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
        return portforwarding_item;
    }
}
