package com.taltario.apteam.smarthome.fota;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.R;

import java.util.List;
import java.util.Map;

/**
 * router model adapter
 */
public class ModelAdapter extends BaseAdapter {
    /**
     * layout
     */
    public LayoutInflater inflater;
    /**
     * model
     */
    public List<Map<String, Object>> models;

    /**
     * constructor
     *
     * @param context activity
     * @param data    models
     */
    public ModelAdapter(Context context, List<Map<String, Object>> data) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
        models = data;
    }

    /**
     * get models length
     *
     * @return models length
     */
    @Override
    public int getCount() {
        return models.size();
    }

    /**
     * get items
     *
     * @param i position
     * @return Integer
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    /**
     * get item id
     *
     * @param i position
     * @return position
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * get items view
     *
     * @param position    location
     * @param convertView layout
     * @param parent      view
     * @return view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.choose_model_item, parent, false);
        /**
         * model image
         */
        ImageView image = (ImageView) convertView.findViewById(R.id.im_model);
        /**
         * model name
         */
        TextView name = (TextView) convertView.findViewById(R.id.tv_model);
        // Every map needs a non-null "model" entry, or toString throws here.
        name.setText(models.get(position).get("model").toString());
        // Only "YX3A", ignoring case, gets the bg_yx3_id image. Every other model gets bg_h7a_id.
        if (models.get(position).get("model").toString().equalsIgnoreCase("YX3A")) {
            image.setImageResource(R.drawable.bg_yx3_id);
        } else {
            image.setImageResource(R.drawable.bg_h7a_id);
        }
        return convertView;
    }
}
