/*
 * Lists one row per DoctorAndLabel entry, and each row holds its own ClinicItemAdapter for that
 * entry's schedule slots. getView chooses the data source by category: a category "2" entry with
 * doctor info shows the doctor's name, post, speciality and photo and passes on the doctor's own
 * department and employee codes. Any other entry shows its label and uses the department values
 * given through setDeptName and setDeptCode. Call those setters before rows are built, because the
 * nested adapters copy the values when each row is created. The detail button opens
 * DoctorDetailInfoActivity with either the doctor code or the label.
 */
package com.dallerio.appointment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velleVio.R;
import com.dallerio.appointment.activity.DoctorDetailInfoActivity;
import com.dallerio.appointment.bean.DoctorAndLabel;
import com.dallerio.appointment.bean.Scheduling;
import com.dallerio.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ClinicAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * The loader is the library's shared instance; options is rebuilt on every loadImage call
	 * rather than built once.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	private List<DoctorAndLabel> list = new ArrayList<DoctorAndLabel>();
	/**
	 * holder, items and clinicItemAdapter are overwritten by every getView call, so they only
	 * describe the last row built. Each row keeps its own nested adapter through its list view.
	 */
	private ClinicItemAdapter clinicItemAdapter = null;
	private List<Scheduling> items = new ArrayList<Scheduling>();
	private String deptName;
	private String deptCode;
	public ClinicAdapter(List<DoctorAndLabel> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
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
		// A new row is inflated on every call and the passed convertView is replaced, so each row
		// gets fresh views and a fresh click listener.
		convertView = inflater.inflate(R.layout.clinic_activity_list_item, null); 
		holder = new ViewHolder(); 
		holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
		holder.doctor_title = (TextView) convertView.findViewById(R.id.doctor_title);
		holder.good_at_txt = (TextView) convertView.findViewById(R.id.good_at_txt);
		holder.clinic_list = (ListViewForScrollView) convertView.findViewById(R.id.clinic_list_zjb);		
		holder.photo = (ImageView) convertView.findViewById(R.id.photo);
		holder.clinic_item_empty = (TextView) convertView.findViewById(R.id.clinic_item_empty); 
		holder.doctor_detail_btn = (RelativeLayout) convertView.findViewById(R.id.doctor_detail_btn);
		holder.doctor_detail_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent(context,DoctorDetailInfoActivity.class);
				Bundle bundle = new Bundle();
			    
				// The listener looks up list by position when tapped. Category "2" sends the
				// entry's code with an empty "lable"; any other category sends an empty doctorCode
				// with the label.
				if ("2".equals(list.get(position).getCategory())) {
					
				    bundle.putSerializable("doctorCode", list.get(position).getCode());
				    bundle.putSerializable("lable", "");
				} else {
					
					bundle.putSerializable("doctorCode", "");
				    bundle.putSerializable("lable", list.get(position).getLabel());
				}
			    // deptCode and deptName are read at tap time, so setter calls made after the row
			    // was built still reach the detail screen.
			    bundle.putSerializable("deptCode", deptCode);
			    bundle.putSerializable("deptName", deptName);
			    intent.putExtras(bundle); 
			    context.startActivity(intent);
			}
		}); 
		// A category "2" entry without doctor info falls to the label branch, which lists no
		// schedules when there is no label bean either.
		if ("2".equals(list.get(position).getCategory())&& list.get(position).getDoctorInfoBean()!=null) {
		    holder.doctor_title.setText(list.get(position).getDoctorInfoBean().getPost()==null?"":(list.get(position).getDoctorInfoBean().getPost()));
		    // A null post, speciality or name becomes empty text, so the speciality line always
		    // starts with its prefix even when nothing follows.
		    StringBuffer sb = new StringBuffer("擅长："); 
		    sb.append(list.get(position).getDoctorInfoBean().getSpeciality()==null?"":list.get(position).getDoctorInfoBean().getSpeciality());
		    holder.good_at_txt.setText(sb.toString());
		    holder.doctor_name.setText(list.get(position).getDoctorInfoBean().getName()==null?"":list.get(position).getDoctorInfoBean().getName());
		    // The scheduling list is passed to the nested adapter as returned, and that adapter
		    // calls size on it, so the doctor info must carry a non-null list.
		    items = list.get(position).getDoctorInfoBean().getScheduling();
		    clinicItemAdapter = new ClinicItemAdapter(items, context);
		    // In this branch the nested adapter gets the doctor's own department and employee
		    // number, not the adapter-level deptCode and deptName.
		    clinicItemAdapter.setDeptCode(list.get(position).getDoctorInfoBean().getDeptCode());
		    clinicItemAdapter.setDoctorName(list.get(position).getDoctorInfoBean().getName());
		    clinicItemAdapter.setDeptName(list.get(position).getDoctorInfoBean().getDeptName());
		    clinicItemAdapter.setDoctorCode(list.get(position).getDoctorInfoBean().getEmpNo());
		    holder.clinic_list.setAdapter(clinicItemAdapter); 		    
		    loadImage(list.get(position).getDoctorInfoBean().getPhoto(),holder.photo);	
		} else {
			holder.doctor_title.setText("");
		    holder.good_at_txt.setText("");
		    holder.doctor_name.setText(list.get(position).getLabel()==null?"":list.get(position).getLabel());
		    // A missing label bean gives an empty list, so the nested list shows no rows.
		    items = list.get(position).getLableBean() == null ? new ArrayList<Scheduling>()
					: list.get(position).getLableBean().getSchedulings();
		    clinicItemAdapter = new ClinicItemAdapter(items, context);
		    clinicItemAdapter.setDeptCode(this.deptCode);
		    clinicItemAdapter.setDoctorName("");
		    clinicItemAdapter.setDoctorCode("");
		    clinicItemAdapter.setDeptName(this.deptName);
		    holder.clinic_list.setAdapter(clinicItemAdapter); 
		    // No image is loaded here; the placeholder drawable is set as the background.
		    holder.photo.setBackgroundResource(R.drawable.doctor_not);
		}
		
		return convertView;
	}
	 
	static class ViewHolder { 
	    TextView doctor_name; 
	    TextView doctor_title; 
	    TextView good_at_txt; 
	    ImageView photo;
	    ListViewForScrollView clinic_list;
	    TextView clinic_item_empty;
	    RelativeLayout doctor_detail_btn;
	}
	
    private void loadImage(String url,ImageView iv) {
		
		// Only a non-null, non-empty URL starts a load. The placeholder shows while loading, for
		// an empty URI and on failure, and the bitmap is cached in memory and on disk in RGB_565.
		if ((url!=null)&&url.length()>0) {			
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));	
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.doctor_not) 
			.showImageForEmptyUri(R.drawable.doctor_not) 
			.showImageOnFail(R.drawable.doctor_not) 
			.cacheInMemory(true) 
			.cacheOnDisk(true) 
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); 
			imageLoader.displayImage(url, iv, options);		 
		} else {
			// For a null or empty URL the placeholder is set as the background, not as the image
			// content.
			iv.setBackgroundResource(R.drawable.doctor_not);
		}
	}
}
