/*
 * Lists the router's port forwarding rules held by the activity, and shows a placeholder image and
 * text when there are none. updateList reads the activity's current rules on the UI thread and
 * builds a fresh adapter from them. The add button either starts a device list refresh with a
 * progress dialog, or opens the add screen when devices exist. addRule inserts the stored rule
 * into the fragment's own ruleList, which is separate from the rules shown.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.DeviceInfo;
import com.taltario.router.model.PortForwardingRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvPortFowrdingFragment extends BaseFragment{

    private FollowOutMain activity;
    private ListView listView;
    private ImageView noItemImage;
    private TextView noItemText;
    private ImageView addButton;

    private static String logTag = "AdvPortFowrdingFragment";

    /**
     * This local list is not what the list view shows, because updateList always reads from the
     * activity.
     */
    private ArrayList<PortForwardingRule> ruleList = new ArrayList<PortForwardingRule>();
    private PortForwardingRule rule;
    /**
     * addRule inserts at this index. With 0 it goes to the front and shifts existing entries back.
     */
    private int ruleIndex = 0;

    private ArrayList<DeviceInfo> deviceList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(FeatureFlags.mockEnabled) {
            Log.d("devlog", "AdvPortFowrdingFragment onCreate");
        }
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reset(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.protfowording, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        listView = (ListView)view.findViewById(R.id.list_view);

        noItemImage = (ImageView)view.findViewById(R.id.no_item);
        noItemText = (TextView)view.findViewById(R.id.no_item_txt);
        addButton = (ImageView)view.findViewById(R.id.add_btn);

        // Called before the click listener is set, so the list or placeholder reflects the
        // activity's rules as soon as the view is created.
        updateList();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When a refresh is needed, only the request and progress dialog happen here; the
                // add screen is not opened in this branch.
                if (activity.needsDeviceListUpdate()) {
                    activity.showProgressDialog();
                    activity.requestDeviceList();
                } else {

                    // The cached device list decides the outcome: at least one device opens the
                    // add screen, while null or empty shows the no-device message.
                    deviceList =  activity.getAllDeviceList();
                    if(deviceList!=null) {
                        if(FeatureFlags.mockEnabled) {
                            Log.d(logTag, "allDeviceListObjects.size()==>" + deviceList.size());
                        }
                        if(deviceList.size()>0){
                            activity.showAddPortForwarding();
                        } else {
                            activity.showNoDeviceMessage();
                        }
                    } else {
                        activity.showNoDeviceMessage();
                    }
                }
            }
        });

        return view;
    }

    public void updateList() {
        if(FeatureFlags.mockEnabled) {
            Log.d(logTag, "updateList");
        }

        // Posted to the UI thread because it changes views and may be called from outside it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PortForwardingRule> allGroupItem = activity.getPortForwardingRules();

                if(allGroupItem!=null && allGroupItem.size()>0){
                    noItemImage.setVisibility(View.GONE);
                    noItemText.setVisibility(View.GONE);

                    if(FeatureFlags.mockEnabled){
                        Log.d("devlog", "allGroupItem.size()==>" + allGroupItem.size());
                    }

                    // Each rule becomes a map with the keys name, ip, wanport, lanport and proto,
                    // which PortForwardingAdapter reads. A new adapter replaces the old one on
                    // every call.
                    List<Map<String, Object>> deviceListItems = new ArrayList<Map<String, Object>>();
                    for(int x=0; x<allGroupItem.size(); x++){
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("name",allGroupItem.get(x).name );
                        listItem.put("ip", allGroupItem.get(x).ip);


                        listItem.put("wanport", allGroupItem.get(x).wanPort);
                        listItem.put("lanport", allGroupItem.get(x).lanPort);
                        listItem.put("proto", allGroupItem.get(x).proto);

                        deviceListItems.add(listItem);
                    }
                    //设置Adapter
                    PortForwardingAdapter deviceAdapter = new PortForwardingAdapter(activity, deviceListItems);
                    listView.setAdapter(deviceAdapter);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    // Both a null and an empty rule list show the placeholder and hide the list.
                    noItemImage.setVisibility(View.VISIBLE);
                    noItemText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void addRule() {
        // ArrayList.add(index, element) throws IndexOutOfBoundsException when ruleIndex is greater
        // than the list size.
        ruleList.add(ruleIndex, rule);
    }
}
