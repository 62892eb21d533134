/*
 * Confirms an outpatient registration and takes payment for it. onCreate reads the chosen
 * schedule, department and doctor from the launching intent, fills the patient fields from the
 * userInfo preferences, and shows the appointment summary. Submitting validates the form, checks
 * the patient against the server, then calls the appoint service to lock the slot. The AppointRe
 * record returned by that call supplies the order number used by all three payment paths
 * (UnionPay, Alipay, WeChat), so payment can start only after a successful lock. Background work
 * reports back through the main-thread handler with message codes 1, 5, SDK_PAY_FLAG and UPPAY,
 * and both pop-ups share one popupWindow field.
 */
package com.dallerio.appointment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velleVio.R;
import com.dallerio.appointment.adapter.PatientListAdapter;
import com.dallerio.appointment.bean.AlipayConfigAndroid;
import com.dallerio.appointment.bean.AppointRe;
import com.dallerio.appointment.bean.ClinicBean;
import com.dallerio.appointment.bean.Constants;
import com.dallerio.appointment.bean.PatientInfo;
import com.dallerio.appointment.bean.Scheduling;
import com.dallerio.appointment.bean.WechatOpenConfig;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.pay.activity.Result;
import com.dallerio.pay.activity.SignUtils;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.CustomProgressDialog;
import com.unionpay.UPPayAssistEx;
import com.weixin.bean.WXPayParams;
import com.weixin.util.Util;
import com.weixin.util.WXPayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约信息确认 (微信、支付宝)
 */
@SuppressLint("InlinedApi")
public class RegistrationRecordInfoConfirmActivity extends ActivitySupport implements
		View.OnClickListener,Handler.Callback,Runnable{

	public enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	/**
	 * Alipay credentials filled in by initConfig from the findAlipayConfig response and read by
	 * getOrderInfo and sign. Because they are static, they keep their values across instances of
	 * this activity.
	 */
	public static String PARTNER = "";
	public static String SELLER = "";
	public static String RSA_PRIVATE = "";
	public static String RSA_PUBLIC = "";

	/**
	 * Base server address; endpoint names such as appConsumeAction.do, registerSynAction.do and
	 * WXRegisterSynAction.do are appended to it directly, with no separator added.
	 */
	private static final String URL=PropertiesUtil.getProperty("PHONE_SERVER_URL");
	
	/**
	 * Sent as the tenantId query parameter in the UnionPay transaction-number request built in
	 * run.
	 */
	private static final String tenantId=PropertiesUtil.getProperty("TENANT_ID");
	
	/**
	 * Message code for Alipay results posted from the pay thread; it and UPPAY must stay distinct
	 * from the codes 1 and 5 that handleMessage also switches on.
	 */
	private static final int SDK_PAY_FLAG = 4;

	private TextView title;// 标题

	private TextView jiuzhenshijian;// 就诊时间
	private TextView guahaojine;// 挂号金额
	private TextView keshi;// 科室
	/**
	 * Label shown beside yisheng; viewAssignment hides both when the schedule type is "1".
	 */
	private TextView ys;//医生
	private TextView yisheng;// 医生
	private TextView haobie;// 号别
	private TextView help;// 帮助他人预约

	private EditText huanzhexingming;// 患者姓名
	private EditText phoneNum;// 联系电话
	private EditText shenfenzhenghao;// 患者身份证号
	private EditText jiuzhenhao;// 就诊号

	/**
	 * deptName, deptCode, doctorCode, doctorName and scheduling come from the launching intent in
	 * initData and are sent with the appoint request; deptName also drives the department rules in
	 * isRules.
	 */
	private String deptName;
	private String deptCode;
	private String doctorCode;
	private String doctorName;
	private Scheduling scheduling;

	private Button submit; // 挂号确认

	private ImageButton back;// 后退

	private SharedPreferences share;

	/**
	 * The patient being registered. These fields are prefilled from preferences, replaced when a
	 * contact is picked in the patient pop-up, and overwritten with the trimmed form values in
	 * checkInfo before appoint sends them.
	 */
	private String name;
	private String idNo;
	private String patientId;
	private String mobileTel;

	/**
	 * Created in onCreate on the main thread, so messages posted by the payment threads and tasks
	 * are handled on the UI thread by handleMessage.
	 */
	private Handler handler = null;

	// 星期
	private SimpleDateFormat weekSdf = new SimpleDateFormat("E");
	/**
	 * Parses scheduling clinic dates; viewAssignment pairs it with weekSdf, which formats the
	 * weekday name in the default locale.
	 */
	private SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * initRelationshipBean puts the signed-in user at index 0 and then appends the server
	 * contacts; the pop-up adapter wraps this same list.
	 */
	private List<CommonPatientBean> relationshipList = new ArrayList<CommonPatientBean>();

	/**
	 * Shared by the payment-way and patient pop-ups; the one created last is the one held here.
	 */
	private PopupWindow popupWindow;// 支付方式弹窗

	private PatientListAdapter adapter;

	private RadioGroup payway;// 支付方式

	// 常用联系人模块
	private CommonPatientBean bean;
	private String userId;

	// 支付宝
	private static final String WAY = "0";// 手机支付
	// 银联
	private static final int UPPAY = 272;
	/**
	 * Passed unchanged as the mode argument to UPPayAssistEx.startPay.
	 */
	private static final String mMode = "00";
	/**
	 * UnionPay transaction number. It stays empty unless the UPPAY message delivers one, and
	 * successPay copies it into ClinicBean as the payment transaction number.
	 */
	private String up_tn = "";

	/**
	 * Result of the last successful appoint call; getOutTradeNo reads its record id as the order
	 * number for every payment path.
	 */
	AppointRe re = new AppointRe();

	//微信
	private WXPayParams wxPayParams = new WXPayParams();
	/**
	 * WeChat request state: weixinPay fills wxPayParams and GetPrepayIdTask reads it. That task
	 * then builds req from the prepay response and sends it through msgApi.
	 */
	private PayReq req = new PayReq();
	private Map<String,String> resultunifiedorder;
	private IWXAPI msgApi = null;
	private String APP_ID = "";




	/**
	 * Applies department rules using the ID number. The sex digit is the last character of a
	 * 15-character number or the second-to-last of a longer one, and an odd digit blocks
	 * departments whose name contains 产科 or 妇科. For example, an 18-character number whose 17th
	 * character is 3 gives 3 % 2 = 1 and is refused. Returns true when deptName is null or no rule
	 * fails; on false it has already closed the progress dialog and shown the reason.
	 */
	private boolean isRules() {
		if (NaNN.isNotNull(deptName)) {
			String sex = idNo.length() == 15 ? idNo.substring(14)
					: idNo.substring(idNo.length() - 2, idNo.length() - 1);
			if (Integer.parseInt(sex) % 2 != 0
					&& (deptName.indexOf("产科") != -1 || deptName.indexOf("妇科") != -1)) {
				stopProgressDialog();
				Utils.show(getApplicationContext(), "您是男性，不能挂" + deptName
						+ "的号");
				return false;
			} else if (deptName.indexOf("儿科") != -1) {
				String birthday_year;
				if (idNo.length() == 15) {
					birthday_year = "19" + idNo.substring(6, 8);
				} else {
					birthday_year = idNo.substring(6, 10);
				}
				String now_year = new SimpleDateFormat("yyyy")
						.format(new Date());

				if (Integer.parseInt(now_year) - Integer.parseInt(birthday_year) >= 16) {
					stopProgressDialog();
					Utils.show(getApplicationContext(), "您是成年人，不能挂"
							+ deptName + "的号");
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * Loads the Alipay configuration and only then calls pay, because getOrderInfo and sign read
	 * the static fields set here. An empty response, a non-0 flag or a JSON error ends with a
	 * toast and no payment; the progress dialog is closed first in every case.
	 */
	private void initConfig() {
		new GetDataTask("", "findAlipayConfig", "attr") {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "加载支付宝失败");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							JSONObject jdata = jo.getJSONObject("data");
							AlipayConfigAndroid config = JsonUtils.fromJson(
									jdata.toString(), AlipayConfigAndroid.class);
							RSA_PRIVATE = config.getPrivateKey();
							RSA_PUBLIC = config.getPublicKey();
							PARTNER = config.getPartner();
							SELLER = config.getPartnerName();

							Log.e("RSA_PUBLIC", RSA_PUBLIC);
							Log.e("PARTNER", PARTNER);
							Log.e("SELLER", SELLER);
							
							pay();
						} else {
							Utils.show(getApplicationContext(), "加载支付宝失败");
						}
					} catch (JSONException e) {
						Utils.show(getApplicationContext(), "加载支付宝失败");
					}
				}
			}
		}.execute();
	}

	/**
	 * Binds the views and listeners and prefills the form with the signed-in user from share,
	 * which onCreate must have opened before this runs.
	 */
	private void initView() {
		submit = (Button) findViewById(R.id.submit_guahao);
		submit.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);

		jiuzhenshijian = (TextView) findViewById(R.id.jiuzhenshijian_info);
		guahaojine = (TextView) findViewById(R.id.guahaojine_info);
		keshi = (TextView) findViewById(R.id.keshi_info);
		yisheng = (TextView) findViewById(R.id.yisheng_info);
		haobie = (TextView) findViewById(R.id.haobie_info);

		huanzhexingming = (EditText) findViewById(R.id.huanzhexingming_info);
		phoneNum = (EditText) findViewById(R.id.lianxidianhua_info);
		shenfenzhenghao = (EditText) findViewById(R.id.shenfenzhenghao_info);
		jiuzhenhao = (EditText) findViewById(R.id.jiuzhenhao_info);

		help = (TextView) findViewById(R.id.titarenguahao_info);
		help.setOnClickListener(this);

		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);

		ys = (TextView) findViewById(R.id.ys_info);
		
		//本人
		mobileTel = share.getString("mobileTel", "");
		name = share.getString("name", "");
		idNo = share.getString("idNo", "");
		patientId = share.getString("bindingPid", "");
		// Uses a null default, unlike the other keys, so a missing userId stays null rather than
		// empty.
		userId = share.getString("userId", null);

		phoneNum.setText(mobileTel);
		huanzhexingming.setText(name);
		shenfenzhenghao.setText(idNo);
		jiuzhenhao.setText(patientId);

	}

	/**
	 * Builds the visit-time text as clinic date, weekday and schedule time description separated
	 * by spaces. If the date fails to parse, the weekday is left out; if the clinic date is null,
	 * the text is empty.
	 */
	private void viewAssignment() {
		title.setText("预约信息确认");

		StringBuffer sb = new StringBuffer("");
		String clinicDate = scheduling.getClinic_date();
		if (clinicDate != null) {
			sb.append(clinicDate);
			sb.append(" ");
			Date date = null;
			try {
				date = dateSdf.parse(clinicDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				sb.append(weekSdf.format(date));
				sb.append(" ");
			}
			sb.append(scheduling.getTime_desc() == null ? "" : scheduling
					.getTime_desc());
		}

		jiuzhenshijian.setText(sb.toString());// 就诊时间
		yisheng.setText(doctorName);// 医生
		
		// Schedule type "1" hides both the doctor label and the doctor name; other types show
		// them.
		if ("1".equals(scheduling.getType())) {
			yisheng.setVisibility(View.GONE);
			ys.setVisibility(View.GONE);
		}
		
		// The fee string is shown as stored with 元 appended; run and weixinPay later convert the
		// same string to the smallest currency unit.
		guahaojine.setText(scheduling.getFee() + "元");// 挂号金额
		
		
		keshi.setText(deptName);// 科室

		haobie.setText(scheduling.getClinic_label());// 号别
	}

	/**
	 * Rebuilds relationshipList with the signed-in user from preferences first, labelled 本人, then
	 * queries findCommonPatient with phone_user_id and appends its entries. The response arrives
	 * after onClick has already created the pop-up and its adapter, so message 5 can refresh that
	 * adapter; a non-0 flag appends nothing.
	 */
	private void initRelationshipBean() {
		relationshipList.clear();
		CommonPatientBean me = new CommonPatientBean();
		me.setId(share.getString("userId", ""));
		me.setIdNo(share.getString("idNo", ""));
		me.setSecurityUserBaseinfoId(share.getString("securityUserBaseinfoId", ""));
		me.setSexName(("1".equals(share.getString("commConfigSexId", ""))) ?"男":"女");
		me.setMobelPhone(share.getString("mobileTel", ""));
		me.setName(share.getString("name", ""));
		me.setBindingPid(share.getString("bindingPid", ""));
		me.setRelationshipName("本人");
		
		me.setSecurityUserBaseinfoId(share.getString("securityUserBaseinfoId", ""));
		me.setSexName(share.getString("commConfigSexName", ""));
		
		relationshipList.add(me);
		
		// Re-reads the same userInfo preferences that onCreate opened, refreshing userId before it
		// is sent.
		share = getApplicationContext().getSharedPreferences("userInfo",
				MODE_PRIVATE);
		userId = share.getString("userId", null);
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone_user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("常用就诊人: ", jo.toString());

		new GetDataTask(jo.toString(), "findCommonPatient", "attr") {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("常用联系人结果: ", result);
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jreturn = new JSONObject(result);
						String flag = jreturn.getString("flag");
						if ("0".equals(flag)) {
							JSONArray ja = jreturn.getJSONArray("data");
							if (ja != null && ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									CommonPatientBean bean = JsonUtils
											.fromJson(ja.getJSONObject(i)
													.toString(),
													CommonPatientBean.class);
									relationshipList.add(bean);
								}
							}
							handler.sendEmptyMessage(5);
						}
					} catch (JSONException e) {
						stopProgressDialog();
						Utils.show(getApplicationContext(), "查询常用联系人结果失败！");
					}
				} else {
					stopProgressDialog();
					Utils.show(getApplicationContext(), "查询常用联系人结果失败！");
				}
			}
		}.execute();
	}

	/**
	 * The launching intent must carry these extras; scheduling in particular is read by
	 * viewAssignment, appoint and every payment path.
	 */
	private void initData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		doctorName = (String) bundle.getSerializable("doctorName");
		deptCode = (String) bundle.getSerializable("deptCode");
		deptName = (String) bundle.getSerializable("deptName");
		doctorCode = (String) bundle.getSerializable("doctorCode");
		scheduling = (Scheduling) bundle.getSerializable("scheduling");
	}

	/**
	 * Order matters here. handler and share must exist before initView reads preferences or any
	 * task posts a message, and initData must run before viewAssignment reads scheduling.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_record_info_confirm);
		handler = new Handler(this);

		share = getApplicationContext().getSharedPreferences("userInfo",
				MODE_PRIVATE);

		initData();
		initView();
		viewAssignment();
	}

	/**
	 * Validates the form, then confirms the patient with findInfoByPatientId before appointing.
	 * The first empty field stops the check with a toast and closes the dialog opened by onClick.
	 * Otherwise the trimmed values replace name, idNo, mobileTel and patientId before isRules
	 * runs, because isRules reads idNo from the field.
	 */
	public void checkInfo() {
		// 请填写病人信息
		String name_ = (huanzhexingming.getText() == null) ? "" : huanzhexingming
				.getText().toString().trim();
		String idNo_ = (shenfenzhenghao.getText() == null) ? "" : shenfenzhenghao
				.getText().toString().trim();
		String phone_ = (phoneNum.getText() == null) ? "" :  phoneNum.getText().toString()
				.trim();
		String patientId_ = (jiuzhenhao.getText() == null) ? "" : jiuzhenhao.getText().toString().trim();

		
		if (NaNN.isNull(name_)) {
			stopProgressDialog();
			Utils.show(getApplicationContext(), "请填写姓名");
		} else if (NaNN.isNull(idNo_)) {
			stopProgressDialog();
			Utils.show(getApplicationContext(), "请填写身份证号");
		} else if (NaNN.isNull(phone_)) {
			stopProgressDialog();
			Utils.show(getApplicationContext(), "请填写手机号");
		} else if (NaNN.isNull(patientId_)) {
			stopProgressDialog();
			Utils.show(getApplicationContext(), "请填写就诊号");
		} else {
			name = name_;
			idNo = idNo_;
			mobileTel = phone_;
			patientId = patientId_;
			if (isRules()) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("patientId", patientId_);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The response is compared against these final copies of the submitted values, so
				// a later change to the fields, such as a pop-up selection, does not affect this
				// check.
				final String expectedName = name_;
				final String expectedIdNo = idNo_;
				final String expectedPatientId = patientId_;
				new GetDataTask(jo.toString(), "findInfoByPatientId", "attr") {

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected void onPostExecute(String result) {
						if (StringUtil.notEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								String flag = json.getString("flag");
								if ("0".equals(flag)) {
									JSONObject jdata = json
											.getJSONObject("data");
									if (jdata != null) {
										PatientInfo pInfo = JsonUtils
												.fromJson(jdata.toString(),
														PatientInfo.class);
										// 身份证号
										String pIdno = pInfo.getIdNo();
										// 身份证号不为空校验
										if (pIdno != null
												&& pIdno.length() > 0) {
											// When the server record has an ID number, the name,
											// ID number and patient id must all exactly equal the
											// trimmed form values.
											if (expectedName.equals(pInfo
													.getName())
													&& expectedIdNo.equals(pInfo
															.getIdNo())
													&& expectedPatientId
															.equals(pInfo
																	.getPatientId())) {
												Log.e("有idNo校验", "成功");
												appoint();
											} else {
												stopProgressDialog();
												Utils.show(
														getApplicationContext(),
														"就诊人信息不匹配,请重新填写");
											}
										} else {
											// With no ID number on record, only the name and
											// patient id are compared; isRules has already checked
											// the entered ID number.
											if (expectedName.equals(pInfo
													.getName())
													&& expectedPatientId
															.equals(pInfo
																	.getPatientId())) {
												appoint();
												Log.e("没有idNo校验", "成功");
											} else {
												stopProgressDialog();
												Utils.show(
														getApplicationContext(),
														"就诊人信息不匹配，请重新填写");
											}

										}

									}

								} else if ("1".equals(flag)) {
									// Flag 1 means the server found no such patient.
									Utils.show(getApplicationContext(),
											"就诊人不存在!");
									stopProgressDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								stopProgressDialog();
								Utils.show(getApplicationContext(), "挂号失败!");
							}

						} else {
							stopProgressDialog();
							Utils.show(getApplicationContext(), "挂号失败!");
						}
					}
				}.execute();

			}
		}
	}

	/**
	 * Opens the given record page with a ClinicBean built from the current patient fields and
	 * schedule, and finishes this activity so Back does not return to the form. chargeType is "0"
	 * from the Alipay path and "2" from the UnionPay result. The creation time is the device clock
	 * at this moment.
	 */
	private void successPay(Class clazz, String chargeType) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		Bundle bundle = new Bundle();
		ClinicBean clinicBean = new ClinicBean();

		clinicBean.setPatientid(patientId);

		clinicBean.setVisittime(scheduling.getClinic_date());

		clinicBean.setCliniclocalregistfee(scheduling.getFee());
		clinicBean.setCliniclabel(scheduling.getClinic_label());
		clinicBean.setClinictimedesc(scheduling.getTime_desc());

		clinicBean.setPatientname(name);
		clinicBean.setPatientidno(idNo);

		clinicBean.setDeptName(deptName);

		clinicBean.setChargeType(chargeType);
		// Empty unless a UnionPay transaction number was received.
		clinicBean.setPaymenttransno(up_tn);

		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curTime=sdf.format(new Date());
		clinicBean.setCliniccreatetime(curTime);
		clinicBean.setClinicposition(scheduling.getAddress()==null ? "": scheduling.getAddress());

		bundle.putSerializable("clinicBean", clinicBean);
		intent.putExtras(bundle);

		startActivity(intent);
		finish();
	}

	/**
	 * Runs on the main thread for each posted code: 1 after the slot is locked, SDK_PAY_FLAG with
	 * the Alipay result string, 5 after contacts load, and UPPAY with the transaction number or
	 * null. Returning false passes the message on to the Handler's own handleMessage, which is not
	 * overridden here.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 锁号成功，选择支付方式
			stopProgressDialog();
			initPayWayPopuptWindow();
			popupWindow.showAtLocation((View) findViewById(R.id.my_layout),
					Gravity.CENTER, 0, 0);
			break;
		case SDK_PAY_FLAG:
			Result resultObj = new Result((String) msg.obj);
			String resultStatus = resultObj.resultStatus;

			// Status 9000 is handled as paid and leads to the record page with charge type "0".
			// Status 8000 only shows that the result is being confirmed and keeps the user here,
			// as does any other status.
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();

				successPay(RegistrationRecordDetailActivity.class, "0");

			} else {
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 5:
			stopProgressDialog();
			adapter.notifyDataSetChanged();
			break;
		case UPPAY:
			stopProgressDialog();
			Log.e("银联异步线程进入", " " + msg.obj);
			// A null or empty number means run could not get a reply, because tn stays null after
			// any exception in its request.
			if (msg.obj == null || ((String) msg.obj).length() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {

				String tn = (String) msg.obj;

				up_tn = tn;

				doStartUnionPayPlugin(this, tn, mMode);
			}
			break;

		}

		return false;
	}

	/**
	 * Submitting opens the progress dialog before checkInfo, and the failure branches in
	 * checkInfo, isRules and appoint close it. The contacts path starts the async query before
	 * building the pop-up, so the adapter already exists when message 5 arrives.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.titarenguahao_info:
			// 查询常用联系人
			initRelationshipBean();
			initPatientPopupWindow();
			break;
		case R.id.submit_guahao:
			// 挂号
			startProgressDialog();
			checkInfo();
			break;
		}
	}

	/**
	 * Builds and shows the payment-way pop-up after a successful lock. Its confirm button
	 * dismisses the pop-up, clears popupWindow and calls registered, which reads the checked
	 * option from payway.
	 */
	private void initPayWayPopuptWindow() {
		// 获取自定义布局文件的视图
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.pay_way_window, null);

		popupWindow = new PopupWindow();

		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);

		Button submit = (Button) popupWindow_view
				.findViewById(R.id.submit_pay);
		payway = (RadioGroup) popupWindow_view
				.findViewById(R.id.zhifufangshi_info);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//隐藏取消
				if (popupWindow != null && popupWindow.isShowing()) {

					popupWindow.dismiss();
					popupWindow = null;
				}

				registered();
			}
		});

		popupWindow.setContentView(popupWindow_view);

		// 使其聚集
		popupWindow.setFocusable(true);

		// 设置动画
		popupWindow.setAnimationStyle(R.style.AnimBottom1);

		// 设置背景半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		// This second setAnimationStyle replaces AnimBottom1 set above, so mystyle is the
		// animation used.
		popupWindow.setAnimationStyle(R.style.mystyle);

		popupWindow.showAtLocation((View) findViewById(R.id.my_biaoti),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows the contacts list at the bottom of my_layout. Tapping an entry copies its name, phone,
	 * ID number and binding pid into the fields and the form, so the next submit registers that
	 * person.
	 */
	private void initPatientPopupWindow() {
		// 获取自定义布局文件的视图
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.my_patient_list, null);

		popupWindow = new PopupWindow();

		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);

		// 病人列表
		ListView lv = (ListView) popupWindow_view.findViewById(R.id.patient_list);
		// The adapter wraps relationshipList itself, so entries appended later by
		// initRelationshipBean appear once message 5 calls notifyDataSetChanged.
		adapter = new PatientListAdapter(relationshipList,
				RegistrationRecordInfoConfirmActivity.this);
		lv.setAdapter(adapter);
	
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				
				name =relationshipList.get(position).getName();
				mobileTel = relationshipList.get(position).getMobelPhone();
				idNo = relationshipList.get(position).getIdNo();
				// The patient id comes from getBindingPid, matching the bindingPid preference key
				// that initView uses to prefill jiuzhenhao for the signed-in user.
				patientId = relationshipList.get(position).getBindingPid();

				phoneNum.setText(mobileTel);
				huanzhexingming.setText(name);
				shenfenzhenghao.setText(idNo);
				jiuzhenhao.setText(patientId);
					
			}
		});

		popupWindow.setContentView(popupWindow_view);

		// 使其聚集
		popupWindow.setFocusable(true);

		// 设置动画
		popupWindow.setAnimationStyle(R.style.AnimBottom1);

		// 设置背景半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.mystyle);
		popupWindow.showAtLocation((View) findViewById(R.id.my_layout), Gravity.BOTTOM,
				0, 0);
	}

	/**
	 * Starts the selected payment channel. UnionPay runs this activity's run on a new thread,
	 * while Alipay and WeChat each load their configuration first. When no option is checked, none
	 * of the branches runs.
	 */
	private void registered() {

		int selectId = payway.getCheckedRadioButtonId();

		// startProgressDialog normally created the dialog at submit time, so this message is set
		// only when no dialog exists yet.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在启动支付控件...");
		}
		progressDialog.show();

		if (selectId == R.id.yinlian_info) {
			new Thread(this).start();
		}
		else if(selectId == R.id.zhifubao_info) {
			initConfig();
		}
		else if (selectId == R.id.weixin_info){
			initWechatConfig();
		}
	}

	//挂号
	private void appoint() {
		// Sends the patient, schedule and fee to the appoint service to lock the slot. Flag 0
		// stores the AppointRe in re and posts message 1 to open payment. Flag 2 means an unpaid
		// registration already exists and is offered through doAlertDialog; any other flag shows
		// the server's err text. The dialog is closed before the response is examined.
		JSONObject jo = new JSONObject();

		try {

			jo.put("name", name);
			jo.put("idCardNo", idNo);
			jo.put("clinicDate", scheduling.getClinic_date());
			jo.put("timeDesc", scheduling.getTime_desc());
			jo.put("clinicLabel", scheduling.getClinic_label());
			jo.put("patientId", patientId);
			jo.put("tel", mobileTel);
			jo.put("deptName", deptName);
			jo.put("deptCode", deptCode);
			// visitId falls back to the signed-in user id from preferences when bean is null.
			if (bean == null) {
				jo.put("visitId", share.getString("userId", ""));
			} else {
				jo.put("visitId", bean.getId());
			}
			jo.put("userId", userId);
			jo.put("registFee", scheduling.getFee());
			jo.put("doctorCode", doctorCode);
			jo.put("clinicTypeName", scheduling.getHl());
			jo.put("clinicAddr", scheduling.getAddress());
			Log.e("锁号条件", jo.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		new GetDataTask(jo.toString(), "appoint", "attr") {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("预约锁号：", result);
				stopProgressDialog();
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							Message msg = new Message();
							re = JsonUtils.fromJson(jo.getJSONObject("data")
									.toString(), AppointRe.class);

							msg.what = 1;
							msg.obj = re;
							handler.sendMessage(msg);
						} else if ("2".equals(flag)){
							AppointRe unpaid = JsonUtils.fromJson(jo.getJSONObject("data")
									.toString(), AppointRe.class);
							doAlertDialog(unpaid);
						} else {
							Utils.show(getApplicationContext(),
									jo.getString("err"));
						}
					} catch (JSONException e) {
						Utils.show(getApplicationContext(), "挂号失败!");
					}

				} else {
					Utils.show(getApplicationContext(), "挂号失败!");
				}

			}

		}.execute();
	}

	/**
	 * Builds the Alipay order string, signs it with RSA_PRIVATE, URL-encodes the signature and
	 * appends it with the sign type, giving partner="…"&…&it_b_pay="30m"&sign="…"&sign_type="RSA".
	 * PayTask.pay blocks until the user finishes, so it runs on a new thread and its result string
	 * returns to handleMessage as SDK_PAY_FLAG.
	 */
	public void pay() {

		 String orderInfo = getOrderInfo("门诊挂号", "门诊挂号",
		 scheduling.getFee());
		String sign = sign(orderInfo);
		try {
			// UTF-8 is always supported, so the raw signature would be used only if this encoding
			// threw.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
				+ getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(RegistrationRecordInfoConfirmActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + URL + "registerSynAction.do"
				+ "\"";
		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// Every value is wrapped in double quotes and pairs are joined with &, and pay signs
		// exactly this string, so any change here changes what is signed.
		return orderInfo;

	}

	/**
	 * get the out_trade_no for an order. 获取商户订单号
	 * 
	 */
	public String getOutTradeNo() {
		// Empty until appoint succeeds; after that, the record id of the locked registration
		// serves as the merchant order number for Alipay, UnionPay and WeChat.
		return re == null ? "" : re.getRecordId();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * UnionPay step, run on a worker thread. It requests a transaction number from
	 * appConsumeAction.do and then posts UPPAY, carrying null when the request throws. For
	 * example, a fee of "25.5" becomes 25.5 * 100 = 2550.0, rounded to "2550" as txnAmt.
	 */
	@Override
	public void run() {
		Double amount = Double.parseDouble(scheduling.getFee()) * 100;
		String txnAmt = String.valueOf(Math.round(amount));

		String tn = null;
		InputStream is = null;
		try {
			StringBuffer url = new StringBuffer();
			url.append(URL+"appConsumeAction.do");
			url.append("?orderId=").append(getOutTradeNo());
			url.append("&txnAmt=").append(txnAmt);
			url.append("&way=").append(WAY);
			url.append("&tenantId=").append(tenantId);
			URL myURL = new URL(url.toString());
			URLConnection ucon = myURL.openConnection();
			// Only the connect wait is limited, to 120000 ms (two minutes); no read timeout is set
			// here.
			ucon.setConnectTimeout(120000);
			is = ucon.getInputStream();
			int i = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads the body one byte at a time; toString then decodes it with the platform
			// default charset.
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			tn = baos.toString();
			is.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("1111111111111111111111111111111111", e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.e("1111111111111111111111111111111111", String.valueOf(tn));
		Message msg = handler.obtainMessage();
		msg.obj = tn;
		msg.what = UPPAY;
		handler.sendMessage(msg);

	}

	/**
	 * Launches the UnionPay plugin with the transaction number and offers to install it when
	 * startPay reports PLUGIN_NOT_FOUND. The outcome of a completed payment arrives in
	 * onActivityResult.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
		// 控件未安装或需要升级
		if (ret == UPPayAssistEx.PLUGIN_NOT_FOUND) {
			Log.e("需要重新安装控件", " plugin not found or need upgrade!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");

			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The negative button, labelled 确定, is the one that installs the plugin; the positive
			// button, 取消, only dismisses.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(RegistrationRecordInfoConfirmActivity.this);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		Log.e("-----------------------", "" + ret);
	}

	/**
	 * Handles the UnionPay result from the pay_result extra for any request code. Success opens
	 * the paid record page, and fail or cancel opens the unpaid page, each with charge type "2";
	 * null data or any other value does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				// 跳转到支付成功页面
				successPay(RegistrationRecordDetailActivity.class, "2");

			} else if (payResult.equalsIgnoreCase("fail")) {

				successPay(RegistrationRecordDetailNoPayActivity.class, "2");

			} else if (payResult.equalsIgnoreCase("cancel")) {
				successPay(RegistrationRecordDetailNoPayActivity.class, "2");

			}

		}
	}

	/**
	 * Creates the dialog once with the 正在挂号... message and reuses it afterward, so later calls
	 * show whichever message it was created with.
	 */
	@Override
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在挂号...");
		}
		progressDialog.show();

	}

	/**
	 * Offers to pay an existing unpaid registration returned with flag 2. Choosing 是 copies its
	 * fields, including the record id as cliniclocalindex, into a ClinicBean, opens the unpaid
	 * record page and finishes this activity; 否 only closes the dialog.
	 */
	private void doAlertDialog(final AppointRe ar) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");

		builder.setMessage("您有未支付的挂号费，是否支付？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (ar != null) {
					ClinicBean cb = new ClinicBean();
					cb.setVisittime(ar.getVisitTime());
					cb.setClinicposition(ar.getClinicPosition());
					cb.setPatientidno(ar.getPatientIdNo());
					cb.setPatientname(ar.getPatientName());
					cb.setCliniclabel(ar.getClinicLable());
					cb.setCliniclocalregistfee(ar.getFee());
					cb.setDeptName(ar.getDeptName());

					cb.setCliniccreatetime(ar.getCreateTime());
					cb.setClinictimedesc(ar.getTimeDesc());
					cb.setCliniclocalindex(ar.getRecordId());

					Intent intent = new Intent(RegistrationRecordInfoConfirmActivity.this,
							RegistrationRecordDetailNoPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("clinicBean", cb);
					intent.putExtras(bundle);

					startActivity(intent);
					finish();
				}
			}
		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	/**
	 * Loads WeChat settings into the static Constants fields, which weixinPay reads, and only then
	 * starts weixinPay with the locked record id and the fee. Failures end with a toast.
	 */
	private void initWechatConfig() {
		new GetDataTask("", "wechatConfig", "attr") {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "加载微信失败");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							JSONObject jdata = jo.getJSONObject("data");
							WechatOpenConfig config = JsonUtils.fromJson(
									jdata.toString(), WechatOpenConfig.class);
							Constants.APP_ID=config.getAppid();
							Constants.ACCESS_TOKEN=config.getAccessToken();
							Constants.APP_SECRET = config.getAppsecret();
							Constants.PARTNER_ID = config.getPartnerId();
							Constants.PARTNER_KEY = config.getPartnerKey();
							Constants.IP = config.getIp();

							Log.e("微信config",config.getAppid());
							Log.e("微信config",Constants.APP_ID);
							Log.e("微信config",Constants.PARTNER_ID);
							weixinPay("门诊挂号", getOutTradeNo(), scheduling.getFee());

						} else {
							Utils.show(getApplicationContext(), "加载微信失败");
						}
					} catch (JSONException e) {
						Utils.show(getApplicationContext(), "加载微信失败");
					}
				}
			}
		}.execute();
	}



	//微信请求支付
	@SuppressWarnings("unchecked")
	private void weixinPay(String clinicLabel,String paymentBillNo,String clinicPrice){

		// Registers the app id, fills wxPayParams for a unified order and starts GetPrepayIdTask,
		// which reads those params on its background thread.
		msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
		msgApi.registerApp(Constants.APP_ID);

		wxPayParams.setApiKey(Constants.PARTNER_KEY);// 商户秘钥
		wxPayParams.setAppId(Constants.APP_ID);//应用号
		wxPayParams.setBody(clinicLabel);// 交易内容
		wxPayParams.setMchId(Constants.PARTNER_ID);// 商户ID
		wxPayParams.setNotifyUrl(URL+"WXRegisterSynAction.do");// 微信服务器回调路径
		wxPayParams.setOutTradeNo(paymentBillNo);// 唯一编号
		wxPayParams.setSpbillCreateIp(Constants.IP);// 服务器IP
		wxPayParams.setNonceStr(WXPayUtil.genNonceStr());
		// The total is sent in the smallest unit: "25.5" times 100 is 2550.0, sent as "2550".
		// intValue drops any remaining fraction, so "25.505" gives 2550.
		BigDecimal total = new BigDecimal(clinicPrice);// 请求支付金额
		if (total != null) {
			total = total.multiply(new BigDecimal(100));
		}

		wxPayParams.setTotalFee(total.intValue() + "");
		wxPayParams.setTradeType("APP");

		GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		getPrepayId.execute();
	}

	/**
	 *
	 * 获取微信支付Id
	 *
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

		private ProgressDialog dialog;

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		/**
		 * Builds the pay request from the unified-order response map, hands it to the WeChat
		 * client through msgApi, and then opens MainActivity without finishing this activity.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Map<String, String> result) {


			stopProgressDialog();

				resultunifiedorder = result;
			Log.e("resultunifiedorder",resultunifiedorder.toString());
				WXPayUtil.genPayReq(req,resultunifiedorder,wxPayParams);

				msgApi.registerApp(Constants.APP_ID);
				msgApi.sendReq(req);

				Utils.show(getApplicationContext(), "正在请求支付，请稍后……");
			Intent intent = new Intent(RegistrationRecordInfoConfirmActivity.this,MainActivity.class);
			startActivity(intent);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Posts the XML built by genProductArgs to the unified-order endpoint and parses the reply
		 * into a map; this network call runs off the main thread.
		 */
		@Override
		protected Map<String, String> doInBackground(Void... params) {

			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = WXPayUtil.genProductArgs(wxPayParams);

			Log.e("orion", entity);

			byte[] buf = Util.httpPost(url, entity);
			String content = new String(buf);
			Log.e("orion", content);
			Map<String,String> xml = WXPayUtil.decodeXml(content);
			return xml;
		}
	}
}
