/*
 * Binds ClinicBean registration records to row views. Rows are reused through a ViewHolder kept in
 * each view's tag, and the payment status code is mapped to a label and a colour.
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
import com.dallerio.appointment.bean.ClinicBean;

import java.util.List;

/**
 * 我的挂号单列表：科室、号别、就诊时间、就诊人、挂号费和状态（paymentstatus 1 已缴费，0 待缴费，其他已退号）
 */
public class AppointRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ClinicBean> list;

	public AppointRecordAdapter(List<ClinicBean> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
	 * redraw. The list must not be null, because getCount reads its size directly.
	 */
	public void setList(List<ClinicBean> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appoint_records_item, null);
			holder = new ViewHolder();
			holder.dept_name = (TextView) convertView.findViewById(R.id.dept_name);
			holder.clinic_label = (TextView) convertView.findViewById(R.id.clinic_label);
			holder.visit_date = (TextView) convertView.findViewById(R.id.visit_date);
			holder.patient_name = (TextView) convertView.findViewById(R.id.patient_name);
			holder.clinic_price = (TextView) convertView.findViewById(R.id.clinic_price);
			holder.clinic_status = (TextView) convertView.findViewById(R.id.clinic_status);
			// Stored so that a recycled row skips the six findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClinicBean bean = list.get(position);
		holder.dept_name.setText(text(bean.getDeptName()));
		holder.clinic_label.setText(text(bean.getCliniclabel()));
		// Date and period are joined by one space; if both are null, the row shows just the space.
		holder.visit_date.setText(text(bean.getVisittime()) + " " + text(bean.getClinictimedesc()));
		holder.patient_name.setText(text(bean.getPatientname()));
		// A null fee still shows the 元 suffix on its own.
		holder.clinic_price.setText(text(bean.getCliniclocalregistfee()) + "元");
		// Every branch sets both text and colour, because a recycled row keeps the colour of the
		// record it showed before. A null or unknown status falls through to 已退号.
		if ("1".equals(bean.getPaymentstatus())) {
			holder.clinic_status.setText("已缴费");
			holder.clinic_status.setTextColor(Color.rgb(0x2E, 0x9E, 0x5B));
		} else if ("0".equals(bean.getPaymentstatus())) {
			holder.clinic_status.setText("待缴费");
			holder.clinic_status.setTextColor(Color.rgb(0xD9, 0x53, 0x4F));
		} else {
			holder.clinic_status.setText("已退号");
			holder.clinic_status.setTextColor(Color.GRAY);
		}
		return convertView;
	}

	/**
	 * Maps null to empty, so setText never gets null and concatenation never produces the text
	 * "null".
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	static class ViewHolder {
		TextView dept_name;
		TextView clinic_label;
		TextView visit_date;
		TextView patient_name;
		TextView clinic_price;
		TextView clinic_status;
	}
}
