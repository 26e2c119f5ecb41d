/*
 * Offers three network setup choices during pairing. Static and PPPoE store a network type code in
 * the host activity and open its configuration screen. Dynamic stores its own code, sends an
 * ipv4wifisetting command of type dynamicip at once, and then starts network setup. Cancel ends
 * pairing.
 */
package com.taltario.apteam.smarthome.pair;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNetworkFragment_New extends BaseFragment {
	protected FollowOutMain mainActivity;

	private Button cancelButton;

	private Button staticButton;
	private Button pppoeButton;
	private Button dynamicButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (FeatureFlags.mockEnabled) {
			Log.d("momo", "SetNetworkFragment_New onCreate");
		}

		// The cast requires FollowOutMain as the host, because every button handler calls into it.
		mainActivity = (FollowOutMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.pair_setnet, container, false);

		cancelButton = (Button) rootView.findViewById(R.id.BtnCancel);

		staticButton = (Button) rootView.findViewById(R.id.BtnStatic);
		pppoeButton = (Button) rootView.findViewById(R.id.BtnPppoe);
		dynamicButton = (Button) rootView.findViewById(R.id.BtnDynamic);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Ends pairing with the same argument used by the failure screen's Exit button.
				mainActivity.closePairing(true);
			}
		});

		staticButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The numeric codes are passed to the activity unchanged, and the activity
				// interprets them.
				mainActivity.setNetworkType(20003);
				mainActivity.showNetworkConfig();
			}
		});

		pppoeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainActivity.setNetworkType(20004);
				mainActivity.showNetworkConfig();
			}
		});

		dynamicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainActivity.setNetworkType(20005);

				// The snkey field is derived from the current serial number, and deviceid comes
				// from the activity's getAndroidId.
				String keyStr = FollowOutMain.toSnKey(mainActivity.getSerialNumber());

				// If any step throws JSONException, neither the command nor the network setup runs. The
				// failure is only logged, and this screen stays open.
				try {
					JSONObject root = new JSONObject();
					root.put("action", "ipv4wifisetting");
					root.put("type", "dynamicip");
					root.put("snkey", keyStr);
					root.put("deviceid", mainActivity.getAndroidId());
					
					// The command is sent before network setup starts, and both run only if the
					// JSON object was built without error.
					mainActivity.sendCommand(root);
					mainActivity.startNetworkSetup();
					
				} catch (JSONException e) {
					Log.d("momo", "json fail==>" + e);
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
	
	public void empty() {}
}
