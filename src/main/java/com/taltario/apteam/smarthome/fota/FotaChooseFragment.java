/*
 * Lists the firmware entries flagged for update and, when a row is tapped, passes that entry's
 * firmware details to the hosting activity. The entries come from the activity's multi-model OTA
 * check response. populateList runs once from onCreateView, after the activity and views are
 * bound, and builds one row per flagged entry. Each row keeps its entry's position in the full
 * list, so a tap can reach the whole record.
 */
package com.taltario.apteam.smarthome.fota;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.router.model.FirmwareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FotaChooseFragment extends BaseFragment {

    /**
     * Log tag, used only when FeatureFlags.mockEnabled is set.
     */
    private String tag = "fota";
    private TextView titleView;
    private ListView listView;
    private ListAdapter adapter;
    FollowOutMain mainActivity;
    /**
     * Time of the last accepted row click, in SystemClock.elapsedRealtime milliseconds, for the
     * 500 ms click filter.
     */
    private long lastClickTime = 0;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fota_choose, container, false);

        // The cast expects FollowOutMain as the host; any other activity throws ClassCastException
        // here.
        mainActivity = (FollowOutMain) getActivity();
        listView = (ListView) rootView.findViewById(R.id.list_view);
        titleView = (TextView) rootView.findViewById(R.id.choose_title);

        // Must run after the lookups above, since it writes to titleView and listView.
        populateList();
        return rootView;
    }

    public void populateList() {
        ArrayList<FirmwareInfo> infos = mainActivity.getCheckOtaMultiResponse().getItems();
        // With a null or empty list nothing is set: the title keeps its layout text and the list
        // gets no adapter and no click listener.
        if (infos != null && infos.size() > 0) {
            List<Map<String, Object>> ota_model_list = new ArrayList<>();
            int itemNum = 0;
            for (int i = 0; i < infos.size(); i++) {
                // Only entries with doOta equal to 1 get a row. For example, three entries where
                // only the second and third have doOta 1 give two rows holding index 1 and 2, and
                // a title formatted with itemNum 2.
                if (infos.get(i).doOta == 1) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("model", infos.get(i).model);
                    item.put("index", i);
                    if (FeatureFlags.mockEnabled)
                        Log.d(tag, "ota_model_list==>" + infos.get(i).model);
                    ota_model_list.add(item);
                    itemNum++;
                }
            }

            // itemNum always equals ota_model_list.size(); it fills the number slot of the title
            // format string.
            String msg = String.format(getResources().getString(R.string.ota_choose_title), itemNum);
            titleView.setText(msg);
            adapter = new ModelAdapter(getActivity(), ota_model_list);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // Ignore clicks that follow the previous one within 500 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                        return;
                    else
                        lastClickTime = SystemClock.elapsedRealtime();

                    // Without the travel service, the activity shows a service error and nothing
                    // is saved.
                    // Rows list only the models to update: the row's position is mapped back to
                    // the model's place in infos.
                    position = (Integer) ota_model_list.get(position).get("index");
                    if (mainActivity.hasTravelService()) {
                        // Stores the multi-model flag under the device serial number before the
                        // handover; FotaFinishMultiFragment reads it back with getSetting to
                        // choose its OK action and message.
                        mainActivity.saveSetting(mainActivity.getSerialNumber(), AppConstants.IS_MULTI_MODEL, "true");
                        mainActivity.handleMultiModelClick(infos.get(position).model,
                                infos.get(position).latestVer, infos.get(position).infoObject, infos.get(position).infoSize, infos.get(position).infoMd5,
                                infos.get(position).imageObject, infos.get(position).imageSize, infos.get(position).imageMd5);
                    } else {
                        mainActivity.showServiceError();
                    }
                }
            });
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void clearState() {

    }


}
