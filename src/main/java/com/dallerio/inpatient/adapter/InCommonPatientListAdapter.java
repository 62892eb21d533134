package com.dallerio.inpatient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.commonpatient.bean.CommonPatientBean;

import java.util.List;

/**
 * 就诊人选择列表（本人与常用就诊人），当前就诊人（bindingPid）突出显示
 */
public class InCommonPatientListAdapter extends BaseAdapter {

	private final Context context;
	private final List<CommonPatientBean> list;
	private String bindingPid;

	public InCommonPatientListAdapter(Context context, List<CommonPatientBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setBindingPid(String bindingPid) {
		this.bindingPid = bindingPid;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.js_my_patient_list_item, null);
		}
		CommonPatientBean bean = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.my_patient_list_item_txt);
		TextView pid = (TextView) convertView.findViewById(R.id.in_common_patient_bindingPid);
		String relationship = bean.getRelationshipName();
		name.setText((bean.getName() == null ? "" : bean.getName())
				+ (relationship == null || relationship.trim().length() == 0 ? "" : " (" + relationship + ")"));
		pid.setText(bean.getBindingPid() == null ? "" : bean.getBindingPid());
		boolean current = bindingPid != null && bindingPid.length() > 0 && bindingPid.equals(bean.getBindingPid());
		name.setTextColor(current ? Color.rgb(0x2E, 0x9E, 0x5B) : Color.BLACK);
		return convertView;
	}
}
