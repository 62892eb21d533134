/*
 * Shows a feedback form and sends its text, together with the stored user id, to the server. The
 * back button closes the screen. Submit first checks that the text is not blank, then builds a
 * JSON object and runs GetDataTask with it under the "hspFeedback" name. The activity closes only
 * when the reply parses and its flag is "0"; an empty reply shows a no-network toast.
 */
package com.dallerio.feedback.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.velleVio.R;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FeedBackActivity.java
 * @Description: 意见反馈
 */
public class FeedBackActivity extends Activity {
	private ImageButton service_feedback_back_home;
	private EditText service_feedback_content;
	private Button service_feedback_commit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_feedback_activity);
		service_feedback_back_home = (ImageButton) findViewById(R.id.service_feedback_back_home);
		service_feedback_content = (EditText) findViewById(R.id.service_feedback_content);
		service_feedback_commit = (Button) findViewById(R.id.service_feedback_commit);
		service_feedback_back_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		service_feedback_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	/**
	 * 提交意见反馈
	 */
	public void submit(){
		String content=service_feedback_content.getText().toString();
		// Read from the "userInfo" preferences and null when nothing is stored; org.json's put
		// with a null value leaves the phoneUserId key out.
		String userId = getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", null);
		// Whitespace-only text counts as empty: "   " trims to length 0 and gets the prompt toast
		// instead of a request.
		if(content!=null&&content.trim().length()>0){
			JSONObject jo=new JSONObject();
			try {
				jo.put("phoneUserId", userId);
				// The untrimmed text is what gets sent.
				jo.put("contents", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("提交意见条件: ", jo.toString());
			new GetDataTask(jo.toString(),"hspFeedback","jsonString"){

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected void onPostExecute(String result) {
					Log.e("提交意见反馈: ", result);
					// A non-empty reply is parsed as JSON. Any flag other than "0" does nothing
					// visible, and a parse error or a missing flag is only printed.
					if (StringUtil.notEmpty(result)) {
						try {
							JSONObject jreturn = new JSONObject(result);
							String flag = jreturn.getString("flag");
							if ("0".equals(flag)) {
								Utils.show(getApplicationContext(), "您的意见我们已收到，谢谢");
								FeedBackActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				   } else {
						Utils.show(getApplicationContext(), "无网络连接，提交失败！");
				  }
				}
				
			}.execute();
		}else{
			Utils.show(getApplicationContext(), "请填写您的反馈意见，方便我们改进");
		}
		
		
	}
}
