/*
 * Shows and edits one parental control profile held in the host activity's shared state: its name,
 * its enabled switch, and counts of devices and URL blocks. Its rows open the time control, device
 * select and URL block screens through activity methods. The switch and the rename dialog write
 * straight into activity.state. Save calls activity.saveProfile only when at least one device is
 * selected. Delete asks for confirmation and then calls activity.deleteProfile. The back arrow
 * hands off to the activity's back handling.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

/**
 * This fragment document the profile of parental control
 */

public class ParentalProfileFragment extends BaseFragment {
    FollowOutMain activity;
    private Switch profileSwitch;
    private TextView nameView;
    private TextView timeControlView;
    private TextView deviceView;
    private TextView urlView;
    ImageView renameView;
    private String logTag = "ParentalProfile";  // debug


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental_profile, container, false);
        // The host must be a FollowOutMain, whose state object carries the profile being edited.
        activity = (FollowOutMain)getActivity();

        nameView = (TextView)view.findViewById(R.id.profile_name);

        profileSwitch =(Switch) view.findViewById(R.id.profile_switch);
        // The switch is only ever cleared here. For any other value it keeps the checked state
        // from the layout. Because the listener is attached afterwards, this call does not write
        // back into state.
        if( activity.state.enabled == 0 ){
            profileSwitch.setChecked(false);
        }



        profileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Maps the switch to the 1/0 flag stored in the profile state.
                if(isChecked){
                    activity.state.enabled = 1;
                }else {
                    activity.state.enabled = 0;
                }
            }
        });

        Button saveButton = (Button) view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // A profile can only be saved with at least one device. With an empty list, an
                // alert is shown and nothing is saved.
                if( activity.state.devices.size() < 1 ){
                        new AlertDialog.Builder(ParentalProfileFragment.this.activity)
                            .setMessage(R.string.No_device_title)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                   // The OK button only closes the alert; nothing else changes.
                                   if( FeatureFlags.mockEnabled ){Log.d(logTag, "no connected device to set this feature.");}
                                }
                            }).show();

                }else {
                    activity.saveProfile();
                }
            }
        });

        RelativeLayout item2 = (RelativeLayout)view.findViewById(R.id.item_layout2);
        item2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opening the time, device and URL screens is left entirely to the activity; the
                // edits made there land in the same shared state.
                activity.openTimeControl();
            }
        });
        RelativeLayout item3 = (RelativeLayout)view.findViewById(R.id.item_layout3);
        item3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if( FeatureFlags.mockEnabled ){Log.d(logTag, "click device select page");}
                activity.openDeviceSelect();
            }
        });

        RelativeLayout item4 = (RelativeLayout)view.findViewById(R.id.item_layout4);
        item4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                activity.openUrlBlock("");
            }
        });

        timeControlView = (TextView)view.findViewById(R.id.time_control);
        // The time control row always starts blank; no schedule summary is shown on this screen.
        timeControlView.setText("");
        deviceView = (TextView)view.findViewById(R.id.device);
        urlView = (TextView)view.findViewById(R.id.url_block);

// The name, the counts, delete and rename are wired only when the activity holds a state object.
if( activity.state != null) {

    nameView.setText(activity.state.profileName);

    // A count is written only for a non-empty list. For example, 3 devices shows "3"; with none,
    // the label keeps its layout text.
    if ( activity.state.devices!= null && activity.state.devices.size() > 0 ){
        deviceView.setText("" +activity.state.devices.size());
    }
    if ( activity.state.urlBlocks!= null && activity.state.urlBlocks.size() > 0 ){
            urlView.setText("" +activity.state.urlBlocks.size());
    }


    ImageView removeView = (ImageView) view.findViewById(R.id.delete_profile);
    removeView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // The confirmation dialog uses the profile's display name as its message.
            new AlertDialog.Builder(ParentalProfileFragment.this.activity)
                    .setTitle(getResources().getString(R.string.parental_remove))
                    .setMessage(activity.state.getDisplayName())
                    .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if( FeatureFlags.mockEnabled ){Log.d(logTag, "remove profile : " + activity.state.getDisplayName());}
                            // Deletion itself, and whatever screen follows it, is handled by the
                            // activity.
                            activity.deleteProfile();

                        }
                    }).setNegativeButton(R.string.pair_cancel, new DialogInterface.OnClickListener() {

                // Cancel does nothing beyond the default dismissal.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();

        }
    });

    //edit the name
    renameView = (ImageView)view.findViewById(R.id.rename_profile);
    // Must run after renameView is looked up, since it only attaches a click listener to that
    // view; the dialog opens on tap.
    showRenameDialog();

}

        //back the parent fragment
        ImageView downView = (ImageView) view.findViewById(R.id.back);
        // expand the click area
        FollowOutMain.expandClickArea((View) downView.getParent(), downView, 15);
        // The arrow's touch area is widened first, then a tap goes through the activity's normal
        // back handling.
        downView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });




        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
    }



    public void reset() {

    }



    /**
     * This method makes the rename button open a dialog for editing the profile name
     */
    private void showRenameDialog() {
        // Each tap builds a fresh dialog seeded from the current state name, so earlier cancelled
        // edits never carry over.
        renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Not cancelable, so the user must leave through OK or Cancel.
                builder.setCancelable(false);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with no parent because the AlertDialog supplies its own container.
                View dialogView = inflater.inflate(R.layout.dialog_router_rename, null);
                TextView textView = (TextView)dialogView.findViewById(R.id.rename_lable);

                textView.setText( getResources().getString(R.string.parental_edit_title) );

                EditText edit = (EditText) dialogView.findViewById(R.id.rename_edit);

                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                // Single-line text capped at 26 characters; longer input is truncated by the
                // filter as it is typed.
                edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(26) });
                if( activity.state.profileName.isEmpty()) {
                    edit.setText("");
                }else {
                    edit.setText(activity.state.profileName);
                }

                // Places the cursor after the existing name so typing appends to it.
                edit.setSelection(edit.getText().length());
                edit.setSingleLine();

                builder.setView(dialogView)
                        .setPositiveButton(getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The text is taken as typed and written to both the label and
                                // state. An empty entry therefore sets an empty name.
                                EditText et = (EditText) ((AlertDialog) dialog).findViewById(R.id.rename_edit);
                                nameView.setText(et.getText().toString());
                                activity.state.profileName = et.getText().toString();

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.pair_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the dialog without touching the label or state.
                                dialog.cancel();
                            }
                        });

                builder.create();
                // The dialog is built and shown only at this point, on each tap of the rename
                // icon.
                builder.show();
            }
        });
    }


}
