/*
 * Looks up a patient number from a name and an ID card number. The query button checks, in order,
 * for an empty name, an empty ID and a failed VerifyIdCard test, and only then sends
 * findPatientId. On success the number is shown and stored as the pending result with code 111.
 * The page stays open, so the caller receives the result only when the user leaves. A server
 * refusal resets the result to cancelled.
 */
package com.dallerio.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.util.VerifyIdCard;
import com.dallerio.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询就诊号：按姓名和身份证号找到就诊号并显示；同时把它交回启动本页的页面
 * （结果码 111，"dimensionalCodeScanResult"，与扫二维码的结果相同）
 */
public class GetPatientIdActivity extends ActivitySupport {
	private EditText name;
	private EditText idNo;
	private TextView patientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_ativity);
		((TextView) findViewById(R.id.title)).setText("查询就诊号");
		name = (EditText) findViewById(R.id.name);
		idNo = (EditText) findViewById(R.id.id_no);
		patientId = (TextView) findViewById(R.id.patientId);
		((ImageButton) findViewById(R.id.backImg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.query).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are trimmed for these checks, and the same trimmed values are sent, so
				// surrounding spaces never reach the server.
				if (StringUtil.empty(name.getText().toString().trim())) {
					Utils.show(getApplicationContext(), "姓名不能为空");
				} else if (StringUtil.empty(idNo.getText().toString().trim())) {
					Utils.show(getApplicationContext(), "身份证号码不能为空");
				} else if (!VerifyIdCard.verify(idNo.getText().toString().trim())) {
					Utils.show(getApplicationContext(), "身份证号码不正确，请重新输入");
				} else {
					findPatientId();
				}
			}
		});
	}

	private void findPatientId() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name.getText().toString().trim());
			json.put("idNo", idNo.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(json.toString(), "findPatientId", "attr") {

			@Override
			protected void onPreExecute() {
				// Creates the inherited dialog only on first use, with a query-specific message,
				// and reuses it for later queries.
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog.createDialog(GetPatientIdActivity.this);
					progressDialog.setMessage("正在查询...");
				}
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "网络连接错误,请确认网络连接后重新查询");
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					if ("0".equals(jo.getString("flag"))) {
						String pid = jo.getJSONObject("data").getString("patientId");
						patientId.setText(pid);
						Intent data = new Intent();
						data.putExtra("dimensionalCodeScanResult", pid);
						// setResult is called without finish, so a later query that fails replaces
						// this result with RESULT_CANCELED.
						setResult(111, data);
					} else {
						patientId.setText("");
						setResult(RESULT_CANCELED);
						Utils.show(getApplicationContext(), jo.getString("msg"));
					}
				} catch (JSONException e) {
					Utils.show(getApplicationContext(), "查询就诊号失败");
				}
			}
		}.execute();
	}
}
