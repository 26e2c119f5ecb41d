/*
 * Lists device names with a checkbox each and keeps the checked flags in a static map keyed by row
 * index. The constructor replaces that map and seeds every current index with false. getView
 * reuses rows through DeviceViewHolder tags and reads the map to set each checkbox. Outside code
 * reaches the same map through getCheckedStates.
 */
package com.taltario.apteam.smarthome.router;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltario.apteam.smarthome.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ParentalControlDeviceAdapter extends BaseAdapter {
	private ArrayList<String> devices;
	private LayoutInflater inflater = null;
	/**
	 * Static, so building a second adapter replaces the map that every caller of getCheckedStates
	 * sees.
	 */
	private static HashMap<Integer, Boolean> checkedStates;

	public ParentalControlDeviceAdapter(ArrayList<String> list, Context context) {
		devices = list;
		//考虑到刷新问题，这里inflater只创建一次
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedStates = new HashMap<Integer, Boolean>();
		initCheckedStates();

	}
	/**
	 * Seeds only the indices present at construction; getView unboxes get(position), so a row
	 * added later without an entry throws NullPointerException.
	 */
	private void initCheckedStates(){
	    for(int i = 0;i<devices.size();i++){
	        getCheckedStates().put(i,false);
        }

    }
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int pos) {
		return devices.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DeviceViewHolder holder;
		//避免每一个item都创建一次，只有第一次的时候创建一次
		if (convertView == null) {
			//一个Holder就是一个itemView的业务数据模型
			holder = new DeviceViewHolder();		
			//加载布局需要只写完整的定位，findviewbyid只能查找自己所属布局下的id
			convertView = inflater.inflate(R.layout.parental_control_device_listitem,
					null);		
			holder.nameText = (TextView) convertView.findViewById(R.id.item_text);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {		
			holder = (DeviceViewHolder) convertView.getTag();
		}
		
		holder.nameText.setText(devices.get(position));
		// No checkbox listener is set here, so the box only mirrors the map as of the last redraw.
		holder.checkBox.setChecked(getCheckedStates().get(position));
		
				
		return convertView;
	}
	
	public static HashMap<Integer, Boolean>getCheckedStates(){
		return checkedStates;
	}

}
