/*
 * Shows one patient's registration records in a pull-to-refresh list that pages ten rows at a
 * time, filtered by status, and lets the user switch patient from a popup. onCreate reads the
 * logged-in user's values from the userInfo preferences, builds the contact list and runs the
 * first load. The filter tabs, pull-down, load-more and patient popup all go through initData,
 * which posts a MyClinic request and appends the reply's rows to the list the adapter shows. Fresh
 * loads clear the list and bump loadNo so that late replies to older loads are dropped, and an
 * accepted reply hands the final view switch to handleMessage through the static handler.
 */
package com.dallerio.appointment.activity;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.adapter.AppointRecordAdapter;
import com.dallerio.appointment.bean.ClinicBean;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.inpatient.adapter.InCommonPatientListAdapter;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 挂号记录
 */
public class AppointRecordActivity extends ActivitySupport implements View.OnClickListener, Handler.Callback {
	/**
	 * Sent as phone_user_id when contacts are fetched, and stored on the self entry.
	 */
	private String userId;
	private SharedPreferences share;
	private TextView title; // 标题
	private TextView empty; // 空
	private ImageButton ib_back; // 返回
	private PullRefreshListView appoint_records; // 分布加载
	private AppointRecordAdapter appointRecordAdapter; // 挂号记录适配器
	private TextView all_text;// 全部
	private TextView nopay_text; // 未退挂号
	private TextView backno_text; // 退挂号
	private TextView fail; // 加载失败/
	private LinearLayout outp_current_all_search; // 全部
	private LinearLayout appoint_not_pay_search; // 未退挂号
	private LinearLayout appoint_backGh_search; // 退挂号
	// 联系人信息
	private TextView appointRecordcommon_patient_name; // 患者姓名
	private TextView appointRecordcommon_common_patient_bindingPid; // 患者卡号
	private ImageView appointRecordcommon_image_common_patient;// 展开箭头
	private String securityId;
	/**
	 * bindingPid is the patient whose records are queried; shownBindingPid only holds the pid shown
	 * when the popup opens.
	 */
	private String bindingPid;
	private String shownBindingPid;
	/**
	 * Passed to AppointRecordAdapter and its setList; initData clears and fills it, and item
	 * clicks index into it.
	 */
	private List<ClinicBean> list = new ArrayList<ClinicBean>();

	/**
	 * The logged-in user is put first, marked "本人"; findCommonPatient appends server contacts
	 * after it.
	 */
	private List<CommonPatientBean> commonPatientList = new ArrayList<CommonPatientBean>();
	/**
	 * Set by each accepted MyClinic reply just before ALLSEARCH is posted; handleMessage reads it
	 * to pick the list or the empty view.
	 */
	private boolean isEmpty = false; // list表示是否为空,true为空,默认不为空
	/**
	 * Message codes handled by handleMessage; REFRESH only re-notifies the adapter.
	 */
	public static final int ALLSEARCH = 629145; // 全部
	public static final int REFRESH = 10066328; // 刷新一
	/**
	 * Created in onCreate with this activity as its Callback; initData's reply posts ALLSEARCH
	 * through it, so it must exist before the first load.
	 */
	public static Handler handler = null;

	private String tenantId = PropertiesUtil.getProperty("TENANT_ID"); // 登录医院id
	/**
	 * Sent as "statu" only when non-null; the three tabs set null, "0" and "2", and a patient
	 * switch resets it to null.
	 */
	private String statu = null; // 挂号状态 --全部为null 已挂号为0（未支付 未付费状态的挂号） 未付费 为1（已经支付的挂号）
																// 已付费 退号是2 退号
	// 联系人列表
	private InCommonPatientListAdapter inCommonPatientAdapter;
	/**
	 * Load-more page counter; each fresh load resets it to 1, so the first load-more asks for page
	 * 2 and the next one for page 3.
	 */
	private int currentIndex = 1;
	/** Counts the fresh loads; a reply to an earlier one is dropped. */
	private int loadNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_records);
		// Must be created before the first initData call, since that call's reply posts to it.
		handler = new Handler(this);
		// 取出SharedPreferences中为userId赋值
		share = getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Starts as the logged-in user's pid, so the first load shows the user's own records until
		// another patient is picked.
		bindingPid = share.getString("bindingPid", null);
		userId = share.getString("userId", null);
		securityId = share.getString("securityUserBaseinfoId", null);
		initView();
		// The pid label gets the same pid read into bindingPid; popupwindow later reads this label
		// back to tick the current patient.
		appointRecordcommon_patient_name.setText(share.getString("name", null));
		appointRecordcommon_common_patient_bindingPid.setText(share.getString("bindingPid", null));
		// Runs after initView because it sets a listener on the name view found there.
		queryPatientList();
		statu = null;
		// First load covers all statuses, page 0.
		initData("0", 0);
	}

	/**
	 * @Description:初始化组件数据
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的挂号单");
		empty = (TextView) findViewById(R.id.empty_appoint);
		ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(this);
		fail = (TextView) findViewById(R.id.fail_context);
		all_text = (TextView) findViewById(R.id.all_text);
		nopay_text = (TextView) findViewById(R.id.nopay_text);
		backno_text = (TextView) findViewById(R.id.backno_text);
		outp_current_all_search = (LinearLayout) findViewById(R.id.outp_current_all_search);
		appoint_not_pay_search = (LinearLayout) findViewById(R.id.appoint_not_pay_search);
		appoint_backGh_search = (LinearLayout) findViewById(R.id.appoint_backGh_search);

		// 常用联系人
		appointRecordcommon_patient_name = (TextView) findViewById(R.id.appointRecordcommon_patient_name);
		appointRecordcommon_common_patient_bindingPid = (TextView) findViewById(R.id.appointRecordcommon_common_patient_bindingPid);
		appointRecordcommon_image_common_patient = (ImageView) findViewById(R.id.appointRecordcommon_image_common_patient);

		appoint_records = (PullRefreshListView) findViewById(R.id.appoint_records);
		appointRecordAdapter = new AppointRecordAdapter(list, this);
		appoint_records.setAdapter(appointRecordAdapter);
		appoint_not_pay_search.setOnClickListener(this);
		appoint_backGh_search.setOnClickListener(this);
		outp_current_all_search.setOnClickListener(this);
		// 数据变化时自动滚动到底部
		appoint_records.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		appoint_records.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down reloads from scratch with page 0; currentIndex is reset so paging
				// restarts at page 2.
				initData("0", 0);
				currentIndex = 1;
			}
		});
		appoint_records.setOnLoadListener(new PullRefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// "2" skips clearing and leaves loadNo unchanged, so rows are appended; if a fresh
				// load starts meanwhile, this reply becomes stale and is dropped.
				currentIndex = currentIndex + 1;
				initData("2", currentIndex);
			}
		});
		// item表示挂号信息，点击之后显示详情
		appoint_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List view positions run one ahead of list indices, so tapping position 1 opens
				// list.get(0).
				ClinicBean bean = list.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("clinicBean", bean);
				Intent intent;
				// The detail screen is picked by paymentstatus: "1" opens the paid screen, "0" the
				// unpaid one, and anything else, null included, the returned-registration screen.
				if ("1".equals(bean.getPaymentstatus())) {
					// status==1已经付款的挂号单
					intent = new Intent(AppointRecordActivity.this, RegistrationRecordDetailActivity.class);
				} else if ("0".equals(bean.getPaymentstatus())) {
					// status==0未付款的挂号单
					intent = new Intent(AppointRecordActivity.this, RegistrationRecordDetailNoPayActivity.class);
				} else {
					// 其他为退号单
					intent = new Intent(AppointRecordActivity.this, RegistrationRecordDetailBackNo.class);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * @Description:获取联系人
	 */
	private void queryPatientList() {
		// The self entry is built from preferences rather than fetched, so it is present even if
		// the contact request fails.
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
		// Contacts are added only in the task's onPostExecute; until that reply arrives the list
		// holds just the self entry.
		findCommonPatient();
		/**
		 * 点击患者姓名弹出常用联系人列表
		 */
		appointRecordcommon_patient_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow(v);
				appointRecordcommon_image_common_patient.setImageResource(R.drawable.chat_arrow_expanded);
			}
		});
	}

	/**
	 * @Description:展示常用联系人
	 */
	private void popupwindow(View v) {
		// A new popup and adapter are built on each tap, each given the current contact list.
		View popupView = LayoutInflater.from(this).inflate(R.layout.inout_common_patient_list, null);
		ListView commonPatientListView = (ListView) popupView.findViewById(R.id.inout_common_patient);
		final PopupWindow commonPopupwindow = new PopupWindow();
		inCommonPatientAdapter = new InCommonPatientListAdapter(AppointRecordActivity.this, commonPatientList); // 联系人列表适配器
		// 获取当前显示联系人编号，用于选择对勾显示
		shownBindingPid = (String) appointRecordcommon_common_patient_bindingPid.getText();
		inCommonPatientAdapter.setBindingPid(shownBindingPid);
		commonPatientListView.setAdapter(inCommonPatientAdapter); // 添加适配器
		commonPopupwindow.setContentView(popupView);// 设置弹窗内容
		commonPopupwindow.setWidth(LayoutParams.MATCH_PARENT);// 指定宽度
		commonPopupwindow.setHeight(LayoutParams.MATCH_PARENT);// 指定高度
		commonPopupwindow.setFocusable(true); // 使点击周围可以取消
		commonPopupwindow.setTouchable(true);// 使菜单可点击
		commonPopupwindow.setOutsideTouchable(true);
		commonPopupwindow.setAnimationStyle(R.style.AnimBottom1);// 指定菜单显示和隐藏动画
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 指定菜单的背景颜色
		commonPopupwindow.setBackgroundDrawable(dw);// 为菜单加载背景
		// Shown 40 pixels below the tapped name.
		commonPopupwindow.showAsDropDown(v, 0, 40);
		commonPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				appointRecordcommon_image_common_patient.setImageResource(R.drawable.chat_arrow_normal);
			}
		});

		commonPatientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked contact is taken from the adapter by position.
				CommonPatientBean commonPatientBean = (CommonPatientBean) inCommonPatientAdapter.getItem(position);
				appointRecordcommon_patient_name.setText(commonPatientBean.getName());
				appointRecordcommon_common_patient_bindingPid.setText(commonPatientBean.getBindingPid());
				appointRecordcommon_image_common_patient.setImageResource(R.drawable.chat_arrow_normal);
				// bindingPid must be updated before initData, since the request reads it as
				// patientId; the status filter also goes back to all, and paging to the first page.
				bindingPid = commonPatientBean.getBindingPid();
				statu = null;
				currentIndex = 1;
				initData("0", 0);
				commonPopupwindow.dismiss();
			}
		});
	}

	/**
	 * @Description:根据用户id查询常用联系人
	 */
	private void findCommonPatient() {
		// 上传数据
		JSONObject jo = new JSONObject();
		try {
			// The request body is only the user id.
			jo.put("phone_user_id", userId); // 个人中心id
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "findCommonPatient", "attr") {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty result, a non-"0" flag, an empty data array or a JSON error all leave
				// commonPatientList unchanged, with nothing shown to the user.
				boolean hasResult = StringUtil.notEmpty(result);
				try {
					if (hasResult) {
						JSONObject jObj = new JSONObject(result);
						String flag = jObj.getString("flag");
						if ("0".equals(flag)) { // 为0请求成功
							JSONArray ja = jObj.getJSONArray("data");
							if (ja != null && ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject bean = ja.getJSONObject(i);
									// Each array entry is turned back into text and mapped onto
									// CommonPatientBean by JsonUtils.
									CommonPatientBean patient = JsonUtils.fromJson(bean.toString(),
											CommonPatientBean.class);
									commonPatientList.add(patient);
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
	 * 
	 * @Description:查询我的挂号列表 type==0表示全部挂号单
	 */
	private void initData(final String isDropDown, final int pageNumber) {
		// "0" marks a fresh load: the list is emptied at once, a progress dialog shown and loadNo
		// bumped; any other value, such as "2" from load-more, appends to the current rows.
		if ("0".equals(isDropDown)) {
			list.clear();// 有下拉刷新，便清空数据list
			appointRecordAdapter.notifyDataSetChanged();
			startProgressDialog();
			loadNo++;
		}
		// Captures loadNo at send time; e.g. a tab switch while loadNo is 1 makes it 2, so the
		// late reply carrying 1 is discarded before it touches the list or dialog.
		final int load = loadNo;
		// 上传数据
		JSONObject jo = new JSONObject();
		try {
			if (statu != null) { // 挂号状态 --全部为null 已挂号为0（未支付 未付费状态的挂号） 未付费
									// 为1（已经支付的挂号） // 已付费 退号是2 退号
				jo.put("statu", statu);
			}
			// bindingPid is the selected patient; type is always "0", and each page holds 10 rows.
			jo.put("patientId", bindingPid);
			jo.put("tenantId", tenantId);
			jo.put("type", "0");
			jo.put("currentPage", pageNumber);
			jo.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "MyClinic", "attr") {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("我的挂号列表：", result);
				// Stale replies return here without stopping the dialog; the newer load stops it.
				if (load != loadNo) {
					return;
				}
				stopProgressDialog();
				// Both the load-more footer and the pull-down header are reset, whichever action
				// started the load.
				appoint_records.onLoadComplete();
				appoint_records.onRefreshComplete(); // 下拉刷新或加载完成
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) { // 为0请求成功
							JSONArray jdata = jo.getJSONArray("data");
							// Rows go after whatever is already in the list: fresh loads emptied
							// it before sending, while load-more keeps earlier pages.
							for (int i = 0; i < jdata.length(); i++) {
								Object bean = jdata.get(i);
								ClinicBean clinicBean = JsonUtils.fromJson(bean.toString(), ClinicBean.class);
								list.add(clinicBean);
							}
							// Judged on the whole list, not this page: a load-more page with no
							// rows after earlier pages still counts as non-empty.
							if (null != list && list.size() > 0) { // list不为空
								isEmpty = false;
								handler.sendEmptyMessage(ALLSEARCH);
							} else { // list为空
								isEmpty = true;
								handler.sendEmptyMessage(ALLSEARCH);
							}
						} else { // 否则，请求失败
							// On failure only the fail text is shown; the tab handlers hide it
							// again before their next load.
							fail.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						fail.setVisibility(View.VISIBLE);
					}

				} else { // 否则，请求失败
					fail.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	/**
	 * @Description: 在handleMessage的具体实现中操作UI
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		/**
		 * 判断是否有挂号记录，有显示挂号记录，没有显示空页面
		 */
		case ALLSEARCH:
			// Both branches refresh the adapter and stop the dialog; only the visible view
			// differs.
			if (isEmpty) {
				appointRecordAdapter.notifyDataSetChanged();
				appoint_records.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				stopProgressDialog();
			} else {
				appointRecordAdapter.notifyDataSetChanged();
				appoint_records.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
				stopProgressDialog();
			}
			break;
		case REFRESH:
			appointRecordAdapter.notifyDataSetChanged();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			// Back starts MainActivity explicitly and then finishes this screen.
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
			break;
		case R.id.outp_current_all_search:
			// Each tab sets statu, resets paging, restyles the three tabs so the chosen one has
			// white text, hides the fail, list and empty views, and runs a fresh load; the reply's
			// handleMessage shows the list or empty view again.
			statu = null;
			currentIndex = 1;
			all_text.setTextColor(getBaseContext().getResources().getColor(R.color.white));
			backno_text.setTextColor(getBaseContext().getResources().getColor(R.color.black));
			nopay_text.setTextColor(getBaseContext().getResources().getColor(R.color.black));
			outp_current_all_search.setBackgroundResource(R.drawable.border_zhaojb_left);
			appoint_not_pay_search.setBackgroundResource(R.drawable.border_zhaojb_quanbai);
			appoint_backGh_search.setBackgroundResource(R.drawable.border_zhaojb_right_bai);
			fail.setVisibility(View.GONE);
			appoint_records.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			startProgressDialog();
			// Hands the activity's list to the adapter again before reloading.
			appointRecordAdapter.setList(list);
			initData("0", 0);
			break;
		case R.id.appoint_not_pay_search:
			// "0" asks for unpaid registrations; this tab relies on initData for its progress
			// dialog.
			statu = "0";
			currentIndex = 1;
			backno_text.setTextColor(getBaseContext().getResources().getColor(R.color.black));
			nopay_text.setTextColor(getBaseContext().getResources().getColor(R.color.white));
			all_text.setTextColor(getBaseContext().getResources().getColor(R.color.black));
			outp_current_all_search.setBackgroundResource(R.drawable.border_zhaojb_left_bai);
			appoint_not_pay_search.setBackgroundResource(R.drawable.border_zhaojb);
			appoint_backGh_search.setBackgroundResource(R.drawable.border_zhaojb_right_bai);
			fail.setVisibility(View.GONE);
			appoint_records.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			initData("0", 0);
			break;
		case R.id.appoint_backGh_search:
			// "2" asks for returned registrations.
			statu = "2"; // 退号状态;
			currentIndex = 1;
			backno_text.setTextColor(getBaseContext().getResources().getColor(R.color.white));
			nopay_text.setTextColor(getBaseContext().getResources().getColor(R.color.black));
			all_text.setTextColor(getBaseContext().getResources().getColor(R.color.black));
			outp_current_all_search.setBackgroundResource(R.drawable.border_zhaojb_left_bai);
			appoint_not_pay_search.setBackgroundResource(R.drawable.border_zhaojb_quanbai);
			appoint_backGh_search.setBackgroundResource(R.drawable.border_zhaojb_right);
			fail.setVisibility(View.GONE);
			appoint_records.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			startProgressDialog();
			initData("0", 0);
			break;
		default:
			break;
		}
	}
}
