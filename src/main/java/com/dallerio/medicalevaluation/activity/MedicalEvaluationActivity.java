/*
 * Shows the signed-in user's medical records in a list and lets the user switch to a linked
 * patient to reload that list. onCreate reads the user's fields from the "userInfo" preferences,
 * binds the views, then starts the records request and builds the patient list. The records
 * request refills the list the adapter shares and posts message 1 or 2 to mHandler, which
 * refreshes the adapter and switches between the list and the empty text. The patient list starts
 * with the user's own entry and grows when the common-patient request returns. Tapping the name
 * opens a popup over that list, and picking an entry resets bindingPid and reruns the records
 * request.
 */
package com.dallerio.medicalevaluation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.inpatient.adapter.InCommonPatientListAdapter;
import com.dallerio.medicalevaluation.adapter.MedicalEvaluationAdapter;
import com.dallerio.medicalevaluation.bean.NotRemarkClinic;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就医评价
 */
public class MedicalEvaluationActivity extends ActivitySupport implements
		View.OnClickListener {
	/**
	 * Wraps the same list instance as the field list, so initMedicalRecords refills it in place instead of
	 * replacing it.
	 */
	private MedicalEvaluationAdapter medicalEvaluationAdapter = null;
	/**
	 * Store the common patients information
	 */
	private List<CommonPatientBean> commonPatientList = new ArrayList<CommonPatientBean>();
	/**
	 * Opened once in onCreate and read again by queryPatientList to build the user's own entry.
	 */
	private SharedPreferences share;
	private String userId;
	private TextView patient_name;
	private TextView patient_bindingPid;
	/**
	 * Patient id sent by initMedicalRecords; it starts as the stored value and is replaced when an
	 * entry is picked in the popup.
	 */
	private String bindingPid;
	private ImageView patient_image_common_patient;
	private InCommonPatientListAdapter inCommonPatientAdapter;
	/**
	 * Text of the bindingPid view when the popup opens, handed to the popup adapter so it can tell
	 * which entry is shown.
	 */
	private String shownBindingPid;
	/**
	 * Filled in place by initMedicalRecords; the adapter holds this same instance, so the field
	 * must never be reassigned.
	 */
	private ArrayList<NotRemarkClinic> list=new ArrayList<NotRemarkClinic>();
	private TextView empty;
	private ImageButton back;
	private ListView listView;
	/**
	 * Shown when a records request returns nothing, returns a non-"0" flag, or cannot be parsed.
	 */
	private TextView fail;
	private String securityId;
	// 1: records loaded, 2: no records
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onPostExecute fills list before posting, so both cases only need to refresh the
			// adapter and swap which view is visible.
			switch (msg.what) {
			case 1:
				medicalEvaluationAdapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
				break;
			case 2:
				medicalEvaluationAdapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_backImg:
			// Back starts MainActivity rather than finishing this activity.
			startActivity(new Intent(this,MainActivity.class));
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_evaluation);
		share = getApplicationContext().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Each of these reads returns null when the key was never stored.
		bindingPid = share.getString("bindingPid", null);
		userId = share.getString("userId", null);
		securityId = share.getString("securityUserBaseinfoId", null);
		// Views must be bound before the setText calls below, and bindingPid must be read before
		// initMedicalRecords builds its request.
		initView();
		patient_name.setText(share.getString("name", null));
		patient_bindingPid.setText(bindingPid);
		// Records are requested for the stored bindingPid before the popup list is built; the two
		// requests run independently.
		initMedicalRecords();
		queryPatientList();	
	}

	
	private void initView(){
		patient_name = (TextView) findViewById(R.id.patient_name1);
		patient_bindingPid = (TextView) findViewById(R.id.patient_bindingPid1);
		patient_image_common_patient = (ImageView) findViewById(R.id.patient_image_common_patient1);
		empty=(TextView) findViewById(R.id.medical_evaluation_null_text);
		back= (ImageButton) findViewById(R.id.me_backImg);
		back.setOnClickListener(this);
		fail=(TextView) findViewById(R.id.fail_context);
		listView=(ListView) findViewById(R.id.medical_evaluation_list);
		medicalEvaluationAdapter = new MedicalEvaluationAdapter(this, list);
		listView.setAdapter(medicalEvaluationAdapter);
	}
	
	
	private void initMedicalRecords(){//请求数据
		// Clearing and notifying before the request empties the visible list, so after a patient
		// switch the previous patient's records are not shown while the new ones load.
		list.clear();
		medicalEvaluationAdapter.notifyDataSetChanged();
		// Hidden at the start of each request so a failure from an earlier request does not stay
		// on screen.
		fail.setVisibility(View.GONE);
		JSONObject json = new JSONObject();
		try {
			json.put("patientId", bindingPid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(json.toString(), "getMedicalRecords", "attr") {
			protected void onPreExecute() {
				MedicalEvaluationActivity.this.startProgressDialog();
			};

			protected void onPostExecute(String result) {
				MedicalEvaluationActivity.this
						.stopProgressDialog();
				// An empty reply shows the failure text and leaves the list empty.
				if (StringUtil.empty(result)) {
					fail.setVisibility(View.VISIBLE);
				} else {
					Log.e("就医评价",result);
					try {
						NotRemarkClinic bean;
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						// Only flag "0" counts as success; any other flag shows the failure text.
						if ("0".equals(flag)) {
							JSONArray jdata = jo.getJSONArray("data");
							// An empty data array posts message 2, which shows the "no records"
							// text instead of the list.
							if (jdata.length() > 0) {
								for (int i = 0; i < jdata.length(); i++) {
									bean=JsonUtils.fromJson(jdata.get(i).toString(), NotRemarkClinic.class);
									list.add(bean);
								}
								mHandler.sendEmptyMessage(1);
							}else{
								mHandler.sendEmptyMessage(2);
							}
						} else {
							fail.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
						// Records added before a parse error stay in list, but no message is
						// posted, so the adapter is not told about them.
						fail.setVisibility(View.VISIBLE);
					}
				}

			}
		}.execute();
		
	}
	
	/**
	 * 关联的患者信息
	 */
	private void queryPatientList() {
		// add default common patient list
		CommonPatientBean self = new CommonPatientBean();
		// The user's own entry, labelled "本人", always comes first; server entries are appended
		// after it. Calling this method again would add a second self entry.
		self.setUserId(userId);
		self.setSecurityUserBaseinfoId(securityId);
		self.setName(share.getString("name", null));
		self.setIdNo(share.getString("idNo", null));
		self.setMobelPhone(share.getString("mobileTel", null));
		self.setSexName(share.getString("commConfigSexName", null));
		self.setBindingPid(share.getString("bindingPid", null));
		self.setRelationshipName("本人");
		commonPatientList.add(self);
		// The request is asynchronous, so if the popup opens before it returns, only the self
		// entry is listed.
		findCommonPatient();
		patient_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupwindow(v);
				patient_image_common_patient
						.setImageResource(R.drawable.chat_arrow_expanded);
			}
		});

	}
	
	/**
	 * Get the common patient information by interface
	 */
	private void findCommonPatient() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone_user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new GetDataTask(jo.toString(), "findCommonPatient", "attr") {

			protected void onPreExecute() {
			};

			@Override
			protected void onPostExecute(String result) {
				boolean notEmpty = StringUtil.notEmpty(result);
				try {
					if (notEmpty) {
						CommonPatientBean bean;
						JSONObject jObj = new JSONObject(result);
						String flag = jObj.getString("flag");
						// Only flag "0" with a non-empty data array adds entries; any other reply,
						// and a JSONException, is silently ignored, leaving just the self entry.
						if ("0".equals(flag)) {
							JSONArray ja = jObj.getJSONArray("data");
							if (ja != null && ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									bean = JsonUtils.fromJson(ja
											.getJSONObject(i).toString(),
											CommonPatientBean.class);
									commonPatientList.add(bean);
								}
							}
						}
					}
				} catch (JSONException e) {
				}
			}
		}.execute();
	}
	
	/**
	 * Click the dropdown arrow to show the common patient information
	 * @param v
	 */
	private void popupwindow(View v) {
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.inout_common_patient_list, null);
		ListView commonPatientListView = (ListView) popupView
				.findViewById(R.id.inout_common_patient);
		// A new popup and adapter are built on each open, so the popup always lists the current
		// contents of commonPatientList.
		final PopupWindow commonPopupwindow = new PopupWindow();
		inCommonPatientAdapter = new InCommonPatientListAdapter(
				this, commonPatientList);
		// Read back from the view, which holds the value set in onCreate or by the last pick.
		shownBindingPid = (String) patient_bindingPid
				.getText();
		inCommonPatientAdapter.setBindingPid(shownBindingPid);
		commonPatientListView.setAdapter(inCommonPatientAdapter);
		commonPopupwindow.setContentView(popupView);
		commonPopupwindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		commonPopupwindow.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		commonPopupwindow.setFocusable(true);
		commonPopupwindow.setTouchable(true);
		commonPopupwindow.setOutsideTouchable(true);
		commonPopupwindow.setAnimationStyle(R.style.AnimBottom1);
		// A background drawable is set so touches outside the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		commonPopupwindow.setBackgroundDrawable(dw);
		// Drops the popup 40 pixels below the tapped name view.
		commonPopupwindow.showAsDropDown(v, 0, 40);
		commonPopupwindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Restores the arrow however the popup closes, whether by a pick or an
						// outside touch.
						patient_image_common_patient
								.setImageResource(R.drawable.chat_arrow_normal);
					}
				});

		commonPatientListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						// The position indexes the adapter's list, which is commonPatientList in
						// display order.
						CommonPatientBean commonPatientBean = (CommonPatientBean) inCommonPatientAdapter
								.getItem(position);
						patient_name.setText(commonPatientBean
								.getName());
						patient_bindingPid
								.setText(commonPatientBean
										.getBindingPid());
						patient_image_common_patient
								.setImageResource(R.drawable.chat_arrow_normal);
						// Must be updated before initMedicalRecords, which reads this field to build its
						// request.
						bindingPid =  commonPatientBean.getBindingPid();
						initMedicalRecords();
						
						commonPopupwindow.dismiss();
					}
				});
	}
	
}
