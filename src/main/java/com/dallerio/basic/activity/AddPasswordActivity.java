/*
 * Registration screen that collects a name, an ID-card number and a password, validates them, and
 * posts the account to the server. It takes the mobile number from the intent extras, derives the
 * birth date and the sex from the ID number, and sends everything through GetDataTask. On a "200"
 * reply it saves the profile with saveUserInfo and goes either to the bind prompt or to
 * MainActivity. A Handler also reacts to message codes by opening a date picker or by storing
 * login credentials, and its date state begins as today's date.
 */
package com.dallerio.basic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velleVio.R;
import com.dallerio.basic.bean.json.UserInfo;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.util.VerifyIdCard;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPasswordActivity extends ActivitySupport implements Handler.Callback,
		View.OnClickListener {
	private EditText re_ed_passwd;
	private EditText re_ed_sure_passwd;
	private EditText re_ed_name;
	private EditText re_ed_idNo;
	private Button re_submit;
	private ImageButton back_to_login;
	private Bundle bundle;
	private Handler handler;
	/**
	 * what code for the handler that opens the date picker; DATE_DIALOG_IN is the dialog id passed
	 * to showDialog and onCreateDialog.
	 */
	private static final int SHOW_DATAPICK_IN = 0;
	private static final int DATE_DIALOG_IN = 1;
	private int mYear, mMonth, mDay;
	private UserInfo userInfo;
	/**
	 * Filled only in the submit branch, just before the request JSON is built.
	 */
	private String birthDate = "";
	private String commConfigSexId = "";
	private String commConfigSexName="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_registration_pwd);
		// The extras must contain "mobileTel"; it is read on submit, on success and in the
		// handler, so a missing bundle causes a NullPointerException there.
		bundle = getIntent().getExtras();
		initViews();
		// The picker starts at today's date; mMonth is zero-based, as Calendar returns it.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		handler = new Handler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order and stop at the first failure: the name must not be blank, then the
		// ID must be non-empty and pass VerifyIdCard.verify, then the password rules apply.
		case R.id.re_submit:
			if (re_ed_name.getText().toString() == null
					|| re_ed_name.getText().toString().trim().length() == 0) {
				Utils.show(getApplicationContext(), "姓名不能为空");
			}else if(re_ed_idNo.getText().toString()==null||re_ed_idNo.getText().toString().length()<=0){
				Utils.show(getApplicationContext(), "身份证号不能为空");
				}else if(!VerifyIdCard.verify(re_ed_idNo.getText().toString())){
				Utils.show(getApplicationContext(), "身份证号码格式不正确");
				}else {
				birthDate = VerifyIdCard.getBirthDateFromCard(re_ed_idNo.getText().toString());
				// 身份证倒数第二位为性别位，偶数为女
				String sex=re_ed_idNo.getText().toString().substring(re_ed_idNo.getText().toString().length()-2, re_ed_idNo.getText().toString().length()-1);
				// For an ID ending in "0025", the second-to-last character is "2", which is even,
				// so the sex becomes id "2" / 女; an ending of "0035" gives "3", which is odd, so
				// the sex becomes id "1" / 男.
				if(Integer.parseInt(sex)%2==0){
					commConfigSexId = "2";
					commConfigSexName ="女";
				}else{
					commConfigSexId = "1";
					commConfigSexName = "男";
				}
				String password = re_ed_passwd.getText().toString();
				// The length check runs on the trimmed text, so at least six non-blank characters
				// are required, while the equality test below compares the untrimmed texts.
				if(password==null||password.trim().length()<=5){
					Utils.show(getApplicationContext(), "密码不能少于六位");
				}else if(password==null||password.trim().length()<=0){
					Utils.show(getApplicationContext(), "密码不能为空");
				}else {
					if(!password.equals(re_ed_sure_passwd.getText().toString())){
						Utils.show(getApplicationContext(), "两次输入的密码不同");
					}else {
						// A JSONException while building the request is only printed, and the
						// possibly partial object is still sent.
						JSONObject jo = new JSONObject();
						try {
							jo.put("mobileTel", bundle.getString("mobileTel"));
							jo.put("pwd", re_ed_passwd.getText().toString());
							jo.put("name", re_ed_name.getText().toString());
							jo.put("idNo", re_ed_idNo.getText().toString());
							jo.put("birthday", birthDate);
							jo.put("commConfigSexId", commConfigSexId);
							jo.put("commConfigSexName", commConfigSexName);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The JSON string and the two fixed strings go to GetDataTask; the two
						// callbacks below show the progress dialog before the request and read the
						// reply afterwards.
						new GetDataTask(jo.toString(), "registration", "attr") {
							@Override
							protected void onPreExecute() {
								startProgressDialog();
							}

							@Override
							protected void onPostExecute(String result) {
								Log.e("注册密码", result);
								// An empty reply, a reply that cannot be parsed, and a "ret" other
								// than "200" all close the dialog; the last one shows the server's
								// "err" text, and the other two show a generic failure.
								if (StringUtil.notEmpty(result)) {
									try {
										JSONObject jo = new JSONObject(result);
										String flag = jo.getString("ret");
										if ("200".equals(flag)) {
											stopProgressDialog();
											// The saved profile is built from the form fields, the
											// computed sex and the server's userId. bindingPid is
											// never set here, so saveUserInfo stores whatever
											// UserInfo holds by default and replaces any earlier
											// stored value.
											userInfo = new UserInfo();
											userInfo.setName(re_ed_name.getText()
													.toString());
											userInfo.setMobileTel(bundle.getString("mobileTel"));
											userInfo.setIdNo(re_ed_idNo
													.getText().toString());
											userInfo.setCommConfigSexId(commConfigSexId);
											userInfo.setCommConfigSexName(commConfigSexName);
											userInfo.setUserId(jo
													.getString("userId"));
											saveUserInfo(userInfo);

											Toast.makeText(
													AddPasswordActivity.this,
													"注册成功", Toast.LENGTH_LONG).show();
											// Which path runs depends on the bindingPid of this
											// new object, which has not been set here; an empty
											// value opens the bind prompt instead of going
											// straight to MainActivity.
											if(StringUtil.isEmpty(userInfo.getBindingPid())){
												doAlertDialog();
											}else {
												Intent intent = new Intent(AddPasswordActivity.this,
														MainActivity.class);
												startActivity(intent);
												finish();
											}
										} else {
											stopProgressDialog();
											Utils.show(
													getApplicationContext(),
													jo.getString("err"));
										}
									} catch (JSONException e) {
										stopProgressDialog();
										e.printStackTrace();
										Utils.show(getApplicationContext(), "注册失败!");
									}
								} else {
									stopProgressDialog();
									Utils.show(getApplicationContext(), "注册失败!");
								}

							}

						}.execute();
					}}
					}
			break;

		case R.id.back_to_login:
			finish();
			break;
		}
	}
	

	/**
	 * Returning false lets the Handler's own handleMessage run after this callback; codes other
	 * than those listed are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_DATAPICK_IN:
			showDialog(DATE_DIALOG_IN);
			break;
		// Stores the mobile number and the current contents of the password field in the
		// "chartroon" preferences, so the field must still hold the submitted password when this
		// message arrives.
		case 3:
			Log.i("AddPasswordActivity", "openfire登陆成功");
			SharedPreferences share = getApplicationContext()
					.getSharedPreferences("chartroon", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("userName", bundle.getString("mobileTel"));
			editor.putString("passWorld", re_ed_passwd.getText().toString());
			editor.commit();
			break;
		case 4:
			Log.i("AddPasswordActivity", "openfire登陆失败");
			break;
		case 5:
			Log.i("AddPasswordActivity", "openfire注册失败");
			break;
		}
		return false;
	}

	/**
	 * Must run after setContentView, because findViewById returns null before the layout is set.
	 */
	private void initViews() {
		re_ed_passwd = (EditText) findViewById(R.id.re_ed_passwd);
		re_ed_sure_passwd = (EditText) findViewById(R.id.re_ed_sure_passwd);
		re_submit = (Button) findViewById(R.id.re_submit);
		re_submit.setOnClickListener(this);
		back_to_login = (ImageButton) findViewById(R.id.back_to_login);
		back_to_login.setOnClickListener(this);
		re_ed_name = (EditText) findViewById(R.id.re_ed_name);
		re_ed_idNo = (EditText) findViewById(R.id.re_ed_idNo);
	}

	/**
	 * Any id other than DATE_DIALOG_IN returns null, so no dialog is shown for it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dateDialog = null;
		switch (id) {
		case DATE_DIALOG_IN:
			dateDialog = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dateDialog;
	}

	/**
	 * Resets the picker to the stored date each time it is shown, so the last chosen date is kept
	 * across openings.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	}

	// 日期控件的事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Only stores the chosen date in the fields; nothing else happens on selection.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
		}
	};

	// 更新日期
	private void updateDateDisplay(EditText tv) {
		// 在TextView上显示日期
		tv.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
						: (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay)
				.append(""));
	}
	/**
	 * Both buttons close the dialog and finish this screen. One opens BindPidActivity and the
	 * other opens MainActivity, so back navigation never returns to the registration form.
	 */
	private void doAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您还没有绑定就诊号,是否立即绑定?");
		builder.setPositiveButton("立即绑定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(AddPasswordActivity.this,
								BindPidActivity.class);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton("下次再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(AddPasswordActivity.this,
								MainActivity.class));
						finish();
					}
				});
		builder.create().show();
	}
}
