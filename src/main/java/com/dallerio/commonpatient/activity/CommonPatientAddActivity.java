/*
 * Collects a new frequently used patient from a form, checks the fields in order, and sends them
 * to the server. onClick shows the first failing check as a toast and calls addCommonPatient only
 * when every check passes; the patient-id link opens GetPatientIdActivity instead.
 * addCommonPatient reads the logged-in user id from the userInfo preferences and posts the trimmed
 * fields with method addCommonPatient. On a flag "0" reply it opens a fresh list page and closes
 * this one; otherwise it shows the server's err text or a generic error.
 */
package com.dallerio.commonpatient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.GetPatientIdActivity;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.util.VerifyIdCard;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加常用就诊人：姓名、身份证号、手机号、关系、就诊号，校验同 CommonPatientModifyActivity
 */
public class CommonPatientAddActivity extends ActivitySupport implements View.OnClickListener {
	private ImageButton common_patient_add_back_home;
	private TextView complete_common_patient, comm_add_get_patient_id;
	private EditText common_add_patient_name_edit, common_add_patient_idNo_edit, common_add_patient_phone_edit,
			common_add_patient_relationship_edit, common_add_patient_pid_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_patient_add);
		common_patient_add_back_home = (ImageButton) findViewById(R.id.common_patient_add_back_home);
		common_patient_add_back_home.setOnClickListener(this);
		complete_common_patient = (TextView) findViewById(R.id.complete_common_patient);
		complete_common_patient.setOnClickListener(this);
		comm_add_get_patient_id = (TextView) findViewById(R.id.comm_add_get_patient_id);
		comm_add_get_patient_id.setOnClickListener(this);
		common_add_patient_name_edit = (EditText) findViewById(R.id.common_add_patient_name_edit);
		common_add_patient_idNo_edit = (EditText) findViewById(R.id.common_add_patient_idNo_edit);
		common_add_patient_phone_edit = (EditText) findViewById(R.id.common_add_patient_phone_edit);
		common_add_patient_relationship_edit = (EditText) findViewById(R.id.common_add_patient_relationship_edit);
		common_add_patient_pid_edit = (EditText) findViewById(R.id.common_add_patient_pid_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_common_patient:
			// Checks run top to bottom and stop at the first failure, so only one message shows at
			// a time.
			if (StringUtil.empty(text(common_add_patient_name_edit))) {
				Utils.show(getApplicationContext(), "姓名不能为空");
			} else if (StringUtil.empty(text(common_add_patient_idNo_edit))) {
				Utils.show(getApplicationContext(), "身份证号码不能为空");
			} else if (!VerifyIdCard.verify(text(common_add_patient_idNo_edit))) {
				Utils.show(getApplicationContext(), "身份证号码不正确，请重新输入");
			} else if (StringUtil.empty(text(common_add_patient_phone_edit))) {
				Utils.show(getApplicationContext(), "手机号不能为空");
			} else if (!Pattern.matches("^[\\d]{11}$", text(common_add_patient_phone_edit))) {
				Utils.show(getApplicationContext(), "手机号码不正确，请重新输入");
			} else if (StringUtil.empty(text(common_add_patient_relationship_edit))) {
				Utils.show(getApplicationContext(), "请选择一种关系");
			} else if (StringUtil.empty(text(common_add_patient_pid_edit))) {
				Utils.show(getApplicationContext(), "就诊号不能为空");
			} else {
				addCommonPatient();
			}
			break;
		case R.id.common_patient_add_back_home:
			finish();
			break;
		case R.id.comm_add_get_patient_id:
			startActivity(new Intent(this, GetPatientIdActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Every read trims the text, so a field holding only spaces counts as empty and the values
	 * sent carry no outer spaces.
	 */
	private static String text(EditText et) {
		return et.getText().toString().trim();
	}

	private void addCommonPatient() {
		JSONObject jo = new JSONObject();
		try {
			// The owner id comes from the userInfo preferences under key userId. When it is absent
			// the value is null, and org.json's put with a null value removes the key instead of
			// sending it.
			jo.put("phone_user_id", getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", null));
			jo.put("name", text(common_add_patient_name_edit));
			jo.put("idNo", text(common_add_patient_idNo_edit));
			// The key is spelled mobelPhone, the same as the CommonPatientBean field.
			jo.put("mobelPhone", text(common_add_patient_phone_edit));
			jo.put("relationshipName", text(common_add_patient_relationship_edit));
			jo.put("bindingPid", text(common_add_patient_pid_edit));
		} catch (JSONException e) {
			// A JSON failure here drops the submit without showing any message.
			return;
		}
		new GetDataTask(jo.toString(), "addCommonPatient", "attr") {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				// An empty reply is reported as a network failure, kept apart from server-side
				// errors.
				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "网络连接失败！");
					return;
				}
				try {
					JSONObject jObj = new JSONObject(result);
					if ("0".equals(jObj.getString("flag"))) {
						Utils.show(getApplicationContext(), "添加成功!");
						// 同修改页：打开新的列表页，重新查询
						startActivity(new Intent(CommonPatientAddActivity.this, CommonPatientListActivty.class));
						// finish closes the form, so pressing back from the new list does not
						// return to it.
						finish();
					} else {
						// For a non-zero flag the server's err text is shown as is. If err is
						// missing, getString throws and the catch below shows the generic message.
						Utils.show(getApplicationContext(), jObj.getString("err"));
					}
				} catch (JSONException e) {
					Utils.show(getApplicationContext(), "程序出现异常");
				}
			}
		}.execute();
	}
}
