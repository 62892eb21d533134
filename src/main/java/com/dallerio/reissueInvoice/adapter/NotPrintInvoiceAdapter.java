/*
 * Maps receipts not yet printed as invoices to rows of date, patient name, clinic label, receipt
 * number and total. The list is set in the constructor and read live. The patient name is a single
 * shared value, set through setPatientName and printed on every row.
 */
package com.dallerio.reissueInvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.reissueInvoice.bean.OutpRcptMasterListBean;

import java.util.List;

/**
 * 未打印发票的收据列表，每行带当前就诊人姓名
 */
public class NotPrintInvoiceAdapter extends BaseAdapter {

	private final Context context;
	private final List<OutpRcptMasterListBean> list;
	private String patientName;

	public NotPrintInvoiceAdapter(Context context, List<OutpRcptMasterListBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Rows already on screen keep the old name until notifyDataSetChanged redraws them.
	 */
	public void setPatientName(String patientName) {
		this.patientName = patientName;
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
		// The id is the position, not the receipt number.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; all five texts are overwritten below, so nothing
			// from its earlier receipt remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.notprint_reissue_invoice_list, null);
		}
		OutpRcptMasterListBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.reissue_date_invoice)).setText(bean.getVisitDate());
		((TextView) convertView.findViewById(R.id.patient_name)).setText(patientName);
		((TextView) convertView.findViewById(R.id.clinic_label_invoice)).setText(bean.getClinicLabel());
		((TextView) convertView.findViewById(R.id.rcptno)).setText(bean.getRcptNo());
		((TextView) convertView.findViewById(R.id.total_costs_invoice)).setText(bean.getTotalCosts());
		return convertView;
	}
}
