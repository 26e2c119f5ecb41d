/*
 * Lists the selectable models and starts the pairing flow for the one the user taps. The list
 * position is passed to the activity as the selected model, and the activity then shows the
 * plug-in page. onItemClick ignores taps that come too close together, so the page cannot be
 * pushed twice.
 */
package com.taltario.apteam.smarthome.meshrouter;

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

public class REChooseFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private FollowOutMain activity;
    /**
     * Time of the last accepted tap, in SystemClock.elapsedRealtime milliseconds.
     */
    private long lastClickTime = 0;
    private ModelAdapter modelAdapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (FeatureFlags.mockEnabled)
            Log.d("momo", "REChooseFragment onCreate");

        activity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pair_choose, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);

        // The array order defines the value sent to setSelectedModel: position 0 is "H7A" and
        // position 1 is "YX3A". Reordering the array changes what the activity receives.
        String[] models = new String[]{"H7A", "YX3A"};
        modelAdapter = new ModelAdapter(getActivity(), models);
        listView.setAdapter(modelAdapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Shows one row per model name, each with its name and a matching image.
     */
    public class ModelAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public String [] models;

        public ModelAdapter(Context context,String[] models) {
            this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call rather than reusing convertView.
            convertView = inflater.inflate(R.layout.choose_model_item, parent, false);
            ImageView im_model = convertView.findViewById(R.id.im_model);
            TextView tv_model = convertView.findViewById(R.id.tv_model);


            tv_model.setText(models[position]);

            // Names are matched case-insensitively; any name other than the two known ones falls
            // back to the YX3 image.
            if(models[position].equalsIgnoreCase("YX3A"))
            {
                im_model.setImageResource(R.drawable.bg_yx3_id);
            }
            else if(models[position].equalsIgnoreCase("H7A"))
            {
                im_model.setImageResource(R.drawable.bg_h7a_id);

            }

            else{
                im_model.setImageResource(R.drawable.bg_yx3_id);
            }

            return convertView;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void clearState() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            // The model is recorded before the next page is shown, because that page reads
            // getSelectedModel when it builds its view.
            activity.setSelectedModel(position);
            activity.showPluginPowerPage();
        }

    }
}
