/*
 * Binds a list of hospital buildings to rows that show each building name, reading the list it was
 * given by reference.
 */
package com.dallerio.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.guide.bean.FloorName;

import java.util.List;

/**
 * 医院楼宇列表适配器
 */
public class BuildFloorNameAdapter extends BaseAdapter {
	private Context context;
	private List<FloorName> list;

	public BuildFloorNameAdapter(Context context, List<FloorName> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the XML layout parameters apply
			// and the ListView attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.floor_name_item, parent, false);
		}
		// Looked up on every bind; no holder is cached.
		TextView name = (TextView) convertView.findViewById(R.id.hsp_department_list_item);
		name.setText(list.get(position).getBuildingName());
		return convertView;
	}
}
