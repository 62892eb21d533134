/*
 * Maps a list of body parts to rows that show each part's name, inflating a row only when no
 * recycled one is given.
 */
package com.dallerio.smartexam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.smartexam.bean.SmartBodyBean;

import java.util.ArrayList;

/**
 * 智能导诊身体部位列表适配器
 */
public class SmartBodyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SmartBodyBean> list;

	public SmartBodyAdapter(Context context, ArrayList<SmartBodyBean> list) {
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
		// The id is the position, not the part's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attach set to false keeps the row's layout parameters
			// without adding it to the list twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.smart_exam_body_out_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.smart_exam_body_list_text);
		// The text is overwritten on every call, so a recycled row never shows the previous part.
		text.setText(list.get(position).getPartsName());
		return convertView;
	}
}
