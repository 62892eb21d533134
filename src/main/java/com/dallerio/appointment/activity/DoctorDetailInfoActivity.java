/*
 * Shows details and the visit schedule for either one doctor or one registration label, depending
 * on which intent extras are present. onCreate reads the extras, binds the views and an adapter
 * over the shared `list`, then starts one or both background requests. Each request's
 * onPostExecute refills `list`, fills the header views, and posts message 1 or 2 to the handler.
 * The handler's handleMessage then notifies the adapter and switches between the schedule list and
 * the empty-text view. Tapping the arrow image expands the introduction, and the back button
 * closes the screen.
 */
package com.dallerio.appointment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velleVio.R;
import com.dallerio.appointment.adapter.DoctorDetailInfoAdapter;
import com.dallerio.appointment.bean.DoctorInfoBean;
import com.dallerio.appointment.bean.Scheduling;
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
 * 值班医生详细信息
 */

@SuppressLint("NewApi")
public class DoctorDetailInfoActivity extends ActivitySupport implements View.OnClickListener, Handler.Callback {
	private LinearLayout layout;
	private ListView listView;
	private TextView empty;
	private TextView doctor_title;
	private TextView name;
	private TextView good_at_txt;
	private TextView ratingbar_txt;
	private TextView title;
	private TextView jianjie;
	private ImageView photo;
	private ImageView next_bottom;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	private ImageButton back;
	private Handler handler;
	private RatingBar ratingBar;
	/**
	 * Read once when the activity is constructed; only the doctor request sends it.
	 */
	private String tenantId=PropertiesUtil.getProperty("TENANT_ID");
	private String doctorCode;//医生编码
	private String deptCode;//科室编码
	private String deptName;//科室名称
	private String lable;//号别
	
	private DoctorDetailInfoAdapter doctorDetailInfoAdapter = null;// 值班医生Adapter
	//存放就诊安排信息
	private List<Scheduling> list = new ArrayList<Scheduling>();
	// 返回数据实体
	private DoctorInfoBean doctorInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail_info);
		// The handler uses this activity as its callback, so messages sent after a request
		// finishes are processed in handleMessage.
		handler = new Handler(this);
		// initData must run first so doctorCode and lable are known, and initView must run before
		// either request because their results write to the views and the adapter it creates.
		initData();
		initView();
		// The two checks are independent: when both extras are non-empty, both requests run, and
		// whichever finishes last decides the header and the list contents.
		if(doctorCode!=null&&doctorCode.length()>0){
			getDoctorInfoAndScheduling();
		}
		if(lable!=null&&lable.length()>0){
			findSchedulingByLable();
		}
	}
	/**
	 * 给控件赋值
	 */
	private void viewAssignment_doctor() {
		title.setText("医生介绍");
		doctor_title.setText(doctorInfoBean.getPost() == null ? ""
				: doctorInfoBean.getPost());
		StringBuffer sb = new StringBuffer("擅长：");
		sb.append(doctorInfoBean.getSpeciality() == null ? ""
				: doctorInfoBean.getSpeciality());
		good_at_txt.setText(sb.toString());
		jianjie.setText(doctorInfoBean.getIntroduction() == null ? "无简介"
				: doctorInfoBean.getIntroduction());
		name.setText(doctorInfoBean.getName());
		// judge must be null or an integer string; null is shown as 0 stars.
		ratingBar.setRating(Integer.parseInt(doctorInfoBean.getJudge() == null ? "0": doctorInfoBean.getJudge()));
		// 给医生adapter 设置信息
		doctorDetailInfoAdapter.setDeptCode(doctorInfoBean.getDeptCode());
		doctorDetailInfoAdapter.setDeptName(doctorInfoBean.getDeptName());
		doctorDetailInfoAdapter.setDoctorCode(doctorInfoBean.getEmpNo());
		doctorDetailInfoAdapter.setDoctorName(doctorInfoBean.getName());
		loadImage(doctorInfoBean.getPhoto(),photo);
	}
	
	/**
	 * 给控件赋值
	 */
	private void viewAssignment_label() {
		title.setText("号别介绍");
		// Label mode hides the doctor-only fields, shows the label as the name, and gives the
		// adapter the intent's department extras with an empty doctor code and name.
		doctor_title.setVisibility(View.GONE);
		good_at_txt.setVisibility(View.GONE);
		jianjie.setText("无简介");
		ratingbar_txt.setVisibility(View.GONE);
		name.setText(lable);
		ratingBar.setVisibility(View.GONE);
		// 给医生adapter 设置信息
		doctorDetailInfoAdapter.setDeptCode(deptCode);
		doctorDetailInfoAdapter.setDeptName(deptName);
		doctorDetailInfoAdapter.setDoctorCode("");
		doctorDetailInfoAdapter.setDoctorName("");
		photo.setBackgroundResource(R.drawable.doctor_not);
	}

	// 初始化控件
	private void initView() {
		layout = (LinearLayout) findViewById(R.id.doctor_layout);
		next_bottom = (ImageView) findViewById(R.id.next_bottom);
		// The arrow is rotated 90 degrees in code; tapping it lifts the introduction's line limit
		// in onClick.
		next_bottom.setRotation(90);
		next_bottom.setOnClickListener(this);
		ratingbar_txt = (TextView) findViewById(R.id.ratingbar_txt);
		ratingBar = (RatingBar) findViewById(R.id.my_doctor_ratingbar);
		photo = (ImageView) findViewById(R.id.photo_detail);
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.doctor_name_detail);
		good_at_txt = (TextView) findViewById(R.id.good_at_txt_detail);
		doctor_title = (TextView) findViewById(R.id.doctor_title_detail);
		jianjie = (TextView) findViewById(R.id.jianjie_detail);
		empty = (TextView) findViewById(R.id.clinic_item_empty_detail);
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.clinic_list_detail);
		doctorDetailInfoAdapter = new DoctorDetailInfoAdapter(list, this);
		listView.setAdapter(doctorDetailInfoAdapter);
	}

	/**
	 * 通过号别查询安排
	 */
	private void findSchedulingByLable(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("lable", lable);
			// The current time is formatted as yyyy-MM-dd HH:mm:ss in the device's default time
			// zone.
			jo.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "findSchedulingByLable", "attr") {

			@Override
			protected void onPreExecute() {
				// The progress dialog opens before the call and is closed first when the result
				// arrives, before any parsing that could fail.
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				Log.e("医生信息",result);
				// An empty result is reported as a connection failure. A flag other than "0" shows
				// the server's err text. A JSONException, including a missing flag or data array,
				// is reported as "client!error!".
				if (!StringUtil.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String flag = json.getString("flag");
						if ("0".equals(flag)) {
							JSONArray jdata = json.getJSONArray("data");
							// An empty data array leaves the list, the header and the view
							// visibility untouched.
							if (jdata != null && jdata.length() > 0) {
								list.clear();
								for (int i = 0; i < jdata.length(); i++) {
									// Each array element is turned back into a JSON string and
									// mapped to a Scheduling by JsonUtils.
									Scheduling scheduling = JsonUtils.fromJson(jdata.get(i).toString(), Scheduling.class);
									list.add(scheduling);
								}
								viewAssignment_label();
								if (list != null && list.size() > 0) {
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(2);
								}
							}
						} else {
							Utils.show(getApplicationContext(),
									json.getString("err"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.show(getApplicationContext(), "client!error!");
					}
				} else {
					Utils.show(getApplicationContext(), "网络连接失败");
				}
			}

		}.execute();
	}
	
	/**
	 * 通医生编码查询医生信息和安排
	 */
	private void getDoctorInfoAndScheduling() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", doctorCode);
			jo.put("tenantId", tenantId);
			// count is sent as the string "2", not as a number.
			jo.put("count", "2");
			jo.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "getDoctorInfoAndScheduling", "attr") {

			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("医生信息",result);
				stopProgressDialog();
				if (!StringUtil.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String flag = json.getString("flag");
						if ("0".equals(flag)) {
							// Here data is a single object: the doctor profile with its schedule
							// nested inside, so one response fills both the header and the list.
							JSONObject jdata = json.getJSONObject("data");
							if (jdata != null) {
								doctorInfoBean = JsonUtils.fromJson(jdata.toString(),DoctorInfoBean.class);
								list.clear();
								// The list is refilled from the bean's scheduling instead of being
								// reassigned, so the adapter's reference stays valid.
								list.addAll(doctorInfoBean.getScheduling());
								viewAssignment_doctor();
								// Message 1 shows the list; message 2 shows the empty notice
								// instead.
								if (list != null && list.size() > 0) {
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(2);
								}
							}
						} else {
							Utils.show(getApplicationContext(),
									json.getString("err"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.show(getApplicationContext(), "client!error!");
					}
				} else {
					Utils.show(getApplicationContext(), "网络连接失败");
				}
			}

		}.execute();
	}

	private void initData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Extras are read as Serializable and cast to String. A missing key yields null, which
		// onCreate's length checks treat as not requested.
		doctorCode = (String)bundle.getSerializable("doctorCode");
		lable = (String)bundle.getSerializable("lable");
		deptCode = (String)bundle.getSerializable("deptCode");
		deptName = (String)bundle.getSerializable("deptName");
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 有值班医生
			// Both cases notify the adapter first, so the list view reflects the refilled list,
			// and both reveal the outer doctor layout.
			doctorDetailInfoAdapter.notifyDataSetChanged();
			empty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			break;
		case 2:// 无值班医生
			doctorDetailInfoAdapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			empty.setText("三天内无就诊安排");
			layout.setVisibility(View.VISIBLE);
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback as well.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_bottom:
			// Integer.MAX_VALUE removes the introduction's line cap; nothing here restores it.
			jianjie.setMaxLines(Integer.MAX_VALUE);
			break;
		case R.id.backImg:
			this.finish();
			break;
		}
	}
	
	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(String url, ImageView imageView) {
		// A null or empty URL skips the loader and sets the placeholder as the background instead
		// of loading anything.
		if (url!=null && url.length()>0) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration
					.createDefault(this);
			// The loader is initialized with a default configuration on every call, before the
			// image is displayed.
			imageLoader.init(config);
			// The same placeholder drawable is used while loading, for an empty URI and on
			// failure. Images are cached in memory and on disk and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.doctor_not)// 加载图片时的图片
					.showImageForEmptyUri(R.drawable.doctor_not)// 没有图片资源时的默认图片
					.showImageOnFail(R.drawable.doctor_not)// 加载失败时的图片
					.cacheInMemory(true)// 启用内存缓存
					.cacheOnDisk(true)// 启用外存缓存
					.considerExifParams(true)// 启用EXIF和JPEG图像格式
					.bitmapConfig(Bitmap.Config.RGB_565) // 使用的图片编码
					.build();// 创建配置过得DisplayImageOption对象
			imageLoader.displayImage(url, imageView, options);
		}else{
			imageView.setBackgroundResource(R.drawable.doctor_not);
		}
	}
}
