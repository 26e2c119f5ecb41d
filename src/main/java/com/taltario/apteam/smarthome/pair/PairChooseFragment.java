/*
 * Lists the pairable device models and passes the user's choice to the host activity. onCreateView
 * fills a ListView through the inner ModelAdapter from a fixed array of model names. onItemClick
 * reports the tapped row's position and then moves on to the plug-in screen. A tap is dropped
 * unless more than a second has passed since the last accepted one.
 */
package com.taltario.apteam.smarthome.pair;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class PairChooseFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Time of the last accepted tap, read from elapsedRealtime. It starts at 0, so the first tap
     * passes the check.
     */
    private long lastClickTime = 0;
    private FollowOutMain host;
    private ListView listView;
    private ModelAdapter adapter;
    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "ActiveCapFragment_New onCreate");
        }
        host = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pair_choose, container, false);
        titleText = (TextView) view.findViewById(R.id.choose_title);
        listView = (ListView) view.findViewById(R.id.list_view);
        // Array order sets the row positions (0 is H7A, 1 is YX3A). That position is what
        // host.onModelChosen receives, so reordering changes which model a row selects.
        String[] values = new String[]{"H7A", "YX3A"};
        adapter = new ModelAdapter(getActivity(), values);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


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

    public void release() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // ignore clicks within one second of the last one
        if ((SystemClock.elapsedRealtime() - lastClickTime)>1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            // The model is recorded before navigating, because the next screens read it back
            // through host.getSelectedModel.
            host.onModelChosen(position);
            host.showPluginWiFi();
        }
    }

    /**
     * Builds one row per model name. getItem and getItemId both return the position, not the name.
     */
    public class ModelAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public String[] models;

        public ModelAdapter(Context c, String[] ms) {
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            models = ms;
        }

        @Override
        public int getCount() {
            return models.length;
        }

        @Override
        public Object getItem(int paramInt) {
            return paramInt;
        }

        @Override
        public long getItemId(int paramInt) {
            return paramInt;
        }

        @Override
        public View getView(int paramInt, View paramView,
                            ViewGroup paramViewGroup) {
            // Inflates a new row on every call and does not reuse paramView.
            View itemView = inflater.inflate(R.layout.choose_model_item,
                    paramViewGroup, false);
            ImageView image = (ImageView) itemView.findViewById(R.id.im_model);
            TextView name = (TextView) itemView.findViewById(R.id.tv_model);
            name.setText(models[paramInt]);
            // Picks the picture by a case-insensitive name match. Any name that matches nothing
            // gets the YX3A picture.
            if (models[paramInt].equalsIgnoreCase("YX3A")) {
                image.setImageResource(R.drawable.bg_yx3_id);
            } else if (models[paramInt].equalsIgnoreCase("H7A")) {
                image.setImageResource(R.drawable.bg_h7a_id);
            } else if (models[paramInt].equalsIgnoreCase("Tmo")) {
                image.setImageResource(R.drawable.tmo_id);
            } else {
                image.setImageResource(R.drawable.bg_yx3_id);
            }
            return itemView;
        }

    }

}
