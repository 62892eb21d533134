/*
 * Handles phone-and-password login and the first step of registration. Login posts both values. On
 * ret "200" it saves the returned UserInfo, restarts the push service, keeps the password and
 * leaves the page. Where it goes next depends on the static FROM, which a caller sets through
 * setFROM before starting this screen and which is cleared after each successful login.
 * Registration only checks the phone number and hands it to AddPasswordActivity.
 */
package com.dallerio.basic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velleVio.R;
import com.dallerio.basic.bean.json.UserInfo;
import com.dallerio.service.MqttService;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：登录成功后保存用户信息，回到 FROM 指定的页面或首页；注册时把手机号交给 AddPasswordActivity
 */
public class LoginActivity extends ActivitySupport implements View.OnClickListener {

	/** 从哪个页面来登录（如 "DOCTOR"：医生详情），登录后回到该页面；为空时去首页 */
	private static String FROM;

	private EditText login; // 手机号
	private EditText pwd; // 密码
	private Button login_but;
	private Button register;

	/**
	 * FROM is static, so the value outlives any single LoginActivity instance; set it before
	 * startActivity.
	 */
	public static void setFROM(String from) {
		FROM = from;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_login);
		login = (EditText) findViewById(R.id.login);
		pwd = (EditText) findViewById(R.id.pwd);
		login_but = (Button) findViewById(R.id.login_but);
		login_but.setOnClickListener(this);
		register = (Button) findViewById(R.id.register);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The phone number is trimmed for both buttons, but the password is used as typed, spaces
		// included.
		String mobileTel = login.getText().toString().trim();
		switch (v.getId()) {
		case R.id.login_but:
			if (StringUtil.empty(mobileTel)) {
				Utils.show(getApplicationContext(), "手机号不能为空");
			} else if (StringUtil.empty(pwd.getText().toString())) {
				Utils.show(getApplicationContext(), "密码不能为空");
			} else {
				doLogin(mobileTel, pwd.getText().toString());
			}
			break;
		case R.id.register:
			if (StringUtil.empty(mobileTel)) {
				Utils.show(getApplicationContext(), "手机号不能为空");
			} else if (!Pattern.matches("^[\\d]{11}$", mobileTel)) {
				Utils.show(getApplicationContext(), "手机号码不正确，请重新输入");
			} else {
				Intent intent = new Intent(this, AddPasswordActivity.class);
				intent.putExtra("mobileTel", mobileTel);
				startActivity(intent);
			}
			break;
		}
	}

	private void doLogin(String mobileTel, final String password) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobileTel", mobileTel);
			jo.put("pwd", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "login", "attr") {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "网络连接失败！");
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					// This request signals success with ret "200" and an info object, not the flag
					// "0" used by other requests.
					if ("200".equals(jo.getString("ret"))) {
						saveUserInfo(JsonUtils.fromJson(jo.getJSONObject("info").toString(), UserInfo.class));
						// 如 BindPidActivity：按账号所绑的就诊卡重新启动推送服务（没有绑卡时服务自行停止）
						if (Utils.isWorked(LoginActivity.this, "com.dallerio.service.MqttService")) {
							MqttService.actionStop(LoginActivity.this);
						}
						MqttService.actionStart(LoginActivity.this);
						getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("password", password).commit();
						Utils.show(getApplicationContext(), "登录成功");
						// 从医生详情来的回到原页面，否则去首页
						if (!"DOCTOR".equals(FROM)) {
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
						}
						// Reset so that the next login goes to the home screen unless FROM is set
						// again.
						FROM = null;
						finish();
					} else {
						Utils.show(getApplicationContext(), jo.getString("msg"));
					}
				} catch (JSONException e) {
					// Also reached when ret is "200" but info is missing, in which case nothing
					// has been saved yet.
					Utils.show(getApplicationContext(), "登录失败！");
				}
			}
		}.execute();
	}
}
