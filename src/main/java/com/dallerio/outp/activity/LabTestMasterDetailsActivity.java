package com.dallerio.outp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.outp.bean.LabSubItemBean;
import com.dallerio.outp.bean.LabTestMasterBean;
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
 * 检验报告单详情：报告主记录由上一页面以 "labTestMaster" 传入，检验结果按报告ID查询
 */
public class LabTestMasterDetailsActivity extends ActivitySupport {

	private LabTestMasterBean bean;
	private final List<LabSubItemBean> items = new ArrayList<LabSubItemBean>();
	private ArrayAdapter<LabSubItemBean> itemAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lab_test_master_details);
		bean = (LabTestMasterBean) getIntent().getSerializableExtra("labTestMaster");

		ImageButton back = (ImageButton) findViewById(R.id.back_lab_master);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setText(R.id.lab_detail_title, bean.getTestName());
		setText(R.id.outp_lab_patient_name, bean.getName());
		setText(R.id.outp_lab_sexName, bean.getSexName());
		setText(R.id.outp_lab_age, bean.getAge());
		setText(R.id.clinic_no, bean.getClinicNo());
		setText(R.id.clinic_depart, bean.getDeptName());
		setText(R.id.specimen_name, bean.getSpecimen());
		setText(R.id.application_date, bean.getApplicationDate());
		setText(R.id.outp_lab_collectionDate, bean.getCollectionDate());
		setText(R.id.results_rptDate_time, bean.getReportDate());
		setText(R.id.report_notes, bean.getReportNotes());

		// 检验结果列表
		itemAdapter = new ArrayAdapter<LabSubItemBean>(this, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.lab_test_master_details_item, parent, false);
				}
				LabSubItemBean item = getItem(position);
				((TextView) convertView.findViewById(R.id.item_name)).setText(item.getItemName());
				((TextView) convertView.findViewById(R.id.item_value)).setText(item.getItemValue());
				((TextView) convertView.findViewById(R.id.units)).setText(item.getUnits());
				return convertView;
			}
		};
		((ListView) findViewById(R.id.item_list)).setAdapter(itemAdapter);
		initItems();
	}

	/**
	 * getLabRecord 按报告ID查询：data 的每一项是 [报告主记录, 检验结果数组]
	 */
	private void initItems() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("pid", bean.getPid());
			jo.put("labId", bean.getLabId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "getLabRecord", "attr") {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				try {
					if (StringUtil.notEmpty(result)) {
						JSONObject jr = new JSONObject(result);
						if ("0".equals(jr.getString("flag"))) {
							JSONArray ja = jr.getJSONArray("data");
							items.clear();
							if (ja.length() > 0) {
								JSONArray itemArray = ja.getJSONArray(0).getJSONArray(1);
								for (int i = 0; i < itemArray.length(); i++) {
									items.add(JsonUtils.fromJson(itemArray.getJSONObject(i).toString(),
											LabSubItemBean.class));
								}
							}
							itemAdapter.notifyDataSetChanged();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.show(getApplicationContext(), "获取检验结果失败!");
			}
		}.execute();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
	}
}
