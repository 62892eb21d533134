/*
 * Lists a doctor's schedule slots, one row per Scheduling, each showing the date with weekday and
 * time, the hl text, the fee and a booking button. A tap passes through three checks in order.
 * With no stored userId the login screen opens. With no stored bindingPid a dialog offers
 * BindPidActivity. A morning slot dated today is refused after noon. Only a slot that passes all
 * three opens RegistrationRecordInfoConfirmActivity with the setter values and the Scheduling.
 * Both stored values are read at tap time from the private "userInfo" SharedPreferences.
 */
package com.dallerio.appointment.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.activity.RegistrationRecordInfoConfirmActivity;
import com.dallerio.appointment.bean.Scheduling;
import com.dallerio.basic.activity.BindPidActivity;
import com.dallerio.basic.activity.LoginActivity;
import com.dallerio.util.NaNN;
import com.dallerio.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoctorDetailInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Overwritten by every getView call; only the last row's views remain here.
	 */
	private ViewHolder holder;
	private List<Scheduling> list = new ArrayList<Scheduling>();
	/**
	 * "E" formats the weekday name in the default locale. dateSdf parses the clinic date from
	 * yyyy-MM-dd.
	 */
	private SimpleDateFormat weekSdf = new SimpleDateFormat("E");
	/**
	 * Both formatters are fields shared by every row built by this adapter.
	 */
	private SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
	private String deptName;
	private String deptCode;
	private String doctorName;
	private String doctorCode;
	public DoctorDetailInfoAdapter(List<Scheduling> list, Context context) {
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
		convertView = inflater.inflate(R.layout.doctor_detail_info_item, null); 
		holder = new ViewHolder();
		holder.time_detail = (TextView) convertView.findViewById(R.id.time_detail);
		holder.clinic_desc_detail = (TextView) convertView.findViewById(R.id.clinic_desc_detail);
		holder.clinic_fee_detail = (TextView) convertView.findViewById(R.id.clinic_fee_detail);
		holder.guahao_btn_detail = (TextView) convertView.findViewById(R.id.guahao_btn_detail); 
		// The row text is the date, a space, the weekday, a space and the time description. A null
		// date gives no date or weekday, so the text starts with two spaces. A date that fails to
		// parse keeps the date text, prints the stack trace and leaves out the weekday.
		StringBuilder sb = new StringBuilder(list.get(position).getClinic_date()==null?"":(list.get(position).getClinic_date()));
		sb.append(" ");
		if (list.get(position).getClinic_date() != null) {
			try {
				sb.append(weekSdf.format(dateSdf.parse(list.get(position).getClinic_date())));
			} catch (ParseException e) { 
				e.printStackTrace();
			}
		}
		sb.append(" ");
		sb.append(list.get(position).getTime_desc()==null?"":list.get(position).getTime_desc());
		holder.time_detail.setText(sb.toString());	
		holder.clinic_fee_detail.setText(list.get(position).getFee()+"元");
		holder.clinic_desc_detail.setText(list.get(position).getHl()==null?"":list.get(position).getHl());
		// A null or non-numeric count throws NumberFormatException during getView. A count of zero
		// or less shows the gray full button with no listener attached.
		if (Integer.parseInt(list.get(position).getNum()) <= 0) {
			holder.guahao_btn_detail.setText("挂满");
			holder.guahao_btn_detail.setBackgroundResource(R.drawable.border_zhaojb_gray);
		} else {
			holder.guahao_btn_detail.setText("挂号");
			holder.guahao_btn_detail.setBackgroundResource(R.drawable.border_zhaojb_green);
			holder.guahao_btn_detail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
		    		// The preferences are read on every tap, so logging in or binding a card
		    		// elsewhere takes effect on the next tap without rebuilding rows.
		    		SharedPreferences share = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		    		String userId = share.getString("userId", null); 
		    		if (NaNN.isNull(userId)) {
		    			// setFROM("DOCTOR") is set before LoginActivity starts, and the toast is
		    			// shown after the start request.
		    			LoginActivity.setFROM("DOCTOR");
					    context.startActivity(new Intent(context,LoginActivity.class));
					    Utils.show(context, "您还未登录，请先登录后再操作");
		    		} else {
			    		String pid = share.getString("bindingPid", null); 
		    			// A logged-in user with no bound card only gets the dialog; nothing is
		    			// booked on this tap.
		    			if (NaNN.isNull(pid)) {
		    				doAlertDialog();
		    			} else {
		    				// Same noon rule as the schedule list: today's yyyy-MM-dd string is
		    				// compared first, then d is moved to 12:00:00 local time for the after
		    				// check.
		    				Date d=new Date();  
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
							boolean isToday = sdf.format(d).equals(list.get(position).getClinic_date());
							d.setHours(12);
							d.setMinutes(0);  
							d.setSeconds(0);
							if (("上午".equals(list.get(position).getTime_desc()))&&(new Date().after(d))&&isToday) {
								Utils.show(context, "挂号时间已过");
							} else {
							    Bundle bundle = new Bundle();
							    bundle.putSerializable("deptName", deptName);
							    bundle.putSerializable("deptCode", deptCode);
							    bundle.putSerializable("doctorName", doctorName);
							    bundle.putSerializable("doctorCode", doctorCode);
							    bundle.putSerializable("scheduling", list.get(position));
								Intent intent = new Intent(context,RegistrationRecordInfoConfirmActivity.class);
								intent.putExtras(bundle); 
							    context.startActivity(intent);
						    }
		    			}
		    		}					 
				}
			}); 
		}
		return convertView;
	}
	
	 /**
	  * Builds a two-button dialog on the adapter's context and shows it. The positive button
	  * dismisses the dialog and opens BindPidActivity, and the negative button only dismisses it.
	  * Showing an AlertDialog needs a context that can host windows, such as an Activity.
	  */
	 private void doAlertDialog()
	    {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle("提示");
	        builder.setMessage("您还没有绑定就诊卡号,是否立即绑定?");
	        builder.setPositiveButton("立即绑定", new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	                dialog.dismiss();
	                Intent intent=new Intent(context,BindPidActivity.class);
	                context.startActivity(intent);
	            }
	        });
	        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	                dialog.dismiss();
	            }
	        });

	        builder.create().show();
	    }
	static class ViewHolder { 
	    TextView time_detail; 
	    TextView clinic_desc_detail; 
	    TextView clinic_fee_detail; 
	    TextView guahao_btn_detail;
	} 

}
