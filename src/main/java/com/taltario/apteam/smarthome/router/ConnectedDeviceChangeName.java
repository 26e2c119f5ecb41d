/*
 * Lets the user rename one connected device, either by typing or by building the name from two
 * picker wheels, and saves it under the device's MAC through the activity. setDevice must be
 * called before the view is created, since onCreateView copies deviceName into the text field.
 * Each picker change stores its value in title or category and rewrites the field from both
 * through a format string resource. Save sends a non-empty name, and Cancel goes back.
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

public class ConnectedDeviceChangeName extends BaseFragment {

    private static String LOG_TAG = "RouterMenuFragment";

    private FollowOutMain activity = null;
    private String deviceName;
    private String macAddress;
    private EditText deviceNameText;
    /**
     * Start empty, so the first wheel turn combines the chosen value with an empty other part.
     */
    private String category = "";
    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "ConnectedDeviceChangeName onCreate");
        }
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.connected_device_change_name, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));


        deviceNameText = (EditText) view.findViewById(R.id.device_name);
        deviceNameText.setText(deviceName);

        NumberPicker categoryPicker = (NumberPicker) view.findViewById(R.id.category_picker);
        String[] categoryList = getResources().getStringArray(R.array.device_category_list);

        categoryPicker.setMinValue(0);
        categoryPicker.setMaxValue(categoryList.length - 1);

        // Wrapping ends up off, so the wheel stops at the first and last entries. Blocking
        // descendant focus keeps the picker's inner text field from taking focus, so values are
        // chosen by scrolling only.
        categoryPicker.setWrapSelectorWheel(true);
        categoryPicker.setDisplayedValues(categoryList);
        categoryPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        categoryPicker.setWrapSelectorWheel(false);

        categoryPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldval, int newval) {
                // newval stays within 0 to length-1 because of the min and max set above, so it
                // indexes the displayed array directly.
                category = picker.getDisplayedValues()[newval];
                updateDeviceName(title, category);
            }
        });

        // setValue does not fire the change listener, so the field keeps the device's current name
        // until the user turns a wheel.
        categoryPicker.setValue(0);



        NumberPicker titlePicker = (NumberPicker) view.findViewById(R.id.user_picker);
        String[] titleList = getResources().getStringArray(R.array.device_title_list);

        titlePicker.setMinValue(0);
        titlePicker.setMaxValue(titleList.length - 1);

        titlePicker.setWrapSelectorWheel(true);
        titlePicker.setDisplayedValues(titleList);
        titlePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        titlePicker.setWrapSelectorWheel(false);

        titlePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldval, int newval) {
                title = picker.getDisplayedValues()[newval];
                updateDeviceName(title, category);
            }
        });

        titlePicker.setValue(0);

        Button saveButton = (Button) view.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused; a name made only of spaces is sent as typed.
                if(deviceNameText.getText().length()>0) {
                    if(FeatureFlags.mockEnabled)
                        Log.d(LOG_TAG, "macAdress: " + macAddress + ", data: " + deviceNameText.getText().toString());
                    switch (activity.setDeviceName(macAddress, deviceNameText.getText().toString())) {
                        default:
                            break;
                    }
                } else {
                    showNameEmptyDialog();
                }
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves through the activity's back handling and sends nothing.
                activity.onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reset() {
    }

    /**
     * Stores the target device. Call it before the fragment's view is created, since onCreateView
     * reads deviceName only once.
     */
    public void setDevice(String macAddress, String deviceName) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
    }

    private void showNameEmptyDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

        String titleText = getResources().getString(R.string.name_is_empty);
        String messageText = getResources().getString(R.string.enter_the_name);

        String positiveText = getResources().getString(R.string.pair_ok);

        alertBuilder.setTitle(titleText);
        alertBuilder.setMessage(messageText);
        // A null listener still shows the button, which simply closes the dialog.
        alertBuilder.setPositiveButton(positiveText, null);
        alertBuilder.show();
    }

    /**
     * Fills the device_name_format resource with the title first and the category second, then
     * trims the result. The trim drops leading or trailing spaces, such as any left when one part
     * is still empty.
     */
    private void updateDeviceName(String titleData, String category) {
        String data = String.format(getResources().getString(R.string.device_name_format), titleData, category);
        deviceNameText.setText(data.trim());
    }
}
