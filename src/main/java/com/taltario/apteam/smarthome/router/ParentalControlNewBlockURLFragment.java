/*
 * Takes one URL from a text field. On OK, it either reports an error through the activity when the
 * field is empty, or passes the text to the activity's addBlockedUrl.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class ParentalControlNewBlockURLFragment extends BaseFragment {
    FollowOutMain activity;
    private Button okButton;
    private EditText urlEdit;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_block_url, container, false);
        // activity is assigned here, before the OK listener that uses it can fire.
        activity = (FollowOutMain) getActivity();

        urlEdit = (EditText) view.findViewById(R.id.url_text);
        okButton = (Button) view.findViewById(R.id.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is rejected. Whitespace or any other text is passed on
                // exactly as typed; nothing here trims it or checks its format.
                if(urlEdit.getText().length() < 1) {
                    activity.showError(getResources().getString(R.string.parental_web_error));
                } else {
                    activity.addBlockedUrl(urlEdit.getText().toString());
                }
            }
        });

        return view;
    }

    public void reset() {

    }
}
