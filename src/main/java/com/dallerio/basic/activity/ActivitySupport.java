/*
 * Base activity that the screens extend to share setup, a stored user profile, navigation state, a
 * loading dialog and a cached IP value. onCreate hands each activity to the application object,
 * and subclasses reach shared state through systemApplcation. The profile and the IP live in two
 * private SharedPreferences files, "userInfo" and "ip", each written and read by a matching pair
 * of methods. The progress dialog is created on first use and discarded on close, so start and
 * stop calls should be paired.
 */
package com.dallerio.basic.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.application.SystemApplcation;
import com.dallerio.basic.bean.json.UserInfo;
import com.dallerio.util.Utils;
import com.dallerio.view.CustomProgressDialog;

/**
 * Activity 辅助类
 */
public class ActivitySupport extends Activity {

	/***** 全局变量 ***********/
	protected TextView title; // 标题
	protected ImageButton backImg; // 返回按钮
	protected SystemApplcation systemApplcation; // 全局变量
	protected Class<?> toActivity; // 目标Activity Class
	/**
	 * Stays null until startProgressDialog first runs, and is reset to null by stopProgressDialog.
	 */
	protected CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the manifest names SystemApplcation as the application class; otherwise
		// this throws a ClassCastException at startup.
		systemApplcation = (SystemApplcation) getApplication();
		systemApplcation.addActivity(this);
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};

	/**
	 * 保存用户信息
	 * 
	 * @param userInfo
	 */
	public void saveUserInfo(UserInfo userInfo) {
		// Each field is written under a fixed key, and getUserInfo reads the same keys back. A
		// null field is stored as null, and commit writes synchronously on the calling thread.
		SharedPreferences share = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("userId", userInfo.getUserId());
		editor.putString("securityUserBaseinfoId",
				userInfo.getSecurityUserBaseinfoId());
		editor.putString("name", userInfo.getName());
		editor.putString("commConfigSexId", userInfo.getCommConfigSexId());
		editor.putString("commConfigSexName", userInfo.getCommConfigSexName());
		editor.putString("idNo", userInfo.getIdNo());
		editor.putString("email", userInfo.getEmail());
		editor.putString("mobileTel", userInfo.getMobileTel());
		editor.putString("bindingPid", userInfo.getBindingPid());
		editor.commit();
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserInfo getUserInfo() {
		// Keys that were never saved come back as null, so a profile read before any save has
		// every field null.
		SharedPreferences share = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		UserInfo userInfo = new UserInfo();
		userInfo.setSecurityUserBaseinfoId(share.getString(
				"securityUserBaseinfoId", null));
		userInfo.setName(share.getString("name", null));
		userInfo.setCommConfigSexId(share.getString("commConfigSexId", null));
		userInfo.setCommConfigSexName(share.getString("commConfigSexName",
				null));
		userInfo.setIdNo(share.getString("idNo", null));
		userInfo.setEmail(share.getString("email", null));
		userInfo.setMobileTel(share.getString("mobileTel", null));
		userInfo.setUserId(share.getString("userId", null));
		userInfo.setBindingPid(share.getString("bindingPid", null));
		return userInfo;
	}

	// 页面跳转
	public void setActivity(Class<?> c) {
		toActivity = c;
	}

	public Class<?> getActivity() {
		return toActivity;
	}

	/**
	 * 
	 * 开启对话框.
	 */
	public void startProgressDialog() {
		// A second start while the dialog is open reuses the same instance instead of stacking a
		// new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	/**
	 * 关闭对话框
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next start build a fresh dialog with the loading
			// message.
			progressDialog = null;
		}
	}

	/**
	 * 保存手机的外网IP地址
	 */
	public void saveIp() {
		// The network call runs off the main thread, and its result is committed from that worker
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ip = Utils.GetNetIp("http://city.ip138.com/ip2city.asp");
				SharedPreferences ipShare = getSharedPreferences("ip",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor ipEditor = ipShare.edit();
				ipEditor.putString("appIp", ip);
				ipEditor.commit();
			}
		}).start();
	}

	/**
	 * Returns null until the thread started by saveIp has committed a value.
	 */
	public String getIp() {
		SharedPreferences share = getSharedPreferences("ip",
				Activity.MODE_PRIVATE);
		return share.getString("appIp", null);
	}
}
