/*
 * Maps a list of symptoms to rows that show each symptom's name, reusing rows the list recycles.
 */
package com.dallerio.smartexam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.smartexam.bean.SmartSymptomsBean;

import java.util.ArrayList;

/**
 * 智能导诊身体部位症状列表适配器
 */
public class SmartSymptomsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is held by reference, so changes to it appear only after notifyDataSetChanged.
	 */
	private ArrayList<SmartSymptomsBean> list;

	public SmartSymptomsAdapter(Context context, ArrayList<SmartSymptomsBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent is passed only for layout parameters; the list itself attaches the
			// returned row.
			convertView = LayoutInflater.from(context).inflate(R.layout.smart_exam_symptoms_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.smart_exam_symptoms_list_text);
		// The text is set on every call, so a recycled row shows only the current symptom.
		text.setText(list.get(position).getSymptomsName());
		return convertView;
	}
}
