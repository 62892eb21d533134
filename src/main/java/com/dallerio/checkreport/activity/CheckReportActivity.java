/*
 * Shows two report pages, exam reports and then lab reports, in a ViewPager with a hand-built
 * two-tab TabWidget and a half-screen-wide strip that slides under the chosen tab. onCreate reads
 * the signed-in user from the "userInfo" preferences, shows their name and bindingPid, and builds
 * a patient list that starts with the user as "本人" and grows with entries from findCommonPatient.
 * Tapping the name opens a popup of those patients; choosing one updates the header and the static
 * securityUserBaseInfoId and may send a message to the current page's fragment. Tab clicks and
 * page changes run the same recolor and slide steps, keeping current_index in step with the pager.
 */
package com.dallerio.checkreport.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.FragmentActivitySupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.checkreport.fragment.ExamReportMasterFragment;
import com.dallerio.checkreport.fragment.LabReportMasterFragment;
import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.inpatient.adapter.InCommonPatientListAdapter;
import com.dallerio.outp.adapter.MyPagerAdapter;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查检验主框架Activity类
 */
public class CheckReportActivity extends FragmentActivitySupport {
	private MyPagerAdapter mPagerAdapter;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private TabWidget mTabWidget;

	/**
	 * Index of the highlighted tab; it doubles as the tab view's id, since the tabs are given ids
	 * 0 and 1 to match the page positions.
	 */
	private int current_index = 0;

	/**
	 * Start and end of the strip's translation; each animation starts where the previous one
	 * ended.
	 */
	private float curX = 0;
	private float nextX = 0;
	private TextView tv;
	private ImageButton lab_back_home;
	private SharedPreferences share;
	private TextView reportcommon_patient_name;
	private List<CommonPatientBean> commonPatientList = new ArrayList<CommonPatientBean>();
	private InCommonPatientListAdapter inCommonPatientAdapter;
	private ImageView reportcommon_image_common_patient;
	private TextView reportcommon_common_patient_bindingPid;
	private String shownBindingPid;
	/**
	 * Static, so it is readable without a reference to this activity; set in onCreate from
	 * preferences, where it is null if the key is absent, and again when a patient is chosen.
	 */
	public static String securityUserBaseInfoId = "";

	private String securityId;
	private String userId;

	public static String getSecurityUserBaseInfoId() {
		return securityUserBaseInfoId;
	}

	public static void setSecurityUserBaseInfoId(String securityUserBaseInfoId) {
		CheckReportActivity.securityUserBaseInfoId = securityUserBaseInfoId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lab_exam_frame);
		// Needs the content view set above, since it looks up the strip by id.
		initTabScrollBorder();

		reportcommon_patient_name = (TextView) findViewById(R.id.reportcommon_patient_name);
		reportcommon_common_patient_bindingPid = (TextView) findViewById(R.id.reportcommon_common_patient_bindingPid);
		reportcommon_image_common_patient = (ImageView) findViewById(R.id.reportcommon_image_common_patient);
		share = getApplicationContext().getSharedPreferences("userInfo",
				MODE_PRIVATE);
		securityId = share.getString("securityUserBaseinfoId", null);
		reportcommon_patient_name.setText(share.getString("name", null));
		reportcommon_common_patient_bindingPid.setText(share.getString(
				"bindingPid", null));

		setSecurityUserBaseInfoId(securityId);

		userId = share.getString("userId", null);

		// Must follow the reads of securityId and userId, which are copied into the self entry and
		// sent in the request.
		queryPatientList();

		// 返回主页面
		lab_back_home = (ImageButton) findViewById(R.id.lab_back_home);
		lab_back_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckReportActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// 检验检查大框架
		ExamReportMasterFragment ermf = new ExamReportMasterFragment();
		// Order sets the page positions: 0 is the exam fragment and 1 the lab fragment, matching
		// the tab ids 0 and 1 below.
		fragmentList.add(ermf);
		LabReportMasterFragment lrmf = new LabReportMasterFragment();
		fragmentList.add(lrmf);

		mTabWidget = (TabWidget) findViewById(R.id.exam_lab_tabWidget1);

		TextView tv1 = new TextView(getApplicationContext());
		tv1.setText("检查报告单");
		tv1.setTextSize(16);
		tv1.setId(0);
		tv1.setHeight(50);
		tv1.setGravity(Gravity.CENTER);
		Resources resource = getApplication().getBaseContext().getResources();
		ColorStateList cs1 = resource
				.getColorStateList(R.color.class_title_color_sel);
		// The first tab gets the selected color and the second the normal one, matching the
		// starting page 0.
		tv1.setTextColor(cs1);
		mTabWidget.addView(tv1);
		tv1.setOnClickListener(mTabClickListener);

		TextView tv11 = new TextView(getApplicationContext());
		tv11.setText("检验报告单");
		tv11.setTextSize(16);
		tv11.setId(1);
		tv11.setHeight(50);
		tv11.setGravity(Gravity.CENTER);
		cs1 = resource.getColorStateList(R.color.class_title_color);
		tv11.setTextColor(cs1);
		mTabWidget.addView(tv11);
		tv11.setOnClickListener(mTabClickListener);

		mViewPager = (ViewPager) findViewById(R.id.exam_lab_viewPager1);
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mTabWidget.setCurrentTab(0);
	}

	public void initTabScrollBorder() {
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
		tv = (TextView) findViewById(R.id.exam_lab_tab_scroll_border);
		tv.setWidth(width / 2);
	}

	public void tabScrollBorder(int index) {
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
		// width / 2 is integer division before the multiply: a width of 1080 or 1081 puts index 1
		// at 540. curX is updated before the animation starts so the next move begins from this
		// end point, and setFillAfter keeps the strip drawn there.
		nextX = width / 2 * index;
		TranslateAnimation anim = new TranslateAnimation(curX, nextX, 0, 0);
		curX = nextX;
		anim.setDuration(200);
		anim.setFillAfter(true);
		tv.startAnimation(anim);
	}

	// tab点击事件
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tab's id is its page index, which is why the tabs were given ids 0 and 1.
			int index = v.getId();
			mViewPager.setCurrentItem(index);
			// The old tab must be found through current_index before it is overwritten below.
			TextView beforeCheckedTextView = (TextView) mTabWidget
					.findViewById(current_index);
			Resources resource = getApplication()
					.getBaseContext().getResources();
			ColorStateList cs2 = resource
					.getColorStateList(R.color.class_title_color);
			beforeCheckedTextView.setTextColor(cs2);
			TextView nowCheckedTextView = (TextView) mTabWidget
					.findViewById(index);
			ColorStateList csl = resource
					.getColorStateList(R.color.class_title_color_sel);
			nowCheckedTextView.setTextColor(csl);
			current_index = index;
			tabScrollBorder(index);
		}
	};

	// ViewPager改变监听
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// Same steps as the tab click listener; when called with an index equal to
			// current_index, the same tab is recolored twice and ends selected, and the strip
			// animates from curX to the same x.
			mTabWidget.setCurrentTab(index);
			TextView beforeCheckedTextView = (TextView) mTabWidget
					.findViewById(current_index);
			Resources resource = getApplication()
					.getBaseContext().getResources();
			ColorStateList cs2 = resource
					.getColorStateList(R.color.class_title_color);
			beforeCheckedTextView.setTextColor(cs2);
			TextView nowCheckedTextView = (TextView) mTabWidget
					.findViewById(index);
			ColorStateList cs1 = resource
					.getColorStateList(R.color.class_title_color_sel);
			nowCheckedTextView.setTextColor(cs1);
			current_index = index;
			tabScrollBorder(index);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	// 添加常用就诊人和本人信息及操作
	private void queryPatientList() {
		// The user's own entry is always first in the list and is built only from stored
		// preferences, not from the server.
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
		// 获取数据
		findCommonPatient();
		// 点击事件
		reportcommon_patient_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow(v);
				reportcommon_image_common_patient
						.setImageResource(R.drawable.chat_arrow_expanded);
			}
		});
	}

	// 数据解析
	private void findCommonPatient() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone_user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only a non-empty response whose flag is "0" and whose data array has entries adds
		// patients, one CommonPatientBean per element, in array order. Any other flag, an empty
		// result or a JSON error leaves only the self entry, and the error is dropped silently.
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
						if ("0".equals(flag)) {
							JSONArray ja = jObj.getJSONArray("data");
							if (null != ja && ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									CommonPatientBean bean = JsonUtils
											.fromJson(ja.getJSONObject(i)
													.toString(),
													CommonPatientBean.class);
									commonPatientList.add(bean);
								}
							}
						}
					}
				} catch (JSONException e) {
				}
			};
		}.execute();
	}

	// 常用就诊人
	private void popupwindow(View v) {
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.inout_common_patient_list, null);
		final ListView commonPatientListView = (ListView) popupView
				.findViewById(R.id.inout_common_patient);
		final PopupWindow commonPopupwindow = new PopupWindow();
		// A new adapter is built over the shared list at each opening, so patients that arrived
		// after an earlier opening appear next time.
		inCommonPatientAdapter = new InCommonPatientListAdapter(this,
				commonPatientList);
		// 添加bindingPid
		shownBindingPid = (String) reportcommon_common_patient_bindingPid.getText();
		inCommonPatientAdapter.setBindingPid(shownBindingPid);
		commonPatientListView.setAdapter(inCommonPatientAdapter);
		commonPopupwindow.setContentView(popupView);
		commonPopupwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		commonPopupwindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		commonPopupwindow.setFocusable(true);
		commonPopupwindow.setTouchable(true);
		commonPopupwindow.setOutsideTouchable(true);
		commonPopupwindow.setAnimationStyle(R.style.AnimBottom1);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		commonPopupwindow.setBackgroundDrawable(dw);
		// Shown 40 pixels below the name; setOnDismissListener below restores the collapsed arrow
		// whether the popup closes by an outside touch or by a choice.
		commonPopupwindow.showAsDropDown(v, 0, 40);

		commonPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				reportcommon_image_common_patient
						.setImageResource(R.drawable.chat_arrow_normal);
			}
		});

		commonPatientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CommonPatientBean commonPatientBean = (CommonPatientBean) inCommonPatientAdapter
						.getItem(position);
				reportcommon_patient_name.setText(commonPatientBean.getName());
				reportcommon_common_patient_bindingPid
						.setText(commonPatientBean.getBindingPid());
				reportcommon_image_common_patient
						.setImageResource(R.drawable.chat_arrow_normal);

				// 将改变的就诊人通知当前的fragment页面
				securityId = commonPatientBean.getSecurityUserBaseinfoId();
				setSecurityUserBaseInfoId(securityId);
				// Only the fragment of the current page is sent a message, and only while its
				// static show flag is true; the other page gets nothing, and both use the same
				// message code.
				if (current_index == 0) {
					if (ExamReportMasterFragment.show) {
						ExamReportMasterFragment.handler.sendEmptyMessage(429065238);
					}
				} else if (current_index == 1) {
					if (LabReportMasterFragment.show) {
						LabReportMasterFragment.handler.sendEmptyMessage(429065238);
					}
				}
				commonPopupwindow.dismiss();
			}
		});
	}
}
