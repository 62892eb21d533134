/*
 * Maps a list of diagnoses to rows that each show one disease name.
 */
package com.dallerio.remind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.outp.bean.DiseaseNameBean;

import java.util.List;

/**
 * 处方提醒详情里的诊断列表
 */
public class RemindDetailsAdapter extends BaseAdapter {

	private final Context context;
	private final List<DiseaseNameBean> list;

	public RemindDetailsAdapter(Context context, List<DiseaseNameBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so changes to it appear only after notifyDataSetChanged.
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
			// Passing the parent with attach set to false keeps the row layout's own size
			// parameters without adding the row twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.disease_name_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.disease_name)).setText(list.get(position).getDiseaseName());
		// A recycled row gets its text overwritten, so it never shows the previous diagnosis.
		return convertView;
	}
}
