/*
 * Shows the outcome of a firmware update. When the activity reports a result through isDirty, it
 * shows a per-router status list parsed from the activity's result JSON; otherwise it shows a
 * failure title and message. The OK button goes to the group list when the update is marked
 * finished, and to the advanced settings page otherwise. mainActivity is set in onCreate, so
 * onCreateView and updateList depend on onCreate having run first.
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
import com.taltario.apteam.smarthome.widget.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FotaFinishFragment extends BaseFragment {

    private FollowOutMain mainActivity;
    private String tag = "fota";

    private TextView titleView;
    private ListView listView;
    private Button okButton;
    private TextView msgView;
    /**
     * Last parsed result. It is kept across updateList calls, so when getResultJson returns null
     * the earlier parse is reused.
     */
    private JSONObject resultJson = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The activity is taken here rather than in onCreateView, because the click listener and
        // updateList both read this field.
        mainActivity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fota_finish, container, false);
        this.titleView = (TextView) rootView.findViewById(R.id.title);
        this.listView = (ListView) rootView.findViewById(R.id.item_list);
        this.msgView = (TextView) rootView.findViewById(R.id.msg);

        this.okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity.getFotaFinished()) {
                    mainActivity.gotoGroupListPage();
                }
                else {
                    mainActivity.showAdvSettingPage();
                }

            }
        });

        // The view setup branches on isDirty alone; the list appears only on the result path, and
        // msgView only on the no-result path.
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
            listView.setVisibility(View.GONE);
        }

        return rootView;
    }

    public void updateList() {
        if (DebugFlags.debugEnabled)
            Log.d(tag, "updateList");

        // Runs the parse and adapter setup on the UI thread. When called from onCreateView, which
        // is already on that thread, runOnUiThread runs it right away.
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
                    // An adapter is set only when result is 0 and routers is non-empty; otherwise
                    // the list stays visible but empty. getInt throws JSONException when "result"
                    // is missing or not a number.
                    if (resultJson != null && resultJson.getInt("result") == 0 && (routers != null && routers.length() != 0)) {
                        UpdateStatusAdapter adapter = new UpdateStatusAdapter(mainActivity, routers);
                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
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
