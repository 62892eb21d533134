/*
 * Shows the mobile registration notice fetched by the "getInstructions" call and lets the user
 * accept or decline it. onCreate wires the buttons and then starts the fetch. A reply with flag
 * "0" passes its data text as message 1 to handleMessage, which puts it into the instructions
 * view. Agreeing opens AppointDeptListActivity and finishes this screen, so it is not left behind
 * the department list. Declining or tapping back just finishes it.
 */
package com.dallerio.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import org.json.JSONObject;

public class AppointInstructionsActivity extends ActivitySupport implements Handler.Callback{
	
	private Button agree;

	private Button disagree;

	private Handler handler;

	private TextView  instructions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_instructuins);
		
		// Built with this activity as its callback, so its messages reach handleMessage below on
		// the thread that created it.
		handler = new Handler(this);
	    
		TextView m_title = (TextView) findViewById(R.id.title);
	    m_title.setText("手机挂号须知");
	    
	    ImageButton ib_back = (ImageButton) this.findViewById(R.id.backImg);
	    instructions = (TextView)findViewById(R.id.instructions);
	    ib_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	    
	    agree = (Button) findViewById(R.id.agree);
	    disagree = (Button) findViewById(R.id.disagree);
	    
	    agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppointInstructionsActivity.this,AppointDeptListActivity.class);
				startActivity(intent);
				finish();
			}
		});
	    
	    disagree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		init();
	}

	private void init() {
		new GetDataTask("", "getInstructions", "attr") {

			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog() ;
				// An empty reply shows a server error, and a flag other than "0" shows the
				// server's "err" text. Any exception, including a missing field, shows a client
				// error.
				try {
					Log.e("挂号须知", result);
					if (!StringUtil.isEmpty(result)) {
						JSONObject json = new JSONObject(result);
						String flag = json.getString("flag");
						if ("0".equals(flag)) {
							String data = json.getString("data");

							// The text travels as msg.obj, and handleMessage casts it back to
							// String before showing it.
							Message msg = new Message();
							msg.obj = data;
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Utils.show(getApplicationContext(),
									json.getString("err"));
						}
					} else {
						Utils.show(getApplicationContext(), "服务器异常！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.show(getApplicationContext(), "客户端异常！");
				}
			}

		}.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String s = (String) msg.obj;
			instructions.setText(s);
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run too, and that method does
		// nothing for a plain Handler.
		return false;
	}

}
