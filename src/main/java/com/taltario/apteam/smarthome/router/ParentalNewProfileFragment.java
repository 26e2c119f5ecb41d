/*
 * Collects a name for a new parental control profile and passes control to the host activity's
 * profile settings screen. The typed name is copied into the activity's shared state
 * (activity.state.profileName) by a text watcher while the user types. When the view is rebuilt,
 * the field is refilled from that state. The next button rejects an empty name or a name the
 * activity reports as already used, showing a message through the activity in either case;
 * otherwise it calls openProfileSettings(-1).
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.Locale;

/**
 * This fragment asks for the name of a new parental control profile
 */

public class ParentalNewProfileFragment  extends BaseFragment  {
    private String logTag = "ParentalControl";  // debug
    FollowOutMain activity;
    private Button nextButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_parental_profile, container, false);
        // The host must be a FollowOutMain; the fragment relies on its shared state and its
        // message and navigation methods.
        activity = (FollowOutMain)getActivity();
        final EditText entryText = (EditText)view.findViewById(R.id.profile_name);
        entryText.requestFocus();

        nextButton = (Button)view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                String profileName = entryText.getText().toString();
                // Only a zero-length name is rejected here, so a name made only of spaces passes
                // this check.
                if(profileName.length()<1) {
                  activity.showMessage( getResources().getString(R.string.parental_add_new_name_fail) );
                }else {
                    if(activity.isProfileNameUsed(profileName)){
                        // Inserts the typed name into the localized duplicate-name message.
                        String description = String.format(Locale.getDefault(),  getResources().getString(R.string.parental_add_new_name_double),profileName );
                        activity.showMessage( description );
                    }else {

                        // The name is not passed along; it reaches the shared state only through
                        // the text watcher attached below.
                        activity.openProfileSettings(-1);

                    }
                }
            }
        });

        // set profile name if there is saved name before.
        String savedName = activity.state.profileName;
        // The saved name is restored before the watcher is attached, so this setText does not
        // write back into the state.
        if(savedName !="") {
            entryText.setText(savedName);
        }
        entryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Logging runs only when FeatureFlags.mockEnabled is set, here and in
                // afterTextChanged.
                if( FeatureFlags.mockEnabled ){ Log.d(ParentalNewProfileFragment.this.logTag, "name 1 :" + s.toString()); }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is stored. If the user types "Kids" and then clears the
                // field, state keeps "Kids".
                if( s.length() > 0 ){
                    activity.state.profileName =  s.toString();
                }
                if( FeatureFlags.mockEnabled ){ Log.d(ParentalNewProfileFragment.this.logTag, "name 2 : " + s.toString()); }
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
}
