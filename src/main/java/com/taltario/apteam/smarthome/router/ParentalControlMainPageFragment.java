/*
 * Shows the parental-control profiles as a grid labelled with each profile's name, and sends grid
 * taps to the activity, either to open a profile by position or to add a new one. loadItems runs
 * from onCreateView. It reads the profiles from the activity, builds one title map per profile and
 * attaches a new adapter and click listener.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taltario.router.model.ParentalProfile;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentalControlMainPageFragment extends BaseFragment {

    FollowOutMain activity;
    private GridView gridView;
    /**
     * One map per profile, under the key "title", in the activity's profile order, so a grid
     * position that opens a profile is also that profile's index.
     */
    private List<Map<String, Object>> items;
    private ParentalControlGridAdapter adapter;
    private String tag = "ParentalMainPage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parentalcontrol_list, container, false);
        activity = (FollowOutMain) getActivity();


        gridView = (GridView) view.findViewById(R.id.gridview);

        loadItems();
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

    private void loadItems() {
        if(FeatureFlags.mockEnabled){
            Log.d(tag, "updateUIPrivate: doing");
        }
        ArrayList<ParentalProfile> parentalProfiles = activity.getParentalProfiles();

        items = new ArrayList<Map<String, Object>>();
        // A null or empty profile list leaves items empty, but the adapter is still created and
        // set with that empty list.
        if(parentalProfiles != null && parentalProfiles.size() > 0) {
            for (int i = 0; i < parentalProfiles.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", parentalProfiles.get(i).name);
                items.add(map);
            }
        }

        // The tap handler compares items.size() with ParentalControlGridAdapter.minItems and the
        // cell position with adapter.getCount(), so the cell count can differ from the profile
        // count. For example, with 2 profiles, a minItems above 2 and 3 cells, position 2 adds a
        // profile, while positions 0 and 1 open profiles 0 and 1.
        adapter = new ParentalControlGridAdapter(getActivity(), items, activity);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position,long id) {
                // When the item count equals minItems, every tap opens a profile. When it is below
                // minItems, only the last adapter cell adds a profile and the other cells open
                // one. When it is above minItems, every tap opens a profile.
                if (items.size() < ParentalControlGridAdapter.minItems && position == adapter.getCount() - 1) {
                    activity.addProfile();
                } else {
                    activity.openProfile(position);
                }
            }
        });
    }
}
