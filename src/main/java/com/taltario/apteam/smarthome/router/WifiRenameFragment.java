/*
 * Edits the name and password of either the main or the guest network, chosen by the activity's
 * getWifiType (0 for main, anything else for guest). onCreateView fills the fields from the
 * activity's stored WifiConfig and then wires the listeners. Text and checkbox changes call
 * updateSaveButton, which enables saving only while the input differs from the stored values.
 * Saving validates the input, hands the new values to the activity's setRouterWifi and shows its
 * loading dialog; cancelling goes back through onBackPressed. The checkbox is shown only for the
 * guest network and chooses between a secured network that needs a password and an open one.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.WifiConfig;

public class WifiRenameFragment extends BaseFragment {

    private FollowOutMain activity;

    private Button saveButton;
    private EditText nameEdit;
    private EditText passwordEdit;
    private CheckBox securityCheckBox;
    private TextView passwordLabel;

    private WifiConfig wifiInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "WifiRenameFragment onCreate");
        }
        // Cached here and used by every later callback, so the fragment must be hosted by a
        // FollowOutMain.
        activity = (FollowOutMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifirename, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        nameEdit = (EditText)view.findViewById(R.id.et_name);
        passwordEdit = (EditText)view.findViewById(R.id.et_password);
        securityCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        passwordLabel = (TextView)view.findViewById(R.id.pwd_textView);
        saveButton = (Button) view.findViewById(R.id.save);

        if(activity.getWifiType() == 0){
            // main wifi, not used security box
            securityCheckBox.setVisibility(View.INVISIBLE);
        } else{
            securityCheckBox.setVisibility(View.VISIBLE);
        }

        // Read once per view creation. The save checks compare against this snapshot, not against
        // settings that change later.
        wifiInfo = activity.getWifiSettings();
        if (wifiInfo !=null) {
            if(activity.getWifiType() == 0) {
                // main wifi
                nameEdit.setText(wifiInfo.mainSsid);
                passwordEdit.setText(wifiInfo.mainKey);
            }else{
                // guest wifi
                nameEdit.setText(wifiInfo.guestSsid);
                passwordEdit.setText(wifiInfo.guestKey);
                // Only a value of exactly 1 counts as encrypted. setPasswordVisible then
                // overwrites the password just set: it restores the stored key when the box is
                // checked and empties the field otherwise.
                boolean enableEncrypt =  (wifiInfo.guestEncryption == 0x01);
                securityCheckBox.setChecked(enableEncrypt);
                setPasswordVisible(securityCheckBox.isChecked());
            }
        }
        else{
            // Without stored settings all fields start empty. setPasswordVisible is not called
            // here, so the password field keeps its layout visibility.
            nameEdit.setText("");
            passwordEdit.setText("");
            securityCheckBox.setChecked(false);
        }

        securityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 設置Check事件

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Changing the password text inside setPasswordVisible also fires the password
                // watcher. The save button is therefore re-evaluated there as well as by the
                // explicit call below.
                setPasswordVisible(isChecked);
                updateSaveButton();

                // Unchecking only shows a warning. The box stays unchecked, and the single OK
                // button just closes the dialog.
                if(!isChecked) {
                    new AlertDialog.Builder(activity)
                            .setMessage(getResources().getString(R.string.wifi_guest_no_security_dialog))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.pair_ok), new
                                            DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }

                            )
                            .show();
                }


            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves through the activity's back handling, so nothing typed here is sent.
                activity.onBackPressed();
            }
        });

        // The button starts disabled; only updateSaveButton enables it, once the input differs
        // from the stored values.
        saveButton.setAlpha(0.5f);
        saveButton.setEnabled(false);
        saveButton.setTextColor(getResources().getColor(R.color.white));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The main path and the secured guest path both require a non-empty name and then
                // a password of at least 8 characters. Both report "no change" when name and
                // password match the stored pair, ignoring case. The third argument to
                // setRouterWifi is 1 on these paths and 0 for an open guest network.
                if(activity.getWifiType() == 0) {
                    // for main wifi
                    if (nameEdit.length()!=0 && passwordEdit.length()!=0){

                        if(passwordEdit.length()<8){
                            activity.showMessageDialog(getResources().getString(R.string.pair_ipv4_pwd_error));
                        }
                        else if(nameEdit.getText().toString().equalsIgnoreCase(wifiInfo.mainSsid) && passwordEdit.getText().toString().equalsIgnoreCase(wifiInfo.mainKey)){

                            activity.showMessageDialog(getResources().getString(R.string.wifi_no_change));

                        }
                        else{
                            activity.setRouterWifi(nameEdit.getText().toString(),passwordEdit.getText().toString(), 1);
                            activity.showLoadingDialog();
                        }
                    }
                    else{

                        activity.showMessageDialog(getResources().getString(R.string.pair_ipv4_invalid));
                    }
                }
                else {
                    // for guest wifi
                    if (securityCheckBox.isChecked()){
                        if(FeatureFlags.mockEnabled){
                            Log.d("momo", "save wifi, is check");
                        }
                        if (nameEdit.length()!=0 && passwordEdit.length()!=0) {

                            if(passwordEdit.length()<8){
                                activity.showMessageDialog(getResources().getString(R.string.pair_ipv4_pwd_error));
                            }
                            else if(nameEdit.getText().toString().equalsIgnoreCase(wifiInfo.guestSsid) && passwordEdit.getText().toString().equalsIgnoreCase(wifiInfo.guestKey) && (wifiInfo.guestEncryption == 1)){

                                activity.showMessageDialog(getResources().getString(R.string.wifi_no_change));

                            }
                            else{
                                activity.setRouterWifi(nameEdit.getText().toString(),passwordEdit.getText().toString(), 1);
                                activity.showLoadingDialog();
                            }
                        }
                        else{

                            activity.showMessageDialog(getResources().getString(R.string.pair_ipv4_invalid));
                        }
                    }
                    else{
                        if(FeatureFlags.mockEnabled) {
                            Log.d("momo", "save wifi, not check");
                        }
                        // For an open guest network only the name is required. The password field
                        // is emptied when the box is unchecked, so an empty password is normally
                        // sent. Saving the same name counts as no change only if the stored
                        // network is also open (guestEncryption 0).
                        if (nameEdit.length()==0){
                            activity.showMessageDialog(getResources().getString(R.string.pair_ipv4_invalid));
                        }
                        else if(nameEdit.getText().toString().equalsIgnoreCase(wifiInfo.guestSsid) && (wifiInfo.guestEncryption == 0)){
                            activity.showMessageDialog(getResources().getString(R.string.wifi_no_change));
                        }
                        else {
                            activity.setRouterWifi(nameEdit.getText().toString(), passwordEdit.getText().toString(), 0);
                            activity.showLoadingDialog();
                        }
                    }
                }
            }
        });

        // Both watchers act only after an edit completes and re-evaluate the save button on every
        // change.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                updateSaveButton();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                updateSaveButton();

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
     * Checking restores the stored guest key (or empty text when there are no settings) instead of
     * keeping what was typed; unchecking empties the field. INVISIBLE keeps the row's space in the
     * layout.
     */
    private void setPasswordVisible(boolean show){
        if(show) {
            passwordEdit.setVisibility(View.VISIBLE);
            passwordEdit.setText(wifiInfo != null ? wifiInfo.guestKey : "");
            passwordLabel.setVisibility(View.VISIBLE);
        }
        else {
            passwordEdit.setVisibility(View.INVISIBLE);
            passwordEdit.setText("");
            passwordLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares the current input with the stored values of the selected network. The encryption
     * part compares against guestEncryption and applies only to the guest network.
     */
    private void updateSaveButton(){

        // If wifiInfo is null, the field read throws and the exception is logged. The button then
        // keeps its current state, which is still the disabled state set in onCreateView.
        try {
            String name , password;
            int security;

            if(activity.getWifiType()==0){
                // main wifi
                name = wifiInfo.mainSsid;
                password =wifiInfo.mainKey;
            }
            else{
                // guest wifi
                name = wifiInfo.guestSsid;
                password =wifiInfo.guestKey;
            }

            // The checkbox maps to the same 1/0 encoding that guestEncryption uses.
            if(securityCheckBox.isChecked())
                security = 1;
            else
                security = 0;

            // Example: the stored guest network is "Home"/"secret123" with encryption 1. Typing
            // "home" with the same key and the box checked counts as a match, so the button stays
            // disabled; unchecking the box gives security 0 and enables it. For the main network
            // the encryption term is skipped.
            if (nameEdit.getText().toString().equalsIgnoreCase(name) && passwordEdit.getText().toString().equalsIgnoreCase(password) && (activity.getWifiType()==0 || wifiInfo.guestEncryption == security)) {

                saveButton.setAlpha(0.5f);
                saveButton.setEnabled(false);
                saveButton.setTextColor(getResources().getColor(R.color.white));
            }
            else {

                saveButton.setAlpha(1.0f);
                saveButton.setEnabled(true);
                saveButton.setTextColor(getResources().getColor(R.color.white));
            }
        }
        catch (Exception e){

            Log.d("momo", e.toString());
        }
    }



}
