/*
 * Shows a patient's outpatient medical records in a list filtered by date range, doctor and
 * diagnosis, and lets the user switch which patient the records belong to. onCreate reads the
 * logged-in user from the "userInfo" preferences, wires the month, quarter, year and all tabs, and
 * triggers the first load for the current month. Every filter change, search result or patient
 * switch updates the shared query fields and calls initOutpMrList. That method's background
 * request refills myList, then posts message 2 to mHandler, which binds a fresh adapter to the
 * list. Tapping a record forwards its identifiers plus the active filters to the detail screen as
 * one JSON string.
 */
package com.dallerio.outp.activity;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.dallerio.outp.adapter.OutpMrAdapter;
import com.dallerio.outp.bean.OutpMrBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.TimeFormatUtil;
import com.dallerio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.查询门诊病历信息2.绑定病历信息3.门诊病历查询
 */
public class OutpMrActivity extends ActivitySupport implements
		AbsListView.OnScrollListener {
	/** 返回按钮 */
	public ImageButton back_btn;
	/** 查询按钮 */
	public ImageButton search_btn;
	/**
	 * Receives what 2 from initOutpMrList's result callback to bind the loaded records; it is
	 * assigned at the end of onCreate and must exist before any load result is handled.
	 */
	public Handler mHandler;
	/** 门诊病历列表 */
	public ListView listView = null;
	/** 门诊病历adapter */
	public OutpMrAdapter outpmradapter = null;
	/** 门诊病历对象 */
	public List<OutpMrBean> myList = new ArrayList<OutpMrBean>();
	/** 查询条件开始时间 */
	public String visitDateStart = "";
	/** 查询条件结束时间 */
	public String visitDateEnd = "";
	/** 查询条件机构名称 */
	public String orgName = "";
	/** 查询条件 出诊医生 */
	public String doctor = "";
	/** 查询条件就诊描述 */
	public String desc = "";
	/** 查询条件疾病诊断 */
	public String nameOfDiseaseDiagnosis = "";
	/** 显示项开始记录数 */
	public int pageNo = 0;
	/** 显示项结束记录数 */
	public int pageSize = Integer.MAX_VALUE;
	/** 总记录数 */
	public int totalCount = 0;
	public String dataFlag = "0";
	private TextView outp_show_text; // 暂无门诊病历信息展示文字

	private LinearLayout outp_current_month_search; // 本月
	private LinearLayout outp_current__quarter_search; // 本季度
	private LinearLayout outp_current_year_search; // 本年度
	private LinearLayout outp_current_all_search; // 全部

	private TextView year_txt; // 本年度
	private TextView quarter_txt; // 本季度
	private TextView month_txt; // 本月
	private TextView all_txt; // 全部

	private TextView outp_to_search; // 查询按钮

	/**
	 * Set in onScroll to one past the last visible row: first visible 5 with 8 rows visible gives
	 * 13, which matches an adapter count of 13 when the bottom is reached.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可视项总数
	/**
	 * Adds the size of each successful batch and is not reset between reloads, so it counts rows
	 * received over the activity's life.
	 */
	private int mCont = 0; // 数据条数
	/**
	 * Starts true and is only read in onScrollStateChanged.
	 */
	private Boolean scrollFlag = true;// 标记是否滚动
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	private Map<String, String> map = new HashMap<String, String>();

	private SharedPreferences share;// 偏好参数
	private String userId;// 用户编号

	/**
	 * Sent as "securityId" in every record query; starts from the stored login value and is
	 * replaced when another patient is picked in the popup.
	 */
	private String securityId; // 门诊用户ID

	private TextView outpmr_common_patient_name;
	private ImageView out_image_common_patient;
	private InCommonPatientListAdapter inCommonPatientAdapter;

	private TextView out_common_patient_bindingPid; // 就诊卡号码

	/**
	 * Index 0 is always the logged-in user built in queryPatientList; entries fetched by
	 * findCommonPatient are appended after it.
	 */
	private List<CommonPatientBean> commonPatientList = new ArrayList<CommonPatientBean>(); // 就诊人集合

	/**
	 * Order matters here: preferences are read first, views are looked up, the patient list is
	 * built, the month range is loaded, and only then are listeners and the handler set.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = share.getString("userId", null);
		setContentView(R.layout.outpmr);
		// Null if the key was never stored; it is sent as is in the query.
		securityId = share.getString("securityUserBaseinfoId", null);
		listView = (ListView) findViewById(R.id.outpmr_list); // 获取listView
		outp_show_text = (TextView) findViewById(R.id.outp_show_text);
		outpmr_common_patient_name = (TextView) findViewById(R.id.outpmr_common_patient_name);
		out_common_patient_bindingPid = (TextView) findViewById(R.id.out_common_patient_bindingPid);

		// Must run before the tab listeners below are attached and before the texts are set, since
		// those fields stay null until it finds them.
		initViews();
		outpmr_common_patient_name.setText(share.getString("name", null));
		out_common_patient_bindingPid.setText(share.getString("bindingPid",
				null));
		// Builds the self entry synchronously and starts the fetch of other patients in the
		// background.
		queryPatientList();// 查询就诊人列表
		listView.setOnScrollListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_home);

		// Default view is the current month, matching the tab that starts highlighted.
		setVisitDates(TimeFormatUtil.getCurrentMonth()); // 获取本月时间
		initOutpMrList();

		// Each tab handler highlights its own tab, resets the other three and their text colors,
		// clears the doctor and diagnosis filters, sets the date range and reloads.
		outp_current_month_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outp_show_text.setVisibility(View.GONE); // 门诊病历展示项
				v.setBackgroundResource(R.drawable.border_zhaojb_left);
				outp_current__quarter_search
						.setBackgroundResource(R.drawable.border_zhaojb_quanbai);
				outp_current_year_search
						.setBackgroundResource(R.drawable.border_zhaojb_quanbai);
				outp_current_all_search
						.setBackgroundResource(R.drawable.border_zhaojb_right_bai);

				month_txt.setTextColor(getBaseContext().getResources()
						.getColor(R.color.white));
				quarter_txt.setTextColor(getBaseContext().getResources()
						.getColor(R.color.black));
				year_txt.setTextColor(getBaseContext().getResources().getColor(
						R.color.black));
				all_txt.setTextColor(getBaseContext().getResources().getColor(
						R.color.black));
				// desc (the searched diagnosis) is cleared with doctor. orgName keeps its value.
				doctor = "";
				desc = "";
				setVisitDates(TimeFormatUtil.getCurrentMonth()); // 获取本月时间
				initOutpMrList();
			}
		});

		outp_current__quarter_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outp_show_text.setVisibility(View.GONE); // 门诊病历展示项
				v.setBackgroundResource(R.drawable.border_zhaojb);
				outp_current_month_search
						.setBackgroundResource(R.drawable.border_zhaojb_left_bai);
				outp_current_year_search
						.setBackgroundResource(R.drawable.border_zhaojb_quanbai);
				outp_current_all_search
						.setBackgroundResource(R.drawable.border_zhaojb_right_bai);

				month_txt.setTextColor(getBaseContext().getResources()
						.getColor(R.color.black));
				quarter_txt.setTextColor(getBaseContext().getResources()
						.getColor(R.color.white));
				year_txt.setTextColor(getBaseContext().getResources().getColor(
						R.color.black));
				all_txt.setTextColor(getBaseContext().getResources().getColor(
						R.color.black));
				doctor = "";
				desc = "";
				// Quarter range comes from TimeFormatUtil as a map with visitDateStart and
				// visitDateEnd keys.
				setVisitDates(TimeFormatUtil.getFirstAndLastDateOfSeason()); // 获取季度时间
				initOutpMrList();
			}
		});

		outp_current_year_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outp_show_text.setVisibility(View.GONE); // 门诊病历展示项
				v.setBackgroundResource(R.drawable.border_zhaojb);
				outp_current_month_search
						.setBackgroundResource(R.drawable.border_zhaojb_left_bai);
				outp_current__quarter_search
						.setBackgroundResource(R.drawable.border_zhaojb_quanbai);
				outp_current_all_search
						.setBackgroundResource(R.drawable.border_zhaojb_right_bai);

				month_txt.setTextColor(getBaseContext().getResources()
						.getColor(R.color.black));
				quarter_txt.setTextColor(getBaseContext().getResources()
						.getColor(R.color.black));
				year_txt.setTextColor(getBaseContext().getResources().getColor(
						R.color.white));
				all_txt.setTextColor(getBaseContext().getResources().getColor(
						R.color.black));
				doctor = "";
				desc = "";
				// Range taken from TimeFormatUtil.getCurrAndLastYearFirst through the same two map
				// keys.
				setVisitDates(TimeFormatUtil.getCurrAndLastYearFirst());
				initOutpMrList();
			}
		});

		outp_current_all_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outp_show_text.setVisibility(View.GONE); // 门诊病历展示项
				v.setBackgroundResource(R.drawable.border_zhaojb_right);
				outp_current_month_search
						.setBackgroundResource(R.drawable.border_zhaojb_left_bai);
				outp_current__quarter_search
						.setBackgroundResource(R.drawable.border_zhaojb_quanbai);
				outp_current_year_search
						.setBackgroundResource(R.drawable.border_zhaojb_quanbai);

				month_txt.setTextColor(getBaseContext().getResources()
						.getColor(R.color.black));
				quarter_txt.setTextColor(getBaseContext().getResources()
						.getColor(R.color.black));
				year_txt.setTextColor(getBaseContext().getResources().getColor(
						R.color.black));
				all_txt.setTextColor(getBaseContext().getResources().getColor(
						R.color.white));
				// Empty start and end strings are sent as is, so this tab puts no date bound in
				// the query.
				visitDateStart = "";
				visitDateEnd = "";
				doctor = "";
				desc = "";
				initOutpMrList();
			}
		});

		outp_to_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OutpMrActivity.this,
						SearchOutpMrActivity.class);
				// The result comes back in onActivityResult, which checks only the result code 20
				// and ignores this request code.
				startActivityForResult(intent, 100);
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OutpMrActivity.this,
						MainActivity.class);
				// Starts MainActivity with a new intent; this activity is not finished here.
				startActivity(intent);
			}
		});

		// 点击病历 的 item 进入门诊病历详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Packs the tapped record and the active filters into one JSON string passed as
				// the "searcharg" extra.
				JSONObject jo = new JSONObject();
				try {
					// visitDate, authorityId, pid and outpClinicId are converted with toString,
					// while illnessDesc and doctor are appended to an empty string, so a null
					// there is sent as the text null.
					jo.put("visitDate", myList.get(position).getVisitDate()
							.toString());
					Log.e("illnessDesc", myList.get(position).getIllnessDesc()
							+ "");
					jo.put("illnessDesc", myList.get(position).getIllnessDesc()
							+ "");
					jo.put("doctor", myList.get(position).getDoctor() + "");
					jo.put("authorityId", myList.get(position).getAuthorityId()
							.toString());
					jo.put("pid", myList.get(position).getPid().toString());
					jo.put("outpClinicId", myList.get(position).getOutpClinicId()
							.toString());

					// Forwarding the current filters lets the detail screen use the same query
					// conditions.
					jo.put("outSearchdoctor", doctor);
					jo.put("outpSearchStartDate", visitDateStart);
					jo.put("outpSearchEndDate", visitDateEnd);
					jo.put("outpSearchDesc", desc);
					Log.e("就诊主记录查询条件：", jo.toString());
					Intent intent = new Intent(OutpMrActivity.this,
							OutpMrDetailsFragmentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("searcharg", jo.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A new adapter over myList replaces the placeholder set in onPreExecute;
				// outp_show_text becomes the empty view, so it shows only when the load returned
				// no rows.
				case 2:
					outpmradapter = new OutpMrAdapter(getApplicationContext(),
							myList); // 绑定adapter

					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(outpmradapter);
					listView.setEmptyView(outp_show_text);
					break;
				case 3:
					Log.e("adapter", "in..........");
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Clears the list and rebuilds the self entry from stored preferences with relationship "本人",
	 * so repeated calls do not duplicate it.
	 */
	private void queryPatientList() {
		commonPatientList.clear();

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
		// Asynchronous: entries from the server appear in commonPatientList only after its
		// callback runs, so a popup opened earlier shows only the self entry.
		findCommonPatient();

		outpmr_common_patient_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow(v);
				out_image_common_patient
						.setImageResource(R.drawable.chat_arrow_expanded);
			}
		});

	}

	/**
	 * Builds a new full-screen popup over commonPatientList on each tap; selecting a patient
	 * changes securityId and reloads the records.
	 */
	private void popupwindow(View v) {

		View popupView = LayoutInflater.from(this).inflate(
				R.layout.inout_common_patient_list, null);
		ListView commonPatientListView = (ListView) popupView
				.findViewById(R.id.inout_common_patient);
		final PopupWindow commonPopupwindow = new PopupWindow();
		inCommonPatientAdapter = new InCommonPatientListAdapter(this,
				commonPatientList);
		// The currently shown card number is handed to the adapter before it is attached.
		String bindingPid = (String) out_common_patient_bindingPid.getText();
		inCommonPatientAdapter.setBindingPid(bindingPid);
		commonPatientListView.setAdapter(inCommonPatientAdapter);
		commonPopupwindow.setContentView(popupView);
		commonPopupwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		commonPopupwindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		commonPopupwindow.setFocusable(true);
		commonPopupwindow.setTouchable(true);
		commonPopupwindow.setOutsideTouchable(true);
		commonPopupwindow.setAnimationStyle(R.style.AnimBottom1);
		// A background drawable is set so the popup can be dismissed by touching outside it, which
		// setOutsideTouchable relies on.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		commonPopupwindow.setBackgroundDrawable(dw);
		// Shown 40 pixels below the tapped name.
		commonPopupwindow.showAsDropDown(v, 0, 40);
		/**
		 * 控制箭头图标的变换
		 * */
		commonPopupwindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						out_image_common_patient
								.setImageResource(R.drawable.chat_arrow_normal);
					}
				});
		commonPatientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row comes from the adapter, which wraps commonPatientList, so position 0 is
				// the logged-in user.
				CommonPatientBean commonPatientBean = (CommonPatientBean) inCommonPatientAdapter
						.getItem(position);
				outpmr_common_patient_name.setText(commonPatientBean.getName());
				out_common_patient_bindingPid.setText(commonPatientBean
						.getBindingPid());
				out_image_common_patient
						.setImageResource(R.drawable.chat_arrow_normal);

				// Must be set before initOutpMrList, which reads securityId when building the
				// query.
				securityId = commonPatientBean.getSecurityUserBaseinfoId();
				// 重新获取门诊记录
				initOutpMrList();
				commonPopupwindow.dismiss();
			}
		});
	}

	/**
	 * findCommonPatient:获取常用就诊人
	 */
	private void findCommonPatient() {
		// Asks the "findCommonPatient" service for the patients linked to userId.
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone_user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "findCommonPatient", "attr") {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				boolean notEmpty = StringUtil.notEmpty(result);
				try {
					if (notEmpty) {
						JSONObject jObj = new JSONObject(result);
						String flag = jObj.getString("flag");
						// Only flag "0" adds entries; any other flag, an empty result or a parse
						// error leaves the list with just the self entry, with no message shown.
						if ("0".equals(flag)) {
							JSONArray ja = jObj.getJSONArray("data");
							if (ja != null && ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									CommonPatientBean bean = JsonUtils
											.fromJson(
													ja.getJSONObject(i)
															.toString(),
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
	 * initOutpMrList:获取门诊例表
	 */
	public void initOutpMrList() {
		// Hidden until message 2 rebinds the adapter, so rows from a previous query are not shown
		// while loading.
		listView.setVisibility(View.GONE);
		JSONObject jo = new JSONObject();
		try {
			jo.put("securityId", securityId);
			jo.put("visitDateStart", visitDateStart);
			jo.put("visitDateEnd", visitDateEnd);
			jo.put("orgName", orgName);
			jo.put("doctor", doctor);
			// desc is sent under the key nameOfDiseaseDiagnosis; the nameOfDiseaseDiagnosis field
			// itself is not used in the query.
			jo.put("nameOfDiseaseDiagnosis", desc);
			// pageNo stays 0 and pageSize Integer.MAX_VALUE, so each request asks for every
			// matching record in one page.
			jo.put("pageNo", pageNo);
			jo.put("pageSize", pageSize);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.e("病历查询条件：", jo.toString());
		new GetDataTask(jo.toString(), "getOutpMaster", "jsonString") {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
				// Clearing and binding an empty adapter before the request blanks the list and
				// hides the empty-state text during loading.
				myList.clear(); // 开始时清除原有数据
				// 将清空集合加进去，可以滤空页面的加载
				outpmradapter = new OutpMrAdapter(OutpMrActivity.this, myList);
				listView.setAdapter(outpmradapter);
				outp_show_text.setVisibility(View.GONE); // 门诊病历展示项
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				Log.e("患者病历：", result);
				// An empty result, a JSON error or a flag other than "0" each end in the same
				// failure toast.
				if (StringUtil.notEmpty(result)) {
					totalCount = 0;
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						// data and count are read before the flag is checked, so a response
						// missing either key goes to the catch and shows the failure toast.
						JSONArray ja = jo.getJSONArray("data");
						String flag = jo.getString("flag");
						totalCount = jo.getInt("count");
						if ("0".equals(flag)) {
							// Cleared again so only the rows of this response remain, e.g. a
							// response with 7 items leaves exactly 7 in myList.
							myList.clear();
							for (int i = 0; i < ja.length(); i++) {
								OutpMrBean umb = JsonUtils.fromJson(ja.get(i)
										.toString(), OutpMrBean.class);
								myList.add(umb);
							}
							mCont += ja.length();
							// Binding is done through the handler rather than directly here.
							mHandler.sendEmptyMessage(2);
						} else {
							Utils.show(getApplicationContext(), "获取患者就诊记录列表失败!");
						}
					} catch (JSONException e1) {
						stopProgressDialog();
						Utils.show(getApplicationContext(), "获取患者就诊记录列表失败!");
					}
				} else {
					stopProgressDialog();
					Utils.show(getApplicationContext(), "获取患者就诊记录列表失败!");
				}
			}
		}.execute();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Both values are stored for onScrollStateChanged, which compares visibleLastIndex with
		// the adapter count.
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemCount = outpmradapter.getCount(); // 数据集最后一项的索引
		Log.e("scrollFlag", scrollFlag ? "0" : "1");
		// True only when scrolling stops with the last row visible; the branch just logs and loads
		// nothing more.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemCount && scrollFlag) {
			Log.i("LOADMORE", "loading...");
		}
	}

	/**
	 * initViews:控件注册.
	 */
	private void initViews() {
		// Looks up the tab layouts, their labels, the search button and the patient arrow icon;
		// onCreate uses these fields right after this call.
		outp_current_month_search = (LinearLayout) findViewById(R.id.outp_current_month_search);
		outp_current__quarter_search = (LinearLayout) findViewById(R.id.outp_current__quarter_search);
		outp_current_year_search = (LinearLayout) findViewById(R.id.outp_current_year_search);
		outp_current_all_search = (LinearLayout) findViewById(R.id.outp_current_all_search);

		outp_to_search = (TextView) findViewById(R.id.outp_to_search);
		out_image_common_patient = (ImageView) findViewById(R.id.out_image_common_patient);

		month_txt = (TextView) findViewById(R.id.benyue_txt);
		quarter_txt = (TextView) findViewById(R.id.benjidu_txt);
		year_txt = (TextView) findViewById(R.id.bennian_txt);
		all_txt = (TextView) findViewById(R.id.quanbu_txt);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Search results are accepted only for result code 20, whatever the request code; in that
		// case data is expected to carry the four search extras.
		if (20 == resultCode) {
			visitDateStart = data.getExtras().getString("outpSearchStartDate");
			visitDateEnd = data.getExtras().getString("outpSearchEndDate");
			doctor = data.getExtras().getString("outSearchdoctor");
			desc = data.getExtras().getString("outpSearchDesc");
			initOutpMrList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A key missing from the map sets the matching field to null.
	 */
	private void setVisitDates(Map<String, String> map) {
		visitDateStart = map.get("visitDateStart");
		visitDateEnd = map.get("visitDateEnd");
	}

}
