/*
 * Builds the detail screen for a switchable IoT device, such as an outlet, and turns the user's
 * taps into commands sent through the hosting FollowOutMain activity. onCreateView reads the
 * activity's current device once and fills in the icon and name. It shows the wattage readout only
 * for the socket type, and wires the on, off, rename, delete and back controls. Later UI changes
 * arrive through updateValue, setOnState and refreshName. Each of these posts a message to the
 * shared handler, which then changes the views, so none of them may be handled before onCreateView
 * has assigned the views.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The hosting activity must be a FollowOutMain, because onCreateView casts getActivity() to it.
 * Every view and device field below is filled in onCreateView, not in the constructor.
 */
public class IotMenuFragment extends BaseFragment {
    private String deviceType;
    private FollowOutMain activity;
    private TextView nameText;
    private String eui64;
    private int endpoint;
    private ImageView deviceImage;
    private IotTypeHelper resolver;
    private AnimationDrawable animation;
    private Button onButton;
    private Button offButton;
    private TextView powerText;
    /**
     * Holds the last wattage shown, rounded to one decimal. Handler cases 0 and 2 both read and
     * write it.
     */
    private float powerValue;
    private ImageView backImage;
    private ImageView editImage;
    private ImageView trashImage;
    private ImageView thunderImage;
    private String nodeId;
    /**
     * An empty customName means the label falls back to the type's default name from resolver.
     */
    private String customName;
    /**
     * Holds a name accepted in the rename dialog. It reaches customName and the label only when
     * refreshName posts message 3.
     */
    private String pendingName;

    public IotMenuFragment() {
        this.endpoint = 0;
        this.powerValue = 0.0f;
        this.resolver = new IotTypeHelper();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    protected ActionBar getActionBar() {
        // The cast fails with ClassCastException unless the hosting activity is an
        // AppCompatActivity.
        return ((AppCompatActivity)this.getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_iot_menu, container, false);
        this.activity = (FollowOutMain)this.getActivity();
        this.getActionBar().hide();
        this.trashImage = (ImageView)view.findViewById(R.id.trashimv);
        this.thunderImage = (ImageView)view.findViewById(R.id.img_thunder);
        this.deviceImage = (ImageView)view.findViewById(R.id.device_iot);
        this.backImage = (ImageView)view.findViewById(R.id.back);
        FollowOutMain.expandTouchArea((View) backImage.getParent(), backImage, 15);
        this.editImage = (ImageView)view.findViewById(R.id.editimv);
        this.onButton = (Button)view.findViewById(R.id.iot_control_ON_btn);
        this.offButton = (Button)view.findViewById(R.id.iot_control_OFF_btn);
        this.nameText = (TextView)view.findViewById(R.id.iot_name);
        this.powerText = (TextView)view.findViewById(R.id.walt_txt);
        this.offButton.setBackgroundResource(R.drawable.bg_off);
        // The animated drawable has to be set as the background before getBackground is called.
        // Otherwise the cast on the next line would not get an AnimationDrawable, and handler
        // cases 0 and 1 start and stop this one instance.
        this.onButton.setBackgroundResource(R.drawable.outlet_btn_animation);
        this.animation = (AnimationDrawable)this.onButton.getBackground();

        // The device is read once per view creation. A later change to the activity's current
        // device shows up only when the view is rebuilt.
        IotDevice ioTObject = this.activity.getCurrentIotDevice();
        this.deviceType = ioTObject.getType();
        this.eui64 = ioTObject.getEui64();
        this.nodeId = ioTObject.getNodeId();
        // The endpoint comes as a string, so a non-numeric value throws NumberFormatException
        // here.
        this.endpoint = Integer.valueOf(ioTObject.getEndpoint());
        customName = ioTObject.getName();

        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "IotMain ioTObject type-eui64-endpoint:" + this.deviceType + "-" + this.eui64 + "-" + this.endpoint + " - nodeId:" + nodeId);
        }

        // With an empty type, the icon and name keep whatever the layout defines.
        if (!deviceType.isEmpty()) {

            this.deviceImage.setImageResource(resolver.getTypeIcon(this.deviceType));

            if (customName.isEmpty()) {
                this.nameText.setText(this.resolver.getTypeName(this.deviceType, this.activity));
            } else {
                this.nameText.setText(customName);
            }

            // The comparison ignores case, so only the socket type keeps the thunder icon and
            // wattage visible. For other types the handler still writes to the hidden text view.
            if (!this.deviceType.equalsIgnoreCase(IotTypeHelper.SOCKET)) {
                this.thunderImage.setVisibility(View.INVISIBLE);
                this.powerText.setVisibility(View.INVISIBLE);
            }
        }

        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "deviceType:" + ioTObject.deviceType + "-deviceName:" + this.resolver.getTypeName(this.deviceType, this.activity));
        }

        this.offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each command is preceded by prepareIotCommand. The device is addressed by router
                // id, eui64 and endpoint, with eight empty strings and a trailing true. The off
                // button, visible while the device shows as off, sends code 0. The views are not
                // changed here; they change only when setOnState or updateValue is called.
                IotMenuFragment.this.activity.prepareIotCommand();
                activity.sendIotCommand(activity.getRouterId(), eui64, endpoint, "", "", "", "", "", "", "", "", 0, true);
                if (FeatureFlags.mockEnabled) {
                    Log.d("IotMenu", "LIGHT_BULB OFF to ON");
                }
            }
        });

        this.onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                IotMenuFragment.this.activity.prepareIotCommand();
                // The on button, visible while the device shows as on, sends code 1.
                activity.sendIotCommand(activity.getRouterId(), eui64, endpoint, "", "", "", "", "", "", "", "", 1, true);
                if (FeatureFlags.mockEnabled) {
                    Log.d("IotMenu", "LIGHT_BULB ON to OFF");
                }
            }
        });


        this.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(IotMenuFragment.this.activity);
                builder.setCancelable(false);
                final View router_rename = IotMenuFragment.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_router_rename, null);
                final TextView top = (TextView)router_rename.findViewById(R.id.rename_lable);
                top.setText(IotMenuFragment.this.getResources().getString(R.string.iot_edit_title));
                final EditText title = (EditText)router_rename.findViewById(R.id.rename_edit);
                // Input type 1 is InputType.TYPE_CLASS_TEXT, plain text.
                title.setInputType(1);
                if (customName.isEmpty()) {
                    title.setText(IotMenuFragment.this.resolver.getTypeName(IotMenuFragment.this.deviceType, IotMenuFragment.this.activity));
                } else {
                    title.setText(IotMenuFragment.this.customName);
                }
                // Puts the cursor after the prefilled name so the user can edit from its end.
                title.setSelection(title.getText().length());
                title.setSingleLine();
                builder.setView(router_rename).setPositiveButton(IotMenuFragment.this.getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        final EditText remname = (EditText)((AlertDialog)dialog).findViewById(R.id.rename_edit);
                        // A name that is empty after trimming is rejected with a message, and the
                        // dialog closes without a rename. An accepted name is kept untrimmed, for
                        // example " Lamp " stays " Lamp ".
                        if (remname.getText().toString().trim().equalsIgnoreCase("")) {
                            activity.showMessage(IotMenuFragment.this.getResources().getString(R.string.name_is_empty));
                        } else {
                            pendingName = remname.getText().toString();
                            // The endpoint goes back as a string. The label is not updated here;
                            // it changes only once refreshName runs.
                            activity.renameIotDevice(eui64, String.valueOf(endpoint), pendingName, deviceType, nodeId,  false, true);
                        }
                    }
                }).setNegativeButton(IotMenuFragment.this.getResources().getString(R.string.pair_cancel), new DialogInterface.OnClickListener() {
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
                IotMenuFragment.this.getActivity().onBackPressed();
            }
        });

        this.trashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(IotMenuFragment.this.activity);
                builder.setMessage(IotMenuFragment.this.getResources().getString(R.string.iot_delete_msg));
                builder.setNegativeButton(IotMenuFragment.this.getResources().getString(R.string.setting_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
                builder.setPositiveButton(IotMenuFragment.this.getResources().getString(R.string.setting_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        IotMenuFragment.this.activity.prepareIotCommand();
                        // The delete command uses code 3 and identifies the device by nodeId,
                        // while the on/off commands use eui64.
                        activity.sendIotCommand(activity.getRouterId(), nodeId, endpoint, "", "", "", "", "", "", "", "", 3, true);
                    }
                });
                builder.show();
            }
        });

        // The first argument of updateValue is only logged, and a wattage of 0 posts message 2,
        // which shows 0.0. The state message is posted after it and is handled after it. For
        // example, an on/off state of 1 shows 0.0 first, then message 0 starts the animation and
        // shows the on button.
        updateValue(activity.getIotOnOffState(), 0, 2);
        if (activity.getIotOnOffState() > 0) {
            setOnState(true);
        } else {
            setOnState(false);
        }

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

    public void updateValue(int value_onOffState, int value_waltz, int type) {
        // The raw reading is scaled by 0.1, so 1234 becomes 123.4. It is boxed as a Float so it
        // can travel in msg.obj.
        final Float newValue = value_waltz*0.1f;

        IotMenuFragment.this.handler.sendMessage(IotMenuFragment.this.handler
                .obtainMessage(2, newValue));

        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "getValue type2 value_onOffState:" + value_onOffState + "-value_waltz:" + value_waltz + "-type:" + type);
        }
    }

    public void setOnState(boolean on) {
        if (on) {
            handler.sendMessage(IotMenuFragment.this.handler.obtainMessage(0));
        } else {
            handler.sendMessage(IotMenuFragment.this.handler.obtainMessage(1));
        }
    }

    // Message codes: 0 = turned on, 1 = turned off, 2 = power reading, 3 = name changed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are handled in the order they were posted, on the handler's thread, and
            // every case touches views assigned in onCreateView.
            switch (msg.what) {
                case 0:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("IotMenu", "msgHandler TURN_ON");
                    }
                    IotMenuFragment.this.animation.start();
                    IotMenuFragment.this.powerText.setTextColor(IotMenuFragment.this.getResources().getColor(R.color.walt_on_txt));
                    IotMenuFragment.this.thunderImage.setImageResource(R.drawable.ic_power_on);
                    // The pattern uses US symbols so the decimal separator is always '.', which
                    // Float.parseFloat needs regardless of the default locale. The value is
                    // rounded to one decimal, so 12.34 gives "12.3". A value below 0.05 formats as
                    // ".0", which still parses to 0.0.
                    DecimalFormat decimalFormat_str = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
                    powerValue=Float.parseFloat(decimalFormat_str.format(powerValue));
                    // Float concatenation prints, for example, "123.5". For values of 10^7 or more
                    // it uses exponent form, such as "1.0E7".
                    IotMenuFragment.this.powerText.setText(powerValue + IotMenuFragment.this.getResources().getString(R.string.iot_w));
                    IotMenuFragment.this.onButton.setVisibility(View.VISIBLE);
                    IotMenuFragment.this.offButton.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    if (FeatureFlags.mockEnabled) {
                        Log.d("IotMenu", "msgHandler TURN_OFF");
                    }
                    IotMenuFragment.this.animation.stop();
                    IotMenuFragment.this.powerText.setTextColor(IotMenuFragment.this.getResources().getColor(R.color.walt_off_txt));
                    IotMenuFragment.this.thunderImage.setImageResource(R.drawable.ic_power_off);
                    // The off state always shows "0.0" but leaves powerValue unchanged.
                    IotMenuFragment.this.powerText.setText("0.0" + IotMenuFragment.this.getResources().getString(R.string.iot_w));
                    IotMenuFragment.this.onButton.setVisibility(View.INVISIBLE);
                    IotMenuFragment.this.offButton.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    DecimalFormat decimalFormat = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
                    // msg.obj is the Float posted by updateValue, which DecimalFormat.format
                    // accepts as a Number.
                    powerValue=Float.parseFloat(decimalFormat.format(msg.obj));
                    IotMenuFragment.this.powerText.setText(powerValue + IotMenuFragment.this.getResources().getString(R.string.iot_w));
                    // Readings of zero or below show the off colour and icon, and reset powerValue
                    // to 0. The text set just above is not rewritten, so a negative reading stays
                    // displayed as negative.
                    if (powerValue > 0) {
                        IotMenuFragment.this.thunderImage.setImageResource(R.drawable.ic_power_on);
                        IotMenuFragment.this.powerText.setTextColor(IotMenuFragment.this.getResources().getColor(R.color.walt_on_txt));

                    } else {
                        IotMenuFragment.this.powerText.setTextColor(IotMenuFragment.this.getResources().getColor(R.color.walt_off_txt));
                        IotMenuFragment.this.thunderImage.setImageResource(R.drawable.ic_power_off);
                        powerValue=0.0f;
                    }
                    break;

                case 3:
                    // Copies the name stored by the rename dialog's OK handler into customName, so
                    // later rename dialogs prefill it.
                    customName = pendingName;
                    nameText.setText(customName);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Applies pendingName to the label through the handler. It has a name to apply only after a
     * rename was accepted in the dialog.
     */
    public void refreshName () {

        handler.sendMessage(IotMenuFragment.this.handler.obtainMessage(3));
    }

}
