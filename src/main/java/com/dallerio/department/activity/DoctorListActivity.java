/*
 * Shows the doctors of one department, whose code and name arrive as intent extras. onCreate reads
 * the extras, initView wires the title, list, back button and item click, and initData posts
 * deptCode with a count of 30 to "findDoctorBydept". A successful reply fills the list with
 * DoctorSimpleBean rows and signals mHandler. Message 1 shows the list and message 2 shows the
 * empty notice. A failed reply shows the failure text instead. Tapping a doctor opens
 * DoctorDetailInfoActivity with that doctor's employee number as "doctorCode".
 */
package com.dallerio.department.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.activity.DoctorDetailInfoActivity;
import com.dallerio.department.adapter.DoctorAdapter;
import com.dallerio.department.bean.DoctorSimpleBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.view.CustomProgressDialog;
import com.dallerio.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorListActivity extends Activity implements Handler.Callback{

	
	/**
	 * Filled in place by initData and read by position in the item click handler.
	 */
	private List<DoctorSimpleBean> list=new ArrayList<DoctorSimpleBean>();
	private ListViewForScrollView listView;
	private  DoctorAdapter adapter;
	private String deptCode;
	private String deptName;
	private ImageButton back;
	private TextView titile;
	private TextView fail;
	private TextView empty;
	
	/**
	 * The dialog is created lazily, and it is set back to null on dismissal so the next start
	 * builds a new one.
	 */
	private CustomProgressDialog progressDialog = null;
	private void startProgressDialog() {
        if (progressDialog == null){
        	progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }
	 private void stopProgressDialog() {
	        if (progressDialog != null){
	        	progressDialog.dismiss();
	        	progressDialog = null;
	        }
	 }
	/**
	 * Built with this activity as its Callback, so every message sent here is routed to
	 * handleMessage below.
	 */
	private Handler mHandler = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_list_activity);
		mHandler = new Handler(this);
		Intent intent = this.getIntent();
		// This expects the extras set by DepartmentListActivity. deptName must be read before
		// initView, which puts it in the title.
		Bundle bundle = intent.getExtras();
		deptName = bundle.getString("deptName");
		deptCode = bundle.getString("deptCode");
		//初始化视图组件
		initView();
		//获取科室的医生列表
		initData();
	}
	private void initView() {
		fail=(TextView) findViewById(R.id.fail_context);
		empty=(TextView) findViewById(R.id.empty_doctor_list);
		
		back=(ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				finish();
			}
		});
		titile=(TextView) findViewById(R.id.title);
		titile.setText(deptName);
		listView=(ListViewForScrollView) findViewById(R.id.doctor_list);
		adapter=new DoctorAdapter(this,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(DoctorListActivity.this,DoctorDetailInfoActivity.class);
				Bundle bundle=new Bundle();
				// This key must match the one DoctorDetailInfoActivity reads.
				bundle.putSerializable("doctorCode", list.get(position).getEmpNo());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	/**
	 * 获取科室的医生信息
	 * 
	 */
	private void initData(){
		// The list is cleared before each load so that rows are never duplicated.
		list.clear();
		// The request body is a JSON object with the two keys deptCode and count.
		JSONObject jo=new JSONObject();
		try {
			jo.put("deptCode", deptCode);
			jo.put("count", 30);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(),"findDoctorBydept","attr") {
			@Override
			protected void onPreExecute() {
				DoctorListActivity.this.startProgressDialog();
			}
			
			@Override
			protected void onPostExecute(String result) {
				DoctorListActivity.this.stopProgressDialog();
				Log.e("医生信息: ", result);
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jreturn=new JSONObject(result);
						String flag=jreturn.getString("flag");
						// The outcome maps three ways. Flag "0" with a non-empty array gives
						// message 1, and flag "0" with an empty array gives message 2. Any other
						// flag, a JSON error or an empty result reveals the failure text directly.
						if("0".equals(flag)){
							JSONArray jarray=jreturn.getJSONArray("data");
							if (jarray!=null&&jarray.length()>0) {
								for(int i=0;i<jarray.length();i++){
									DoctorSimpleBean staff=JsonUtils.fromJson(jarray.getJSONObject(i).toString(), DoctorSimpleBean.class);
									list.add(staff);
								}
								mHandler.sendEmptyMessage(1);
							}else{
								mHandler.sendEmptyMessage(2);
							}
						}else{
							fail.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						fail.setVisibility(View.VISIBLE);
					}
				} else {
					fail.setVisibility(View.VISIBLE);
				}
			}

		}.execute();
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Both cases refresh the adapter, then make exactly one of the list and the empty notice
		// visible.
		switch (msg.what) {
		case 1:
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			break;
		case 2:
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);			
			break;
		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}
	
}
