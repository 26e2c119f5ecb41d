/*
 * Lists the network groups held by the FollowOutMain activity and lets the user open one or add a
 * new one. updateGroupList builds one row per group and shows an empty-state image and text when
 * there are none. A tap is rate-limited to one per 500 ms. If the travel service is available, the
 * tap selects the group in the activity and starts an online check for its device; otherwise it
 * shows a service error.
 */
package com.taltario.apteam.smarthome.router;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListFragment extends BaseFragment {

    private FollowOutMain activity;
    private ListAdapter listAdapter;
    private ListView listView;
    private ImageView addButton;
    private ImageView noItemImage;
    private TextView noItemText;
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("trace", "GroupListFragment onCreate");
        }
        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        listView = (ListView) view.findViewById(R.id.list_view);
        noItemImage = (ImageView) view.findViewById(R.id.no_item);
        noItemText = (TextView) view.findViewById(R.id.no_item_txt);
        addButton = (ImageView) view.findViewById(R.id.fab_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a group is left to the activity; this list is not rebuilt here.
                activity.addGroup();
            }
        });

        updateGroupList();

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

    public void placeholder() {

    }

    public void updateGroupList() {
        // Declared final so the click listener indexes the same list the rows were built from,
        // with row positions matching list indices one to one.
        final ArrayList<GroupInfo> groups = activity.getGroupList();

        if((groups != null) && (groups.size() > 0)) {

            List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
            for(int i = 0; i < groups.size(); i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                if (groups.get(i).groupName.equalsIgnoreCase("")) {
                    // An empty group name gets the group_network string plus a 1-based index; for
                    // example, an unnamed third group ends in 3.
                    item.put("name", getResources().getString(R.string.group_network) + (i + 1));
                } else {
                    item.put("name", groups.get(i).groupName);
                }

                mapList.add(item);
            }

            listAdapter = new GroupListAdapter(getActivity(), mapList);
            listView.setAdapter(listAdapter);
            listView.setVisibility(View.VISIBLE);
            noItemImage.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Debounces taps: a tap within 500 ms of the last accepted one, measured by
                    // elapsedRealtime, is ignored.
                    if ((SystemClock.elapsedRealtime() - lastClickTime) >= 500) {
                        lastClickTime = SystemClock.elapsedRealtime();

                        if(activity.hasTravelService()) {
                            // The group index is passed 1-based, so the first row sets index 1.
                            // The group's capMac, capSn and capKey then go to the activity for the
                            // online check.
                            activity.setGroupIndex(position +1);
                            activity.setConnectedName(groups.get(position).capMac);
                            activity.checkOnline(groups.get(position).capSn, groups.get(position).capKey);

                        } else {
                            activity.showServiceError();
                        }


                    }
                }
            });

        } else {
            // With an empty or null list only visibility changes, so an adapter set by an earlier
            // call stays attached behind the hidden list.
            noItemImage.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }


    }
}
