/*
 * Edits the current router's name, offering four preset location names on a wheel alongside free
 * text. The text field starts with the router's current name, and the wheel moves to a preset when
 * the name matches one exactly; turning the wheel copies the preset into the field. Saving a
 * non-blank name shows a progress dialog and passes the name and MAC to the host activity.
 * applyRouterState then dismisses that dialog and, for routers whose networkPrimary is "1", syncs
 * the name.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class SetRouterLocationFragment extends BaseFragment
{
      private static String TAG = "SetRouterLocationFragment";

      private EditText      locationEdit;

      private FollowOutMain mainActivity;

      /**
       * Taken from the current router when the view is built. routerName is later overwritten with
       * the field's text on save.
       */
      private String        macAddress  = "";

      private String        routerName  = "";

      /**
       * Position of the current name among the presets, or -1 when it matches none.
       */
      private int           selectedIndex = -1;

      @Override
      public void onCreate(Bundle savedInstanceState)
      {
            super.onCreate(savedInstanceState);
            if (FeatureFlags.mockEnabled)
            {
                  Log.d("momo", "SetRouterLocationFragment onCreate");
            }
            this.mainActivity = (FollowOutMain) getActivity();
      }

      @Override
      public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
      {
            View v = inflater.inflate(R.layout.fragment_set_location, container, false);
            v.setBackgroundColor(getResources().getColor(R.color.white));
            locationEdit = (EditText) v.findViewById(R.id.location_edit_text);
            routerName = mainActivity.getCurrentRouterItem().name;
            macAddress = mainActivity.getCurrentRouterItem().macAddress;

            locationEdit.setText(routerName);
            locationEdit.requestFocus();
            if (FeatureFlags.mockEnabled)
            {
                  Log.d(TAG, "router set name: " + routerName);
            }

            String[] options =
            { getResources().getString(R.string.pair_location_name1),
                    getResources().getString(R.string.pair_location_name2),
                    getResources().getString(R.string.pair_location_name3),
                    getResources().getString(R.string.pair_location_name4) };

            // The match is exact and case-sensitive; a router already named after the second
            // preset gives 1.
            selectedIndex = indexOfLocation(mainActivity.getCurrentRouterItem().name, options);

            NumberPicker numberPicker = (NumberPicker) v.findViewById(R.id.category_picker);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(options.length - 1);
            numberPicker.setWrapSelectorWheel(true);
            numberPicker.setDisplayedValues(options);
            // Blocking descendant focus keeps the wheel's inner text box from taking focus or
            // opening the keyboard, so the wheel only scrolls.
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
                  @Override
                  public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                  {
                        // Copies the preset into the field and moves the cursor to its end so
                        // typing continues after it.
                        locationEdit.setText(picker.getDisplayedValues()[newVal].toString());
                        locationEdit.setSelection(locationEdit.getText().length());
                  }
            });

            // Index 0 and -1 need no call: the wheel starts at its minimum of 0, and with no match
            // it simply stays there.
            if (selectedIndex > 0)
            {
                  numberPicker.setValue(selectedIndex);
            }

            Button btnOK = (Button) v.findViewById(R.id.save);
            btnOK.setOnClickListener(new View.OnClickListener()
            {
                  @Override
                  public void onClick(View v)
                  {

                        routerName = locationEdit.getText().toString();

                        if (FeatureFlags.mockEnabled)
                        {
                              Log.d(TAG, "las set Name: " + routerName + ", mac address: " + macAddress);
                        }

                        // The trimmed length rejects names made only of spaces; the name that gets
                        // sent is the untrimmed text.
                        if (routerName.trim().length() < 1)
                        {
                              showEmptyLocationDialog();
                        }
                        else
                        {
                              // The progress dialog stays up until applyRouterState dismisses it.
                              mainActivity.showProgressDialog();
                              mainActivity.setRouterName(routerName, macAddress);
                              mainActivity.updateRouterInfo(macAddress, routerName, false, "");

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

      private void showEmptyLocationDialog()
      {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
            dialog.setTitle(getResources().getString(R.string.location_is_empty));
            dialog.setMessage(getResources().getString(R.string.enter_the_location));
            // A null listener on OK just closes the dialog; focus then goes back to the field so
            // the user can type.
            dialog.setPositiveButton(getResources().getString(R.string.pair_ok), null);
            dialog.show();
            if (locationEdit != null)
                  locationEdit.requestFocus();
      }

      private int indexOfLocation(String name, String[] values)
      {
            // Returns the first matching index, or -1 if no preset matches.
            for (int i = 0; i < values.length; i++)
            {
                  if (values[i].equals(name))
                  {
                        return i;
                  }
            }

            return -1;
      }

      public void applyRouterState()
      {
            // Posting to the UI thread lets this be called from any thread while still touching
            // the dialog and views.
            this.mainActivity.runOnUiThread(new Runnable()
            {
                  public void run()
                  {
                        mainActivity.dismissProgressDialog();
                        if (mainActivity.getCurrentRouterItem().networkPrimary.equalsIgnoreCase("1"))
                        {
                              mainActivity.syncRouterName(mainActivity.getCurrentRouterItem().modelName, mainActivity.getCurrentRouterItem().name);
                        }
                  }
            });
      }
}
