/*
 * Loads and shows the consultation schedule of one department. onCreate reads the department code
 * and name from the intent, builds the list around ClinicAdapter, then sends one
 * findDoctorAndLabelByDept request. The response is parsed into DoctorAndLabel items in the list
 * field. The switch between the list and the empty-text view goes through handleMessage, with what
 * 1 when there are items and 2 when there are none.
 */
package com.dallerio.appointment.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.adapter.ClinicAdapter;
import com.dallerio.appointment.bean.DoctorAndLabel;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室出诊安排：按医生和号别列出该科室的号源，点“挂号”进入预约信息确认，点医生进入医生介绍
 */
public class ClinicActivity extends ActivitySupport implements Handler.Callback {

	private ListView clinic_list;
	private TextView empty;
	private ClinicAdapter clinicAdapter;
	private List<DoctorAndLabel> list = new ArrayList<DoctorAndLabel>();
	private String deptCode;
	private String deptName;
	private Handler handler;
	/**
	 * Read once per instance, at construction, and sent with every schedule query.
	 */
	private String tenantId = PropertiesUtil.getProperty("TENANT_ID");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clinic_activity);
		handler = new Handler(this);
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present as Strings, as SearchActivity puts them. With no extras at
		// all, getExtras returns null and onCreate fails.
		deptCode = (String) bundle.getSerializable("deptCode");
		deptName = (String) bundle.getSerializable("deptName");
		initView();
		initData();
	}

	private void initView() {
		TextView m_title = (TextView) findViewById(R.id.title);
		m_title.setText(deptName);
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		empty = (TextView) findViewById(R.id.clinic_empty);
		clinic_list = (ListView) findViewById(R.id.clinic_list);
		clinicAdapter = new ClinicAdapter(list, this);
		clinicAdapter.setDeptCode(deptCode);
		clinicAdapter.setDeptName(deptName);
		clinic_list.setAdapter(clinicAdapter);
	}

	/**
	 * 查询科室的医生、号别及其出诊安排
	 */
	private void initData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("deptCode", deptCode);
			jo.put("tenantId", tenantId);
			// Current time as yyyy-MM-dd HH:mm:ss on a 24-hour clock, using the device's default
			// locale and time zone.
			jo.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "findDoctorAndLabelByDept", "attr") {

			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("科室出诊安排：", result);
				stopProgressDialog();
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// Only flag "0" counts as success. Any other flag shows the server's err
						// text, or a default message when err is absent.
						if ("0".equals(json.getString("flag"))) {
							// The list is cleared and refilled in place rather than replaced, so
							// the object handed to ClinicAdapter in initView is the one that
							// changes.
							list.clear();
							JSONArray jdata = json.getJSONArray("data");
							for (int i = 0; i < jdata.length(); i++) {
								list.add(JsonUtils.fromJson(jdata.get(i).toString(), DoctorAndLabel.class));
							}
							// An empty data array still counts as success and selects message 2,
							// so the empty-text view replaces the list.
							handler.sendEmptyMessage(list.size() > 0 ? 1 : 2);
						} else {
							Utils.show(getApplicationContext(), json.optString("err", "获取出诊安排失败"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.show(getApplicationContext(), "获取出诊安排失败");
					}
				} else {
					Utils.show(getApplicationContext(), "网络连接失败");
				}
			}
		}.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 有出诊安排
			clinicAdapter.notifyDataSetChanged();
			clinic_list.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			break;
		case 2:// 无出诊安排
			clinicAdapter.notifyDataSetChanged();
			clinic_list.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			break;
		}
		// Returning false lets Handler go on to its own handleMessage, which does nothing for a
		// plain Handler.
		return false;
	}
}
