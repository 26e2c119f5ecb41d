/*
 * Builds the control screen for one selected color bulb and turns user gestures into commands sent
 * through the hosting FollowOutMain activity. onCreateView inflates the layout and seeds the color
 * picker and sliders from bulb state cached by the activity, skipping any value that is -1. It
 * then reads the selected IotDevice into fields and wires listeners that show loading and send
 * bulb, power, rename or delete commands. Later state changes arrive through the public update
 * methods, which post numbered messages to messageHandler so that every widget change runs on the
 * handler's thread. Those methods rely on onCreateView having already assigned the widgets.
 */
package com.taltario.apteam.smarthome.iot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltario.router.model.IotDevice;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.apteam.smarthome.widget.ColorPicker;

import java.text.DecimalFormat;

/**
 * Widget references and device identity fields are read by the listeners only when they fire, so
 * values assigned late in onCreateView are still seen.
 */
public class IotBulbMenuFragment extends BaseFragment {
    private Button onButton;
    private Button offButton;
    private ImageView trashImage;
    private ImageView deviceImage;
    private TextView nameText;
    private ImageView editImage;
    private ImageView backImage;

    private ColorPicker colorPicker;
    private SeekBar brightnessSeekBar;
    private TextView brightnessText;
    private SeekBar saturationSeekBar;
    private TextView saturationText;
    private SeekBar colorTempSeekBar;

    /**
     * Host activity, cast in onCreateView; it supplies the cached hue, saturation, brightness,
     * color temperature and power, the current gateway, and the command senders.
     */
    private FollowOutMain mainActivity;

    private String deviceType;
    private String deviceName;
    /**
     * Power, color and rename commands address the device by eui64, while the delete command
     * passes nodeId in the same argument position.
     */
    private String eui64;
    private String nodeId;
    /**
     * Name typed in the rename dialog, held until updateName copies it into deviceName and the
     * label.
     */
    private String pendingName;
    /**
     * Parsed from the device's endpoint string in onCreateView; it stays 0 until then.
     */
    private int endpoint = 0;
    /**
     * Maps the device type string to an icon resource and a default display name.
     */
    private IotTypeHelper deviceResolver = new IotTypeHelper();

    //color 2000~ 6500
    int minColorTemp = 2000;
    /**
     * Together with minColorTemp this gives a span of 4500, which maps color temperature onto a 0
     * to 100 slider scale.
     */
    int maxColorTemp = 6500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    protected ActionBar findActionBar() {
        // The cast requires the host to be an AppCompatActivity; the result is null when the
        // activity has no support action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zigbee_color_light_item, container, false);
        mainActivity = (FollowOutMain) getActivity();
        // Hides the activity's support action bar while this screen is built; the back image below
        // handles leaving the screen.
        findActionBar().hide();

        trashImage = (ImageView) rootView.findViewById(R.id.trashimv);
        deviceImage = (ImageView) rootView.findViewById(R.id.device_iot);
        backImage = (ImageView) rootView.findViewById(R.id.back);
        FollowOutMain.expandTouchArea((View) backImage.getParent(), backImage, 15);
        editImage = (ImageView) rootView.findViewById(R.id.editimv);
        onButton = (Button) rootView.findViewById(R.id.on_btn);
        offButton = (Button) rootView.findViewById(R.id.off_btn);
        nameText = (TextView) rootView.findViewById(R.id.iot_name);
        offButton.setBackgroundResource(R.drawable.btn_iot_light_off);
        onButton.setBackgroundResource(R.drawable.btn_iot_light_on);

        colorPicker = (ColorPicker) rootView.findViewById(R.id.color_picker);
        brightnessSeekBar = (SeekBar) rootView.findViewById(R.id.seek_brightness);
        brightnessText = (TextView) rootView.findViewById(R.id.text_brightness);
        saturationSeekBar = (SeekBar) rootView.findViewById(R.id.seek_saturation);
        saturationText = (TextView) rootView.findViewById(R.id.text_saturation);
        colorTempSeekBar = (SeekBar) rootView.findViewById(R.id.seek_colortemp);

        // A value of -1 means the activity holds nothing yet, so the picker keeps its layout
        // default. The same check guards brightness, saturation and color temperature below and in
        // messageHandler.
        if (mainActivity.getBulbHue() != -1) {
            if (FeatureFlags.mockEnabled) {
                Log.d("momo", "mMainActivity.getBulbHue()==>" + mainActivity.getBulbHue());
            }
            colorPicker.setHSVColor(mainActivity.getBulbHue());
        }

        // A picked color is sent in mode 2 together with the saturation the activity caches, so
        // one command carries both parts of the color.
        colorPicker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                if (FeatureFlags.mockEnabled) {
                    Log.d("momo", "onColorSelected:" + colorPicker.getHSVColor());
                }
                mainActivity.showLoading();
                // The third argument selects which later values apply. Mode 0 uses brightness
                // (fifth argument), mode 1 uses color temperature (sixth), and mode 2 uses hue and
                // saturation (seventh and eighth). Unused slots carry -1.
                mainActivity.sendBulbCommand(
                        mainActivity.getCurrentGateway(),
                        eui64, endpoint,
                        2,
                        -1,
                        -1,
                        colorPicker.getHSVColor(),
                        mainActivity.getBulbSat(),
                        true
                );
            }
        });

        if (mainActivity.getBulbBright() != -1) {
            if (FeatureFlags.mockEnabled) {
                Log.d("momo", "mMainActivity.getBulbBright()==>" + mainActivity.getBulbBright());
            }
            brightnessSeekBar.setProgress(mainActivity.getBulbBright());
            // The label shows the raw progress with a percent sign, so a cached brightness of 40
            // displays "40%".
            brightnessText.setText(mainActivity.getBulbBright() + "%");
        }

        // The label follows every change, including setProgress calls made from code. A command is
        // sent only when the finger lifts, so one drag sends exactly one command.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                brightnessText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                brightnessText.setText(progress + "%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (FeatureFlags.mockEnabled) {
                    Log.d("momo", "Brightness onStopTrackingTouch:" + progress);
                }
                brightnessText.setText(progress + "%");
                mainActivity.showLoading();
                // Mode 0, carrying the final slider position as the brightness value.
                mainActivity.sendBulbCommand(
                        mainActivity.getCurrentGateway(),
                        eui64, endpoint,
                        0,
                        progress,
                        -1, -1, -1,
                        true
                );
            }
        });

        if (mainActivity.getBulbSat() != -1) {
            if (FeatureFlags.mockEnabled) {
                Log.d("momo", "mMainActivity.getBulbSat()==>" + mainActivity.getBulbSat());
            }
            saturationSeekBar.setProgress(mainActivity.getBulbSat());
            saturationText.setText(mainActivity.getBulbSat() + "%");
        }

        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                saturationText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                saturationText.setText(progress + "%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (FeatureFlags.mockEnabled) {
                    Log.d("momo", "Saturation onStopTrackingTouch:" + progress);
                }
                saturationText.setText(progress + "%");
                mainActivity.showLoading();
                // Mode 2 pairs the new saturation with the activity's cached hue, which is the
                // reverse of what the color picker listener sends.
                mainActivity.sendBulbCommand(
                        mainActivity.getCurrentGateway(),
                        eui64, endpoint,
                        2,
                        -1, -1,
                        mainActivity.getBulbHue(),
                        progress,
                        true
                );
            }
        });

        if (mainActivity.getBulbColorTemp() != -1) {
            if (FeatureFlags.mockEnabled) {
                Log.d("momo", "mMainActivity.getBulbColorTemp()==>" + mainActivity.getBulbColorTemp());
            }
            // Maps the cached value onto 0 to 100, for example 4250 gives (2250*100)/4500 = 50.
            // Integer division truncates, and values outside 2000..6500 fall outside 0..100.
            int temp = (((mainActivity.getBulbColorTemp() - minColorTemp) * 100) / (maxColorTemp - minColorTemp));
            if (FeatureFlags.mockEnabled) {
                Log.d("momo", "temp==>" + temp);
            }
            colorTempSeekBar.setProgress(temp);
        }

        // Unlike the other two sliders, this one has no label, so only the release event does any
        // work.
        colorTempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (FeatureFlags.mockEnabled) {
                    Log.d("momo", "ColorTemp onStopTrackingTouch:" + progress);
                }
                // Inverse of the seeding formula. (6500-2000)/100 is exactly 45, so progress 50
                // gives 2000 + 50*45 = 4250 and progress 100 gives 6500. Each slider step is 45
                // units.
                int temp = minColorTemp + (progress * ((maxColorTemp - minColorTemp) / 100));
                if (FeatureFlags.mockEnabled) {
                    Log.d("momo", "ColorTemp temp:" + temp);
                }
                mainActivity.showLoading();
                mainActivity.sendBulbCommand(
                        mainActivity.getCurrentGateway(),
                        eui64, endpoint,
                        1,
                        -1, temp, -1, -1,
                        true
                );
            }
        });

        // Device identity is read after the listeners are attached. This works because the
        // listeners read these fields only when they fire.
        IotDevice iotObject = mainActivity.getSelectedIotDevice();
        deviceType = iotObject.getType();
        eui64 = iotObject.getEui64();
        nodeId = iotObject.getNodeId();
        // Integer.valueOf throws NumberFormatException if the endpoint string is not a decimal
        // integer.
        endpoint = Integer.valueOf(iotObject.getEndpoint());
        deviceName = iotObject.getName();
        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "IotMain ioTObject type-eui64-endpoint:"
                + deviceType + "-" + eui64 + "-" + endpoint + " - nodeId:" + nodeId);
        }
        // If the type is empty, the icon and the name label keep whatever the layout shows.
        if (!deviceType.isEmpty()) {
            deviceImage.setImageResource(deviceResolver.getTypeIcon(deviceType));
            // An empty stored name falls back to the default name for the device type.
            if (deviceName.isEmpty()) {
                nameText.setText(deviceResolver.getTypeName(deviceType, mainActivity));
            } else {
                nameText.setText(deviceName);
            }
        }
        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "deviceType:" + iotObject.deviceType + "-deviceName:" + deviceResolver.getTypeName(deviceType, mainActivity));
        }
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showLoading();
                // Power command with all string slots empty. The final number is 0 here, 1 from
                // the on button and 3 from the delete confirmation.
                mainActivity.sendIotCommand(mainActivity.getCurrentGateway(), eui64, endpoint, "", "", "", "", "", "", "", "", 0, true);
                if (FeatureFlags.mockEnabled) {
                    Log.d("IotMenu", "LIGHT_BULB OFF to ON");
                }
            }
        });

        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showLoading();
                // Same call as the off button, except the command number is 1.
                mainActivity.sendIotCommand(mainActivity.getCurrentGateway(), eui64, endpoint, "", "", "", "", "", "", "", "", 1, true);
                if (FeatureFlags.mockEnabled) {
                    Log.d("IotMenu", "LIGHT_BULB ON to OFF");
                }
            }
        });

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so back presses and outside touches do not close
                // it; only its two buttons do.
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setCancelable(false);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_router_rename, null);
                ((TextView) view.findViewById(R.id.rename_lable)).setText(getResources().getString(R.string.iot_edit_title));
                EditText editText = (EditText) view.findViewById(R.id.rename_edit);

                String defaultname = "";
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                // Prefills either the stored name or, if that is empty, the type's default name.
                // The cursor is then placed at the end of the text.
                if (deviceName.isEmpty()) {
                    defaultname = deviceResolver.getTypeName(deviceType, mainActivity);
                    editText.setText(defaultname);
                } else {
                    editText.setText(deviceName);
                }
                editText.setSelection(editText.getText().length());
                editText.setSingleLine();

                builder.setView(view)
                        .setPositiveButton(getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Looks up the text field again inside the shown dialog to read
                                // what the user typed.
                                EditText editTest = (EditText) ((AlertDialog) dialog).findViewById(R.id.rename_edit);
                                String editstring = editTest.getText().toString().trim();
                                // Empty or whitespace-only input only shows a toast and sends
                                // nothing. The dialog still closes, because AlertDialog buttons
                                // dismiss by default.
                                if (editstring.equalsIgnoreCase("")) {
                                    mainActivity.showToast(getResources().getString(R.string.name_is_empty));
                                } else {
                                    // pendingName keeps the text exactly as typed, without
                                    // trimming. deviceName and the label change only when
                                    // updateName later delivers message 6.
                                    pendingName = editTest.getText().toString();
                                    mainActivity.renameIotDevice(
                                            eui64,
                                            String.valueOf(endpoint),
                                            pendingName,
                                            deviceType,
                                            nodeId,
                                            false,
                                            true
                                    );
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.pair_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the dialog without renaming.
                                dialog.cancel();
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon behaves like the system back key.
                getActivity().onBackPressed();
            }
        });

        trashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for confirmation first. "No" does nothing beyond the default
                // dismissal of the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setMessage(getResources().getString(R.string.iot_delete_msg));
                builder.setNegativeButton(getResources().getString(R.string.setting_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User cancelled the dialog
                            }
                        });
                builder.setPositiveButton(getResources().getString(R.string.setting_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainActivity.showLoading();
                                // Delete command 3, sent with nodeId in the position where the
                                // power commands pass eui64.
                                mainActivity.sendIotCommand(mainActivity.getCurrentGateway(), nodeId, endpoint, "", "", "", "", "", "", "", "", 3, true);
                            }
                        });
                builder.show();
            }
        });

        // The initial power state is posted as a message, so it is applied after onCreateView
        // returns. Any positive power value counts as on.
        if (mainActivity.getBulbPower() > 0) {
            updatePower(true);
        } else {
            updatePower(false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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

    /**
     * Empty hook; calling it changes nothing.
     */
    public void refresh() {
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the fragment. Messages 0 and 1 come from updatePower; 3, 4, 5 and 6 come
     * from updateHueAndSat, updateBright, updateColorTemp and updateName.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Power on: shows the on button, hides the off button, shows the picker and
                // enables all three sliders.
                case 0: {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("IotMenu", "msgHandler TURN_ON");
                    }
                    DecimalFormat fmt = new DecimalFormat("###.0");
                    onButton.setVisibility(View.VISIBLE);
                    offButton.setVisibility(View.INVISIBLE);
                    colorPicker.setVisibility(View.VISIBLE);
                    brightnessSeekBar.setEnabled(true);
                    saturationSeekBar.setEnabled(true);
                    colorTempSeekBar.setEnabled(true);

                    // Swaps in the normal color temperature track. The old drawable's bounds are
                    // copied onto the new one so it draws at the same size and position.
                    Drawable progressDrawable = getResources().getDrawable(R.drawable.bg_seekbar);
                    Rect bounds = colorTempSeekBar.getProgressDrawable().getBounds();
                    colorTempSeekBar.setProgressDrawable(progressDrawable);
                    colorTempSeekBar.getProgressDrawable().setBounds(bounds);
                }
                break;
                // Power off mirrors case 0: the picker is hidden, the sliders are disabled, and
                // the disabled track drawable is swapped in with the same bounds.
                case 1: {
                    if (FeatureFlags.mockEnabled) {
                        Log.d("IotMenu", "msgHandler TURN_OFF");
                    }
                    onButton.setVisibility(View.INVISIBLE);
                    offButton.setVisibility(View.VISIBLE);
                    colorPicker.setVisibility(View.INVISIBLE);
                    brightnessSeekBar.setEnabled(false);
                    saturationSeekBar.setEnabled(false);
                    colorTempSeekBar.setEnabled(false);

                    Drawable progressDrawable = getResources().getDrawable(R.drawable.bg_color_temp_track_disable);
                    Rect bounds = colorTempSeekBar.getProgressDrawable().getBounds();
                    colorTempSeekBar.setProgressDrawable(progressDrawable);
                    colorTempSeekBar.getProgressDrawable().setBounds(bounds);
                }
                break;
                // Refreshes the picker and the saturation slider from cached values, skipping any
                // that are still -1. setProgress fires onProgressChanged, which rewrites the
                // label, but not onStopTrackingTouch, so no command is sent back.
                case 3: {
                    if (mainActivity.getBulbHue() != -1) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d("momo", "mMainActivity.getBulbHue()==>" + mainActivity.getBulbHue());
                        }
                        colorPicker.setHSVColor(mainActivity.getBulbHue());
                    }
                    if (mainActivity.getBulbSat() != -1) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d("momo", "mMainActivity.getBulbSat()==>" + mainActivity.getBulbSat());
                        }
                        saturationSeekBar.setProgress(mainActivity.getBulbSat());
                        saturationText.setText(mainActivity.getBulbSat() + "%");
                    }
                }
                break;
                // Brightness refresh. As with saturation, the label updates but no command is
                // sent.
                case 4: {
                    if (mainActivity.getBulbBright() != -1) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d("momo", "mMainActivity.getBulbBright()==>" + mainActivity.getBulbBright());
                        }
                        brightnessSeekBar.setProgress(mainActivity.getBulbBright());
                        brightnessText.setText(mainActivity.getBulbBright() + "%");
                    }
                }
                break;
                // Uses the same mapping as the seeding in onCreateView: 2000 gives progress 0 and
                // 6500 gives 100.
                case 5: {
                    if (mainActivity.getBulbColorTemp() != -1) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d("momo", "mMainActivity.getBulbColorTemp()==>" + mainActivity.getBulbColorTemp());
                        }
                        int temp = (((mainActivity.getBulbColorTemp() - minColorTemp) * 100) / (maxColorTemp - minColorTemp));
                        if (FeatureFlags.mockEnabled) {
                            Log.d("momo", "temp==>" + temp);
                        }
                        colorTempSeekBar.setProgress(temp);
                    }
                }
                break;
                // Commits the name from the last confirmed rename and shows it.
                case 6: {
                    deviceName = pendingName;
                    nameText.setText(deviceName);
                }
                break;
            }
            // Every message, including any unrecognized code, also reaches the base Handler's
            // handling.
            super.handleMessage(msg);
        }
    };

    /**
     * Update status of bulb.
     * @param power true=power on, false=power off.
     */
    public void updatePower(boolean power) {
        // Posts message 0 or 1 instead of touching widgets directly, so callers on any thread get
        // widget changes on the handler's thread.
        if (power) {
            messageHandler.sendMessage(messageHandler.obtainMessage(0));
        } else {
            messageHandler.sendMessage(messageHandler.obtainMessage(1));
        }
    }

    /**
     * Call after the activity's cached hue or saturation changes; widgets update once message 3 is
     * handled.
     */
    public void updateHueAndSat() {
        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "updateHueAndSat");
        }
        messageHandler.sendMessage(messageHandler.obtainMessage(3));
    }

    /**
     * Call after the cached brightness changes; message 4 moves the slider and its label.
     */
    public void updateBright() {
        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "updateBright");
        }
        messageHandler.sendMessage(messageHandler.obtainMessage(4));
    }

    /**
     * Call after the cached color temperature changes; message 5 converts it to slider progress.
     */
    public void updateColorTemp() {
        if (FeatureFlags.mockEnabled) {
            Log.d("IotMenu", "updateColorTemp");
        }
        messageHandler.sendMessage(messageHandler.obtainMessage(5));
    }

    /**
     * Call once the rename has gone through; message 6 copies pendingName into deviceName and the
     * label.
     */
    public void updateName() {
        messageHandler.sendMessage(messageHandler.obtainMessage(6));
    }

}
