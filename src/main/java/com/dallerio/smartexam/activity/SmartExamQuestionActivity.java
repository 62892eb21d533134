/*
 * Runs a yes/no questionnaire for one symptom of one body part. init fetches the questions for
 * symptomsId and partsId, then message 1 closes the dialog and shows the first question. Each "no"
 * shows the next question. A "yes" opens the result page with the id of the question on screen.
 * Once every question has had a "no", the result page opens with questionId "0". The field index
 * ties these steps together.
 */
package com.dallerio.smartexam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.smartexam.bean.SmartQuestionBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能导诊症状问答Activity
 * 
 */
public class SmartExamQuestionActivity extends Activity implements Handler.Callback,
		View.OnClickListener {
	// 返回按钮
	private ImageButton back;
	private TextView title;
	private ProgressDialog progressDialog;
	private Handler handler;

	// 存放数据
	private ArrayList<SmartQuestionBean> list = new ArrayList<SmartQuestionBean>();
	/**
	 * Holds the 1-based number of the next question to show, so once a question is displayed,
	 * index is one past it. It stays 1 until the first question appears.
	 */
	private int index = 1;

	private TextView question_text;
	private TextView question_num;

	private Button true_btn;
	private Button false_btn;
	// 症状id
	private String symptomsId;
	// 症状名称
	private String symptomsName;
	// 身体部位id
	private String partsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_exam_question);
		handler = new Handler(this);
		// initValues must come first, because initView puts symptomsName in the title and init
		// sends both ids.
		initValues();
		initView();
		init();
	}

	/**
	 * 处理Handler消息，在UI线程中显示第一个问题
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			progressDialog.dismiss();
			// A failed reply or a symptom without questions leaves no question to show.
			if (list.isEmpty()) {
				break;
			}
			// 重新给TextView设置显示内容
			question_num.setText("问题" + index);
			// With three questions, this shows question 1 from list.get(0) and leaves index at 2.
			question_text.setText(index + "、" + list.get(index - 1).getQuestion());
			index++;
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 初始化变量
	 */
	private void initValues() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry these three keys as Strings.
		symptomsId = (String) bundle.getSerializable("symptomsId");
		symptomsName = (String) bundle.getSerializable("symptomsName");
		partsId = (String) bundle.getSerializable("partsId");
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		JSONObject json = new JSONObject();
		try {
			json.put("symptomsId", symptomsId);
			json.put("partsId", partsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 查询症状问题
		new GetDataTask(json.toString(), "queryBodyPartsSymptomsQuestion",
				"attr") {
			@Override

			protected void onPreExecute() {
				// 加载进度条
				progressDialog = ProgressDialog.show(
						SmartExamQuestionActivity.this, "正在加载", "正在加载，请稍后...",
						true, false);
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("症状问题", result);

				try {
					JSONObject jo = new JSONObject(result);
					String flag = jo.getString("flag");
					// A flag of "0" means success, and each "data" element is parsed into a
					// SmartQuestionBean. All three outcomes send message 1, so the non-cancellable
					// dialog always closes.
					if ("0".equals(flag)) {
						JSONArray jdata = jo.getJSONArray("data");
						if (jdata.length() > 0) {
							for (int i = 0; i < jdata.length(); i++) {
								SmartQuestionBean smartQuestionBean = JsonUtils
										.fromJson(jdata.get(i) + "",
												SmartQuestionBean.class);
								list.add(smartQuestionBean);
							}
						}
						// 通知UI线程显示问题
						handler.sendEmptyMessage(1);
					} else {
						Utils.show(getApplicationContext(), "查询症状问题失败！");
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					Utils.show(getApplicationContext(), "程序异常！");
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 初始化界面UI组件及所需变量
	 * 
	 */
	private void initView() {
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		// 给title去设置数据
		title.setText(symptomsName + "分诊自测");

		question_text = (TextView) findViewById(R.id.question_text);
		question_num = (TextView) findViewById(R.id.question_num);

		true_btn = (Button) findViewById(R.id.true_btn);
		true_btn.setOnClickListener(this);

		false_btn = (Button) findViewById(R.id.false_btn);
		false_btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			// index is reset to its starting value before the page closes.
			index = 1;
			finish();
			break;
		case R.id.true_btn:
			// Before a question is shown (index 1) there is none to answer "yes" to.
			if (index == 1) {
				break;
			}
			Intent intent_true = new Intent(this, SmartExamResultActivity.class);
			Bundle bundle_true = new Bundle();
			// index - 2 is the question currently shown. For example, with index 3, question 2 is
			// on screen and list.get(1) supplies its id.
			bundle_true.putSerializable("questionId", list.get(index - 2)
					.getId());
			Log.e("********", list.size() + "");
			bundle_true.putSerializable("symptomsId", symptomsId);
			bundle_true.putSerializable("partsId", partsId);
			intent_true.putExtras(bundle_true);
			startActivity(intent_true);
			break;
		case R.id.false_btn:
			try {
				// With three questions, "no" at index 2 shows question 2 and at index 3 shows
				// question 3. At index 4 it opens the result page with questionId "0". An empty
				// list opens it on the first "no", since 1 > 0.
				if (index > list.size()) {
					Intent intent_false = new Intent(this,
							SmartExamResultActivity.class);
					Bundle bundle_false = new Bundle();
					bundle_false.putSerializable("questionId", "0");
					bundle_false.putSerializable("symptomsId", symptomsId);
					bundle_false.putSerializable("partsId", partsId);
					intent_false.putExtras(bundle_false);
					startActivity(intent_false);
				}

				// When index is past the list, the result page has already opened and the get
				// below throws. The catch then ends the click with index unchanged.
				question_num.setText("问题" + index);
				question_text.setText(index + "、"
						+ list.get(index - 1).getQuestion());
				index++;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
