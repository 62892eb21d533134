package com.dallerio.medicalevaluation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.medicalevaluation.activity.MedicalEvaluationDetailActivity;
import com.dallerio.medicalevaluation.bean.NotRemarkClinic;

import java.util.List;

/**
 * 未评价的就诊记录，点“评价”进入评价页
 */
public class MedicalEvaluationAdapter extends BaseAdapter {

	private final Context context;
	private final List<NotRemarkClinic> list;

	public MedicalEvaluationAdapter(Context context, List<NotRemarkClinic> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.medical_evaluation_list, null);
		}
		final NotRemarkClinic bean = list.get(position);
		((TextView) convertView.findViewById(R.id.clinic_label_zhaojb)).setText(bean.getClinicLabel());
		((TextView) convertView.findViewById(R.id.visit_date_zhaojb)).setText(bean.getVisitDate());
		convertView.findViewById(R.id.pingjia_zhaojb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MedicalEvaluationDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("NotRemarkClinic", bean);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
