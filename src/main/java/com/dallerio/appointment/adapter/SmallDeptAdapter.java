/*
 * Shows the small departments of one group as a list of names. setList swaps the backing list,
 * which may be null.
 */
package com.dallerio.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.bean.SmallDeptItem;

import java.util.List;

/**
 * 选中大类下的科室（小类）列表
 */
public class SmallDeptAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SmallDeptItem> list;

	public SmallDeptAdapter(List<SmallDeptItem> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not redraw, so call notifyDataSetChanged afterwards. A null list is allowed.
	 */
	public void setList(List<SmallDeptItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks getItem and getView for no position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clinic_dept_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.dept_list_name);
		name.setText(list.get(position).getSmallName());
		return convertView;
	}
}
