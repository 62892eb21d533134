/*
 * Shows a patient's unpaid outpatient items and lets the user switch between the patients in the
 * contact list. onCreate reads the user and patient ids from the "userInfo" preferences and sets
 * up the views and the list adapter. queryPatientList then adds a self entry and fetches the other
 * contacts, and once that reply arrives initPayOutpList sends the "getNeetPayClinics" query for
 * bindingPid. The reply refills myList, which the list adapter shares, and handler message 1 or 2
 * switches between the list and the no-content text. A pick in the popup resets bindingPid and
 * runs the query again, while tapping a row opens PayOutpMoneyActivity with that row's bean.
 */
package com.dallerio.pay.activity;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.inpatient.adapter.InCommonPatientListAdapter;
import com.dallerio.pay.adapter.PayOutpListAdapter;
import com.dallerio.pay.bean.PayOutpListBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *门诊缴费（未交费列表）	
 *
 */
public class PayOutpListActivity extends ActivitySupport {
	public ListView listView = null;
	public PayOutpListAdapter payOutpListAdapter = null;
	public List<PayOutpListBean> myList = new ArrayList<PayOutpListBean>();
	public TextView noContent;
	public Handler mHandler; 
	public TextView payoutpcommon_patient_name,payoutpcommon_common_patient_bindingPid;
	/**
	 * bindingPid starts from the preferences, but the first load can replace it with a contact
	 * matching username, and a popup pick replaces it again; each query and each loaded bean use
	 * its value at that moment.
	 */
	private  String bindingPid="",userId="",securityId="",shownBindingPid="";
	public ImageButton back_btn;
	SharedPreferences share = null;
	private List<CommonPatientBean> commonPatientList=new ArrayList<CommonPatientBean>();
	private InCommonPatientListAdapter inCommonPatientAdapter;
	private ImageView payoutpcommon_image_common_patient;
	private TextView fail;
	private String username="";
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_outp_list);
		// The dialog is stopped only in the unpaid query's callback, so it stays up through both
		// the contact request and the unpaid request.
		startProgressDialog();
		share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		bindingPid = share.getString("bindingPid", null);
		userId = share.getString("userId", null);
		securityId = share.getString("securityUserBaseinfoId", null);
		// username may be absent; then the stored name is shown and the stored bindingPid is
		// queried.
		username = getIntent().getStringExtra("username");
		initViews();
		payOutpListAdapter = new PayOutpListAdapter(getApplicationContext(),myList);
		listView.setAdapter(payOutpListAdapter);
		// This must come after initViews, because it attaches a click listener to
		// payoutpcommon_patient_name.
		queryPatientList();
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PayOutpListActivity.this,MainActivity.class));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(PayOutpListActivity.this,PayOutpMoneyActivity.class);
					Bundle bundle = new Bundle();
					// position indexes myList directly, which matches the rows because the adapter
					// was built over this same list object.
					bundle.putSerializable("payOutpMoney",myList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				
			}
		});
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 1 shows the list and what 2 shows the no-content text; both refresh the
				// adapter so it reflects the cleared or refilled myList.
				switch(msg.what){
				case 1:
					noContent.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					payOutpListAdapter.notifyDataSetChanged();
					break;
				case 2:
					noContent.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					payOutpListAdapter.notifyDataSetChanged();
					break;
				}
			}
		};
	}
	/**
	 * isFirst is true only when called from findCommonPatient. If username matches a contact name,
	 * that contact's bindingPid replaces the stored one; for example, with contacts self "Wang"
	 * (P1) and "Li" (P2) and username "Li", the query is sent with patientId P2. The loop stops at
	 * the first match, so with duplicate names the earliest entry wins, and the self entry comes
	 * first.
	 */
	public void initPayOutpList(boolean isFirst) {
		//需要先判断传递过来的用户名是否在联系人中存在，如存在则使用其绑定的病人ID
		JSONObject jo = new JSONObject();
		if(isFirst&&!StringUtil.isEmpty(username)){
			for(CommonPatientBean cpn:commonPatientList){
				if(cpn.getName().equals(username)){
					bindingPid = cpn.getBindingPid();
					break;
				}
			}
		}
		try {
			jo.put("patientId",bindingPid);
		} catch (JSONException e) {
			return;
		}
		Log.e("未交费记录查询条件：",  jo.toString());
		new GetDataTask(jo.toString(),"getNeetPayClinics", "attr"){
			@Override
			protected  void onPreExecute() {
			}
			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				Log.e("缴费号别列表：",  result);
				// The list is cleared before parsing, so rows from a previous patient are dropped
				// whatever the response.
				myList.clear();
				fail.setVisibility(View.GONE);
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						// flag "0" marks success; any other flag shows the fail text. On success,
						// an empty data array sends message 2 instead of 1.
						if("0".equals(flag)){
							JSONArray ja = jo.getJSONArray("data");
							if (ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									PayOutpListBean polb = JsonUtils.fromJson(
											(ja.get(i)).toString(),
											PayOutpListBean.class);
									// Each bean is stamped with the current bindingPid, so the
									// bean passed to PayOutpMoneyActivity carries the patient id.
									polb.setPID(bindingPid);
									myList.add(polb);
								}
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						}else{
							fail.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e1) {
						stopProgressDialog();
						fail.setVisibility(View.VISIBLE);
					}
				} else {
					stopProgressDialog();
					fail.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}
	
	// 初始视图对象
	private void initViews() {
		payoutpcommon_patient_name = (TextView) findViewById(R.id.payoutpcommon_patient_name);
		payoutpcommon_common_patient_bindingPid = (TextView) findViewById(R.id.payoutpcommon_common_patient_bindingPid);
		payoutpcommon_image_common_patient = (ImageView) findViewById(R.id.payoutpcommon_image_common_patient);//下拉箭头
		// When username is given, both inner branches show the same text, since an equal stored
		// name is the username itself.
		if(StringUtil.isEmpty(username)){
			payoutpcommon_patient_name.setText(share.getString("name", null));
		}else{
			if(share.getString("name", null).equals(username)){
				payoutpcommon_patient_name.setText(share.getString("name", null));
			}else{
				payoutpcommon_patient_name.setText(username);
			}
		}
		// The pid label always starts from the preferences, even when the first load switches to a
		// contact's pid; the popup reads this label.
		payoutpcommon_common_patient_bindingPid.setText(share.getString("bindingPid", null));
		fail = (TextView) findViewById(R.id.fail_context);
		listView = (ListView) findViewById(R.id.pay_outp_listview);
		noContent = (TextView) findViewById(R.id.noContent);
		back_btn = (ImageButton) findViewById(R.id.back_home);
	}
	/**
	 * Builds the self entry from the preferences with relationship "本人". It is always index 0 of
	 * commonPatientList, ahead of the fetched contacts.
	 */
	private void  queryPatientList(){
		CommonPatientBean self = new CommonPatientBean();
		self.setUserId(userId);
		self.setSecurityUserBaseinfoId(securityId);
		self.setName(share.getString("name", null));
		self.setIdNo(share.getString("idNo", null));
		self.setMobelPhone(share.getString("mobileTel", null));
		self.setSexName(share.getString("commConfigSexName", null));
		self.setBindingPid(share.getString("bindingPid", null));
		self.setRelationshipName("本人");
		commonPatientList.add(self);
		findCommonPatient();
		payoutpcommon_patient_name.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupwindow(v);
				payoutpcommon_image_common_patient.setImageResource(R.drawable.chat_arrow_expanded);
			}
		});
	}
	/**
	 * Sends phone_user_id, and on flag "0" appends each object in data as a CommonPatientBean
	 * after the self entry; parse errors are ignored.
	 */
	private void findCommonPatient(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone_user_id", userId);
		} catch (JSONException e) {
			// Returning here skips the task, so neither the contacts nor the unpaid list are
			// loaded.
			return;
		}
		new GetDataTask(jo.toString(),"findCommonPatient", "attr") {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected void onPostExecute(String result) {
				boolean notEmpty = StringUtil.notEmpty(result);
				try {
					if(notEmpty){
						JSONObject jObj = new JSONObject(result);
						String flag = jObj.getString("flag");
						if("0".equals(flag)){
							JSONArray ja = jObj.getJSONArray("data");
							if(ja != null){
								if(ja.length() > 0){
									for(int i = 0;i<ja.length();i++){
										CommonPatientBean bean = JsonUtils.fromJson(ja.getJSONObject(i).toString(),CommonPatientBean.class);
										commonPatientList.add(bean);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
				}
				// The unpaid list loads only after the contact list has been fetched. This
				// runs whatever the response, even an empty or unreadable one or a flag other
				// than "0", in which case only the self entry is in the list.
				initPayOutpList(true);
			}
		}.execute();
	}
	/**
	 * Builds a new popup and a new adapter over commonPatientList on every tap, and passes the
	 * adapter the pid currently shown in the label.
	 */
	private void popupwindow(View v){
		View popupView = LayoutInflater.from(this).inflate(R.layout.inout_common_patient_list, null);
		ListView commonPatientListView = (ListView) popupView.findViewById(R.id.inout_common_patient);
		final PopupWindow commonPopupwindow = new PopupWindow();
		inCommonPatientAdapter=new InCommonPatientListAdapter(this, commonPatientList);
		shownBindingPid = (String) payoutpcommon_common_patient_bindingPid.getText();
		inCommonPatientAdapter.setBindingPid(shownBindingPid);
		commonPatientListView.setAdapter(inCommonPatientAdapter);
		commonPopupwindow.setContentView(popupView);
		commonPopupwindow.setWidth(LayoutParams.MATCH_PARENT);
		commonPopupwindow.setHeight(LayoutParams.MATCH_PARENT);
		commonPopupwindow.setFocusable(true);
		commonPopupwindow.setTouchable(true);
		commonPopupwindow.setOutsideTouchable(true);	
		commonPopupwindow.setAnimationStyle(R.style.AnimBottom1);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		commonPopupwindow.setBackgroundDrawable(dw);
		// The popup is anchored below the tapped name and shifted 40 pixels down.
		commonPopupwindow.showAsDropDown(v,0,40);
		commonPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				payoutpcommon_image_common_patient.setImageResource(R.drawable.chat_arrow_normal);
			}
		});
		commonPatientListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonPatientBean commonPatientBean = (CommonPatientBean) inCommonPatientAdapter.getItem(position);
				// Hides the list and shows progress until the new query's callback shows one of
				// the views through the handler.
				listView.setVisibility(ListView.GONE);
				startProgressDialog();
				payoutpcommon_patient_name.setText(commonPatientBean.getName());
				payoutpcommon_common_patient_bindingPid.setText(commonPatientBean.getBindingPid());
				payoutpcommon_image_common_patient.setImageResource(R.drawable.chat_arrow_normal);
				bindingPid = commonPatientBean.getBindingPid();
				// false skips the username match, so the picked contact's pid is kept.
				initPayOutpList(false);
				commonPopupwindow.dismiss();
			}
			
		});
	}
}
