/*
 * Multi-model version of the update finish page. It uses the same layout and result parsing, but
 * lists only the routers whose model matches the last updated model. Its OK button and no-result
 * text also depend on the multi-model flag saved under the device serial number. With that flag
 * "true" and a result present, OK opens the activity's finish dialog instead of moving to another
 * page. mainActivity comes from onCreate, which must run before the view is built.
 */
package com.taltario.apteam.smarthome.fota;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.app.cartracing.clientservice.DebugFlags;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FotaFinishMultiFragment extends BaseFragment {

    private FollowOutMain mainActivity;
    private String tag = "fota";


    private TextView titleView;
    private ListView listView;
    private Button okButton;
    private TextView msgView;
    /**
     * Extra message shown only on the no-result path, and only when the multi-model flag is
     * "true".
     */
    private TextView multiMsgView;
    private JSONObject resultJson = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mainActivity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fota_finish, container, false);

        this.titleView = (TextView) rootView.findViewById(R.id.title);
        this.listView = (ListView) rootView.findViewById(R.id.item_list);
        this.msgView = (TextView) rootView.findViewById(R.id.msg);
        this.multiMsgView = (TextView) rootView.findViewById(R.id.multimsg);

        this.okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a "true" multi-model flag with a result opens the
                // finish dialog even if getFotaFinished is true. Any other combination falls
                // through to the same group-list or advanced-settings choice as the single-model
                // page.
                if (mainActivity.getSetting(mainActivity.getSerialNumber(), AppConstants.IS_MULTI_MODEL).equalsIgnoreCase("true") &&
                        mainActivity.isDirty()) {
                    mainActivity.showFotaFinishDialog();
                } else if (mainActivity.getFotaFinished()) {
                    mainActivity.gotoGroupListPage();
                }
                else {
                    mainActivity.showAdvSettingPage();
                }

            }
        });

        // isDirty picks the path: a result title and filtered list, or a failure title with the
        // message views.
        if (mainActivity.isDirty()) {
            if (DebugFlags.debugEnabled)
                Log.d(tag, "into finish page, has result");

            titleView.setText(getResources().getString(R.string.fota_finish_title));
            msgView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            updateList();
        }
        else {
            if (DebugFlags.debugEnabled)
                Log.d(tag, "into finish page, no result");

            titleView.setText(getResources().getString(R.string.fota_get_result_fail_title));
            msgView.setVisibility(View.VISIBLE);
            // The saved flag is compared ignoring case, so "TRUE" also counts as set.
            if (mainActivity.getSetting(mainActivity.getSerialNumber(), AppConstants.IS_MULTI_MODEL).equalsIgnoreCase("true")) {
                multiMsgView.setVisibility(View.VISIBLE);
            }
            listView.setVisibility(View.GONE);
        }

        return rootView;
    }

    public void updateList() {
        if (DebugFlags.debugEnabled)
            Log.d(tag, "updateList");

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String result = mainActivity.getResultJson();
                try {
                    if (result != null) {
                        resultJson = new JSONObject(result);
                    }

                    JSONArray routers = null;
                    if (resultJson != null && resultJson.has("routers")) {
                        routers = resultJson.getJSONArray("routers");
                    }
                    // Needs result 0 and a non-empty routers array before filtering; a missing
                    // "result" key throws and is caught below.
                    if (resultJson != null && resultJson.getInt("result") == 0 && (routers != null && routers.length() != 0)) {
                        // Keep only the routers of the model that was last updated
                        JSONArray newRouters = new JSONArray();
                        // hasUpdated is true exactly when at least one router matched, that is
                        // when newRouters is non-empty; without a match no adapter is set and the
                        // visible list stays empty.
                        boolean hasUpdated = false;
                        int i = 0;
                        // For example, routers with models A, B, A and a saved last model of "a"
                        // keep the two A routers at positions 0 and 1, since the comparison
                        // ignores case.
                        for(int j = 0; j < routers.length(); j++) {
                            JSONObject router = routers.getJSONObject(j);
                            // getString throws when a router has no "model", and the catch then
                            // drops the whole list, not just that router.
                            String model = router.getString("model");
                            // Read again on each pass; the serial number and key do not change
                            // inside the loop, so each pass compares against the same saved model.
                            String lastModel = mainActivity.getSetting(mainActivity.getSerialNumber(), AppConstants.FOTA_LAST_MODEL);
                            if (model.equalsIgnoreCase(lastModel)) {
                                hasUpdated = true;
                                // i is the next free slot in newRouters, so the kept routers are
                                // packed without gaps whatever their original positions.
                                newRouters.put(i, router);
                                i++;
                            }
                        }
                        if (hasUpdated) {
                            UpdateStatusAdapter adapter = new UpdateStatusAdapter(mainActivity, newRouters);
                            listView.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    // Any JSON error leaves the list without an adapter.
                    e.printStackTrace();
                    Log.i(tag, Log.getStackTraceString(e));
                }
            }
        });
    }

    public void onReset() {
        //Dummy...
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
