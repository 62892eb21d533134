/*
 * Edit screen for one common patient passed in as a serialized bean. It fills the form from the
 * bean, validates edits on save and sends them with the "modifyCommonPatient" call; after a
 * confirmation dialog it instead removes the record with "deleteCommonPatient". Both requests run
 * through GetDataTask, and on a "0" flag the screen starts a new CommonPatientListActivty and
 * finishes, so the list is rebuilt from the server. When the bean's id equals the stored userId,
 * the save and delete buttons are hidden, which leaves the user's own entry read-only here.
 */
package com.dallerio.commonpatient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.GetPatientIdActivity;
import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.util.VerifyIdCard;
import com.dallerio.view.CustomProgressDialog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CommonPatientModifyActivity extends ActivitySupport implements View.OnClickListener, Handler.Callback {
	private ImageButton common_patient_modify_back_home;
	private TextView common_patient_modify_title_name;
	private EditText common_modify_patient_name_edit, common_modify_patient_idNo_edit, common_modify_patient_phone_edit,
			common_modify_patient_relationship_edit, common_modify_patient_pid_edit;
	private TextView complete_common_patient, comm_modify_get_patient_id;
	private CommonPatientBean bean = new CommonPatientBean();
	private PopupWindow popupWindow;
	private Handler handler;
	private Button delete_comm_patient;
	private String phone_user_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_patient_modify);
		Intent intent = getIntent();
		// Needs the "relationshipBean" extra that the list screen puts on a row click. initView
		// reads this bean, so it must be assigned first.
		bean = (CommonPatientBean) intent.getExtras().getSerializable("relationshipBean");
		initView();
		phone_user_id = getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", null);
		// The list screen gives the user's own bean the stored userId as its id, which is what
		// this comparison detects. equals is called on phone_user_id, so the "userId" preference
		// must be present.
		if (phone_user_id.equals(bean.getId())) {
			delete_comm_patient.setVisibility(View.GONE);
			complete_common_patient.setVisibility(View.GONE);
		}
		handler = new Handler(this);
	}

	private void initView() {
		common_patient_modify_back_home = (ImageButton) findViewById(R.id.common_patient_modify_back_home);
		common_patient_modify_back_home.setOnClickListener(this);
		common_patient_modify_title_name = (TextView) findViewById(R.id.common_patient_modify_title_name);
		common_patient_modify_title_name.setText(bean.getName());
		complete_common_patient = (TextView) findViewById(R.id.complete_common_patient);
		complete_common_patient.setOnClickListener(this);
		common_modify_patient_name_edit = (EditText) findViewById(R.id.common_modify_patient_name_edit);
		common_modify_patient_name_edit.setText(bean.getName());
		common_modify_patient_idNo_edit = (EditText) findViewById(R.id.common_modify_patient_idNo_edit);
		common_modify_patient_idNo_edit.setText(bean.getIdNo());
		common_modify_patient_phone_edit = (EditText) findViewById(R.id.common_modify_patient_phone_edit);
		common_modify_patient_phone_edit.setText(bean.getMobelPhone());
		common_modify_patient_relationship_edit = (EditText) findViewById(R.id.common_modify_patient_relationship_edit);
		common_modify_patient_relationship_edit.setText(bean.getRelationshipName());
		common_modify_patient_relationship_edit.setOnClickListener(this);
		common_modify_patient_pid_edit = (EditText) findViewById(R.id.common_modify_patient_pid_edit);
		common_modify_patient_pid_edit.setText(bean.getBindingPid());
		comm_modify_get_patient_id = (TextView) findViewById(R.id.comm_modify_get_patient_id);
		comm_modify_get_patient_id.setOnClickListener(this);
		delete_comm_patient = (Button) findViewById(R.id.delete_comm_patient);
		delete_comm_patient.setOnClickListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Utils.show(getApplicationContext(), "修改成功!");
			Intent intent = new Intent(this, CommonPatientListActivty.class);
			startActivity(intent);
			finish();
			break;
		case 5:
			doAlertDialog();
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in a fixed order, and the first failure shows its toast and stops: name, ID
		// number present, VerifyIdCard, phone present, isPhone, relationship, then the bindingPid
		// field. The request is sent only when every check passes.
		case R.id.complete_common_patient:
			if (StringUtil.empty(common_modify_patient_name_edit.getText().toString().trim())) {
				Utils.show(getApplicationContext(), "姓名不能为空");
				break;
			} else if (StringUtil.empty(common_modify_patient_idNo_edit.getText().toString().trim())) {
				Utils.show(getApplicationContext(), "身份证号码不能为空");
				break;
			} else if (!VerifyIdCard.verify(common_modify_patient_idNo_edit.getText().toString().trim())) {
				Utils.show(getApplicationContext(), "身份证号码不正确，请重新输入");
				break;
			} else if (StringUtil.empty(common_modify_patient_phone_edit.getText().toString().trim())) {
				Utils.show(getApplicationContext(), "手机号不能为空");
				break;
			} else if (!isPhone(common_modify_patient_phone_edit.getText().toString().trim())) {
				Utils.show(getApplicationContext(), "手机号码不正确，请重新输入");
				break;
			} else if (StringUtil.empty(common_modify_patient_relationship_edit.getText().toString().trim())) {
				Utils.show(getApplicationContext(), "请选择一种关系");
				break;
			} else if (StringUtil.empty(common_modify_patient_pid_edit.getText().toString().trim())) {
				Utils.show(getApplicationContext(), "就诊号不能为空");
				break;
			} else {
				modifyCommonPatient();
			}
			break;
		case R.id.common_patient_modify_back_home:
			finish();
			break;
		case R.id.comm_modify_get_patient_id:
			// Started with startActivity, not for a result, so nothing is written back into the
			// pid field from that screen.
			Intent intent = new Intent(this, GetPatientIdActivity.class);
			startActivity(intent);
			break;
		case R.id.delete_comm_patient:
			doAlertDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The record id and the trimmed fields of the form go into the request.
	 */
	private void modifyCommonPatient() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", bean.getId());
			jo.put("name", common_modify_patient_name_edit.getText().toString().trim());
			jo.put("idNo", common_modify_patient_idNo_edit.getText().toString().trim());
			jo.put("mobelPhone", common_modify_patient_phone_edit.getText().toString().trim());
			jo.put("relationshipName", common_modify_patient_relationship_edit.getText().toString().trim());
			jo.put("bindingPid", common_modify_patient_pid_edit.getText().toString().trim());
		} catch (JSONException e) {
			return;
		}
		// onPreExecute shows no dialog, but onPostExecute still calls stopProgressDialog. An empty
		// result is reported as a network failure.
		new GetDataTask(jo.toString(), "modifyCommonPatient", "attr") {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "网络连接失败！");
				} else {
					try {
						JSONObject jObj = new JSONObject(result);
						String flag = jObj.getString("flag");
						// On success a new list screen is started, which loads from the server in
						// its onCreate, and this one finishes. handleMessage case 1 is not used on
						// this path.
						if ("0".equals(flag)) {
							startActivity(new Intent(CommonPatientModifyActivity.this, CommonPatientListActivty.class));
							finish();
						} else {
							// If "err" is missing, getString throws, and the catch below sends
							// message 3 and shows the error toast.
							String err = jObj.getString("err");
							Utils.show(getApplicationContext(), err);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(3);
						Utils.show(getApplicationContext(), "程序出现异常");
					}
				}
			};
		}.execute();
	}

	/**
	 * Builds a full-screen popup that edits one value shown in textView. flag picks a radio choice
	 * over free text, and relationFlag, read only when flag is true, picks the relationship group
	 * over the sex group, so exactly one of the three inputs is visible. Example: flag true with
	 * relationFlag false shows only the sex group, and confirming with the female button writes
	 * "女" into textView.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void initPopupWindow(final boolean flag, String text, String oldString, final TextView textView,
			Integer inputType, String hint, final boolean relationFlag) {
		popupWindow = new PopupWindow();
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.FILL_PARENT);

		View view = LayoutInflater.from(this).inflate(R.layout.basic_modifypopup_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.title_discrib);
		tv.setText(text);

		final EditText et = (EditText) view.findViewById(R.id.modifiedText);
		final RadioGroup rg = (RadioGroup) view.findViewById(R.id.sex_radiogroup);
		final RadioGroup relationship = (RadioGroup) view.findViewById(R.id.relationship_radiogroup);
		if (flag) {
			if (relationFlag) {
				rg.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				relationship.setVisibility(View.VISIBLE);
			} else {
				rg.setVisibility(View.VISIBLE);
				et.setVisibility(View.GONE);
				relationship.setVisibility(View.GONE);
			}
		} else {
			et.setVisibility(View.VISIBLE);
			rg.setVisibility(View.GONE);
			relationship.setVisibility(View.GONE);
		}

		if (inputType != null) {
			et.setInputType(inputType);
		}

		// The text field is prefilled even when hidden, and inputType and hint affect only that
		// field.
		et.setText(StringUtil.isEmpty(oldString) ? "" : oldString);
		if (hint != null && hint.trim().length() > 0) {
			et.setHint(hint);
			et.setHintTextColor(Color.GRAY);
		}

		Button btn_cancle = (Button) view.findViewById(R.id.cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		Button btn_sure = (Button) view.findViewById(R.id.sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					if (relationFlag) {
						// With no button checked, getCheckedRadioButtonId returns -1. Message 3 is
						// posted, which the handler ignores, and the popup stays open.
						if (relationship.getCheckedRadioButtonId() == -1) {
							handler.sendEmptyMessage(3);
							return;
						}

						// The relatives button maps to "亲属", the friend button to "朋友", and any
						// other checked button to "其他".
						textView.setText(relationship.getCheckedRadioButtonId() == R.id.relationship_relatives ? "亲属"
								: (relationship.getCheckedRadioButtonId() == R.id.relationship_friend ? "朋友" : "其他"));
					} else {

						if (rg.getCheckedRadioButtonId() == -1) {
							handler.sendEmptyMessage(3);
							return;
						}

						// Any checked id other than sex_fimal yields "男".
						textView.setText(rg.getCheckedRadioButtonId() == R.id.sex_fimal ? "女" : "男");
					}
				} else {
					textView.setText(et.getText().toString());
				}

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		// The animation style is set twice, and the later R.style.mystyle call replaces
		// AnimBottom1.
		popupWindow.setAnimationStyle(R.style.AnimBottom1);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.mystyle); // 添加动画
		// Anchored to the view with id common_patient_modify in this activity's layout.
		popupWindow.showAtLocation((View) findViewById(R.id.common_patient_modify), Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void deleteCommonPatient() {
		JSONObject jdelete = new JSONObject();
		try {
			jdelete.put("id", bean.getId());
		} catch (JSONException e) {
			Utils.show(getApplicationContext(), "程序出现异常");
			return;
		}
		new GetDataTask(jdelete.toString(), "deleteCommonPatient", "attr") {
			@Override
			protected void onPreExecute() {
				// progressDialog is the field closed by ActivitySupport's stopProgressDialog. It
				// is created once with the deleting message and reused on later deletes.
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog.createDialog(CommonPatientModifyActivity.this);
					progressDialog.setMessage("正在删除...");
				}
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "网络连接失败");
				} else {
					Log.e("删除常用就诊人结果", result);
					try {
						// Only flag "0" counts as success. Any other flag shows the fixed failure
						// toast without reading an error text from the reply.
						String flag = new JSONObject(result).getString("flag");
						if ("0".equals(flag)) {
							Utils.show(getApplicationContext(), "删除常用就诊人成功！");
							Intent intent = new Intent(CommonPatientModifyActivity.this, CommonPatientListActivty.class);
							startActivity(intent);
							finish();
						} else {
							Utils.show(getApplicationContext(), "删除常用就诊人失败！");
						}
					} catch (JSONException e) {
						Utils.show(getApplicationContext(), "程序出现异常");
					}
				}
			};
		}.execute();
	}

	private boolean isPhone(String str) {
		// Matches exactly eleven digits with no sign or spaces: "13800000000" passes, while
		// "+8613800000000" and "138 0000 0000" fail.
		return Pattern.matches("^[\\d]{11}$", str);
	}

	private void doAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认删除就诊人?");
		// Deletion runs only from the confirm button, which closes the dialog before sending the
		// request. The cancel button just closes it.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteCommonPatient();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
