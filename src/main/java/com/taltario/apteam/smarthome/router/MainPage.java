/*
 * Shows the routers as a grid and rebuilds that grid whenever updateRouters receives a new router
 * list, known-device list and signal entries. The rebuild runs on the UI thread. It turns each
 * router into a RouterItem, then overlays group, type and state from the known devices, and
 * appends any known device that has no router entry. It hands the merged list to the activity
 * through setRouterItems and copies title, state, serial number and signal into the adapter's
 * maps. Grid taps look up the activity's router items by position, so the grid order and the
 * activity's list must stay aligned.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.taltario.router.model.DeviceInfo2;
import com.taltario.router.sdk.api.model.KnownDevice;
import com.taltario.router.sdk.api.model.RouterItem;
import com.taltario.router.model.RssiEntry;
import com.taltario.router.model.RssiInfo;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPage extends Fragment {

    private FollowOutMain activity;
    private GridView gridView;
    /**
     * This is the same list object that onCreateView passes to RouterGridAdapter. Each rebuild
     * clears and refills it in place instead of replacing it, and then calls notifyDataSetChanged.
     */
    private List<Map<String, Object>> items;
    private RouterGridAdapter adapter;
    private String tag = "MainPage";
    private ArrayList<DeviceInfo2> routerList;
    private ArrayList<KnownDevice> knownDevices;
    private ArrayList<RssiEntry> locations;
    /**
     * Scratch list for one rebuild. onCreateView creates it empty, and each rebuild ends by
     * swapping in a fresh list, so the list handed to setRouterItems is not written to again.
     */
    private ArrayList<RouterItem> displayList = null;

    /**
     * The attached bundle is empty; no arguments are passed.
     */
    public static MainPage newInstance() {
        MainPage fragment = new MainPage();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(FeatureFlags.mockEnabled){
            Log.d("momo", "MainPage onCreate");
        }
        activity = (FollowOutMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mainpage, container, false);
        gridView = (GridView) view.findViewById(R.id.gridview);
        displayList = new ArrayList<RouterItem>();

        items = new ArrayList<Map<String, Object>>();
        adapter = new RouterGridAdapter(getActivity(), items,activity);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position,long id) {
                // The last grid cell is treated as the add-router cell. Any other position indexes
                // activity.getRouterItems() directly, so those items must be in grid order.
                if(position!=adapter.getCount()-1){
                    // Only routers whose state is "on", in any letter case, can be selected; taps
                    // on other routers do nothing. A selection is followed by a reload request to
                    // the activity.
                    if(activity.getRouterItems().get(position).state.equalsIgnoreCase("on")){                                           //connect to on
                        activity.selectRouter(position);
                        activity.reloadRouters();
                    }
                }else{                                                                  //Add New Router
                    activity.addRouter();

                }
            }
        });
        LinearLayout re=(LinearLayout)view.findViewById(R.id.re);
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openRouterSetup();
            }
        });
         LinearLayout layout_update=(LinearLayout)view.findViewById(R.id.layout_update);
         layout_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both update calls go to the activity back to back from the same click, with the
                // check requested first.
                activity.checkUpdate();
                activity.startUpdate();

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void reset() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts refreshData to the UI thread, so this can be called from any thread.
     */
    public void scheduleRefresh(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshData();
            }
        });
    }

    /**
     * The three lists are stored in fields before the task is posted, and the task reads the
     * fields, not the parameters. If a second call lands before the first task runs, both tasks
     * use the newest lists.
     */
    public void updateRouters(ArrayList<DeviceInfo2> newRouterList,ArrayList<KnownDevice> newKnownDevices,ArrayList<RssiEntry> newLocations,boolean fas){
        if(FeatureFlags.mockEnabled){
            Log.d(tag, "refreshUI");
        }
        this.routerList=newRouterList;
        this.knownDevices=newKnownDevices;
        this.locations=newLocations;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(FeatureFlags.mockEnabled){
                        Log.d(tag, "mMain.getreMac()==>"+activity.getRouterMac());
                    }
                    if(routerList!=null){
                        for(int i=0;i<routerList.size();i++) {
                            if(FeatureFlags.mockEnabled){
                                Log.d(tag, "routerList.size()==>" + routerList.size() + ", routerList.get(i).sn==>" + routerList.get(i).serialNumber + ", routerList.get(i).mac_address==>" + routerList.get(i).macAddress);
                            }

                            RouterItem item = null;
                            // Routers whose MAC matches the activity's current router MAC get the
                            // signal "strong" and the activity's location name. Other routers take
                            // signal and MAC from the matching RSSI entry when signal entries
                            // exist, or empty strings when they don't.
                            if(locations!=null) {
                                if (!activity.getRouterMac().isEmpty() && activity.getRouterMac().equalsIgnoreCase(routerList.get(i).macAddress)){
                                    item =  new RouterItem(routerList.get(i).serialNumber, routerList.get(i).macAddress, routerList.get(i).name,routerList.get(i).location,routerList.get(i).meshGroupId,routerList.get(i).networkPrimary, "", "","","strong",activity.getLocationName());
                                }else{
                                    item = new RouterItem(routerList.get(i).serialNumber, routerList.get(i).macAddress, routerList.get(i).name,routerList.get(i).location,routerList.get(i).meshGroupId,routerList.get(i).networkPrimary, "", "","",new RssiInfo().findEntry(routerList.get(i).macAddress, locations).signal,new RssiInfo().findEntry(routerList.get(i).macAddress, locations).mac);
                                }
                            }else {
                                if (!activity.getRouterMac().isEmpty() && activity.getRouterMac().equalsIgnoreCase(routerList.get(i).macAddress)){
                                    item =  new RouterItem(routerList.get(i).serialNumber, routerList.get(i).macAddress, routerList.get(i).name,routerList.get(i).location,routerList.get(i).meshGroupId,routerList.get(i).networkPrimary, "", "","","strong",activity.getLocationName());
                                }else{
                                    item = new RouterItem(routerList.get(i).serialNumber, routerList.get(i).macAddress, routerList.get(i).name,routerList.get(i).location,routerList.get(i).meshGroupId,routerList.get(i).networkPrimary, "", "","","","");
                                }
                            }
                            displayList.add(item);
                            // A router with no known device of the same MAC, compared without
                            // case, becomes type "re" and state "off". displayList.get(i) is the
                            // item just added, because displayList starts each rebuild empty and
                            // gains exactly one item per router, in order.
                            boolean findit = false;
                            if(knownDevices!=null) {
                                for (int k = 0; k < knownDevices.size(); k++) {
                                    if (routerList.get(i).getMacAddress().equalsIgnoreCase(knownDevices.get(k).getMac())) {
                                        findit = true;
                                    }
                                }
                            }
                            if(!findit ){
                                displayList.get(i).type="re";
                                displayList.get(i).state="off";

                            }
                        }
                    }
                    // Second pass over the known devices. Each known device overwrites group, type
                    // and state on every display item with its MAC, so when MACs repeat, the later
                    // known device wins. Routers marked "off" above never match here.
                    if(knownDevices!=null) {
                        for (int k = 0; k < knownDevices.size(); k++) {
                            boolean findit = false;
                            for (int j = 0; j < displayList.size(); j++) {
                                if (knownDevices.get(k).getMac().equalsIgnoreCase(displayList.get(j).mac)) {
                                    displayList.get(j).group = knownDevices.get(k).group;
                                    displayList.get(j).type = knownDevices.get(k).type;
                                    displayList.get(j).state = knownDevices.get(k).state;
                                    findit = true;
                                }
                            }
                            // A known device with no router entry is appended with an empty serial
                            // number and the new-location string as both name and location. It
                            // gets "1" in the slot where routers pass networkPrimary when its type
                            // is "cap" (case-insensitive), and "0" otherwise. The activity is also
                            // told to record it as unpaired.
                            if (!findit) {
                                RouterItem item;
                                String cap = "0";
                                if(knownDevices.get(k).type.equalsIgnoreCase("cap"))
                                    cap = "1";
                                if (locations != null) {
                                    item = new RouterItem("", knownDevices.get(k).mac, getResources().getString(R.string.pair_location_new), getResources().getString(R.string.pair_location_new), "",cap, knownDevices.get(k).group, knownDevices.get(k).type, knownDevices.get(k).state,new RssiInfo().findEntry(knownDevices.get(k).mac,locations).signal,new RssiInfo().findEntry(knownDevices.get(k).mac,locations).mac);
                                } else {
                                    item = new RouterItem("", knownDevices.get(k).mac, getResources().getString(R.string.pair_location_new), getResources().getString(R.string.pair_location_new), "",cap, knownDevices.get(k).group, knownDevices.get(k).type, knownDevices.get(k).state,"","");
                                }
                                displayList.add(item);
                                activity.addUnpairedDevice(knownDevices.get(k).getMac(), getResources().getString(R.string.pair_location_new), true,knownDevices.get(k).type);
                            }
                        }
                    }
                    // The activity receives the merged list, and the grid cells are then built
                    // from that same list in the same order. The click handler's position lookup
                    // relies on this.
                    activity.setRouterItems(displayList);
                    items.clear();
                    for (int i = 0; i < displayList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", displayList.get(i).title);
                        map.put("state", displayList.get(i).state);
                        map.put("sn", displayList.get(i).serialNumber);
                        map.put("signal", displayList.get(i).signal);
                        items.add(map);
                    }
                    adapter.notifyDataSetChanged();
                    // Only the first item with the signal "weak" counts. The warning shows unless
                    // the config flag for the current MAC is "true", and the loop stops after that
                    // item either way.
                    for (int i = 0; i < displayList.size(); i++) {
                        if (displayList.get(i).signal.equalsIgnoreCase("weak")) {
                            if (!activity.getConfig(activity.getCurrentMac(), AppConstants.SIGNAL_WEAK_NO_MORE).equalsIgnoreCase("true")) {
                                activity.showSignalWarning();
                            }
                            break;
                        }
                    }

                    // Reaching here, displayList is non-null, so a fresh empty list always
                    // replaces it. The list just given to the activity is left as it is.
                    if (displayList != null) {
                        displayList = null;
                        displayList = new ArrayList<RouterItem>();
                    }
                }
            });
    }
}
