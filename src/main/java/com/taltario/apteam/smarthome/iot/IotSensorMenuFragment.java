/*
 * Builds the detail screen for an IoT sensor: its icon, name, temperature, battery percentage, and
 * an animated indicator for whether motion is enabled. onCreateView reads the current device, the
 * motion flag and the temperature from the hosting FollowOutMain activity. Later, determineStatus,
 * setTemperature, updateReadings and refreshName store values in fields and post messages to the
 * shared handler, which then updates the views. Unlike the outlet screen, the on and off buttons
 * get no click listeners and act only as indicators. Rename and delete work through the activity
 * as on that screen.
 */
package com.taltario.apteam.smarthome.iot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.router.model.IotDevice;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

/**
 * Needs a FollowOutMain host, because onCreateView casts getActivity() to it. The view fields
 * exist only once onCreateView has run.
 */
public class IotSensorMenuFragment extends BaseFragment {

    private String deviceType;
    private FollowOutMain activity;
    private ImageView trashImage;
    private ImageView editImage;
    private TextView nameText;
    private TextView tempText;
    private TextView batteryText;
    private ImageView deviceImage;
    private ImageView backImage;
    private String eui64;
    private int endpoint;
    private IotTypeHelper resolver;
    private Button onButton;
    private Button offButton;
    private AnimationDrawable animation;

    /**
     * temperature and battery are the values message 2 renders. Writers set them before posting,
     * so the handler always shows the latest pair.
     */
    private int temperature;
    private int battery;
    private boolean motionEnabled ;
    private String nodeId;
    private String customName;
    private String pendingName;


    public IotSensorMenuFragment() {
        this.endpoint = 0;
        this.temperature = 0;
        this.battery = 0;
        this.motionEnabled = false;
        this.resolver = new IotTypeHelper();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    protected ActionBar getActionBar() {
        return ((AppCompatActivity)this.getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_iot_sensor_menu, container, false);
        this.activity = (FollowOutMain)this.getActivity();
        this.getActionBar().hide();
        this.trashImage = (ImageView)view.findViewById(R.id.img_trash);
        this.deviceImage = (ImageView)view.findViewById(R.id.device_iot);
        this.backImage = (ImageView)view.findViewById(R.id.back);
        FollowOutMain.expandTouchArea((View) backImage.getParent(), backImage, 15);
        this.editImage = (ImageView)view.findViewById(R.id.editimv);
        this.onButton = (Button)view.findViewById(R.id.iot_sensor_ON_btn);
        this.offButton = (Button)view.findViewById(R.id.iot_sensor_OFF_btn);
        this.nameText = (TextView)view.findViewById(R.id.iot_name);
        this.tempText = (TextView)view.findViewById(R.id.txt_temp);
        this.batteryText = (TextView)view.findViewById(R.id.txt_battery);
        this.offButton.setBackgroundResource(R.drawable.bg_off);
        this.onButton.setBackgroundResource(R.drawable.outlet_btn_animation);
        // The background must be set first so that this cast gets the animated drawable that
        // handler cases 0 and 1 start and stop.
        this.animation = (AnimationDrawable)this.onButton.getBackground();

        IotDevice ioTObject = this.activity.getCurrentIotDevice();

        this.deviceType = ioTObject.getType();
        this.eui64 = ioTObject.getEui64();
        // A non-numeric endpoint string throws NumberFormatException.
        this.endpoint = Integer.valueOf(ioTObject.getEndpoint());
        customName = ioTObject.getName();
        nodeId = ioTObject.getNodeId();

        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "ioTObject type-eui64-endpoint:" + this.deviceType + "-" + this.eui64 + "-" + this.endpoint);
        }

        // Runs only after the buttons and the animation are assigned, because the posted message
        // drives them. sendMessage never handles the message synchronously.
        determineStatus(activity.isIotMotionEnabled());

        // With an empty type, the icon and name keep their layout defaults.
        if (!deviceType.isEmpty()) {

            this.deviceImage.setImageResource(resolver.getTypeIcon(this.deviceType));

            if (customName.isEmpty()) {
                this.nameText.setText(this.resolver.getTypeName(this.deviceType, this.activity));
            } else {
                this.nameText.setText(customName);
            }
        }

        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "deviceType:" + ioTObject.deviceType + "-deviceName:" + this.resolver.getTypeName(this.deviceType, this.activity));
        }

        this.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(IotSensorMenuFragment.this.activity);
                builder.setCancelable(false);
                final View router_rename = IotSensorMenuFragment.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_router_rename, null);
                final TextView top = (TextView)router_rename.findViewById(R.id.rename_lable);
                top.setText(IotSensorMenuFragment.this.getResources().getString(R.string.iot_edit_title));
                final EditText title = (EditText)router_rename.findViewById(R.id.rename_edit);
                // Input type 1 is InputType.TYPE_CLASS_TEXT.
                title.setInputType(1);
                if (customName.isEmpty()) {
                    title.setText(IotSensorMenuFragment.this.resolver.getTypeName(IotSensorMenuFragment.this.deviceType, IotSensorMenuFragment.this.activity));
                } else {
                    title.setText(customName);
                }
                title.setSelection(title.getText().length());
                title.setSingleLine();
                builder.setView(router_rename).setPositiveButton(IotSensorMenuFragment.this.getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        final EditText remname = (EditText)((AlertDialog)dialog).findViewById(R.id.rename_edit);
                        // A name that is blank after trimming is refused with a message. Otherwise
                        // the raw text is kept in pendingName until refreshName applies it.
                        if (remname.getText().toString().trim().equalsIgnoreCase("")) {
                            activity.showMessage(IotSensorMenuFragment.this.getResources().getString(R.string.name_is_empty));
                        } else {
                            pendingName = remname.getText().toString();
                            activity.renameIotDevice(eui64, String.valueOf(endpoint), pendingName, deviceType, nodeId,  false, true);
                        }
                    }
                }).setNegativeButton(IotSensorMenuFragment.this.getResources().getString(R.string.pair_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

                builder.create();
                builder.show();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                IotSensorMenuFragment.this.getActivity().onBackPressed();
            }
        });

        this.trashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(IotSensorMenuFragment.this.activity);
                builder.setMessage(IotSensorMenuFragment.this.getResources().getString(R.string.iot_delete_msg));
                builder.setNegativeButton(IotSensorMenuFragment.this.getResources().getString(R.string.setting_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
                builder.setPositiveButton(IotSensorMenuFragment.this.getResources().getString(R.string.setting_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        IotSensorMenuFragment.this.activity.prepareIotCommand();
                        // Deletes with code 3, addressed by nodeId rather than eui64.
                        activity.sendIotCommand(activity.getRouterId(), nodeId, endpoint, "", "", "", "", "", "", "", "", 3, true);
                    }
                });
                builder.show();
            }
        });
        // The battery starts at 0, so the screen shows "0%" until a later updateReadings call. The
        // type argument 5 is only logged.
        updateReadings(activity.getIotTemperature(), 0, 5);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void resetState() {

    }

    /**
     * Only stores and logs the flag; the indicator changes through determineStatus.
     */
    public void setMotionEnabled(boolean isEnableMotion) {
        this.motionEnabled = isEnableMotion;
        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "isEnableMotion:" + motionEnabled);
        }

    }

    /**
     * Keeps the last battery value and re-renders both texts. For example, a temperature of 24
     * with a stored battery of 80 shows "24" and "80%".
     */
    public void setTemperature(int value_temp){
        this.temperature=value_temp;
        handler.sendMessage(handler.obtainMessage(2));
        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "sendTempNotify value_temp:" + value_temp);
        }
    }

    /**
     * Both fields are overwritten before posting. If two updates are posted before the handler
     * runs, both messages render the later values. The type argument is only logged.
     */
    public void updateReadings(int value_temp, int value_battery, int type) {
        this.temperature=value_temp;
        this.battery=value_battery;

        handler.sendMessage(handler.obtainMessage(2));
        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "getValue value_temp:" + value_temp + " - value_battery :" + value_battery + "-type:" + type);
        }
    }

    /**
     * true posts message 0 (animation running, on button shown), and false posts message 1
     * (animation stopped, off image shown).
     */
    public void determineStatus(boolean isEnableMotion) {

        if (isEnableMotion) {

            if (FeatureFlags.mockEnabled) {
                Log.d("IotMenu", "determineSensorStatus isEnableMotion = true");
            }
            handler.sendMessage(handler.obtainMessage(0));
        } else {

            if (FeatureFlags.mockEnabled) {
                Log.d("IotMenu", "determineSensorStatus isEnableMotion = false");
            }
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    // Message codes: 0 = motion on, 1 = motion off, 2 = readings update, 3 = name changed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cases run in posting order on the handler's thread, and all of them use views
            // assigned in onCreateView.
            switch (msg.what) {
                case 0:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("IotMenu", "msgHandler TURN_ON");
                    }
                    IotSensorMenuFragment.this.animation.start();
                    IotSensorMenuFragment.this.onButton.setVisibility(View.VISIBLE);
                    IotSensorMenuFragment.this.offButton.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("IotMenu", "msgHandler TURN_OFF");
                    }
                    IotSensorMenuFragment.this.animation.stop();
                    IotSensorMenuFragment.this.onButton.setVisibility(View.INVISIBLE);
                    IotSensorMenuFragment.this.offButton.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    // The temperature is shown as a bare integer with no unit, and the battery
                    // gets a "%" suffix.
                    IotSensorMenuFragment.this.tempText.setText(String.valueOf(temperature));
                    IotSensorMenuFragment.this.batteryText.setText(String.valueOf(battery) + "%");
                    break;

                case 3:
                    // Adopts the name accepted in the rename dialog so later dialogs prefill it.
                    customName = pendingName;
                    nameText.setText(customName);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Has a name to apply only after a rename was accepted in the dialog, since it copies
     * pendingName.
     */
    public void refreshName () {

        handler.sendMessage(IotSensorMenuFragment.this.handler.obtainMessage(3));
    }


}
