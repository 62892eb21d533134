/*
 * Changes the account password. The new password is checked locally against the copy stored under
 * "password" in the "account" preferences. subPwd then sends the old and new passwords to
 * changePwd. On ret "200" the stored copy is blanked and the login screen is opened.
 */
package com.dallerio.basic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velleVio.R;
import com.dallerio.basic.bean.json.BaseRe;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends ActivitySupport{

	private EditText oldPassword;
	private EditText newPassword;
	private EditText conferNewPassword;
	private Button btnSure;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.basic_changepwd_activity);
		((TextView)findViewById(R.id.title)).setText("修改密码");
		// userId is read once from ActivitySupport's user info, when the screen is created.
		userId = this.getUserInfo().getUserId();
		
		ImageButton btn_back = (ImageButton) findViewById(R.id.backImg);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_back.setVisibility(View.VISIBLE);
		initViews();
	}
	
	private void initViews(){
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		conferNewPassword = (EditText) findViewById(R.id.confer_new_password);
		btnSure = (Button) findViewById(R.id.sure);
		btnSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and the first one that fails decides the message. New "abc"
				// fails the length check before anything else. New "abcdef" equal to the stored
				// password is reported as unchanged. Only a matching confirmation plus a correct
				// old password reaches subPwd. Otherwise a wrong old password is reported ahead of
				// a confirmation mismatch.
				if (newPassword.getText().toString().trim().length() < 6) {
					Toast.makeText(ChangePwdActivity.this, "密码长度不能少于6位", Toast.LENGTH_SHORT).show();
				} else if(newPassword.getText().toString().trim().equals(ChangePwdActivity.this.getSharedPreferences("account", Context.MODE_PRIVATE).getString("password", ""))){
					Toast.makeText(ChangePwdActivity.this, "新密码与当前密码相同", Toast.LENGTH_SHORT).show();
				} else if(newPassword.getText().toString().trim().equals(conferNewPassword.getText().toString().trim()) && oldPassword.getText().toString().trim().equals(ChangePwdActivity.this.getSharedPreferences("account", Context.MODE_PRIVATE).getString("password", ""))){
					subPwd();
				} else if(!oldPassword.getText().toString().trim().equals(ChangePwdActivity.this.getSharedPreferences("account", Context.MODE_PRIVATE).getString("password", ""))){
					Toast.makeText(ChangePwdActivity.this, "旧密码错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChangePwdActivity.this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void subPwd(){
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			// pwd carries the old password and rePwd carries the new one, both trimmed as in the
			// local checks.
			json.put("pwd", oldPassword.getText().toString().trim());
			json.put("rePwd", newPassword.getText().toString().trim());
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		new GetDataTask(json.toString(),"changePwd","attr") {
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				if(StringUtil.isEmpty(result)){
					Toast.makeText(ChangePwdActivity.this, "修改密码失败！", Toast.LENGTH_LONG).show();
				}else{
					Log.e("result", result);
					BaseRe baseRe = JsonUtils.fromJson(result, BaseRe.class);
					// A null parse and any ret other than "200" both show the same failure toast
					// as an empty result.
					if(baseRe==null){
						Toast.makeText(ChangePwdActivity.this, "修改密码失败！", Toast.LENGTH_LONG).show();
					}else if(baseRe.getRet().equals("200")){
						Toast.makeText(ChangePwdActivity.this, "修改密码成功！", Toast.LENGTH_LONG).show();
						SharedPreferences mPreferences = getSharedPreferences("account",
						 		                      Context.MODE_PRIVATE);
						
						SharedPreferences.Editor edit = mPreferences.edit();
						// The stored password becomes an empty string, so later local comparisons
						// on this screen are made against "".
						edit.putString("password", "");
					   	edit.commit();
						 
						Intent in = new Intent();
						// LoginActivity is started without finishing this screen.
						in.setClass(ChangePwdActivity.this, LoginActivity.class);
						startActivity(in);
					}else{
						Toast.makeText(ChangePwdActivity.this, "修改密码失败！", Toast.LENGTH_LONG).show();
					}
				}
				
			}
		}.execute();
	}
}
