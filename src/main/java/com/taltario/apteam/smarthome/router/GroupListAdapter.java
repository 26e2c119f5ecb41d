/*
 * Lists groups by name, using one freshly inflated row per map in the shared list, with each row's
 * text read from its "name" entry.
 */
package com.taltario.apteam.smarthome.router;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltario.apteam.smarthome.R;

import java.util.List;
import java.util.Map;

public class GroupListAdapter extends BaseAdapter{

	public List<Map<String, Object>> groups;

	public LayoutInflater inflater;
	public GroupListAdapter(Context context, List<Map<String, Object>> dataset) {
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groups = dataset;
	}


	  public int getCount()
	  {
	    return this.groups.size();
	  }

	  public Object getItem(int position)
	  {
	    // Returns the boxed position, not the group map, so callers must index groups themselves.
	    return Integer.valueOf(position);
	  }

	  public long getItemId(int position)
	  {
	    return position;
	  }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row.
		View view = this.inflater.inflate(R.layout.group_list_item, parent, false);
		TextView name = (TextView) view.findViewById(R.id.groupNameTxtView);
		// Every map must hold a non-null "name", or toString throws NullPointerException.
		name.setText(this.groups.get(position).get("name").toString());
		return view;
	}

}
