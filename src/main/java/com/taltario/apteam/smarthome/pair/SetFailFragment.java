/*
 * Shows the pairing-failure screen. onCreateView reads the error code from the hosting
 * FollowOutMain activity and walks an if/else chain in which the first matching code group sets
 * the title, message lines, illustration and buttons. For H7a devices a static image is shown. For
 * other devices the image view's background animation starts and animationRunning records it, so
 * the Next, Exit and Again handlers can stop it before leaving. Next opens network settings for a
 * fixed list of codes and otherwise closes pairing, Exit closes pairing, and Again moves the
 * alternate device type back to primary and retries. The host activity must be a FollowOutMain,
 * since onCreate casts it.
 */
package com.taltario.apteam.smarthome.pair;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class SetFailFragment extends BaseFragment {
	/**
	 * Host activity, cast in onCreate. The error code, device type, serial number and every
	 * navigation call are read from or sent through it.
	 */
	private FollowOutMain mainActivity;
	private ImageView imageView;
	private ImageView h7aImageView;
	private TextView errorText;
	private TextView imageMsgText;
	private TextView titleText;
	private TextView subMsgText;
	private TextView subMsg1Text;
	private TextView subMsg2Text;
	private TextView subMsg3Text;

	private LinearLayout buttonLayout;
	private Button againButton;
	private Button nextButton;
	private Button exitButton;

	/**
	 * Set true only in the branches that start the image view's background animation, which
	 * happens only for non-H7a devices. The click handlers test it before casting the background
	 * to AnimationDrawable and stopping it.
	 */
	private boolean animationRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (FeatureFlags.mockEnabled) {
			Log.d("momo", "SetFailFragment onCreate");
		}

		// The cast throws ClassCastException if the fragment is hosted by any other activity, so
		// this screen works only inside FollowOutMain.
		mainActivity = (FollowOutMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pair_wrong,
				container, false);

		exitButton = (Button) rootView.findViewById(R.id.Btnexit);
		againButton = (Button) rootView.findViewById(R.id.Btnagain);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		h7aImageView = (ImageView) rootView.findViewById(R.id.image_h7a);
		imageMsgText = (TextView) rootView.findViewById(R.id.image_msg);
		titleText = (TextView) rootView.findViewById(R.id.title);
		errorText = (TextView) rootView.findViewById(R.id.error);
		subMsg1Text = (TextView) rootView.findViewById(R.id.submsg1);
		subMsg2Text = (TextView) rootView.findViewById(R.id.submsg2);
		subMsg3Text = (TextView) rootView.findViewById(R.id.submsg3);
		subMsgText = (TextView) rootView.findViewById(R.id.submsg);
		buttonLayout = (LinearLayout) rootView.findViewById(R.id.btn_linear);
		nextButton = (Button) rootView.findViewById(R.id.BtnNext);

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The device-type test mirrors the branches below, where H7a devices show a static
				// image and never start the animation.
				if (animationRunning && mainActivity.getDeviceType() != mainActivity.deviceTypeH7a) {
					((AnimationDrawable) imageView.getBackground()).stop();
				}

				// Codes in this list send the user to network settings through the activity. Every
				// other code ends pairing, including codes that no display branch below handles.
				// For example, 9-2 opens settings, while 9-3 closes pairing.
				if (mainActivity.getErrorCode().equalsIgnoreCase("9-1")
						|| mainActivity.getErrorCode().equalsIgnoreCase("9-2")
						|| mainActivity.getErrorCode().equalsIgnoreCase("9-4")
						|| mainActivity.getErrorCode().equalsIgnoreCase("9-5")
						|| mainActivity.getErrorCode().equalsIgnoreCase("10-1")
						|| mainActivity.getErrorCode().equalsIgnoreCase("10-2")
						|| mainActivity.getErrorCode().equalsIgnoreCase("10-4")
						|| mainActivity.getErrorCode().equalsIgnoreCase("10-5")
						|| mainActivity.getErrorCode().equalsIgnoreCase("10-6")) {
					mainActivity.openNetworkSetting();
				}
				else {
					mainActivity.closePairing(true);
				}

			}
		});

		// Exit is in buttonLayout, so it is only reachable for codes whose branch leaves that
		// layout visible.
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (animationRunning && mainActivity.getDeviceType() != mainActivity.deviceTypeH7a) {
					((AnimationDrawable) imageView.getBackground()).stop();
				}

				mainActivity.closePairing(true);
			}
		});

		// Again sits beside Exit and so appears for the same codes.
		againButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (animationRunning && mainActivity.getDeviceType() != mainActivity.deviceTypeH7a) {
					((AnimationDrawable) imageView.getBackground()).stop();
				}

				// fall back to the primary device type before retrying
				if (mainActivity.getDeviceType() == mainActivity.deviceTypeAlternate) {
					mainActivity.setDeviceType(mainActivity.deviceTypePrimary);
				}
				// The device type is adjusted before this call, so the retry runs with the primary
				// type.
				mainActivity.retryPairing();
			}
		});

		// Branches are tested from top to bottom, the comparison ignores case, and only the first
		// match applies. A code that matches no branch keeps the layout's default texts and
		// buttons, and only the error label at the end is set.
		if (mainActivity.getErrorCode().equalsIgnoreCase("1-1")) {
			// With a typed serial, all three numbered lines are used, and the serial number is
			// substituted into the pair_wrong_typing format string.
			if (mainActivity.isSerialNumberTyped()) {
				String connectingMessage = String.format(getResources()
						.getString(R.string.pair_wrong_typing), mainActivity.getSerialNumber());
				subMsg1Text.setText(connectingMessage);
				subMsg2Text.setText(getResources().getString(
						R.string.pair_wrong_check_bt2));
				subMsg3Text.setText(getResources().getString(
						R.string.pair_wrong_reset3));
			} else {
				subMsg1Text.setText(getResources().getString(
						R.string.pair_wrong_check_bt1));
				subMsg2Text.setText(getResources().getString(
						R.string.pair_wrong_reset2));
				// Without a typed serial only two instructions are needed, so the third line is
				// removed from the layout.
				subMsg3Text.setVisibility(View.GONE);
			}

			// H7a devices get a fixed picture and a reset notice. All other devices get the
			// animated background image and the generic notice.
			if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a) {
				h7aImageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice_h7a_reset);
			} else {
				// The flag is raised before the animation starts, so every handler knows to stop
				// it when leaving.
				animationRunning = true;
				((AnimationDrawable) imageView.getBackground()).start();
				imageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice);
			}
			
			// The notice under the image is shown for both device types.
			imageMsgText.setVisibility(View.VISIBLE);
		} // end of bS 1-1
		else if (mainActivity.getErrorCode().equalsIgnoreCase("1-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("1-3")
				|| mainActivity.getErrorCode().equalsIgnoreCase("1-4")) {
			// These codes show the same two lines as 1-1 without a typed serial, but with no
			// serial-number variant.
			subMsg1Text.setText(getResources().getString(
					R.string.pair_wrong_check_bt1));
			subMsg2Text.setText(getResources().getString(
					R.string.pair_wrong_reset2));
			subMsg3Text.setVisibility(View.GONE);
			if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a) {
				h7aImageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice_h7a_reset);
			} else {
				animationRunning = true;
				((AnimationDrawable) imageView.getBackground()).start();
				imageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice);
			}
			
			imageMsgText.setVisibility(View.VISIBLE);
		} // end of bS 1-2, 1-3, 1-4
		else if (mainActivity.getErrorCode().equalsIgnoreCase("1-5")) {
			// Replaces the numbered lines with one reset message and a reset title.
			titleText.setText(getResources().getString(
					R.string.pair_reset_title));
			subMsgText.setText(getResources().getString(
					R.string.pair_reset_submsg));
			subMsgText.setVisibility(View.VISIBLE);
			subMsg1Text.setVisibility(View.GONE);
			subMsg2Text.setVisibility(View.GONE);
			subMsg3Text.setVisibility(View.GONE);
			
			if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a) {
				h7aImageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice_h7a_reset);
			} else {			
				animationRunning = true;
				((AnimationDrawable) imageView.getBackground()).start();
				imageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice);
			}
			imageMsgText.setVisibility(View.VISIBLE);
			
			// Hiding buttonLayout removes Exit and Again and leaves Next as the only way forward.
			// Because 1-5 is not in the Next list, Next closes pairing.
			buttonLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		} // 1-5
		else if (mainActivity.getErrorCode().equalsIgnoreCase("2-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("2-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("2-3")
				|| mainActivity.getErrorCode().equalsIgnoreCase("2-4")
				|| mainActivity.getErrorCode().equalsIgnoreCase("3-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("3-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("3-3")
				|| mainActivity.getErrorCode().equalsIgnoreCase("3-4")
				|| mainActivity.getErrorCode().equalsIgnoreCase("4-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("4-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("4-4")
				|| mainActivity.getErrorCode().equalsIgnoreCase("4-4-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("5-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("5-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("5-3")
				|| mainActivity.getErrorCode().equalsIgnoreCase("5-4")
				|| mainActivity.getErrorCode().equalsIgnoreCase("3-4-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("1-4-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("2-4-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("5-4-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("6-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("6-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("6-4")) {
			// This group never starts the animation. Only H7a devices get a picture, and the
			// restart wording is chosen by device type.
			subMsg1Text.setText(getResources().getString(
					R.string.pair_wrong_check_bt1));
			subMsg3Text.setVisibility(View.GONE);
			if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a) {
				subMsg2Text.setText(getResources().getString(
						R.string.pair_wrong_restart_h7a));
				
				h7aImageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice_h7a_restart);
				imageMsgText.setVisibility(View.VISIBLE);
			} else {
				// For non-H7a devices the image notice is not made visible in this branch, so its
				// visibility is whatever the layout sets.
				subMsg2Text.setText(getResources().getString(
						R.string.pair_wrong_restart));
			}
			
		} else if (mainActivity.getErrorCode().equalsIgnoreCase("3-5")
				|| mainActivity.getErrorCode().equalsIgnoreCase("3-6")) {// 3-5,3-6
			// An initialization-failure message replaces the three numbered lines, and the title
			// is changed after the image is set up.
			subMsgText.setText(getResources().getString(
					R.string.pair_wrong_init_fail));
			subMsgText.setVisibility(View.VISIBLE);
			subMsg1Text.setVisibility(View.GONE);
			subMsg2Text.setVisibility(View.GONE);
			subMsg3Text.setVisibility(View.GONE);

			if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a) {
				h7aImageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice_h7a_reset);
			} else {
				animationRunning = true;
				((AnimationDrawable) imageView.getBackground()).start();
				imageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice);
			}
			imageMsgText.setVisibility(View.VISIBLE);
			
			titleText.setText(getResources().getString(
					R.string.pair_wrong_init_fail_title));
		} // 3-5,3-6
		else if (mainActivity.getErrorCode().equalsIgnoreCase("7-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("7-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("7-4")
				|| mainActivity.getErrorCode().equalsIgnoreCase("8-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("8-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("8-4")
				|| mainActivity.getErrorCode().equalsIgnoreCase("15-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("15-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("15-4")) {
			// Uses the same texts as the 1-2 to 1-4 group, but only a Next button is shown. None
			// of these codes are in the Next list, so Next closes pairing.
			subMsg1Text.setText(getResources().getString(
					R.string.pair_wrong_check_bt1));
			subMsg2Text.setText(getResources().getString(
					R.string.pair_wrong_reset2));
			subMsg3Text.setVisibility(View.GONE);

			if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a) {
				h7aImageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice_h7a_reset);
			} else {
				animationRunning = true;
				((AnimationDrawable) imageView.getBackground()).start();
				imageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice);
			}
			imageMsgText.setVisibility(View.VISIBLE);
			
			buttonLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		} // 7-1,8-1
		else if (mainActivity.getErrorCode().equalsIgnoreCase("7-5")
				|| mainActivity.getErrorCode().equalsIgnoreCase("15-5")) {
			
			// Internet-failure texts and title, with the same image handling as the reset cases
			// and only a Next button.
			subMsg1Text.setText(getResources().getString(
					R.string.pair_wrong_internet_fail));
			subMsg2Text.setText(getResources().getString(
					R.string.pair_wrong_internet_fail_reset));
			subMsg3Text.setVisibility(View.GONE);
			
			if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a) {
				h7aImageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice_h7a_reset);
			} else {
				animationRunning = true;
				((AnimationDrawable) imageView.getBackground()).start();
				imageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice);
			}
			imageMsgText.setVisibility(View.VISIBLE);
			
			titleText.setText(getResources().getString(R.string.pair_wrong_internet_fail_title));

			buttonLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		} else if (mainActivity.getErrorCode().equalsIgnoreCase("1-5")
				|| mainActivity.getErrorCode().equalsIgnoreCase("2-5")
				|| mainActivity.getErrorCode().equalsIgnoreCase("3-8")
				|| mainActivity.getErrorCode().equalsIgnoreCase("4-5")
				|| mainActivity.getErrorCode().equalsIgnoreCase("5-5")
				|| mainActivity.getErrorCode().equalsIgnoreCase("6-6")
				|| mainActivity.getErrorCode().equalsIgnoreCase("7-11")
				|| mainActivity.getErrorCode().equalsIgnoreCase("8-6")
				|| mainActivity.getErrorCode().equalsIgnoreCase("9-7")
				|| mainActivity.getErrorCode().equalsIgnoreCase("10-7")
				|| mainActivity.getErrorCode().equalsIgnoreCase("15-6")
				|| mainActivity.getErrorCode().equalsIgnoreCase("15-8")) {
			// This branch shows no image, so animationRunning stays false and the handlers skip
			// stopping the animation.
			titleText.setText(getResources().getString(
					R.string.setting_global4_title));
			subMsgText.setText(getResources().getString(
					R.string.setting_global4_msg));
			subMsgText.setVisibility(View.VISIBLE);
			subMsg1Text.setVisibility(View.GONE);
			subMsg2Text.setVisibility(View.GONE);
			subMsg3Text.setVisibility(View.GONE);

			buttonLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		}
		else if (mainActivity.getErrorCode().equalsIgnoreCase("3-7")
				|| mainActivity.getErrorCode().equalsIgnoreCase("6-5")
				|| mainActivity.getErrorCode().equalsIgnoreCase("7-6")
				|| mainActivity.getErrorCode().equalsIgnoreCase("7-9")
				|| mainActivity.getErrorCode().equalsIgnoreCase("7-10")
				|| mainActivity.getErrorCode().equalsIgnoreCase("7-11")
				|| mainActivity.getErrorCode().equalsIgnoreCase("8-5")
				|| mainActivity.getErrorCode().equalsIgnoreCase("9-6")
				|| mainActivity.getErrorCode().equalsIgnoreCase("10-6")
				|| mainActivity.getErrorCode().equalsIgnoreCase("15-7")
				) {
			// Verification-failure title and message, shown with no image and only a Next button.
			titleText.setText(getResources().getString(
					R.string.pair_wrong_title_verify_fail));
			subMsgText.setText(getResources().getString(
					R.string.pair_wrong_msg_verify_fail));
			subMsgText.setVisibility(View.VISIBLE);
			subMsg1Text.setVisibility(View.GONE);
			subMsg2Text.setVisibility(View.GONE);
			subMsg3Text.setVisibility(View.GONE);

			buttonLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		} else if (mainActivity.getErrorCode().equalsIgnoreCase("7-7")
				|| mainActivity.getErrorCode().equalsIgnoreCase("7-8")) {
			// Internet-failure wording that keeps buttonLayout, so Exit and Again stay available.
			// H7a devices also get the restart picture and notice.
			subMsg1Text.setText(getResources().getString(
					R.string.pair_wrong_internet_fail));
			subMsg3Text.setVisibility(View.GONE);
			
			if (mainActivity.getDeviceType() == mainActivity.deviceTypeH7a) {
				subMsg2Text.setText(getResources().getString(
						R.string.pair_wrong_internet_fail_restart_h7a));
				
				h7aImageView.setVisibility(View.VISIBLE);
				imageMsgText.setText(R.string.pair_wrong_notice_h7a_restart);
				imageMsgText.setVisibility(View.VISIBLE);
			} else {
				subMsg2Text.setText(getResources().getString(
						R.string.pair_wrong_internet_fail_restart));
			}
			titleText.setText(getResources().getString(
					R.string.pair_wrong_internet_fail_title));
		} // 7-7
		else if (mainActivity.getErrorCode().equalsIgnoreCase("9-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("9-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("9-3")
				|| mainActivity.getErrorCode().equalsIgnoreCase("9-4")) {
			// Among these codes Next opens network settings for 9-1, 9-2 and 9-4, while 9-3 closes
			// pairing.
			subMsgText.setText(getResources().getString(
					R.string.pair_wrong_msg_cant_connect_network));
			subMsgText.setVisibility(View.VISIBLE);
			subMsg1Text.setVisibility(View.GONE);
			subMsg2Text.setVisibility(View.GONE);
			subMsg3Text.setVisibility(View.GONE);

			buttonLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		}
		else if (mainActivity.getErrorCode().equalsIgnoreCase("9-5")
				|| mainActivity.getErrorCode().equalsIgnoreCase("10-6")) {
			// Network-name failure title and message, with only a Next button. For 9-5, Next opens
			// network settings.
			titleText.setText(getResources().getString(R.string.pair_wrong_title_networkname_fail));
			subMsgText.setText(getResources().getString(
					R.string.pair_wrong_msg_networkname_fail));
			subMsgText.setVisibility(View.VISIBLE);
			subMsg1Text.setVisibility(View.GONE);
			subMsg2Text.setVisibility(View.GONE);
			subMsg3Text.setVisibility(View.GONE);

			buttonLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		}
		else if (mainActivity.getErrorCode().equalsIgnoreCase("10-1")
				|| mainActivity.getErrorCode().equalsIgnoreCase("10-2")
				|| mainActivity.getErrorCode().equalsIgnoreCase("10-4")
				|| mainActivity.getErrorCode().equalsIgnoreCase("10-5")) {
			// Every code in this group is in the Next list, so the single Next button always opens
			// network settings.
			subMsgText.setText(getResources().getString(
					R.string.pair_wrong_msg_cant_connect_gosetting));
			subMsgText.setVisibility(View.VISIBLE);
			subMsg1Text.setVisibility(View.GONE);
			subMsg2Text.setVisibility(View.GONE);
			subMsg3Text.setVisibility(View.GONE);

			buttonLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		}

		// The error label is blank for 1-5. Any other code, even one that matched no branch above,
		// is shown as the raw code string.
		if (mainActivity.getErrorCode().equalsIgnoreCase("1-5")) {
			errorText.setText("");
		} else {
			errorText.setText(mainActivity.getErrorCode());
		}

		return rootView;
	}

	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public void empty() {
	}
}
