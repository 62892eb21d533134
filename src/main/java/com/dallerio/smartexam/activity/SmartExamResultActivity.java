/*
 * Shows the result of a guided self-test. It reads the question, symptom and body-part ids passed
 * by the previous screen and sends them as a JSON request, then shows the first returned result's
 * visit advice and up to three recommended departments. onCreate reads the extras, binds the
 * views, then starts the request. The response callback picks one of three message codes and posts
 * it to the handler, and handleMessage fills the views. The bean field carries the chosen result
 * from the callback to handleMessage.
 */
package com.dallerio.smartexam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.smartexam.bean.SmartResultBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能导诊  自测结果界面
 * 
 *
 */
public class SmartExamResultActivity extends Activity implements Handler.Callback {
    private ImageButton back;
    private TextView title;
    private TextView medical_advice_text;
    private TextView recommend_dept1;
    private TextView recommend_dept2;
    private TextView recommend_dept3;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate with this activity as its callback, so messages posted by the response
     * callback reach handleMessage on the main thread.
     */
    private Handler handler;
    
    private RelativeLayout recommend_dept1_layout;
    private RelativeLayout recommend_dept2_layout;
    private RelativeLayout recommend_dept3_layout;
    private TextView empty; 

    private String symptomsId;
    private String questionId;
    private String partsId;
    
    /**
     * Receives every item of the response's data array, though only the first is ever displayed.
     */
    private ArrayList<SmartResultBean> list = new ArrayList<SmartResultBean>();
    /**
     * Starts as an empty bean so it is never null, and is replaced by the first list item before
     * message 1 or 2 is sent.
     */
    private SmartResultBean bean = new SmartResultBean();
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_exam_result);
        
        handler = new Handler(this);
        
        // initValues must run before init, which puts these ids in the request. initView must run
        // before any message reaches handleMessage, which writes to the views.
        initValues();
        initView();
        init();
    }
    
    private void initView() {
       title = (TextView) findViewById(R.id.title);
       title.setText("自测结果");
       medical_advice_text = (TextView) findViewById(R.id.medical_advice_text);
       recommend_dept1 = (TextView) findViewById(R.id.recommend_dept1);
       recommend_dept2 = (TextView) findViewById(R.id.recommend_dept2);
       recommend_dept3 = (TextView) findViewById(R.id.recommend_dept3);
       recommend_dept1_layout = (RelativeLayout) findViewById(R.id.recommend_dept1_layout);
       recommend_dept2_layout = (RelativeLayout) findViewById(R.id.recommend_dept2_layout);
       recommend_dept3_layout = (RelativeLayout) findViewById(R.id.recommend_dept3_layout);
       empty = (TextView) findViewById(R.id.medical_advice_empty_text);
       
       back = (ImageButton) findViewById(R.id.backImg);
       back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * 获取上个界面传递过来的值
     */
    private void initValues() {
        // getExtras returns null when the Intent has no extras, so this screen must be started
        // with a Bundle holding all three keys.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        symptomsId = (String) bundle.getSerializable("symptomsId");
        questionId = (String) bundle.getSerializable("questionId");
        partsId = (String) bundle.getSerializable("partsId");
    }
    
    private void init(){
        JSONObject json = new JSONObject();
        // A JSONException here is only printed, and the request is still sent with whatever keys
        // were added.
        try {
            json.put("questionId", questionId);
            json.put("symptomsId", symptomsId);
            json.put("partsId", partsId);
            Log.e("111111111111", "log1" + questionId + ",log2" + symptomsId + ",log3" + partsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        new GetDataTask(json.toString(), "queryBodyPartsSymptomsQuestionResult", "attr") {
            
            @Override
            protected void onPreExecute() {
                // The user cannot cancel this dialog. Each handleMessage case and both failure
                // branches dismiss it.
                progressDialog = ProgressDialog.show(SmartExamResultActivity.this, "正在加载", "正在加载，请稍后...", true, false);
            }
            
            @Override
            protected void onPostExecute(String result) {
                Log.e("症状问题", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    String flag = jo.getString("flag");
                    // A flag of "0" marks success. Any other flag shows an error toast, dismisses
                    // the dialog and closes the screen.
                    if ("0".equals(flag)) {
                        JSONArray jdata = jo.getJSONArray("data");
                        if (jdata.length() > 0) {
                            for (int i = 0; i < jdata.length(); i++) {
                                SmartResultBean jbean = JsonUtils.fromJson(jdata.get(i)
                                        .toString(), SmartResultBean.class);
                                list.add(jbean);
                            }
                            
                            // Only the first result is used, even when the array holds several.
                            bean = list.get(0);
                            
                            // Message 1 needs all three department strings to differ from "", and
                            // if any one is empty message 2 is sent. For example, departments "A",
                            // "", "C" give message 2, and then no department is shown at all. A
                            // null value is not equal to "", so it counts as present.
                            if (!"".equals(bean.getRecommendDept1()) && !"".equals(bean.getRecommendDept2()) && !"".equals(bean.getRecommendDept3())) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                            
                        } else {
                           // An empty data array leaves bean as the initial empty one and sends
                           // message 3, which shows a fixed advice text.
                           handler.sendEmptyMessage(3); 
                        }
                    } else {
                        Utils.show(SmartExamResultActivity.this.getApplicationContext(), "查询症状问题失败！");
                        progressDialog.dismiss();
                        finish();
                    }
                } catch (JSONException e) {
                    // A parse failure dismisses the dialog but, unlike a bad flag, keeps the
                    // screen open with its views unfilled.
                    Utils.show(SmartExamResultActivity.this.getApplicationContext(), "程序异常！");
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                progressDialog.dismiss();
                medical_advice_text.setText(bean.getVisitRecommend());
                recommend_dept1.setText(bean.getRecommendDept1());
                recommend_dept2.setText(bean.getRecommendDept2());
                recommend_dept3.setText(bean.getRecommendDept3());
                
                // Each department layout is made visible only when its text is non-empty, and
                // nothing here hides a layout again.
                if (!"".equals(recommend_dept1.getText().toString())) {
                    recommend_dept1_layout.setVisibility(View.VISIBLE);
                }
                if (!"".equals(recommend_dept2.getText().toString())) {
                    recommend_dept2_layout.setVisibility(View.VISIBLE);
                }
                if (!"".equals(recommend_dept3.getText().toString())) {
                    recommend_dept3_layout.setVisibility(View.VISIBLE);
                }
                break;
            // Shows the advice with the empty notice and leaves every department layout as it was.
            case 2:
                progressDialog.dismiss();
                medical_advice_text.setText(bean.getVisitRecommend());
                empty.setVisibility(View.VISIBLE);
                break;
            case 3:
                progressDialog.dismiss();
                medical_advice_text.setText("该症状请自行到医院就诊");
                empty.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this one.
        return false;
    }
    
}
