package com.dallerio.outp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.outp.bean.OutpMrBean;

import java.util.List;

/**
 * 门诊病历列表（一次就诊一行）
 */
public class OutpMrAdapter extends BaseAdapter {

	private final Context context;
	private final List<OutpMrBean> list;

	public OutpMrAdapter(Context context, List<OutpMrBean> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.outpmr_item, parent, false);
		}
		OutpMrBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.visit_date)).setText(bean.getVisitDate());
		((TextView) convertView.findViewById(R.id.master_org_name)).setText(bean.getOrgName());
		((TextView) convertView.findViewById(R.id.dept_name)).setText(bean.getDeptName());
		((TextView) convertView.findViewById(R.id.doctor)).setText(bean.getDoctor());
		((TextView) convertView.findViewById(R.id.diag_desc)).setText(bean.getDiagDesc());
		return convertView;
	}
}
