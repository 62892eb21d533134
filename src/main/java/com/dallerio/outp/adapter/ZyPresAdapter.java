package com.dallerio.outp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.outp.bean.ChineseMedicineDetailBean;
import com.dallerio.outp.bean.ChinesePrescBean;

import java.util.List;

/**
 * 中药处方列表：每个处方一行，行内列出各味药及用法
 */
public class ZyPresAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChinesePrescBean> list;

	public ZyPresAdapter(Context context, List<ChinesePrescBean> list) {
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
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zy_pres_item, parent, false);
		}
		ChinesePrescBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tcm_drug_use_desc)).setText(bean.getAdministration());
		LinearLayout drugsView = (LinearLayout) convertView.findViewById(R.id.zy_pres_details_list);
		drugsView.removeAllViews();
		if (bean.getDrugs() != null) {
			for (ChineseMedicineDetailBean drug : bean.getDrugs()) {
				View row = inflater.inflate(R.layout.zy_pres_details_item, drugsView, false);
				((TextView) row.findViewById(R.id.zy_drug_name)).setText(drug.getDrugName());
				((TextView) row.findViewById(R.id.zy_single_dose)).setText(drug.getDosage());
				((TextView) row.findViewById(R.id.zy_dosage_unit)).setText(drug.getDosageUnits());
				drugsView.addView(row);
			}
		}
		return convertView;
	}
}
