/*
 * Shows the saved evaluation for one clinic visit in read-only form. onCreate reads the "clinicId"
 * extra, binds the views and calls initData. initData sends a "findRemarkInfo" request; on flag
 * "0" it stores the parsed RemarkBean in remark and posts message 1, and on any other flag it
 * posts message 2. handleMessage then either fills the three remark sections or hides them and
 * shows the empty text.
 */
package com.dallerio.medicalevaluation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.medicalevaluation.bean.RemarkBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkInfo extends Activity implements View.OnClickListener, Handler.Callback {
	private TextView comment;
	private TextView phone;
	private RatingBar environment;
	private RatingBar tech;
	private RatingBar manner;
	/**
	 * Starts as "" and is replaced by the extra in onCreate before initData sends it.
	 */
	private String clinicId = "";
	private ImageButton back;
	private TextView title;
	private RemarkBean remark;
	private TextView empty;
	private LinearLayout remark1;
	private LinearLayout remark2;
	private LinearLayout remark3;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark_info);
		handler = new Handler(this);
		Intent intent = getIntent();
		// The caller must pass a String under "clinicId"; any other type fails the cast.
		clinicId = (String) intent.getExtras().getSerializable("clinicId");
		title = (TextView) findViewById(R.id.title);
		title.setText("评价信息");
		comment = (TextView) findViewById(R.id.comment_remark);
		phone = (TextView) findViewById(R.id.phone_remark);
		environment = (RatingBar) findViewById(R.id.environment_remark);
		tech = (RatingBar) findViewById(R.id.tech_remark);
		manner = (RatingBar) findViewById(R.id.manner_remark);
		back = (ImageButton)findViewById(R.id.backImg);
		back.setOnClickListener(this);
		empty = (TextView)findViewById(R.id.empty_remark);
		remark1 = (LinearLayout)findViewById(R.id.remark1);
		remark2 = (LinearLayout)findViewById(R.id.remark2);
		remark3 = (LinearLayout)findViewById(R.id.remark3);
		initData();
	}
	
	private void initData(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("clinicId", clinicId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new GetDataTask(jo.toString(), "findRemarkInfo", "attr") {

			protected void onPreExecute() {
				
			};

			protected void onPostExecute(String result) {
				// An empty reply shows a network-failure toast and leaves the views as they were.
				if(!StringUtil.isEmpty(result)){
					Log.e("医生信息", result);
					try {
						
						JSONObject json = new JSONObject(result);
						String flag = json.getString("flag");
						if("0".equals(flag)){
							JSONObject jdata = json.getJSONObject("data");
							// remark is assigned before message 1 is posted because handleMessage
							// reads it.
							remark = JsonUtils.fromJson(jdata.toString(), RemarkBean.class);
							
							handler.sendEmptyMessage(1);
						}else{
							// A non-"0" flag means no evaluation was shown, so message 2 hides the
							// sections and shows the empty text.
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON, or lacks "flag" or "data", shows this
						// toast and posts no message.
						Utils.show(getApplicationContext(), "client!error!");
					}
				}else{
					Utils.show(getApplicationContext(), "网络连接失败");
				}
			}
		}.execute();
	}



	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 1:
			remark1.setVisibility(View.VISIBLE);
			remark2.setVisibility(View.VISIBLE);
			remark3.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			// The ratings arrive as strings and a null becomes 0 stars, so "4" gives 4 stars;
			// other values are parsed as whole numbers.
			environment.setRating(Integer.parseInt(remark.getHospitalRemarkEnvironment()==null?"0":remark.getHospitalRemarkEnvironment()));
			tech.setRating(Integer.parseInt(remark.getHospitalRemarkTech()==null?"0":remark.getHospitalRemarkTech()));
			manner.setRating(Integer.parseInt(remark.getHospitalRemarkManner()==null?"0":remark.getHospitalRemarkManner()));
			phone.setText(remark.getHospitalRemarkPhone());
			comment.setText(remark.getHospitalRemarkComment());
			break;
		case 2:
			remark1.setVisibility(View.GONE);
			remark2.setVisibility(View.GONE);
			remark3.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
		// Returning false reports the message as not handled, after this method has already
		// updated the views.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;

		default:
			break;
		}
	}
}
