/*
 * Lists the URLs blocked for parental control, taken from the activity's shared state, and shows
 * an empty-state icon and text when there are none. The add button hands control to the activity,
 * which opens the page for entering a new URL.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.util.ArrayList;

public class ParentalControlBlockURLFragment extends BaseFragment {
    FollowOutMain activity;
    private ImageView addButton,noItemIcon;
    private TextView noItemText;
    private ListView listView;
    private ArrayList<String> blockedUrls;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parentalcontrol_blockurl_list, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        // activity is set here, not in onCreate, so it is available only once the view has been
        // created. The add button's listener depends on it.
        activity = (FollowOutMain) getActivity();


        noItemIcon = (ImageView) view.findViewById(R.id.no_item);
        noItemText = (TextView) view.findViewById(R.id.no_item_txt);

        // A null or empty urlBlocks shows the empty-state views and gives the adapter a new empty
        // list. Otherwise blockedUrls refers to the state's own list object, not a copy.
        if(activity.state.urlBlocks == null || activity.state.urlBlocks.size() <1){
            noItemIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.VISIBLE);
            blockedUrls = new ArrayList<String>();
        } else {
            noItemIcon.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            blockedUrls = activity.state.urlBlocks;
        }

        BlockUrlAdapter adapter = new BlockUrlAdapter(blockedUrls, activity);
        listView = (ListView) view.findViewById(R.id.list_view); // List defined in XML
        listView.setAdapter(adapter);
        // setDividerHeight takes pixels, so rows are separated by a one-pixel line.
        listView.setDividerHeight(1);
        addButton = (ImageView) view.findViewById(R.id.add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openNewUrlPage();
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


}
