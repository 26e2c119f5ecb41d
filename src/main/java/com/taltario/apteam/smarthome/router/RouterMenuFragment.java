/*
 * Builds the router's settings menu and routes each tap to a page or sync call on the host
 * FollowOutMain. The entries depend on the current router: when its networkPrimary flag is "0",
 * only the location and topology entries appear, otherwise all seven do. Taps are debounced to one
 * per second. For Wi-Fi, priority and DDNS, the handler checks a per-router sync flag in local
 * data and either starts a sync or opens the page directly, and several entries also record the
 * active menu page through setRouterMenuPage.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.app.cartracing.clientservice.DebugFlags;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterMenuFragment extends BaseFragment
{

      private FollowOutMain mainActivity;

      private TextView      titleView;

      private ImageView     routerIcon;

      public String[]       menu;

      private static String TAG           = "RouterMenuFragment";

      private ListView      listmenu;
      private ListAdapter   mySimpleAdapter;

      private ImageView     back;

      /**
       * Uptime in milliseconds of the last accepted tap; starting at 0 lets the first tap through.
       */
      private long          mLastClickTime = 0;

      @Override
      public void onCreate(Bundle savedInstanceState)
      {
            super.onCreate(savedInstanceState);
            if (DebugFlags.debugEnabled)
            {
                  Log.d("momo", "RouterMenuFragment onCreate");
            }

            // The cast requires the host activity to be FollowOutMain; every tap handler below
            // goes through it.
            this.mainActivity = (FollowOutMain) getActivity();
      }

      @Override
      public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
      {
            View v = inflater.inflate(R.layout.fragment_routermenu, container, false);

            v.setBackgroundColor(getResources().getColor(R.color.white));

            titleView = (TextView) v.findViewById(R.id.mainpage);
            routerIcon = (ImageView) v.findViewById(R.id.device_router);

            listmenu = (ListView) v.findViewById(R.id.list_view);
            back = (ImageView) v.findViewById(R.id.back);

            titleView.setText(mainActivity.getCurrentRouterItem().name);

            // Models whose name starts with H7A get their own router icon; others keep the icon
            // from the layout.
            if (mainActivity.getCurrentRouterItem().modelName.startsWith("H7A"))
            {
                  routerIcon.setImageResource(R.drawable.ic_h7a_l_green);

            }

            if (DebugFlags.debugEnabled)
            {
                  Log.d(TAG, "mac_address: " + mainActivity.getCurrentRouterItem().macAddress + ", network_primary: " + mainActivity.getCurrentRouterItem().networkPrimary);
            }

            // A networkPrimary of "0" gets the short two-entry menu, so the same list positions
            // mean different pages; the click handler accounts for this at position 1.
            if (mainActivity.getCurrentRouterItem().networkPrimary.equalsIgnoreCase("0"))
            {

                  menu = new String[]
                  { getResources().getString(R.string.router_menu_name),
                          getResources().getString(R.string.topology_title) };

            }
            else
            {
                  menu = new String[]
                  { getResources().getString(R.string.router_menu_name),
                          getResources().getString(R.string.router_menu_wifi),
                          getResources().getString(R.string.router_menu_adv),
                          getResources().getString(R.string.router_menu_parental),
                          getResources().getString(R.string.router_menu_priority),
                          getResources().getString(R.string.router_menu_ddns),
                          getResources().getString(R.string.topology_title) };
            }

            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

            // Enlarges the back arrow's touch area within its parent so the small icon is easier
            // to hit.
            FollowOutMain.expandTouchArea((View) back.getParent(), back, 15);

            back.setOnClickListener(new View.OnClickListener()
            {
                  @Override
                  public void onClick(View v)
                  {
                        getActivity().onBackPressed();
                  }
            });

            for (int i = 0; i < menu.length; i++)
            {
                  // One map per menu entry, holding its title under the key "Item title".
                  Map<String, Object> item = new HashMap<String, Object>();
                  item.put("Item title", menu[i]);
                  data.add(item);
            }

            mySimpleAdapter = new SimpleItemAdapter(getActivity(), data);

            listmenu.setAdapter(mySimpleAdapter);

            listmenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                  @Override
                  public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                  {
                        // Ignores taps within 1000 ms of the last accepted one. For example, if a
                        // tap was accepted at 5000 ms, a tap at 5600 is dropped, while one at 6200
                        // goes through and becomes the new reference.
                        if (SystemClock.elapsedRealtime() - mLastClickTime > 1000)
                        {

                              mLastClickTime = SystemClock.elapsedRealtime();

                              switch (position)
                              {
                              case 0:
                                    // Location entry: opens the name/location page and records
                                    // menu page 1.
                                    mainActivity.showRouterLocationPage();
                                    mainActivity.setRouterMenuPage(1);
                                    break;
                              case 1:
                                    Log.d("momo", "mMain.getCurrentRouterItem().network_primary==>" + mainActivity.getCurrentRouterItem().networkPrimary);
                                    // Position 1 is Wi-Fi in the full menu but topology in the
                                    // short one, so the networkPrimary check chooses between them.
                                    if (!mainActivity.getCurrentRouterItem().networkPrimary.equalsIgnoreCase("0"))
                                    {
                                          mainActivity.setRouterMenuPage(2);

                                          if (DebugFlags.debugEnabled)
                                          {
                                                Log.d("momo", "into wifi ==>" + (mainActivity.getLocalData(mainActivity.getCurrentRouterId(), AppConstants.SYNC_WIFI_SUCCESS).equalsIgnoreCase("true")));
                                                Log.d("momo", "into wifi ==>" + mainActivity.getCurrentRouterId());
                                          }

                                          // If no successful Wi-Fi sync is recorded for this
                                          // router, a progress dialog shows while syncing, and the
                                          // return skips opening the page here. Otherwise the
                                          // cached settings open at once.
                                          if (!mainActivity.getLocalData(mainActivity.getCurrentRouterId(), AppConstants.SYNC_WIFI_SUCCESS).equalsIgnoreCase("true"))
                                          {
                                                mainActivity.showProgressDialog();
                                                mainActivity.syncWifiSettings();
                                                return;
                                          }

                                          mainActivity.showWifiSettings();

                                    }
                                    else
                                    {
                                          mainActivity.showTopology();
                                    }

                                    break;
                              case 2:
                                    // Positions 2 to 6 exist only in the seven-entry menu.
                                    mainActivity.showAdvancedSettings();
                                    break;
                              case 3:
                                    mainActivity.showParentalControl(false);
                                    mainActivity.setRouterMenuPage(3);
                                    break;
                              case 4:

                                    // If the priority flag is not "true" (PriorityDeviceFragment
                                    // sets it to "false" after a save), a full priority sync
                                    // starts. If it is already synced, only the connected-device
                                    // list is requested, behind a progress dialog. Either way,
                                    // page 4 is recorded.
                                    if (!mainActivity.getLocalData(mainActivity.getCurrentRouterId(), AppConstants.SYNC_PRIORITY_SUCCESS).equalsIgnoreCase("true"))
                                    {
                                          if (DebugFlags.debugEnabled)
                                          {
                                                Log.d(TAG, "RouterMenuFragment LocaldatabaseType.syncprioritysuccess");
                                          }
                                          mainActivity.syncPrioritySettings();
                                    }
                                    else
                                    {
                                          if (DebugFlags.debugEnabled)
                                          {
                                                Log.d(TAG, "RouterMenuFragment LocaldatabaseType.syncprioritysuccess getconnect list");
                                          }
                                          mainActivity.showProgressDialog();
                                          mainActivity.requestConnectedDevices();
                                    }
                                    mainActivity.setRouterMenuPage(4);

                                    break;
                              case 5:

                                    // DDNS follows the same rule: sync first unless this router's
                                    // flag shows a sync already succeeded.
                                    if (!mainActivity.getLocalData(mainActivity.getCurrentRouterId(), AppConstants.SYNC_DDNS_SUCCESS).equalsIgnoreCase("true"))
                                    {
                                          mainActivity.syncDdnsSettings();
                                    }
                                    else
                                    {
                                          mainActivity.showDdnsSettings();
                                    }
                                    mainActivity.setRouterMenuPage(5);
                                    break;

                              case 6:
                                    mainActivity.showTopology();
                                    break;
                              }
                        }
                  }
            });

            return v;
      }

      @Override
      public void onDestroy()
      {
            super.onDestroy();
      }

      @Override
      public void onResume()
      {
            super.onResume();
      }

      public void refresh()
      {

      }
}
