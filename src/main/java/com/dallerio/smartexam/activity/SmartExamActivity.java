/*
 * Shows the body parts for the sex passed in as the "sex" extra, falling back to "1", and lets the
 * user pick one. initBodyParts runs the "queryBodyParts" query in a GetDataTask, which opens a
 * progress dialog, fills the shared list from the reply and sends message 1. handleMessage then
 * closes the dialog and refreshes the adapter on the UI thread. Tapping a row opens the symptoms
 * page with that part's id, name and sex. A horizontal fling opens the body image page with the
 * same sex.
 */
package com.dallerio.smartexam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.smartexam.adapter.SmartBodyAdapter;
import com.dallerio.smartexam.bean.SmartBodyBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能导诊身体部位Activity
 * 
 */
@SuppressLint("NewApi")
public class SmartExamActivity extends Activity implements View.OnClickListener,
		Handler.Callback, GestureDetector.OnGestureListener {
	// 返回按钮
	private ImageButton back;
	private TextView title;
	private ListView listView = null;
	private Handler mHandler = null;
	private SmartBodyAdapter smartBodyAdapter = null;
	/**
	 * The adapter gets this list at creation, onPostExecute fills it, and the row click reads it
	 * by position.
	 */
	private ArrayList<SmartBodyBean> list = new ArrayList<SmartBodyBean>();
	// 进度条
	private ProgressDialog progressDialog;
	// 用户选择性别
	private String sex = "1";

	// 手势识别，滑动切换到身体图像页面
	private GestureDetector detector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_exam_body);
		// The Handler is made in onCreate on the UI thread, so handleMessage, which touches the
		// dialog and the adapter, runs there.
		mHandler = new Handler(this);
		detector = new GestureDetector(this);
		// initValues must run first because initView and initBodyParts both use sex, and initView
		// must run before the query's message calls the adapter.
		initValues();
		initView();
		initBodyParts();
	}

	/**
	 * All touches on this page go to the detector before the views, the list included, so a
	 * horizontal fling switches to the body image page. The views get a fling's last event as a
	 * cancel, so it clicks no row.
	 */
	public boolean dispatchTouchEvent(MotionEvent me) {
		if (detector.onTouchEvent(me)) {
			me.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(me);
	}

	/**
	 * 初始化各种变量
	 * 
	 */
	private void initValues() {
		// Any failure here falls back to "1", so a missing extras bundle or a value that is not a
		// String does not stop the page.
		try {
			Intent i = getIntent();
			sex = (String) i.getExtras().getSerializable("sex");
		} catch (Exception e) {
			sex = "1";
		}
	}

	/**
	 * 初始化界面UI组件及所需变量
	 * 
	 */
	private void initView() {
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);

		// 头文件中的title
		title = (TextView) findViewById(R.id.title);
		title.setText("智能导诊");

		listView = (ListView) findViewById(R.id.smart_lead_body_list);
		smartBodyAdapter = new SmartBodyAdapter(getApplicationContext(), list);
		listView.setAdapter(smartBodyAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 传递身体部位症状的参数对象
				Intent intent = new Intent(SmartExamActivity.this,
						SmartExamSymptomsActivity.class);
				Bundle bundle = new Bundle();
				// 身体部位id
				bundle.putSerializable("partsId", list.get(position).getId());
				// 身体部位名称
				bundle.putSerializable("partsName", list.get(position)
						.getPartsName());
				// 性别
				bundle.putSerializable("symptomsSex", sex);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化方法(加载数据、事件等)
	 * 
	 */
	private void initBodyParts() {
		list.clear();

		JSONObject json = new JSONObject();
		try {
			json.put("partsSex", sex);// 身体部位性别
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 查询身体部位
		new GetDataTask(json.toString(), "queryBodyParts", "attr") {
			@Override

			protected void onPreExecute() {
				// 加载进度条
				progressDialog = ProgressDialog.show(SmartExamActivity.this,
						"正在加载", "正在加载，请稍后...", true, false);
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("身体部位", result);

				try {
					JSONObject jo = new JSONObject(result);
					String flag = jo.getString("flag");
					// A flag of "0" means success. Each element of "data" is turned back into text
					// and parsed into a SmartBodyBean. An empty array leaves the list empty, but
					// the page still refreshes.
					if ("0".equals(flag)) {
						JSONArray jdata = jo.getJSONArray("data");
						if (jdata.length() > 0) {
							for (int i = 0; i < jdata.length(); i++) {
								SmartBodyBean smartBodyBean = JsonUtils
										.fromJson(jdata.get(i) + "",
												SmartBodyBean.class);
								list.add(smartBodyBean);
							}
						}
						mHandler.sendEmptyMessage(1);
					} else {
						// Every outcome, whether success, a flag other than "0" or a
						// JSONException, sends message 1, so the dialog is always closed.
						Utils.show(getApplicationContext(), "查询身体部位失败！");
						mHandler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					Utils.show(getApplicationContext(), "程序异常！");
					mHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}.execute();

	}

	// 返回按钮响应事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理Handler消息，在UI线程中更新界面
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			progressDialog.dismiss();
			// 更新listView的UI线程
			smartBodyAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Intent intent = new Intent();
		intent.setClass(SmartExamActivity.this, SmartExamBodyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("sex", sex);
		intent.putExtras(bundle);
		// Only horizontal travel beyond 70 pixels counts, and velocity is ignored. For example, a
		// fling from x 400 to x 300 gives 100 > 70 and slides the new page in from the right. A
		// fling from 300 to 400 gives -100 and slides it in from the left. Both open the same
		// page.
		if (e1.getX() - e2.getX() > 70) {
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			return true;
		} else if (e1.getX() - e2.getX() < -70) {
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
