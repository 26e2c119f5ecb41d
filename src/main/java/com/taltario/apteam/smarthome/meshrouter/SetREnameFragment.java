/*
 * Naming step after an RE is added: the user picks one of four preset names from a wheel or edits
 * the text freely, and Save passes the text to the host activity. The edit field starts with the
 * first preset, and the wheel copies any new selection into it. Save rejects text that is empty
 * after trimming by showing a dialog instead of calling the host.
 */
package com.taltario.apteam.smarthome.meshrouter;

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
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class SetREnameFragment extends BaseFragment {
    private static String tag = "SetREnameFragment";
    private FollowOutMain activity;
    private String macAddress = "";
    /**
     * Overwritten from the edit field on every Save press, so the value set in onCreateView only
     * lasts until the first press.
     */
    private String name = "";
    private TextView subtitleView;
    private EditText locationEdit;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(FeatureFlags.mockEnabled) {
            Log.d("momo", "SetREnameFragment onCreate");
        }
        // Also used as the dialog's context in showEmptyNameDialog, so it must be set before Save
        // is pressed.
        activity = (FollowOutMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_set_location, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        subtitleView = (TextView) view.findViewById(R.id.sub);
        locationEdit = (EditText) view.findViewById(R.id.location_edit_text);
        subtitleView.setText(getResources().getString(R.string.re_location_msg));
        name = getResources().getString(R.string.pair_location_name1);
        locationEdit.setText(name);
        locationEdit.requestFocus();
        // Wheel values 0 to 3 index this array, so the max value is length-1 = 3, and picking
        // value 2 puts pair_location_name3 in the field.
        final String[] nameValue = new String[] {getResources().getString(R.string.pair_location_name1),
                getResources().getString(R.string.pair_location_name2),
                getResources().getString(R.string.pair_location_name3),
                getResources().getString(R.string.pair_location_name4)};
        NumberPicker picker = (NumberPicker)view.findViewById(R.id.category_picker);
        picker.setMinValue(0);
        picker.setMaxValue(nameValue.length-1);
        // The later setWrapSelectorWheel(false) wins, so the wheel stops at the first and last
        // names instead of looping round.
        picker.setWrapSelectorWheel(true);
        picker.setDisplayedValues(nameValue);
        // Keeps the picker's own inner text field from taking focus, so typing stays in
        // locationEdit.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Replaces whatever was typed with the chosen preset and moves the cursor to its
                // end so further typing appends to it.
                locationEdit.setText(picker.getDisplayedValues()[newVal]);
                locationEdit.setSelection(locationEdit.getText().length());
            }
        });
        // Lines the wheel up with the first preset already placed in the edit field.
        picker.setValue(0);
        Button nextBtn = (Button)view.findViewById(R.id.save);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = locationEdit.getText().toString();
                if(FeatureFlags.mockEnabled) {
                    Log.d(tag, "set Name: " + name + ", mac address: " + macAddress);
                }
                // Because of the trim, "   " counts as empty and opens the dialog, but a non-empty
                // name reaches the host untrimmed; onReNameSaved is called before setReName hands
                // over the name.
                if(name.trim().length() < 1){
                    showEmptyNameDialog();
                }else{
                    activity.onReNameSaved();
                    activity.setReName(name);
                }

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

    public void noOp(){

    }

    /**
     * The OK button has a null listener, so it only closes the dialog; focus then goes back to the
     * field so the user can type a name at once.
     */
    private void showEmptyNameDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.location_is_empty));
        builder.setMessage(getResources().getString(R.string.enter_the_location));
        builder.setPositiveButton(getResources().getString(R.string.pair_ok), null);
        builder.show();
        if(locationEdit!=null) {
            locationEdit.requestFocus();
        }
    }
}
