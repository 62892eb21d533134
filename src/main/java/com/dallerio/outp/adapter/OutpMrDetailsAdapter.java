package com.dallerio.outp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.outp.bean.OutpPrescBean;

import java.util.List;

/**
 * 西药处方药品列表
 */
public class OutpMrDetailsAdapter extends BaseAdapter {

	private final Context context;
	private final List<OutpPrescBean> list;

	public OutpMrDetailsAdapter(Context context, List<OutpPrescBean> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.outpmr_details_item, parent, false);
		}
		OutpPrescBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.drugName)).setText(bean.getDrugName());
		((TextView) convertView.findViewById(R.id.drugSpec)).setText(bean.getDrugSpec());
		((TextView) convertView.findViewById(R.id.administration)).setText(bean.getAdministration());
		((TextView) convertView.findViewById(R.id.dosage)).setText(bean.getDosage());
		((TextView) convertView.findViewById(R.id.dosageUnits)).setText(bean.getDosageUnits());
		((TextView) convertView.findViewById(R.id.frequency)).setText(bean.getFrequency());
		return convertView;
	}
}
