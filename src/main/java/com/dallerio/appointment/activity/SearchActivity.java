/*
 * Searches departments and doctors by one keyword. A search runs two requests in sequence. getDept
 * returns every department group, and its small departments are filtered locally by name; its
 * callback then starts findDoctorByName. Matches from both requests are gathered in one list
 * passed from the first callback to the second. Only the second callback copies that list into
 * results, so the screen changes once per search. results holds SmallDeptItem and DoctorSimpleBean
 * objects side by side, and both the adapter and the click handler tell them apart with
 * instanceof.
 */
package com.dallerio.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.bean.DeptBean;
import com.dallerio.appointment.bean.SmallDeptItem;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.department.bean.DoctorSimpleBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索科室和医生：科室在挂号科室列表中按名称查找，医生按姓名向服务器查询。
 * 点科室进入其出诊安排，点医生进入医生介绍。
 */
public class SearchActivity extends ActivitySupport {

	private EditText search_editText;
	private ListView search_list;
	private TextView search_text; // 无结果提示
	private List<Object> results = new ArrayList<Object>(); // 科室（SmallDeptItem）和医生（DoctorSimpleBean）
	private ResultAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		search_editText = (EditText) findViewById(R.id.search_editText);
		search_list = (ListView) findViewById(R.id.search_list);
		search_text = (TextView) findViewById(R.id.search_text);
		adapter = new ResultAdapter();
		search_list.setAdapter(adapter);
		findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(search_editText.getText().toString().trim());
			}
		});
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes results directly, because ResultAdapter draws results in the
				// same order.
				Object item = results.get(position);
				Bundle bundle = new Bundle();
				Intent intent;
				if (item instanceof SmallDeptItem) {
					intent = new Intent(SearchActivity.this, ClinicActivity.class);
					bundle.putSerializable("deptCode", ((SmallDeptItem) item).getSmallCode());
					bundle.putSerializable("deptName", ((SmallDeptItem) item).getSmallName());
				} else {
					intent = new Intent(SearchActivity.this, DoctorDetailInfoActivity.class);
					bundle.putSerializable("doctorCode", ((DoctorSimpleBean) item).getEmpNo());
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 先在全部挂号科室中按名称查找科室，再按姓名查询医生
	 */
	private void search(final String key) {
		// key arrives trimmed, so whitespace-only input is rejected here without sending a
		// request.
		if (key.length() == 0) {
			Utils.show(getApplicationContext(), "请输入科室或医生名称");
			return;
		}
		// The empty body asks for the full department list. The dialog opened in onPreExecute
		// stays up until the callback in searchDoctors closes it.
		new GetDataTask("", "getDept", "attr") {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				List<Object> found = new ArrayList<Object>();
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						if ("0".equals(jo.getString("flag"))) {
							JSONArray jdata = jo.getJSONArray("data");
							for (int i = 0; i < jdata.length(); i++) {
								for (SmallDeptItem dept : JsonUtils.fromJson(jdata.get(i).toString(), DeptBean.class).getSmallDeptItems()) {
									// contains is a plain substring test, so a one-character key
									// such as 科 matches every name containing it. Departments with
									// no name are skipped.
									if (dept.getSmallName() != null && dept.getSmallName().contains(key)) {
										found.add(dept);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A failed or non-zero-flag department query adds nothing but does not stop the
				// search, and the doctor query still runs.
				searchDoctors(key, found);
			}
		}.execute();
	}

	private void searchDoctors(String key, final List<Object> found) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "findDoctorByName", "attr") {
			// Left empty so no second dialog is started, because the one from the department query
			// is still showing.
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("搜索医生：", result);
				stopProgressDialog();
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if ("0".equals(json.getString("flag"))) {
							JSONArray jdata = json.getJSONArray("data");
							for (int i = 0; i < jdata.length(); i++) {
								// Doctors are appended after the departments, so departments
								// always list first.
								found.add(JsonUtils.fromJson(jdata.get(i).toString(), DoctorSimpleBean.class));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Utils.show(getApplicationContext(), "网络连接失败");
				}
				// results is cleared and refilled in place. The adapter reads results directly, so
				// notifyDataSetChanged is what makes the list redraw.
				results.clear();
				results.addAll(found);
				adapter.notifyDataSetChanged();
				// The no-result hint shows only when neither query contributed anything.
				search_text.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	/**
	 * 搜索结果：名称和类别（科室，或医生的职称与科室）
	 */
	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when given, so both text views are rewritten for every
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.search_name);
			TextView kind = (TextView) convertView.findViewById(R.id.subtitle);
			Object item = results.get(position);
			if (item instanceof SmallDeptItem) {
				name.setText(((SmallDeptItem) item).getSmallName());
				kind.setText("科室");
			} else {
				DoctorSimpleBean doctor = (DoctorSimpleBean) item;
				name.setText(doctor.getName());
				// A null post or department name becomes empty text, so the separating double
				// spaces stay even when a part is missing.
				kind.setText("医生  " + (doctor.getPost() == null ? "" : doctor.getPost()) + "  "
						+ (doctor.getDeptName() == null ? "" : doctor.getDeptName()));
			}
			return convertView;
		}
	}
}
