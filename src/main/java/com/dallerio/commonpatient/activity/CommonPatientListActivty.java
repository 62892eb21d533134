/*
 * Shows the signed-in user's list of common patients: the user's own entry, built from the
 * "userInfo" shared preferences, comes first, followed by records fetched from the server through
 * GetDataTask with the "findCommonPatient" call. The list field is shared with the adapter, so the
 * async result only appends to it and then posts message 1 to the handler. The handler refreshes
 * the ListView and hides the add button once the count reaches the limit. Tapping a row hands its
 * bean to CommonPatientModifyActivity under the "relationshipBean" key, and the add button opens
 * CommonPatientAddActivity.
 */
package com.dallerio.commonpatient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.commonpatient.adapter.CommonPatientListAdapter;
import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CommonPatientListActivty extends ActivitySupport {
	private ImageButton common_patient_back_home;
	private TextView add_common_patient;
	private ListView common_patient_list;
	/**
	 * Shared by reference with the adapter, so every change must be followed by
	 * notifyDataSetChanged on the main thread, which message 1 does.
	 */
	private List<CommonPatientBean> list = new ArrayList<CommonPatientBean>();
	private CommonPatientListAdapter adapter = null;
	private String userId, bindingPid, securityId;
	private TextView common_patient_show_text;

	/**
	 * Message 1 refreshes the view after a parsed reply and 3 reloads through initData; any other
	 * value, including the 2 sent on a parse error, is ignored.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				common_patient_list.setEmptyView(common_patient_show_text);
				CommonPatientBean cpb;
				if (list != null) {
					if (list.size() >= 0) {
						// The limit is read from the last entry, which is the user's own bean from
						// initData when the server returned nothing. Since initData always adds
						// that bean before message 1 is sent, the list is not empty here. Example:
						// self plus four fetched records gives size 5, and with an empty
						// paramValue the limit is 5, so the add button is hidden.
						cpb = list.get(list.size() - 1);
						if (cpb != null) {
							// hide the add button once the allowed number of patients (default 5) is reached
							String value = cpb.getParamValue();
							if (NaNN.isNull(value)) {
								value = "5";
							}
							// paramValue must be a decimal integer, or Integer.parseInt throws
							// NumberFormatException.
							if (list.size() >= Integer.parseInt(value)) {
								add_common_patient.setVisibility(View.GONE);
							}

						}

					}
				}
				break;
			case 3:
				initData();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_patient_list);
		common_patient_back_home = (ImageButton) findViewById(R.id.common_patient_back_home);
		add_common_patient = (TextView) findViewById(R.id.add_common_patient);
		common_patient_list = (ListView) findViewById(R.id.common_patient_list);
		common_patient_show_text = (TextView) findViewById(R.id.common_patient_show_text);
		adapter = new CommonPatientListAdapter(getApplicationContext(), list);
		common_patient_list.setAdapter(adapter);
		common_patient_back_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonPatientListActivty.this.finish();
			}
		});
		add_common_patient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonPatientListActivty.this, CommonPatientAddActivity.class);
				// Request code 1. onActivityResult has an empty body, so returning from the add
				// screen does not reload this list.
				startActivityForResult(intent, 1);
			}

		});
		initData();
		common_patient_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CommonPatientListActivty.this, CommonPatientModifyActivity.class);
				Bundle bundle = new Bundle();
				// The modify screen reads this bean back under the same "relationshipBean" key, so
				// the bean travels as a Serializable extra.
				bundle.putSerializable("relationshipBean", list.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Each call appends the user's own bean and then the fetched records without clearing the
	 * list, so the own entry sits at position 0 only after the first call.
	 */
	private void initData() {
		CommonPatientBean self = new CommonPatientBean();
		SharedPreferences share = getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE);
		userId = share.getString("userId", null);
		bindingPid = share.getString("bindingPid", null);
		securityId = share.getString("securityUserBaseinfoId", null);
		self.setId(userId);
		self.setSecurityUserBaseinfoId(securityId);
		self.setName(share.getString("name", null));
		self.setIdNo(share.getString("idNo", null));
		self.setMobelPhone(share.getString("mobileTel", null));
		self.setSexName(share.getString("commConfigSexName", null));
		self.setBindingPid(share.getString("bindingPid", null));
		// "本人" labels the user's own entry. The modify screen detects it by comparing the bean's
		// id with the stored userId, not by this label.
		self.setRelationshipName("本人");
		list.add(self);
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone_user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("常用就诊人: ", jo.toString());
		// Only phone_user_id is sent. The progress dialog opens before the request and is closed
		// on every result path.
		new GetDataTask(jo.toString(), "findCommonPatient", "attr") {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("常用联系人结果: ", result);
				stopProgressDialog();
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jObj = new JSONObject(result);
						String flag = jObj.getString("flag");
						// Only flag "0" adds records. Any other flag adds nothing, yet message 1
						// is still sent below, so the view and add button are recomputed with just
						// the user's own entry.
						if ("0".equals(flag)) {
							JSONArray ja = jObj.getJSONArray("data");
							if (ja != null && ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									CommonPatientBean bean = JsonUtils.fromJson(ja.getJSONObject(i).toString(), CommonPatientBean.class);
									list.add(bean);
								}
							}
						}
						handle.sendEmptyMessage(1);
					} catch (JSONException e) {
						// Message 2 has no case in the handler, so the toast is the only report of
						// the parse failure.
						handle.sendEmptyMessage(2);
						Utils.show(getApplicationContext(), "查询常用联系人结果失败！");
					}
				} else {
					stopProgressDialog();
					Utils.show(getApplicationContext(), "查询常用联系人结果失败！");
				}
			};
		}.execute();
	}
}
