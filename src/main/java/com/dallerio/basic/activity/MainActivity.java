/*
 * Home screen that builds one button per feature from two parallel arrays and starts the matching
 * activity on tap.
 */
package com.dallerio.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velleVio.R;
import com.dallerio.appointment.activity.AppointDeptListActivity;
import com.dallerio.appointment.activity.AppointInstructionsActivity;
import com.dallerio.appointment.activity.AppointRecordActivity;
import com.dallerio.checkreport.activity.CheckReportActivity;
import com.dallerio.commonpatient.activity.CommonPatientListActivty;
import com.dallerio.department.activity.DepartmentListActivity;
import com.dallerio.feedback.activity.FeedBackActivity;
import com.dallerio.guide.activity.BuildingGuideActivity;
import com.dallerio.medicalevaluation.activity.MedicalEvaluationActivity;
import com.dallerio.outp.activity.OutpMrActivity;
import com.dallerio.pay.activity.PayOutpListActivity;
import com.dallerio.reissueInvoice.activity.InvoiceUserNoticeActivity;
import com.dallerio.smartexam.activity.SmartExamActivity;

/**
 * 首页：每个功能一个入口
 */
public class MainActivity extends ActivitySupport {

	/** 入口的名称与页面，按显示顺序 */
	static final String[] ENTRY_NAMES = { "智能自诊", "就医评价", "检查检验报告", "门诊病历", "门诊缴费", "补打发票",
			"意见反馈", "科室介绍", "预约挂号", "预约记录", "预约须知", "楼宇导航", "常用就诊人", "绑定就诊卡", "修改密码", "登录" };
	/**
	 * Must line up index for index with ENTRY_NAMES; for example, index 8 pairs 预约挂号 with
	 * AppointDeptListActivity. The loop runs over ENTRY_NAMES.length, so a shorter array throws
	 * ArrayIndexOutOfBoundsException and extra classes are ignored.
	 */
	static final Class<?>[] ENTRY_ACTIVITIES = { SmartExamActivity.class, MedicalEvaluationActivity.class,
			CheckReportActivity.class, OutpMrActivity.class, PayOutpListActivity.class,
			InvoiceUserNoticeActivity.class, FeedBackActivity.class, DepartmentListActivity.class,
			AppointDeptListActivity.class, AppointRecordActivity.class, AppointInstructionsActivity.class,
			BuildingGuideActivity.class, CommonPatientListActivty.class, BindPidActivity.class,
			ChangePwdActivity.class, LoginActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_main);
		LinearLayout entries = (LinearLayout) findViewById(R.id.main_layout);
		for (int i = 0; i < ENTRY_NAMES.length; i++) {
			// Copied into a final local on each pass so that every listener keeps its own target
			// rather than reading the loop index.
			final Class<?> target = ENTRY_ACTIVITIES[i];
			Button entry = new Button(this);
			entry.setText(ENTRY_NAMES[i]);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap starts the target with a bare intent, and no entry passes extras.
					startActivity(new Intent(MainActivity.this, target));
				}
			});
			// Buttons are appended in array order, so the array order is the on-screen order.
			entries.addView(entry);
		}
	}
}
