/*
 * Shows the host activity's IoT devices as a grid and turns taps on it into actions on that
 * activity (FollowOutMain). refreshIotList takes a device list and a server-side list; when asked
 * to sync, it filters the devices, merges nicknames and hands both lists back to the activity. It
 * then asks the activity to map any device the server list lacks and rebuilds itemMaps, which
 * IotGridAdapter renders. A tap opens a page chosen by the entry's icon type, or offers to add a
 * device on the last position; a long press enters edit mode. addIotDevice appends one entry
 * parsed from JSON, and every change to itemMaps runs on the UI thread through runOnUiThread.
 */
package com.taltario.apteam.smarthome.iot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.IotDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IotMainPageFragment extends BaseFragment {

    /**
     * Backing list handed to IotGridAdapter by reference, so it is cleared and refilled in place
     * rather than replaced; each map holds "title", "icon", "eui64" and "deviceState"
     * (addIotDevice adds no "eui64").
     */
    private List<Map<String, Object>> itemMaps;
    private IotGridAdapter gridAdapter;
    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;

    private FollowOutMain mainActivity;

    /**
     * Scratch fields for the device being processed; the refreshIotList loop and addIotDevice both
     * overwrite them on each device.
     */
    private String deviceType;


    private String eui64;
    private String endpoint;
    private String nickname;
    private String nodeId;

    /**
     * Last raw JSON string passed to addIotDevice.
     */
    private String iotListJson;

    private ArrayList<IotDevice> iotObjects;

    private ArrayList<IotDevice> filteredObjects;
    private ArrayList<DeviceInfoList> serverObjects;

    /**
     * Reused accumulator for the rebuilt server list; it is swapped for a fresh list after each
     * sync so the list just handed out is not appended to later.
     */
    private ArrayList<DeviceInfoList> newServerObjects = new ArrayList<DeviceInfoList>();

    IotTypeHelper deviceTypes = new IotTypeHelper();

    /**
     * Per-device "found on server" flag inside the refreshIotList loop. It is false at the start
     * of each iteration because it is reset right after being set.
     */
    private boolean mappingPending = false;
    /**
     * Copy of the flag passed to refreshIotList; the UI-thread runnable reads it through the outer
     * instance.
     */
    private boolean serverSyncNeeded = false;


    // Edit mode
    private boolean editMode = false;
    /**
     * Details of the device last tapped, read from the activity's selected device.
     */
    private String selectedType;
    private String selectedEui64;
    private String selectedNodeId;

    // Select
    private int selectedEndpoint = 0;


    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static IotMainPageFragment newInstance() {
        IotMainPageFragment fragment = new IotMainPageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_iotpage, container, false);

        // Cast assumes the fragment is always hosted by FollowOutMain; every later action goes
        // through this reference.
        mainActivity = (FollowOutMain) getActivity();

        gridView = (GridView) view.findViewById(R.id.gridview);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        refreshLayout.setColorSchemeColors(Color.rgb(0x2F, 0xDF, 0xBD));
        refreshLayout.setProgressViewOffset(true, 0, 200);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);

        // The listener is installed but never fires while the layout stays disabled below, so
        // refreshing goes through the update row instead.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mainActivity.showClearAction();
                refreshLayout.setRefreshing(true);
                mainActivity.requestIotList();
            }
        });

        refreshLayout.setEnabled(false);//remove refresh

        itemMaps = new ArrayList<Map<String, Object>>();
        // The adapter also gets the activity, and shares itemMaps with this fragment.
        gridAdapter = new IotGridAdapter(getActivity(), itemMaps, mainActivity);
        gridView.setAdapter(gridAdapter);

        // OnItemClick of grids
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // In edit mode any tap only leaves edit mode and hides the delete markers; no
                // device is opened.
                if (editMode) {
                    editMode = false;
                    clearSelection();
                } else if (position != gridAdapter.getCount() - 1) {
                    // The position is used both as the activity's device index and as the itemMaps
                    // index, so both lists must keep the same order.
                    mainActivity.selectIotDevice(position);
                    IotDevice tmpIotObject = mainActivity.getSelectedIotDevice();

                    selectedType = tmpIotObject.getDeviceType();
                    selectedEui64 = tmpIotObject.getEui64();
                    selectedNodeId = tmpIotObject.getNodeId();
                    // Integer.valueOf throws NumberFormatException if the endpoint string is not a
                    // plain integer.
                    selectedEndpoint = Integer.valueOf(tmpIotObject.getEndpoint());

                    if(FeatureFlags.mockEnabled)
                        Log.d("IotMain", "IotMain ioTObject type-eui64-endpoint:" + selectedType + "-" + selectedEui64 + "-" + selectedEndpoint + " - nodeId:" + selectedNodeId);

                    Map<String, Object> tmpMap = itemMaps.get(position);
                    String deviceType = (String) tmpMap.get("icon");
                    String dtype = (String) tmpMap.get("deviceState");

                    if(FeatureFlags.mockEnabled)
                        Log.d("IotMain", "deviceState:" + dtype);

                    // Entries with no "deviceState" open nothing; both builders in this class
                    // always set one.
                    if (dtype == null) {

                    } else if ((IotTypeHelper.SOCKET.equals(deviceType)) || (IotTypeHelper.MI_SOCKET.equals(deviceType))) {
                        if(FeatureFlags.mockEnabled)
                            Log.d("IotMain", "Enter OUTLET");
                        clearSelection();
                        mainActivity.showClearAction();
                        mainActivity.switchIotPage(1);
                        mainActivity.sendIotCommand(mainActivity.getUserName(), "", selectedEndpoint, "", selectedNodeId, "", "", "", "", "", "", 9, true);
                    } else if (IotTypeHelper.SENSOR.equals(deviceType)) {
                        if(FeatureFlags.mockEnabled)
                            Log.d("IotMain", "Enter SENSOR");
                        clearSelection();
                        mainActivity.showClearAction();
                        mainActivity.switchIotPage(2);
                        mainActivity.sendIotCommand(mainActivity.getUserName(), "", selectedEndpoint, "", selectedNodeId, "", "", "", "", "", "", 9, true);
                    } else if (IotTypeHelper.LIGHTBULB.equals(deviceType)) {
                        if(FeatureFlags.mockEnabled)
                            Log.d("IotMain", "Enter LIGHT_BULB");
                        clearSelection();
                        mainActivity.showClearAction();
                        mainActivity.switchIotPage(3);
                        mainActivity.sendIotCommand(mainActivity.getUserName(), "", selectedEndpoint, "", selectedNodeId, "", "", "", "", "", "", 9, true);
                    }
                } else {
                    // Last grid item: ask whether to add a new IoT device
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
                    dialog.setMessage(getResources().getString(R.string.iot_add_dialog_msg));
                    dialog.setNegativeButton(getResources().getString(R.string.setting_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                }
                            });
                    dialog.setPositiveButton(getResources().getString(R.string.setting_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                clearSelection();
                                mainActivity.prepareAddIotDevice();
                                mainActivity.openAddIotDevicePage();
                            }
                    });
                    dialog.show();
                }


            }

        });

        // Returns true to consume the long press, so the normal click handler does not also run.
        // It marks the pressed position for deletion in the adapter.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                editMode = true;

                mainActivity.selectIotDevice(position);

                gridAdapter.setDeleteHidden(false);
                gridAdapter.setDeleteMode(true, position);
                gridAdapter.notifyDataSetChanged();

                return true;
            }
        });

        // The update row requests a fresh device list from the activity; the result arrives later
        // through refreshIotList.
        LinearLayout layoutUpdate = (LinearLayout) view.findViewById(R.id.layout_update);
        layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.showClearAction();
                mainActivity.requestIotList();
            }
        });

        return view;
    }

    /**
     * Resets the adapter to no delete target (-1) and redraws. It is null-guarded so the activity
     * can call it before the view exists.
     */
    public void clearSelection() {
        if (gridAdapter != null) {
            gridAdapter.setDeleteHidden(false);
            gridAdapter.setDeleteMode(false, -1);
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onUpdatePlaceholder() {
    }

    /**
     * Clears the activity's action right away on the calling thread. The spinner is stopped on the
     * UI thread, and refreshLayout may still be null if the view was never created.
     */
    public void stopRefreshing() {

        mainActivity.cleanClearAction();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * The lists are stored on the calling thread and processed later in the UI runnable; editMode
     * is reset at the end of this method, possibly before the runnable runs.
     */
    public void refreshIotList(final ArrayList<DeviceInfoList> iotServerList, final ArrayList<IotDevice> ioTObjectsList, boolean serverSyncNeeded) {

        if(FeatureFlags.mockEnabled)
            Log.d("IotMain", "refreshUI");

        iotObjects = ioTObjectsList;
        serverObjects = iotServerList;
        this.serverSyncNeeded = serverSyncNeeded;
        filteredObjects = new ArrayList<>();

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // If either list is null, nothing in the grid changes.
                if (iotObjects != null && serverObjects != null) {

                if(FeatureFlags.mockEnabled) {
                    Log.d("IotMain", "iotServerList size =" + serverObjects.size());
                    Log.d("IotMain", "iotlist size =" + iotObjects.size());
                }

                    // Sync pass: keep supported devices, copy their nicknames from the server
                    // list, then rebuild the server list from the kept devices.
                    if (IotMainPageFragment.this.serverSyncNeeded) {
                        for (int i = 0; i < iotObjects.size(); i++) {
                            String tmpDeviceType = iotObjects.get(i).getDeviceType();
                            String tmpEndPointStr = iotObjects.get(i).getEndpointStr();

                            // Supported types whose endpoint is neither "32" nor "48" are kept.
                            // When several server entries share the eui64 (case-insensitive), the
                            // last one's nickname wins.
                            if (tmpDeviceType.equalsIgnoreCase(IotTypeHelper.LIGHTBULB) ||
                                    tmpDeviceType.equalsIgnoreCase(IotTypeHelper.SOCKET) ||
                                    tmpDeviceType.equalsIgnoreCase(IotTypeHelper.SENSOR) ||
                                    tmpDeviceType.equalsIgnoreCase(IotTypeHelper.MI_SOCKET)) {
                                if (!tmpEndPointStr.equalsIgnoreCase("32") &&
                                        !tmpEndPointStr.equalsIgnoreCase("48")) {

                                    for (int j = 0; j < serverObjects.size(); j++) {
                                        if (iotObjects.get(i).getEui64().equalsIgnoreCase(serverObjects.get(j).getEui64())) {
                                            iotObjects.get(i).nickName = serverObjects.get(j).nickname;
                                        }
                                    }

                                    filteredObjects.add(iotObjects.get(i));
                                    continue;
                                }
                            }

                            // Supported types on endpoint "32", and any type on "48", trigger one
                            // onIotDeviceFiltered call each; other unsupported types are dropped
                            // silently. With A (SOCKET, "1"), B (SENSOR, "32"), C (unknown, "48")
                            // and D (unknown, "2"), A is kept, B and C each call back, and D just
                            // disappears.
                            if (((tmpDeviceType.equalsIgnoreCase(IotTypeHelper.LIGHTBULB) ||
                                    tmpDeviceType.equalsIgnoreCase(IotTypeHelper.SOCKET) ||
                                    tmpDeviceType.equalsIgnoreCase(IotTypeHelper.SENSOR) ||
                                    tmpDeviceType.equalsIgnoreCase(IotTypeHelper.MI_SOCKET)) &&
                                    tmpEndPointStr.equalsIgnoreCase("32")) ||
                                    tmpEndPointStr.equalsIgnoreCase("48")) {
                                mainActivity.onIotDeviceFiltered();
                            }
                        }

                        iotObjects = filteredObjects;

                        if (serverObjects != null)
                            for (int j=0; j<serverObjects.size();j++) {
                                Log.d("IotMain", "!!!!!!!!!! ioTServerObjectsList2===>>>>>>" + serverObjects.get(j).eui64);
                                Log.d("IotMain", "!!!!!!!!!! ioTServerObjectsList2===>>>>>>" + serverObjects.get(j).deviceType);
                                Log.d("IotMain", "!!!!!!!!!! ioTServerObjectsList2===>>>>>>" + serverObjects.get(j).nickname);
                            }

                        // For each server entry, a DeviceInfoList is added for every kept device
                        // with a matching eui64. Server entries with no kept device vanish, and
                        // one entry matching two endpoints yields two entries, in server-list
                        // order.
                        for (int i = 0; i < serverObjects.size(); i++) {
                            String device_eui64 = serverObjects.get(i).getEui64();

                            for (int k = 0; k < iotObjects.size(); k++) {
                                String tmp_eui64 = iotObjects.get(k).getEui64();
                                String tmp_iot_server_EP = iotObjects.get(k).getEndpoint();

                                String tmp_nickname = iotObjects.get(k).getNickName();
                                if (device_eui64.equalsIgnoreCase(tmp_eui64)) {
                                    DeviceInfoList tmpDeviceInfo = new DeviceInfoList(tmp_nickname, tmp_eui64, tmp_iot_server_EP);
                                    newServerObjects.add(tmpDeviceInfo);
                                }
                            }
                        }

                        if (newServerObjects != null)
                            for (int j=0; j<newServerObjects.size();j++) {
                                Log.d("IotMain", "!!!!!!!!!! ioTServerObjectsList2===>>>>>>" + newServerObjects.get(j).eui64);
                                Log.d("IotMain", "!!!!!!!!!! ioTServerObjectsList2===>>>>>>" + newServerObjects.get(j).deviceType);
                                Log.d("IotMain", "!!!!!!!!!! ioTServerObjectsList2===>>>>>>" + newServerObjects.get(j).nickname);
                            }


                        serverObjects = newServerObjects;

                        // The activity receives the filtered lists, which are also now held in
                        // serverObjects and iotObjects.
                        mainActivity.updateIotLists(newServerObjects,iotObjects);

                       // Fresh lists are needed so the next sync cannot append into lists the
                       // activity and this fragment now reference.
                       if (filteredObjects != null) {
                            filteredObjects = null;
                            filteredObjects = new ArrayList<IotDevice>();
                        }

                        if (newServerObjects != null) {
                            newServerObjects = null;
                            newServerObjects = new ArrayList<DeviceInfoList>();
                        }
                    }

                    // The grid is rebuilt from scratch whether or not a sync ran.
                    itemMaps.clear();

                if(FeatureFlags.mockEnabled)
                    Log.d("IotMain", "iotlist.size()==>" + iotObjects.size());

                    for (int i = 0; i < iotObjects.size(); i++) {
                        IotDevice ioTObject = iotObjects.get(i);

                        deviceType = ioTObject.getDeviceType();
                        eui64 = ioTObject.getEui64();
                        endpoint = ioTObject.getEndpoint();
                        nodeId = ioTObject.getNodeId();

                    if(FeatureFlags.mockEnabled) {
                        Log.d("IotMain", "ioTObject:" + deviceType + "-" + eui64 + "-" + endpoint + "-" + nodeId);
                        Log.d("IotMain", "ioTObject.getNickName():" + ioTObject.getNickName());
                    }

                        // An empty nickname falls back to the type's display name from
                        // IotTypeHelper.
                        if (ioTObject.getNickName().isEmpty()) {
                            nickname = deviceTypes.getTypeName(deviceType,mainActivity);
                        } else {
                            nickname = ioTObject.getNickName();
                        }

                    if(FeatureFlags.mockEnabled)
                        Log.d("IotMain", "nickname==>" + nickname);

                        // With an empty server list every device is mapped. If the server is not
                        // connected, the mapping call passes false, the activity is marked pending
                        // and a connection is started.
                        if (serverObjects.size() <= 0) {

                            if(FeatureFlags.mockEnabled)
                                Log.d("IotMain", " IotServer=null & Need mapping deviceType:" + deviceType + "- eui64:" + eui64 + "- endpoint:" + endpoint + "- nickname:" + nickname + "- nodeId:" + nodeId);

                            if(mainActivity.isIotServerConnected()) {
                                mainActivity.mapIotDevice(eui64, endpoint, nickname, deviceType, nodeId, true, true);
                            }else{
                                mainActivity.mapIotDevice(eui64, endpoint, nickname, deviceType, nodeId, true, false);
                                mainActivity.setIotMappingPending(true);
                                mainActivity.connectIotServer();
                            }
                        } else {
                            // A device is mapped only when no server entry has its eui64;
                            // otherwise the flag is cleared for the next device.
                            for (int z=0; z<serverObjects.size(); z++){
                                if (serverObjects.get(z).getEui64().equalsIgnoreCase(eui64)){
                                    mappingPending = true;
                                }
                            }
                            if (!mappingPending) {

                                if (FeatureFlags.mockEnabled)
                                    Log.d("IotMain", "[ Mapping ] deviceType:" + deviceType + "- eui64:" + eui64 + "- endpoint:" + endpoint + "- nickname:" + nickname + "- nodeId:" + nodeId);

                                if (mainActivity.isIotServerConnected()) {
                                    mainActivity.mapIotDevice(eui64, endpoint, nickname, deviceType, nodeId, true, true);
                                } else {
                                    mainActivity.mapIotDevice(eui64, endpoint, nickname, deviceType, nodeId, true, false);
                                    mainActivity.setIotMappingPending(true);
                                    mainActivity.connectIotServer();
                                }
                            }else{
                                mappingPending = false;
                            }
                        }


                        if(FeatureFlags.mockEnabled)
                            Log.d("IotMain", "### deviceType:" + deviceType + "- eui64:" + eui64 + "- endpoint:" + endpoint + "- nickname:" + nickname);

                        Map<String, Object> map = new HashMap<String, Object>();
                        // Only supported types get a grid entry, so unsupported devices still pass
                        // through mapping but are never shown.
                        if ((deviceType.equalsIgnoreCase(IotTypeHelper.LIGHTBULB)) ||
                                (deviceType.equalsIgnoreCase(IotTypeHelper.SOCKET)) ||
                                (deviceType.equalsIgnoreCase(IotTypeHelper.SENSOR)) ||
                                (deviceType.equalsIgnoreCase(IotTypeHelper.MI_SOCKET))) {

                            map.put("title", nickname);
                            map.put("icon", deviceType);

                    if(FeatureFlags.mockEnabled)
                            Log.d("IotMain", "IotMain getIotStateChange nickname - deviceType : " + nickname + "-" + deviceType);

                            if (iotObjects.get(i).deviceState != null) {
                                map.put("eui64", iotObjects.get(i).eui64);
                                map.put("deviceState", iotObjects.get(i).deviceState);

                    if(FeatureFlags.mockEnabled)
                                Log.d("IotMain", "IotMain getIotStateChange 2 eui64:" + iotObjects.get(i).eui64 + "- dtype:" + iotObjects.get(i).deviceState);

                            } else {
                                // Devices without a reported state get an empty eui64 and the
                                // default state "16", the same default addIotDevice uses.
                                map.put("eui64", "");
                                map.put("deviceState", "16");
                            }
                            itemMaps.add(map);
                        }
                    } // for

                    // One notify after the whole list is rebuilt, on the UI thread.
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });

        editMode = false;
    }

    public void addIotDevice(String iotList, String nickname) {


        if(FeatureFlags.mockEnabled)
            Log.d("IotMain", "refreshAddIotUI iotlist:" + iotList);

        this.iotListJson = iotList;

        // On a JSONException only the log runs, and fields not yet assigned keep their previous
        // values. If "deviceType" is missing, nickname is not updated either.
        try {
            JSONObject jsonObject = new JSONObject(iotListJson);
            deviceType = jsonObject.getString("deviceType");
            this.nickname = nickname;
            eui64 = jsonObject.getJSONObject("deviceEndpoint").getString("eui64");
            endpoint = jsonObject.getJSONObject("deviceEndpoint").getString("endpoint");
        } catch (JSONException e) {
            Log.d("IotMain", "IotMain error:" + e.getMessage());
        }

        // Appends one entry with the default state "16" after the existing entries. It does not
        // request mapping or change iotObjects.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", IotMainPageFragment.this.nickname);
                map.put("icon", deviceType);
                map.put("deviceState", "16");

                itemMaps.add(map);
                gridAdapter.notifyDataSetChanged();
            }
        });
    }
}
