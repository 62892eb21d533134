/*
 * Binds a list of CommonPatientBean records to list rows, one row per element, reusing recycled
 * row views through a ViewHolder kept in each view's tag. Every row shows four fields. The name
 * and sex fields are cleared when their value is blank. The ID and phone lines always keep their
 * label and fall back to a placeholder when their value is blank. getItemId returns the position
 * itself, so ids are not stable across list changes.
 */
package com.dallerio.commonpatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.commonpatient.bean.CommonPatientBean;

import java.util.List;

public class CommonPatientListAdapter extends BaseAdapter {

	private Context context;
	private List<CommonPatientBean> list;
	private LayoutInflater inflater;
	
	public CommonPatientListAdapter(Context context,List<CommonPatientBean> list){
		this.context=context;		
		this.list=list;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The row count is the list's current size, so changes to the list show up after the owner
		// calls notifyDataSetChanged.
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
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder=null;
		// Without a recycled view, a new row is inflated and its four TextViews are looked up once
		// and stored in a holder on the tag. A recycled row reuses that holder and skips
		// findViewById.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.common_patient_list_item, null);
			holder=new ViewHolder();
			holder.common_patient_name=(TextView) convertView.findViewById(R.id.common_patient_name);
			holder.common_patient_idNo=(TextView) convertView.findViewById(R.id.common_patient_idNo);
			holder.common_mobel=(TextView) convertView.findViewById(R.id.common_mobel);
			holder.common_patient_sex=(TextView) convertView.findViewById(R.id.common_patient_sex);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Blank means null or whitespace only. With both name and relationship present, name "Li"
		// and relationship "Son" give "Li(Son)". Each branch sets text, because a recycled row
		// would otherwise keep the previous patient's name.
		if(list.get(position).getName()!=null&&list.get(position).getName().trim().length()>0){
			if(list.get(position).getRelationshipName()!=null&&list.get(position).getRelationshipName().trim().length()>0){
				holder.common_patient_name.setText(list.get(position).getName()+"("+list.get(position).getRelationshipName()+")");
			}else{
				holder.common_patient_name.setText(list.get(position).getName());
			}			
		}else{
			holder.common_patient_name.setText("");
		}
		StringBuilder idNoSb=new StringBuilder();
		// The label is always written, followed by the ID number or by the placeholder when the
		// number is blank.
		if(list.get(position).getIdNo()!=null&&list.get(position).getIdNo().trim().length()>0){
			idNoSb.append("身份证: "+list.get(position).getIdNo());
		}else{
			idNoSb.append("身份证: 暂无");
		}
		holder.common_patient_idNo.setText(idNoSb.toString());
		StringBuilder phoneSb=new StringBuilder();
		// This follows the same pattern as the ID line, using the phone number and its own label.
		if(list.get(position).getMobelPhone()!=null&&list.get(position).getMobelPhone().trim().length()>0){
			phoneSb.append("手机号: "+list.get(position).getMobelPhone());
		}else{
			phoneSb.append("手机号: 暂无");
		}
		holder.common_mobel.setText(phoneSb.toString());
		// The sex text is cleared when blank so that a recycled row never shows stale text.
		if(list.get(position).getSexName()!=null&&list.get(position).getSexName().trim().length()>0){
			holder.common_patient_sex.setText(list.get(position).getSexName());
		}else{
			holder.common_patient_sex.setText("");
		}
		
		return convertView;
	}

	/**
	 * Caches a row's four TextViews. It is created only when a row is inflated and is read back
	 * through getTag.
	 */
	static class ViewHolder {
		TextView common_patient_name;
		TextView common_patient_idNo;
		TextView common_mobel;
		TextView common_patient_sex;
	}
}
