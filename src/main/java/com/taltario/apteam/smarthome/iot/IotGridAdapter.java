/*
 * Binds a device grid: one tile per map in dataList, followed by one extra "add" tile. Each map's
 * "title", "icon" and "deviceState" values set the tile's name, type icon and online or offline
 * look. Whether a tile shows its delete icon depends on deleteMode, deletePosition and hideDelete,
 * which the host sets through the setters. Tapping a delete icon opens a confirmation dialog;
 * "Yes" asks the activity to send command 3 for the device held by the IotDevice singleton. The
 * view fields are reassigned on every getView call, so the helper methods act on whichever tile is
 * being bound at that moment.
 */
package com.taltario.apteam.smarthome.iot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.router.model.IotDevice;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;

import java.util.List;
import java.util.Map;

public class IotGridAdapter extends BaseAdapter implements View.OnClickListener {
    private String tag ="GridViewAdapter";
    private LayoutInflater inflater;
    private FollowOutMain activity;
    /**
     * Held by reference, so changes made by the caller appear after notifyDataSetChanged.
     */
    private List<Map<String, Object>> dataList;
    /**
     * These view references point only at the most recently bound tile; they are valid only inside
     * getView and the helpers it calls.
     */
    private TextView nameView;
    private ImageView iconView;
    private ImageView bgView;
    private Context context;
    private ImageView addIcon;
    private ImageView offlineIcon;
    private ImageView deleteIcon;
    private TextView offlineText;
    private IotTypeHelper typeHelper = new IotTypeHelper();
    /**
     * Only the tile at deletePosition shows a delete icon while deleteMode is true; hideDelete
     * overrides this and hides it on every tile.
     */
    boolean deleteMode = false;
    boolean hideDelete =false;

    int deletePosition =0;

    public IotGridAdapter(Context context, List<Map<String, Object>> data, FollowOutMain activity) {
        super();
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.dataList = data;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One extra slot for the add tile. For example, 3 devices give 4 tiles, and position 3 is
        // the add tile.
        return dataList.size() + 1;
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
        // convertView is never reused; a new view is inflated for each position, which keeps stale
        // state from earlier tiles out of the cached view fields.
        convertView = inflater.inflate(R.layout.grid_iot_item, parent, false);
        nameView = convertView.findViewById(R.id.iot_grid_view_name);
        iconView = convertView.findViewById(R.id.iot_grid_view_icon);
        bgView = convertView.findViewById(R.id.imgView_bg);
        addIcon = convertView.findViewById(R.id.iot_add_icon);
        offlineIcon = convertView.findViewById(R.id.img_offline);
        deleteIcon =  convertView.findViewById(R.id.img_delete);
        // Every tile's delete icon reports to this adapter's onClick, which does not tell tiles
        // apart.
        deleteIcon.setOnClickListener(this);
        offlineText = convertView.findViewById(R.id.txtView_offline);


        if (position < dataList.size()) {

            addIcon.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            Log.d(tag, "mItemList:" + dataList.size());
            updateOfflineView(position, dataList);

            // hideDelete is checked after updateDeleteVisibility, so it wins even on the tile at
            // deletePosition.
            updateDeleteVisibility(position);
            if(hideDelete)
            {
                deleteIcon.setVisibility(View.INVISIBLE);
            }


            // Each device map must hold non-null "title" and "icon" values, or toString throws
            // NullPointerException.
            nameView.setText(dataList.get(position).get("title").toString());// device nickname
            // Icons are matched by exact string against the IotTypeHelper codes; an unmatched code
            // leaves the layout's default image in place.
            if ((dataList.get(position).get("icon").toString()).equals(typeHelper.LIGHTBULB)) {
                iconView.setImageResource(R.drawable.ic_light_bulb); //device icon
            } else if ((dataList.get(position).get("icon").toString()).equals(typeHelper.SENSOR)) {
                iconView.setImageResource(R.drawable.ic_motion_sensor);
            } else if ((dataList.get(position).get("icon").toString()).equals(typeHelper.SOCKET)) {
                iconView.setImageResource(R.drawable.ic_outlet);
            } else if ((dataList.get(position).get("icon").toString()).equals(typeHelper.MI_SOCKET)) {
                iconView.setImageResource(R.drawable.ic_outlet);
            }
        } else {
            //plus icon
            addIcon.setVisibility(View.VISIBLE);
            // The add tile gets its own background and hides the device icon.
            bgView.setImageResource(R.drawable.btn_add_new);
            iconView.setVisibility(View.GONE);

            nameView.setText(context.getResources().getString(R.string.main_add));

        }
        return convertView;
    }

    /**
     * A state of "16" (case-insensitive) gives the normal look; any other non-null state dims the
     * icon to half opacity and shows the offline label. A null state changes nothing and leaves
     * the layout defaults.
     */
    public void updateOfflineView(int position, List<Map<String, Object>> data){
        String state = (String) data.get(position).get("deviceState");
        if(state != null){
            Log.d(tag , "setOfflineView deviceState:" + state);
            if(state.equalsIgnoreCase("16")){
                bgView.setImageResource(R.drawable.btn_iot);
                iconView.setAlpha(1f);
                offlineText.setVisibility(View.GONE);
            }else{
                bgView.setImageResource(R.drawable.btn_router_offline);
                iconView.setAlpha(0.5f);
                offlineText.setVisibility(View.VISIBLE);

            }
        }
    }

    public void setDeleteHidden(boolean flag)
    {
        hideDelete = flag;
    }


    /**
     * Stores the flag and position only; the caller must trigger a redraw for getView to apply
     * them.
     */
    public void setDeleteMode(boolean flag,int position) {
        deleteMode = flag;
        deletePosition =position;
    }


    public void updateDeleteVisibility(int position) {

        // Example: with deleteMode true and deletePosition 2, only tile 2 shows the icon, and
        // every other tile sets it to INVISIBLE.
        if(deleteMode&& deletePosition==position) {
            deleteIcon.setVisibility(View.VISIBLE);


        }
        else
        {
            deleteIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_delete:
                // The id and mac come from the IotDevice singleton, not from the tapped tile.
                // Integer.valueOf throws NumberFormatException if the stored id is not numeric.
                IotDevice device = IotDevice.getInstance();
                final int deviceId = Integer.valueOf(device.getDeviceId());
                final String mac = device.getMac();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to delete this item?");
                // "No" hides all delete icons and redraws at once.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(tag, "onClick DELETE_PIC_INVISIBLE");
                        hideDelete = true;
                        notifyDataSetChanged();
                    }
                });
                // "Yes" shows a loading state, then sends command code 3 with empty string
                // arguments. It sets hideDelete without calling notifyDataSetChanged, so the icons
                // disappear at the next redraw.
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.showLoading();
                        activity.sendIotCommand(activity.getCurrentRouter(),mac, deviceId,"","","","","","","","",3, true);
                        hideDelete = true;
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }
}
