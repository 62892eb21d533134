/*
 * Draws the big-department names as a list. The row at clickNum gets a white background and
 * coloured text, and all other rows use grey and black.
 */
package com.dallerio.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.bean.DeptBean;

import java.util.List;

/**
 * 挂号科室大类列表，选中的一项（clickNum）突出显示
 */
public class BigDeptAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<DeptBean> list;
	private int clickNum = 0; // 选中的位置，默认第一项

	public BigDeptAdapter(List<DeptBean> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Changes no view by itself, so the caller must call notifyDataSetChanged for the highlight to
	 * move.
	 */
	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appoint_dept_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.dept_name);
		name.setText(list.get(position).getBigName());
		// Both branches reset background and text colour, since a recycled row may come from the
		// previously selected position.
		if (position == clickNum) {
			convertView.setBackgroundColor(Color.WHITE);
			name.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
		} else {
			convertView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
			name.setTextColor(Color.BLACK);
		}
		return convertView;
	}
}
