package com.dallerio.outp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;

/**
 * 门诊病历查询条件：就诊日期（yyyy-MM-dd）、医生、诊断；以结果码 20 返回给 OutpMrActivity
 */
public class SearchOutpMrActivity extends ActivitySupport {

	private EditText startDate;
	private EditText endDate;
	private EditText doctor;
	private EditText desc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_outpmr);
		startDate = (EditText) findViewById(R.id.outp_search_start_date);
		endDate = (EditText) findViewById(R.id.outp_search_end_date);
		doctor = (EditText) findViewById(R.id.outp_search_doctor);
		desc = (EditText) findViewById(R.id.outp_search_desc);

		ImageButton back = (ImageButton) findViewById(R.id.outp_search_back_home);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.outp_search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("outpSearchStartDate", startDate.getText().toString().trim());
				data.putExtra("outpSearchEndDate", endDate.getText().toString().trim());
				data.putExtra("outSearchdoctor", doctor.getText().toString().trim());
				data.putExtra("outpSearchDesc", desc.getText().toString().trim());
				setResult(20, data);
				finish();
			}
		});
	}
}
