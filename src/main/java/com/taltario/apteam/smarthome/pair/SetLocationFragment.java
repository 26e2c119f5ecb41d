/*
 * Lets the user name the device's location during pairing. The edit box starts with the first of
 * four preset names, and a NumberPicker over the same four names copies the chosen name into the
 * box. Save passes the box text to the hosting FollowOutMain, calling confirmLocation and then
 * saveLocation(name, false). A blank or whitespace-only name opens a dialog instead and puts focus
 * back on the box.
 */
package com.taltario.apteam.smarthome.pair;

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

public class SetLocationFragment extends BaseFragment {
	private static String TAG = "SetLocationFragment";

	private FollowOutMain mainActivity;
	private EditText locationEdit;
	private String macAddress = "";
	private String locationName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (FeatureFlags.mockEnabled) {
			Log.d("momo", "SetLocationFragment onCreate");
		}

		mainActivity = (FollowOutMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_location, container,
				false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		TextView subText = (TextView) view.findViewById(R.id.sub);
		locationEdit = (EditText) view.findViewById(R.id.location_edit_text);

		subText.setText(getResources().getString(R.string.pair_location_msg_cap));

		locationName = getResources()
				.getString(R.string.pair_location_name1);
		locationEdit.setText(locationName);
		locationEdit.requestFocus();
		
		// The picker labels come from the same resources as the initial text, so index 0 matches
		// the name already in the box.
		final String[] NAME_LIST = {getResources().getString(R.string.pair_location_name1),
									getResources().getString(R.string.pair_location_name2),
									getResources().getString(R.string.pair_location_name3),
									getResources().getString(R.string.pair_location_name4)};
		NumberPicker numpicker = (NumberPicker) view.findViewById(R.id.category_picker);
		numpicker.setMinValue(0);
		// Four names give the index range 0 to 3, and newVal in the listener stays within that
		// range.
		numpicker.setMaxValue(NAME_LIST.length - 1);
		numpicker.setWrapSelectorWheel(true);
		numpicker.setDisplayedValues(NAME_LIST);
		// Stops the picker's inner text field from taking focus, so typing always goes to the
		// location box.
		numpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// This later call overrides the earlier true, so the wheel stops at the first and last
		// names.
		numpicker.setWrapSelectorWheel(false);
		
		numpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal ){
				locationEdit.setText(picker.getDisplayedValues()[newVal]);
				// Moves the cursor to the end of the copied name so that further typing appends to
				// it.
				locationEdit.setSelection(locationEdit.getText().length());
			}
		});
		numpicker.setValue(0);
		
		Button save = (Button) view.findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				locationName = locationEdit.getText().toString();
				if (FeatureFlags.mockEnabled) {
					Log.d(TAG, "set Name: " + locationName + ", mac address: " + macAddress);
				}
				// Trimming makes a name made only of spaces count as empty, so no save call
				// happens.
				if (locationName.trim().length() < 1) {
					showEmptyLocationDialog();
				}
				else {
					mainActivity.confirmLocation();
					mainActivity.saveLocation(locationName, false);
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

	public void empty() {
	}
	
	private void showEmptyLocationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(getResources().getString(R.string.location_is_empty));
		builder.setMessage(getResources().getString(R.string.enter_the_location));		
		// A null listener means OK only dismisses the dialog.
		builder.setPositiveButton(getResources().getString(R.string.pair_ok), null);
		builder.show();
		if (locationEdit != null) {
			locationEdit.requestFocus();
		}
	}
}
