/*
 * Shows one-line rows, each freshly inflated and labelled with its map's "Item title" entry.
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

public class SimpleItemAdapter extends BaseAdapter {


	public List<Map<String, Object>> items;
	public LayoutInflater inflater;
	public SimpleItemAdapter(Context context, List<Map<String, Object>> items) {

		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	public int getCount()
	{
		return this.items.size();
	}

	public Object getItem(int position)
	{
		// Returns the boxed position, not the item map.
		return Integer.valueOf(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so no recycled row is reused.
		View item_view = this.inflater.inflate(R.layout.list_view_item, parent, false);
		TextView nameTxt = (TextView)item_view.findViewById(R.id.txtView);

		// The key contains a space and must match exactly; a missing or null entry throws
		// NullPointerException.
		nameTxt.setText(this.items.get(position).get("Item title").toString());

		return item_view;
	}

}
