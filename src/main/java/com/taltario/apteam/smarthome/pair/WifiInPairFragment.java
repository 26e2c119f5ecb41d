/*
 * Collects a Wi-Fi network name and password during pairing and hands them to the hosting
 * activity. onCreate caches the activity, then onCreateView inflates the form and wires the Next
 * button. The click handler checks both fields, reports problems through the activity's
 * showMessage, and on success sets the activity's pair state to 0 before sending the credentials.
 */
package com.taltario.apteam.smarthome.pair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class WifiInPairFragment extends BaseFragment {

	private EditText nameInput, passwordInput;
	private FollowOutMain mainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (FeatureFlags.mockEnabled) {
			Log.d("dbg", "WifiInPairFragment onCreate");
		}
		// The host must be a FollowOutMain, or this cast throws ClassCastException.
		mainActivity = (FollowOutMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pair_wifisetting, container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));

		nameInput = (EditText) rootView.findViewById(R.id.et_name);
		passwordInput = (EditText) rootView.findViewById(R.id.et_password);

		Button next = (Button) rootView.findViewById(R.id.BtnNext);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emptiness check runs first, so an empty password gets the invalid-input
				// message rather than the length error.
				if (nameInput.length() == 0 || passwordInput.length() == 0) {
					mainActivity.showMessage(getResources().getString(R.string.pair_ipv4_invalid));
				}
				else if (passwordInput.length() < 8) {
					mainActivity.showMessage(getResources().getString(R.string.pair_ipv4_pwd_error));
				}
				else {
					// The pair state is set before the send, so it is already 0 when
					// sendWifiCredentials runs.
					mainActivity.setPairState(0);
					mainActivity.sendWifiCredentials(nameInput.getText().toString(), passwordInput.getText().toString());
				}
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// Intentionally empty.
	public void reset() {}
}
