/*
 * A form that rates one clinic visit, passed in as a serialized NotRemarkClinic extra under
 * "NotRemarkClinic". onCreate makes a Handler that calls back into this activity, reads the bean
 * and binds the views, prefilling the phone from the "userInfo" preferences. A commit click
 * validates the phone and comment in onClick, then commitData sends an "addRemark" request. On
 * flag "0" it posts message 1, and handleMessage opens MedicalEvaluationActivity and finishes this
 * one.
 */
package com.dallerio.medicalevaluation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.medicalevaluation.bean.NotRemarkClinic;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.CustomProgressDialog;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class MedicalEvaluationDetailActivity extends ActivitySupport implements
		View.OnClickListener, Handler.Callback {
	private NotRemarkClinic clinicBean;
	private Handler handler;
	private Button commit;
	private EditText comment;
	private EditText phone;
	private RatingBar environment;
	private RatingBar tech;
	private RatingBar manner;
	private TextView title;
	/**
	 * Read once per activity instance and sent with every submission as tenantId.
	 */
	private String tenantId = PropertiesUtil.getProperty("TENANT_ID");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_evulation_detail);
		handler = new Handler(this);
		Intent intent = getIntent();
		// The caller must put the bean in the extras; without extras this line throws.
		clinicBean = (NotRemarkClinic) intent.getExtras().getSerializable(
				"NotRemarkClinic");
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("反馈意见");
		commit = (Button) findViewById(R.id.commit_medical);
		commit.setOnClickListener(this);
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(this);
		comment = (EditText) findViewById(R.id.comment_zhaojb);
		// 加载用户信息
		SharedPreferences share = getApplicationContext().getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		String phoneNo = share.getString("mobileTel", null);
		phone = (EditText) findViewById(R.id.phone_zhaojb);
		phone.setText(phoneNo);
		environment = (RatingBar) findViewById(R.id.environment_zhaojb);
		tech = (RatingBar) findViewById(R.id.tech_zhaojb);
		manner = (RatingBar) findViewById(R.id.manner_zhaojb);

		// The listener's body is empty, so changing a rating does nothing until commitData reads
		// the bars.
		environment
				.setOnRatingBarChangeListener(new MyRatingBarOnchangeListener());
		tech.setOnRatingBarChangeListener(new MyRatingBarOnchangeListener());
		manner.setOnRatingBarChangeListener(new MyRatingBarOnchangeListener());

	}

	private void commitData() {
		JSONObject json = new JSONObject();
		try {
			// The id and doctor code come from the bean passed in; the text fields are trimmed
			// before sending.
			json.put("clinicId", clinicBean.getId());
			json.put("doctorCode", clinicBean.getDoctorCode());
			json.put("comment", comment.getText().toString().trim());
			json.put("phone", phone.getText().toString().trim());
			// getRating returns a float, so half stars go out as fractions, for example 3.5.
			json.put("environment", environment.getRating());
			json.put("tech", tech.getRating());
			json.put("manner", manner.getRating());
			json.put("tenantId", tenantId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetDataTask(json.toString(), "addRemark", "attr") {
			protected void onPreExecute() {
				// The dialog is created on the first submit and reused after that; its message is
				// set only when it is created.
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog
							.createDialog(MedicalEvaluationDetailActivity.this);
					progressDialog.setMessage("提交中...");
				}
				progressDialog.show();
			};

			protected void onPostExecute(String result) {
				stopProgressDialog();
				// An empty reply closes the dialog and shows no message.
				if (!StringUtil.empty(result)) {
					Log.e("就医评价", result);
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						// Flag "0" confirms and leaves the form; otherwise the server's "err" text
						// is shown, and if "err" is missing the parse fails and the generic error
						// toast appears.
						if ("0".equals(flag)) {
							Utils.show(getApplicationContext(), "评价成功");
							handler.sendEmptyMessage(1);
						} else {
							String err = jo.getString("err");
							Utils.show(getApplicationContext(), err);
						}
					} catch (Exception e) {
						Utils.show(getApplicationContext(), "程序异常！");
					}
				}
			};
		}.execute();

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Success opens a new list activity, so the list loads again with the new evaluation.
			startActivity(new Intent(this, MedicalEvaluationActivity.class));
			finish();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.commit_medical:
			// Checks run in order: phone empty, phone format, comment empty, comment length. The
			// first one that fails shows its toast, and commitData runs only if all pass. The
			// phone is not trimmed here, so " 13800000000" fails the format check.
			if (StringUtil.empty(phone.getText().toString())) {

				Utils.show(getApplicationContext(), "手机号码不能为空");
			} else if (!isPhone(phone.getText().toString())) {
				Utils.show(getApplicationContext(), "手机号码不正确，请重新输入");
			} else if (StringUtil.empty(comment.getText().toString())) {

				Utils.show(getApplicationContext(), "评价不能为空");
			} else if (comment.getText().toString().length() > 250) {
				Utils.show(getApplicationContext(), "评价过长");
			} else {
				commitData();
			}
			break;

		default:
			break;
		}
	}

	private boolean isPhone(String str) {
		// Requires exactly 11 digits and nothing else: "13800000000" passes, while
		// "+8613800000000" and "138-0000-0000" fail.
		return Pattern.matches("^[\\d]{11}$", str);
	}

	class MyRatingBarOnchangeListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
		}
	}
}
