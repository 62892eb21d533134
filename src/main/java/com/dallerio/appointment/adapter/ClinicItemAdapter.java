/*
 * Lists the schedule slots of one doctor or label, one row per Scheduling, and ClinicAdapter
 * builds and configures one per row. Each row shows the time description, the hl text and the fee,
 * plus a booking button whose state follows the remaining count. The four setters supply
 * department and doctor values that are read only when a button is tapped. Those values are sent
 * with the chosen Scheduling to RegistrationRecordInfoConfirmActivity.
 */
package com.dallerio.appointment.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.activity.RegistrationRecordInfoConfirmActivity;
import com.dallerio.appointment.bean.Scheduling;
import com.dallerio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClinicItemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Overwritten by each getView call, so it only holds the views of the last row built.
	 */
	private ViewHolder holder;
	private List<Scheduling> list = new ArrayList<Scheduling>();
	private String deptName;
	private String deptCode;
	private String doctorName;
	private String doctorCode;
	
	public ClinicItemAdapter(List<Scheduling> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setDoctorCode(String doctorCode) {
		this.doctorCode = doctorCode;
	}


	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}


	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}


	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		// A new row is inflated on every call, and the recycled convertView is not reused.
		convertView = inflater.inflate(R.layout.clinic_activity_list_item_item, null); 
		holder = new ViewHolder(); 
		holder.time_desc = (TextView) convertView.findViewById(R.id.time_desc);
		holder.clinic_desc = (TextView) convertView.findViewById(R.id.clinic_desc);
		holder.clinic_fee = (TextView) convertView.findViewById(R.id.clinic_fee);
		holder.guahao_btn = (TextView) convertView.findViewById(R.id.guahao_btn); 
		holder.time_desc.setText(list.get(position).getTime_desc()==null?"":list.get(position).getTime_desc());
		holder.clinic_fee.setText(list.get(position).getFee()+"元");
		holder.clinic_desc.setText(list.get(position).getHl()==null?"":list.get(position).getHl());
		// getNum is parsed as an int, so a null or non-numeric count throws NumberFormatException
		// while the row is built. A count of zero or less shows the full label with the gray
		// border and attaches no listener, so tapping does nothing. A positive count shows the
		// green booking button.
		if (Integer.parseInt(list.get(position).getNum()) <= 0) {
			holder.guahao_btn.setText("挂满");
			holder.guahao_btn.setBackgroundResource(R.drawable.border_zhaojb_gray);
		} else {
			holder.guahao_btn.setText("挂号");
			holder.guahao_btn.setBackgroundResource(R.drawable.border_zhaojb_green);
			holder.guahao_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a "上午" slot dated today is refused, and only once the clock passes
					// 12:00:00 today. isToday compares today in yyyy-MM-dd with the clinic date string,
					// so the date must use that format. At 12:30 such a slot is refused, while the
					// same slot dated tomorrow books normally.
					Date d=new Date();  
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
					boolean isToday = sdf.format(d).equals(list.get(position).getClinic_date());
					// isToday is taken before d is moved, and d then becomes 12:00:00 today in the
					// default time zone. The second new Date() is the current instant that is
					// compared against it.
					d.setHours(12);
					d.setMinutes(0);  
					d.setSeconds(0);
					if (("上午".equals(list.get(position).getTime_desc()))&&(new Date().after(d))&&isToday) {
						Utils.show(context, "挂号时间已过");
					} else {
					    // The four values come from the setters and are null if a setter was never
					    // called. The Scheduling itself goes under "scheduling".
					    Bundle bundle = new Bundle();
					    bundle.putSerializable("deptName", deptName);
					    bundle.putSerializable("deptCode", deptCode);
					    bundle.putSerializable("doctorName", doctorName);
					    bundle.putSerializable("doctorCode", doctorCode);
					    // The scheduling is put as Serializable, so Scheduling must implement it
					    // for this to compile.
					    bundle.putSerializable("scheduling", list.get(position));
						Intent intent = new Intent(context,RegistrationRecordInfoConfirmActivity.class);
						intent.putExtras(bundle); 
					    context.startActivity(intent);
				    }
				}
			}); 
		}
		return convertView;
	}
	 
	static class ViewHolder { 
	    TextView time_desc; 
	    TextView clinic_desc; 
	    TextView clinic_fee; 
	    TextView guahao_btn;
	}
	 
}
