/*
 * Lets the user pick one connected device on the current router and a priority duration, then asks
 * the host activity to apply that priority. loadDevices pulls the connected list from the host
 * FollowOutMain, names each entry, and hands the list plus a shared SaveCallbackImpl to
 * PriorityDeviceAdapter; the adapter reports a row selection through onSave and a tap on a time
 * label through onTimeClick. The chosen name, IP and MAC, the hour count in timeOption and the
 * formatted end time in saveTime are fragment fields that the save button reads later. A save
 * needs both a device and a duration; if either is missing, a dialog says which.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.DeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PriorityDeviceFragment extends BaseFragment
{

      private String                TAG    = "PriorityDeviceFragment";
      private PriorityDeviceAdapter adapter;
      private List<DeviceItem>      devices;
      private ListView              listView;
      private Button                saveButton;
      /**
       * Priority length in hours chosen in the time dialog: 1, 2 or 4 for the first, second or
       * third item. It is 0 until a choice is made, and it is the value setPriorityDevice
       * receives.
       */
      private int                   timeOption;

      /**
       * Name, IP and MAC of the selected device are null until the adapter calls onSave, which
       * assigns all three together, so the save button treats "all three non-null" as "a device is
       * chosen".
       */
      private String                saveName = null;                         // default
                                                                              // save
                                                                              // device
                                                                              // Name
      private String                saveIp   = null;                         // default
                                                                              // save
                                                                              // device
                                                                              // Ip
      private String                saveMac  = null;                         // default
                                                                              // save
                                                                              // device
                                                                              // Mac
      private String                saveTime = "";

      private FollowOutMain         mainActivity;

      @Override
      public void onCreate(Bundle savedInstanceState)
      {
            super.onCreate(savedInstanceState);
            if (FeatureFlags.mockEnabled)
            {
                  Log.d("momo", "PriorityDeviceFragment onCreate");
            }
            // The cast requires the host activity to be FollowOutMain. onCreateView and every
            // handler below reach router data and dialogs through this reference, and onCreate
            // runs before onCreateView, so the reference is set by then.
            mainActivity = (FollowOutMain) getActivity();
      }

      @Override
      public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
      {

            View v = inflater.inflate(R.layout.fragment_prioritydevice_list,
                    container, false);

            listView = (ListView) v.findViewById(R.id.id_myList);

            saveButton = (Button) v.findViewById(R.id.save_button);

            saveButton.setOnClickListener(new View.OnClickListener()
            {
                  @Override
                  public void onClick(View v)
                  {
                        // True only once onSave has filled all three selection fields. It gates
                        // the save path, while the separate check on saveName further down shows
                        // the "choose a device" notice.
                        boolean saveIfNoDevice = ((saveName != null) & (saveIp != null) & (saveMac != null));

                        if (FeatureFlags.mockEnabled)
                        {
                              Log.d(TAG, " onCreateView mSaveButton savename: " + saveName + ", saveip: " + saveIp
                                      + ", savemac: " + saveMac + ", savetime: " + saveTime);
                        }

                        if (saveIfNoDevice)
                        {
                              // saveTime keeps its initial empty value until showTimePicker stores
                              // an end time, so this branch runs only after a duration was picked.
                              if (saveTime != "")
                              {
                                    if (FeatureFlags.mockEnabled)
                                    {
                                          Log.d(TAG,"save");
                                    }

                                    // Marks this router's stored priority settings as not synced,
                                    // so the router menu resyncs the next time it opens the
                                    // priority page instead of using cached data. Then the device
                                    // MAC and the hour count go to the activity.
                                    mainActivity.setLocalData(mainActivity.getCurrentRouterId(), AppConstants.SYNC_PRIORITY_SUCCESS, "false");
                                    mainActivity.setPriorityDevice(timeOption, saveMac);

                              }else
                              {
                                    if (FeatureFlags.mockEnabled)
                                    {
                                          Log.d(TAG,"not save");
                                    }
                                    // A device is chosen but no duration is set, so an
                                    // uncancelable notice appears whose OK button only closes it.
                                    new AlertDialog.Builder(mainActivity).setMessage(getResources().getString(R.string.priority_not_time_msg))
                                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener()
                                            {
                                                  public void onClick(DialogInterface dialog, int whichButton)
                                                  {
                                                  }
                                            }).setCancelable(false).show();
                              }

                        }
                        // Checked separately from the block above. With no device chosen, the save
                        // path was skipped and only this notice appears.
                        if (saveName == null)
                        {
                              new AlertDialog.Builder(mainActivity).setMessage(getResources().getString(R.string.priority_not_choice_msg))
                                      .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener()
                                      {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                            }
                                      }).setCancelable(false).show();

                              if (FeatureFlags.mockEnabled)
                              {
                                    Log.d(TAG,"not choice device");
                              }

                        }
                  }
            });

            // Runs here, after listView has been looked up, because updateUi sets the adapter on
            // it.
            loadDevices();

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

      /**
       * A single instance shared with the adapter, so whichever row reports a selection or a time
       * tap writes into this fragment's fields.
       */
      SaveCallbackImpl callback = new SaveCallbackImpl();

      public void loadDevices()
      {
            // A fresh list on each load keeps updateUi's appends from duplicating rows when
            // devices are loaded again.
            devices = new ArrayList<DeviceItem>();
            updateUi(mainActivity.getConnectedDevices());
      }

      public void updateUi(ArrayList<DeviceInfo> devList)
      {
            if (FeatureFlags.mockEnabled)
            {
                  Log.d(TAG, "updateUI PriorityDeviceFragment");
            }

            if (devList != null && devList.size() > 0)
            {
                  // setups items to the list
                  for (int i = 0; i < devList.size(); i++)
                  {
                        if (FeatureFlags.mockEnabled)
                        {
                              Log.d(TAG,
                                      "name: " + devList.get(i).name + ", getMacaddress: " + devList.get(i).getMacAddress() + ", getip: " + devList.get(i).getIp());
                        }

                        // A non-empty display name stored for the MAC takes precedence over the
                        // name the router reports. For example, reported name X with stored
                        // display name Y shows Y, while a null or empty display name keeps X.
                        String deviceDisplayName = mainActivity.getDeviceDisplayName(devList.get(i).getMacAddress());
                        String setName = devList.get(i).name; // default
                                                              // device
                                                              // Name

                        if (deviceDisplayName != null && !deviceDisplayName.equalsIgnoreCase(""))
                        {
                              setName = deviceDisplayName;
                        }

                        if (FeatureFlags.mockEnabled)
                        {
                              Log.d(TAG, "deviceDisplayName: " + deviceDisplayName);
                              Log.d(TAG, "setName: " + setName);
                        }

                        DeviceItem device = new DeviceItem(setName, devList.get(i).getMacAddress(), devList
                                .get(i).getIp());

                        devices.add(device);
                  }

                  // The adapter gets the same list, the shared callback and the activity; it is
                  // rebuilt on every update rather than refreshed in place.
                  adapter = new PriorityDeviceAdapter(getActivity(), devices,callback, mainActivity);
                  listView.setAdapter(adapter);

                  listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                  {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                        {
                              if (FeatureFlags.mockEnabled)
                              {
                                    Log.d(TAG, "onItemClick position: " + position);
                              }
                              // Each row view is expected to carry its
                              // PriorityDeviceAdapter.ViewHolder as its tag.
                              PriorityDeviceAdapter.ViewHolder holder = (PriorityDeviceAdapter.ViewHolder) v.getTag();

                              holder.selectRadio.toggle();
                              holder.contentLayout.setVisibility(View.VISIBLE);
                              PriorityDeviceAdapter.resumeFlag = false;

                              // The selection map is static on the adapter and keyed by row
                              // position. The loop forces every other row to false and the clicked
                              // row to its new checked state, so at most one row is selected.
                              // Example: with three rows and unchecked row 1 clicked, the map
                              // becomes {0:false, 1:true, 2:false}; clicking row 1 again sets
                              // every entry to false.
                              PriorityDeviceAdapter.getSelectedStates().put(
                                      position, holder.selectRadio.isChecked());

                              for (int i = 0; i < devices.size(); i++)
                              {
                                    if (FeatureFlags.mockEnabled)
                                    {
                                          Log.d(TAG, "i: " + i);
                                    }
                                    if (i != position)
                                    {
                                          if (FeatureFlags.mockEnabled)
                                          {
                                                Log.d(TAG, "i != position");
                                          }
                                          PriorityDeviceAdapter.getSelectedStates().put(i,
                                                  false);
                                    }
                                    else
                                    {
                                          if (FeatureFlags.mockEnabled)
                                          {
                                                Log.d(TAG, "i == position");
                                          }
                                          PriorityDeviceAdapter.getSelectedStates().put(
                                                  position,
                                                  holder.selectRadio.isChecked());
                                    }
                              }
                              // Redraws all rows so their radios match the rewritten map.
                              adapter.notifyDataSetChanged();
                        }

                  });
            }
            else
            {
                  if (devList == null || devList.size() == 0)
                  {
                        // With no connected devices there is nothing to choose, so the dialog's OK
                        // leaves this page through the activity's back handling.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setTitle(R.string.No_device_title).setPositiveButton(
                                getResources().getString(R.string.pair_ok),
                                new DialogInterface.OnClickListener()
                                {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                            mainActivity.onBackPressed();
                                      }
                                }).show();
                  }
            }

      }

      /**
       * Writes the chosen end time and MAC to local storage under the current router's id. The
       * list order puts the time at index 3 and the MAC at index 2; the name and IP are collected
       * but not written.
       */
      public void saveSettings()
      {
            if (FeatureFlags.mockEnabled)
            {
                  Log.d(TAG, " savedate savename: " + saveName + ", saveip: " + saveIp + ", savemac: " + saveMac + ", savetime: " + saveTime);
            }

            List<String> data = new ArrayList<String>();

            data.add(saveName);
            data.add(saveIp);
            data.add(saveMac); // get selected mac
            data.add(saveTime);

            mainActivity.setLocalData(mainActivity.getCurrentRouterId(), AppConstants.PRIORITY_DEVICE_TIME_DATA, data.get(3));
            mainActivity.setLocalData(mainActivity.getCurrentRouterId(), AppConstants.PRIORITY_DEVICE_MAC_DATA, data.get(2));

            if (FeatureFlags.mockEnabled)
            {
                  Log.d(TAG, "time: " + mainActivity.getLocalData(mainActivity.getCurrentRouterId(), AppConstants.PRIORITY_DEVICE_TIME_DATA));
                  Log.d(TAG, "mac: " + mainActivity.getLocalData(mainActivity.getCurrentRouterId(), AppConstants.PRIORITY_DEVICE_MAC_DATA));

            }

      }

      /**
       * Receives events from adapter rows: a tap on a row's time label opens the duration dialog
       * aimed at that label, and a row selection records the device.
       */
      public class SaveCallbackImpl implements SaveCallback
      {
            @Override
            public void onTimeClick(TextView tvTime)
            {
                  if (FeatureFlags.mockEnabled)
                  {
                        Log.d(TAG, "showTimeMsg");
                  }
                  showTimePicker(tvTime);
            }

            @Override
            public void onSave(String deviceName, String deviceMac, String deviceIp)
            {
                  saveName = deviceName;
                  saveMac = deviceMac;
                  saveIp = deviceIp;

            }
      }

      // Let the user pick a priority duration and remember when it ends
      private void showTimePicker(final TextView tvTime)
      {

            // Three fixed duration labels; their positions map to hours in the click handler
            // below.
            final String[] items = new String[3];

            items[0] = getResources().getString(R.string.priority_time1);
            items[1] = getResources().getString(R.string.priority_time2);
            items[2] = getResources().getString(R.string.priority_time3);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.priority_time));

            DialogInterface.OnClickListener timedialog = new DialogInterface.OnClickListener()
            {

                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {

                        if (FeatureFlags.mockEnabled)
                        {
                              Log.d(TAG, "which: " + which);
                        }

                        String allTime = items[which];

                        tvTime.setText(allTime);
                        if (FeatureFlags.mockEnabled)
                        {
                              Log.d(TAG, "alltime: " + allTime);
                        }

                        // Maps the dialog position to hours: 0 gives 1, 1 gives 2, 2 gives 4, and
                        // any other position leaves 0.
                        timeOption = 0;
                        if (which == 0)
                              timeOption = 1;
                        else if (which == 1)
                              timeOption = 2;
                        else if (which == 2)
                              timeOption = 4;

                        Calendar cd = Calendar.getInstance();

                        // Adding to HOUR_OF_DAY rolls the date over when needed. Picking the third
                        // item at 22:30:10 gives 02:30:10 on the next day, which is then formatted
                        // as yyyy-MM-dd HH:mm:ss.
                        cd.add(Calendar.HOUR_OF_DAY, timeOption);

                        Date date = cd.getTime();

                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        String saveDate = format1.format(date);
                        compareTime(saveDate);

                        if (FeatureFlags.mockEnabled)
                        {
                              Log.d(TAG, "today is: " + cd.getTime());
                        }

                        // Stored only after an item is chosen, so cancelling the dialog leaves
                        // saveTime as it was.
                        saveTime = saveDate;

                        if (FeatureFlags.mockEnabled)
                        {
                              Log.d(TAG, "savetime: " + saveTime);
                        }

                  }
            };

            DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener()
            {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                  }
            };
            builder.setItems(items, timedialog);
            // The neutral button's listener is empty, so it just closes the dialog without
            // touching timeOption or saveTime.
            builder.setNeutralButton(getResources().getString(R.string.pair_cancel), cancelClickListener);
            builder.show();
      }

      // Compare target time with now
      private void compareTime(String target)
      {
            int result;

            Calendar cd = Calendar.getInstance();

            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Now is formatted and parsed back through the same pattern as the target, so both
            // values have whole-second precision and compare on equal terms.
            String s1 = sdformat.format(cd.getTime());
            if (FeatureFlags.mockEnabled)
            {
                  Log.d(TAG, "s1: " + s1);
            }

            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();

            // If either parse fails, that Calendar keeps the current time from getInstance and the
            // comparison still runs.
            try
            {
                  c1.setTime(sdformat.parse(s1));
                  c2.setTime(sdformat.parse(target));
            }
            catch (ParseException e)
            {
                  Log.d(TAG, "format is incorrect");
            }

            // Negative means the target is later than now, zero means equal, positive means
            // earlier; the outcome is used only by the debug log lines below.
            result = c1.compareTo(c2);

            if (result == 0)
            {
                  if (FeatureFlags.mockEnabled)
                  {
                        Log.d(TAG, "c1 == c2");
                  }
            }
            else if (result < 0)
            {
                  if (FeatureFlags.mockEnabled)
                  {
                        Log.d(TAG, "c1 < c2");
                  }

            }
            else
            {
                  if (FeatureFlags.mockEnabled)
                  {
                        Log.d(TAG, "c1 > c2");
                  }
            }
      }

      /**
       * onTimeClick receives the label that the chosen duration text is written into; onSave takes
       * its arguments in the order name, MAC, IP.
       */
      public interface SaveCallback
      {
            void onTimeClick(TextView tvTime);

            void onSave(String deviceName, String deviceMac, String deviceIp);
      }
}
