/*
 * Shows the FOTA main screen: a list with one row per entry of the activity's router info map, and
 * two text views that hand off to the activity to check for an update or show results.
 * onCreateView reads the map from the hosting FollowOutMain once and keeps the reference, which
 * the inner adapter shares. On every row request the adapter walks the map to find the key at that
 * position, parses that key's JSON value and pulls the matching router's version, and behind a
 * flag its model. The list shows whatever the map holds at the moment it asks for rows.
 */
package com.taltario.apteam.smarthome.fota;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.util.Map;

import org.json.JSONObject;

public class FotaMainFragment extends BaseFragment {

    /**
     * get router status and model id view
     */
    ListView listView;
    /**
     * activity
     */
    FollowOutMain followOutActivity;
    /**
     * router version adapter
     */
    RouterVersionAdapter adapter;
    /**
     * router to Version
     */
    private Map<String, String> versionMap;
    /**
     * Tag for the debug log written in getView.
     */
    private String tag = FotaMainFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on options-menu callbacks, but onOptionsItemSelected only defers to the
        // superclass.
        setHasOptionsMenu(true);
    }

    /**
     * initial view
     *
     * @param inflater           layout
     * @param container          view
     * @param savedInstanceState bundle
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fota_main, container, false);
        // The cast requires the host activity to be FollowOutMain. The click handlers and the
        // adapter both use this reference.
        followOutActivity = (FollowOutMain) getActivity();
        // The adapter's getCount and getView dereference this map, so it must be assigned before
        // the adapter is attached below.
        versionMap = followOutActivity.getRouterInfoMap();
        listView = (ListView) view.findViewById(R.id.advanced_list_view);

        TextView checkUpdate = (TextView) view.findViewById(R.id.check_update);
        TextView results = (TextView) view.findViewById(R.id.result);

        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followOutActivity.checkFotaUpdate();
            }
        });

        results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followOutActivity.showFotaResult();
            }
        });

        // Created after versionMap is set, because the list may call getCount as soon as it has an
        // adapter.
        adapter = new RouterVersionAdapter(getActivity());
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * onOptionsItemSelected
     *
     * @param item item
     * @return super
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * initial bundle
     *
     * @param savedInstanceState bundle
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * reload
     */
    public void reload() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * router status and model id adapter
     */
    public class RouterVersionAdapter extends BaseAdapter {
        /**
         * layout
         */
        public LayoutInflater inflater;

        /**
         * constructor
         *
         * @param context activity
         */
        public RouterVersionAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * get router count
         *
         * @return list size
         */
        @Override
        public int getCount() {
            // One row per map entry. getView matches rows to keys by the map's iteration order.
            return versionMap.size();
        }

        /**
         * get item
         *
         * @param i location
         * @return i
         */
        @Override
        public Object getItem(int i) {
            // Returns the position itself, boxed as an Integer, not the map entry.
            return i;
        }

        /**
         * get item id
         *
         * @param i location
         * @return i
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * set view
         *
         * @param position    view position
         * @param convertView layout
         * @param parent      view
         * @return view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // count records how many keys have been passed, so the key whose index equals position
            // belongs to this row. Example: with keys A, B, C in iteration order, position 1 stops
            // on B once count has risen from 0 to 1.
            int count = 0;
            // A new row is inflated on every call, and convertView is never reused.
            View view = inflater.inflate(R.layout.sofeware_version_item, parent, false);

            // These start empty, so a position past the map's end leaves the row blank. A parse
            // failure blanks any field not read before it.
            String value = "";
            String model = "";
            String router = "";
            for (String key : versionMap.keySet()) {
                if (count == position) {
                    router = followOutActivity.getRouterName(key);
                    // Falls back to the raw key when the activity returns an empty name for it.
                    if ("".equals(router)) router=key;
                    try {
                        // The key's value is a JSON object string whose routers array holds
                        // entries with mac, version and model fields.
                        org.json.JSONArray routers = new JSONObject(versionMap.get(key)).getJSONArray("routers");
                        for (int i = 0; i < routers.length(); i++) {
                            JSONObject data = routers.getJSONObject(i);
                            // Only an entry whose mac equals the key, ignoring case, supplies the
                            // version. The loop keeps scanning after a match, so if several
                            // entries match, the last one wins.
                            if (data.getString("mac").equalsIgnoreCase(key)) {
                                value = data.getString("version");
                                if (FeatureFlags.autoRetry) {
                                    // The model is read only when the autoRetry flag is on and the
                                    // model type differs from the default. The same condition
                                    // shows the model field below.
                                    if (followOutActivity.getModelType() != followOutActivity.defaultModelType) {
                                        model = data.getString("model");
                                    }
                                }
                            }
                        }
                    } catch (org.json.JSONException e) {
                        // On a parse error the row still renders, using whatever router, version
                        // and model were set before the failure.
                        e.printStackTrace();
                    }
                    if (FeatureFlags.mockEnabled) {
                        // Logs the resolved values only when the mockEnabled flag is set.
                        Log.d(tag, "router : " + router + " Value:" + value + " Model:" + model);
                    }
                    // Stops the walk once the row's key has been handled.
                    break;
                }
                count++;
            }


            /**
             * router name
             */
            TextView nameField = (TextView) view.findViewById(R.id.router_name);
            /**
             * version
             */
            TextView versionField = (TextView) view.findViewById(R.id.version);

            nameField.setText(router);
            versionField.setText(value);

            if (FeatureFlags.autoRetry) {
                /**
                 * modelType
                 */
                TextView modelTypeField = (TextView) view.findViewById(R.id.model);
                // The model field is made visible only here. Otherwise it keeps the visibility the
                // layout gives it.
                if (followOutActivity.getModelType() != followOutActivity.defaultModelType) {
                    modelTypeField.setVisibility(View.VISIBLE);
                    modelTypeField.setText(model);
                }
            }
            return view;
        }
    }
}
