package com.dallerio.outp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.outp.bean.LabExamMasterBean;

/**
 * 检查报告单详情，报告由上一页面以 "labExamMaster" 传入
 */
public class LabExamMasterDetailsActivity extends ActivitySupport {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lab_exam_master_details);
		LabExamMasterBean bean = (LabExamMasterBean) getIntent().getSerializableExtra("labExamMaster");

		ImageButton back = (ImageButton) findViewById(R.id.back_lab_master);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setText(R.id.exam_title_text, bean.getExaminationTypeName());
		setText(R.id.hspName, bean.getHspName());
		setText(R.id.examinationId, bean.getExaminationId());
		setText(R.id.name, bean.getName());
		setText(R.id.commConfigSexName, bean.getCommConfigSexName());
		setText(R.id.age, bean.getAge());
		setText(R.id.outpClinicId, bean.getOutpClinicId());
		setText(R.id.inpClinicId, bean.getInpClinicId());
		setText(R.id.checkParks, bean.getCheckParks());
		setText(R.id.examinationDate, bean.getExaminationDate());
		setText(R.id.applicationDoctorName, bean.getApplicationDoctorName());
		setText(R.id.examinationTypeName, bean.getExaminationTypeName());
		setText(R.id.examinationResult, bean.getExaminationResult());
		setText(R.id.diagnosisViews, bean.getDiagnosisViews());
		setText(R.id.reportDoctorName, bean.getReportDoctorName());
		setText(R.id.reportDate, bean.getReportDate());
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
	}
}
