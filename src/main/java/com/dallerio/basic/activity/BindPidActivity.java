/*
 * Links the logged-in user to a clinic visit number (pid) and removes that link. onCreate reads
 * the user id and any bound pid from the "userInfo" preferences. initViews then sets the button to
 * one of two modes: an unbind confirmation when a pid is present, or a bind flow when it is not.
 * The bind flow starts from the button or from onActivityResult; it first asks queryUserinfo
 * whether the server already holds a pid, and calls bindPid only when none is found. Every
 * successful bind or unbind rewrites "bindingPid" and "securityUserBaseinfoId" in "userInfo" and
 * restarts or stops MqttService, which keeps the preferences and the service in step.
 */
package com.dallerio.basic.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.bean.json.UserInfo;
import com.dallerio.service.MqttService;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.CustomProgressDialog;
import com.dallerio.zxing.camera.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPidActivity extends ActivitySupport {
	private Button btnBind;
	private TextView get_patient_id;
	private EditText pid;
	private String userId;
	private String bindingPid;
	private SharedPreferences bindingShare;
	private ImageView binding_scan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bind_pid_activity);
		((TextView)findViewById(R.id.title)).setText("绑定就诊号");
		// userId and bindingPid are cached in fields once, at creation. Later steps re-read the
		// same preferences where they need the current values.
		SharedPreferences share = this.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = share.getString("userId", null);
		bindingPid = share.getString("bindingPid", null);
		
		get_patient_id = (TextView)findViewById(R.id.get_patient_id);
		
		get_patient_id.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent getPatientId=new Intent(BindPidActivity.this,GetPatientIdActivity.class);
					// This screen and the scan screen both use request code 0. onActivityResult
					// ignores requestCode and acts only on resultCode 111, so either screen
					// returning 111 with the same extra is handled identically.
					startActivityForResult(getPatientId, 0);
				}
			});
		
		ImageButton btn_back = (ImageButton) findViewById(R.id.backImg);
		binding_scan = (ImageView) findViewById(R.id.binding_scan);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_back.setVisibility(View.VISIBLE);
		// initViews must run after binding_scan is assigned, because it hides that view when a pid
		// is already bound.
		initViews();
		
		//扫二维码获取患者id
		binding_scan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(BindPidActivity.this,CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		});
	}
	
	
	
	private void initViews(){

		pid = (EditText) findViewById(R.id.pid);
		pid.setText(bindingPid);
		btnBind = (Button) findViewById(R.id.bind);
		// With a bound pid the screen becomes read-only: scanning is hidden, the field cannot take
		// focus, and the button turns into 解绑 (unbind), which asks for confirmation before calling
		// removePid.
		if(StringUtil.notEmpty(bindingPid)){
			binding_scan.setVisibility(View.GONE);
			pid.setFocusable(false);
			btnBind.setText("解绑");
			btnBind.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doAlertDialog();
				}
			});
		}else{
			btnBind.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Blank or whitespace-only input only shows a prompt and never contacts the
					// server.
					if(!"".equals(pid.getText().toString().trim())){
						bindingShare = BindPidActivity.this.getApplicationContext().getSharedPreferences(
								"userInfo", MODE_PRIVATE);
						// The check reads the preference again rather than the cached field, so a
						// bind stored since onCreate is also caught. The text is compared
						// untrimmed, while bindPid sends it trimmed.
						if(pid.getText().toString().equals(bindingShare.getString("bindingPid", ""))){
							Utils.show(getApplicationContext(), "您已绑定就诊卡，请勿重复绑定！");
						}else if(bindingPid!= null && !"".equals(bindingPid)){
							bindPid();
						}else{
							String userId = bindingShare.getString("userId", null);
							// The body is built by string concatenation, so a missing userId is
							// sent as the text null.
							String jsonStr = "{\"userId\":\"" + userId + "\"}";
							new GetDataTask(jsonStr, "queryUserinfo","attr") {
	
								@Override
								protected void onPreExecute() {
									if (progressDialog == null) {
										progressDialog = CustomProgressDialog.createDialog(BindPidActivity.this);
										progressDialog.setMessage("正在加载中...");
									}
									progressDialog.show();
								}
	
								@Override
								protected void onPostExecute(String result) {
									stopProgressDialog();
									if (StringUtil.notEmpty(result)) {
										JSONObject obj;
										try {
											
											obj = new JSONObject(result);
											String flag = obj.getString("ret");
											// Only ret "200" is acted on. Any other ret, or an
											// empty result, ends without a message once the dialog
											// closes.
											if(flag!=null&&"200".equals(flag)){
												UserInfo info = JsonUtils.fromJson(obj.getJSONObject("info").toString(), UserInfo.class);
												
												// If the server already has a pid for this user,
												// that pid is copied into local preferences and the
												// service is restarted instead of binding again.
												// Otherwise bindPid performs the bind.
												if(info!=null&& info.getBindingPid()!=null && !"".equals(info.getBindingPid())){
													SharedPreferences.Editor editor = bindingShare.edit();
													editor.putString("securityUserBaseinfoId",info.getSecurityUserBaseinfoId());
													editor.putString("bindingPid",info.getBindingPid());
													editor.commit();
													// A running service is stopped first so that it is
													// always started fresh after the preferences change.
													if(Utils.isWorked(BindPidActivity.this, "com.dallerio.service.MqttService")){
														MqttService.actionStop(BindPidActivity.this);
													}
													MqttService.actionStart(BindPidActivity.this);
													Utils.show(getApplicationContext(), "您已绑定就诊卡，请勿重复绑定！");
												}else{
													bindPid();
												}
											}
										} catch (JSONException e) {
											
											e.printStackTrace();
											Utils.show(getApplicationContext(), "绑定就诊号失败");
										}
										
									}
								}
							}.execute();
						}
						
					}else{
						Utils.show(getApplicationContext(), "请输入就诊号！");
					}
				}
			});
		}
		
		
	}
	
	/**
	 * Sends userId and the trimmed pid to bindingClinicCard. Uses the outer userId field, not a
	 * re-read preference.
	 */
	private void bindPid(){
		JSONObject json = new JSONObject();
		
		try {
			json.put("userId", userId);
			json.put("bindPid", pid.getText().toString().trim());
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		new GetDataTask(json.toString(),"bindingClinicCard","jsonString") {
			
			@Override
			protected void onPreExecute() {
				if(progressDialog == null){
					progressDialog = CustomProgressDialog.createDialog(BindPidActivity.this);
					progressDialog.setMessage("正在绑定...");
				}
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if (StringUtil.notEmpty(result)) {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String flag = jo.getString("flag");
						// flag "0" means success. For example,
						// {"flag":"0","data":{"requestId":"x"}} stores "x" as
						// securityUserBaseinfoId together with the trimmed pid.
						if("0".equals(flag)){
							String requestId = jo.getJSONObject("data").getString("requestId");
							SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = share.edit();
							editor.putString("securityUserBaseinfoId",requestId);
							editor.putString("bindingPid",pid.getText().toString().trim());
							editor.commit();
							if(Utils.isWorked(BindPidActivity.this, "com.dallerio.service.MqttService")){
								MqttService.actionStop(BindPidActivity.this);
							}
							MqttService.actionStart(BindPidActivity.this);
							Utils.show(getApplicationContext(), "绑定就诊卡成功!");
							// MainActivity is started without finishing this screen.
							Intent intent = new Intent(BindPidActivity.this,MainActivity.class);
							startActivity(intent);
						}else{
							// For any other flag, the server's err text is shown as is. If err is
							// missing, getString throws and the generic failure toast is shown
							// instead.
							Utils.show(getApplicationContext(), jo.getString("err"));
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
						Utils.show(getApplicationContext(), "绑定就诊号失败");
					}
					
				}else{
					// An empty or null result is reported as a bind failure.
					Utils.show(getApplicationContext(), "绑定就诊号失败");
				}
			}
		}.execute();
	}
	
	/**
	 * Unbinds using only userId, with no pid in the request.
	 */
	private void removePid(){
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		new GetDataTask(json.toString(),"removePid","attr") {

			@Override
			protected void onPreExecute() {
				if(progressDialog == null){
					progressDialog = CustomProgressDialog.createDialog(BindPidActivity.this);
					progressDialog.setMessage("正在解除绑定...");
				}
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				
				stopProgressDialog();
				if(StringUtil.notEmpty(result)){
					try {
						JSONObject obj = new JSONObject(result);
						String flag = obj.getString("flag");
						if("0".equals(flag)){
							
							bindingShare = BindPidActivity.this.getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE);
							SharedPreferences.Editor edit = bindingShare.edit();
								// Both keys are set to empty strings, not removed. The "" checks
								// in this class treat an empty value as unbound.
								edit.putString("bindingPid", "");
								edit.putString("securityUserBaseinfoId", "");
								edit.commit();
								
								// The service is only stopped, not restarted, because no pid is
								// bound any more.
								if(Utils.isWorked(BindPidActivity.this, "com.dallerio.service.MqttService")){
									MqttService.actionStop(BindPidActivity.this);
								}
								Utils.show(getApplicationContext(), "您已成功解除绑定的就诊号");
								Intent intent = new Intent(BindPidActivity.this,MainActivity.class);
								startActivity(intent);
							}else{
								Utils.show(getApplicationContext(), "解除绑定失败");
							}
					} catch (JSONException e) {
						Utils.show(getApplicationContext(), "解除绑定失败");
						
					}
				}else{
					// An empty result is reported as a network problem, unlike a non-"0" flag or
					// unparsable JSON, which show a generic failure.
					Utils.show(getApplicationContext(), "网络连接错误,请确认网络连接后重新解除绑定");
				}
			}
			
		}.execute();
	}
	
	
	//二维码扫描返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result text fills the pid field and then goes straight to the existing-binding
		// check. It skips the blank-input and duplicate checks that the bind button runs first.
		if(resultCode == 111){
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("dimensionalCodeScanResult");
			pid.setText(scanResult);
			// After a scan this path runs even while a pid is bound; in that case it calls bindPid
			// directly without querying the server.
			if(bindingPid!= null && !"".equals(bindingPid)){
				bindPid();
			}else{
				bindingShare = BindPidActivity.this.getApplicationContext().getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				String userId = bindingShare.getString("userId", null);
				String jsonStr = "{\"userId\":\"" + userId + "\"}";
				new GetDataTask(jsonStr, "queryUserinfo","attr") {

					@Override
					protected void onPreExecute() {
						if (progressDialog == null) {
							progressDialog = CustomProgressDialog.createDialog(BindPidActivity.this);
							progressDialog.setMessage("正在加载中...");
						}
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(String result) {
						stopProgressDialog();
						if (StringUtil.notEmpty(result)) {
							JSONObject obj;
							try {
								
								obj = new JSONObject(result);
								String flag = obj.getString("ret");
								if(flag!=null&&"200".equals(flag)){
									UserInfo info = JsonUtils.fromJson(obj.getJSONObject("info").toString(), UserInfo.class);
									
									if(info!=null&& info.getBindingPid()!=null && !"".equals(info.getBindingPid())){
										SharedPreferences.Editor editor = bindingShare.edit();
										editor.putString("securityUserBaseinfoId",info.getSecurityUserBaseinfoId());
										editor.putString("bindingPid",info.getBindingPid());
										editor.commit();
										if(Utils.isWorked(BindPidActivity.this, "com.dallerio.service.MqttService")){
											MqttService.actionStop(BindPidActivity.this);
										}
										MqttService.actionStart(BindPidActivity.this);
										Utils.show(getApplicationContext(), "您已绑定就诊卡，请勿重复绑定！");
									}else{
										bindPid();
									}
								}
							} catch (JSONException e) {
								
								e.printStackTrace();
								Utils.show(getApplicationContext(), "绑定就诊号失败");
							}
							
						}
					}
				}.execute();
			}
		}
	}
	
	/**
	 * Only 是 (yes) calls removePid. 否 (no) just closes the dialog, and nothing changes.
	 */
	private void doAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("提示");
		 builder.setMessage("您是否要解除绑定的就诊号?");
		 builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				removePid();
			}
		});
		 builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		 builder.create().show();
	}
}
