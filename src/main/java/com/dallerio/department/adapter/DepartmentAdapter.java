/*
 * Binds a list of departments to rows that show each department's name. The list is held by
 * reference, so changes made through getList appear once the adapter is notified.
 */
package com.dallerio.department.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.department.bean.HspDeptBaseinfoBean;

import java.util.List;

/**
 * 科室列表适配器
 */
public class DepartmentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HspDeptBaseinfoBean> list;

	public DepartmentAdapter(Context context, List<HspDeptBaseinfoBean> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the same list the adapter reads, not a copy.
	 */
	public List<HspDeptBaseinfoBean> getList() {
		return list;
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
		// The position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters of the row's root in XML are
			// not applied.
			convertView = inflater.inflate(R.layout.department_list_item, null);
		}
		// Looked up on every bind because no view holder is cached.
		TextView name = (TextView) convertView.findViewById(R.id.department_name);
		name.setText(list.get(position).getDeptname());
		return convertView;
	}
}
