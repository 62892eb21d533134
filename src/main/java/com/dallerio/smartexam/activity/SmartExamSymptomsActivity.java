/*
 * Lists the symptoms for one body part and sex, and opens the question screen for the symptom the
 * user taps. onCreate reads the part id, sex and part name from the extras, binds the views and
 * the list adapter, then sends a request whose response fills the list. Each handled response
 * outcome posts message 1, and handleMessage dismisses the loading dialog and tells the adapter to
 * redraw. The tapped row's position indexes the same list to pick the symptom that is passed on.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.smartexam.adapter.SmartSymptomsAdapter;
import com.dallerio.smartexam.bean.SmartSymptomsBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能导诊二级界面
 * 
 * 
 */
public class SmartExamSymptomsActivity extends Activity implements Handler.Callback {
    private ImageButton back;
    private TextView title;
    private ProgressDialog progressDialog;

    private TextView body_part;
    private ListView listView;
    
    /**
     * Built in initView over the list field, and told to redraw only after the response has filled
     * that list.
     */
    private SmartSymptomsAdapter smartSymptomsAdapter = null;

    /**
     * Filled by the response callback and read by the row-click listener, so row positions must
     * match indexes in this list.
     */
    private ArrayList<SmartSymptomsBean> list = new ArrayList<SmartSymptomsBean>();
    
    private String partsId;
    private String symptomsSex;
    private String partsName;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_exam_symptoms);
        
        // Created on the main thread, so the adapter refresh in handleMessage runs there too.
        mHandler = new Handler(SmartExamSymptomsActivity.this);

        initValues();
        initView();
        init();
    }

    /**
     * 获取上一个界面传递过来的参数
     */
    private void initValues() {
        Intent intent = getIntent();
        // The Intent must carry extras with these three keys, because getExtras returns null when
        // there are none.
        Bundle bundle = intent.getExtras();
        partsId = (String) bundle.getSerializable("partsId");
        symptomsSex = (String) bundle.getSerializable("symptomsSex");
        partsName = (String) bundle.getSerializable("partsName");
    }

    /**
     * 初始化View
     */
    private void initView() {
        back = (ImageButton) findViewById(R.id.backImg);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("智能导诊");

        body_part = (TextView) findViewById(R.id.body_part_name);
        body_part.setText(partsName);
        
        listView = (ListView) findViewById(R.id.smart_lead_symptoms_list);
        // The adapter has to exist before init runs, since handleMessage calls
        // notifyDataSetChanged on it.
        smartSymptomsAdapter = new SmartSymptomsAdapter(getApplicationContext(), list);
        listView.setAdapter(smartSymptomsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SmartExamSymptomsActivity.this, SmartExamQuestionActivity.class);
                Bundle bundle = new Bundle();
                // Only the symptom id and name plus the part id are passed on. The sex is not
                // forwarded to the question screen.
                bundle.putSerializable("symptomsId", list.get(position).getId());
                bundle.putSerializable("symptomsName", list.get(position).getSymptomsName());
                bundle.putSerializable("partsId", partsId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
    }
    
    /**
     * 查询症状
     */
    private void init() {
        // Clearing first stops a repeated call from appending new results after old ones.
        list.clear();
        
        JSONObject json = new JSONObject();
        try {
            json.put("partsId", partsId);
            json.put("symptomsSex", symptomsSex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        new GetDataTask(json.toString(), "queryBodyPartsSymptoms", "attr") {

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(SmartExamSymptomsActivity.this, "正在加载", "正在加载，请稍后...", true, false);
            }
            
            @Override
            protected void onPostExecute(String result) {
                Log.e("身体部位症状", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    String flag = jo.getString("flag");
                    // Success with an empty data array still sends message 1, leaving the list
                    // empty.
                    if ("0".equals(flag)) {
                        JSONArray jdata = jo.getJSONArray("data");
                        if (jdata.length() > 0) {
                            for (int i = 0; i < jdata.length(); i++) {
                                SmartSymptomsBean bean = JsonUtils.fromJson(jdata.get(i).toString(), SmartSymptomsBean.class);
                                list.add(bean);
                            }
                        }
                        mHandler.sendEmptyMessage(1);
                    } else {
                        // Unlike the result screen, a failed query keeps this screen open. Message
                        // 1 is still sent so the dialog is dismissed.
                        Utils.show(SmartExamSymptomsActivity.this.getApplicationContext(), "查询身体部位症状失败！");
                        mHandler.sendEmptyMessage(1);
                    }
                    
                } catch (JSONException e) {
                    // A parse error also sends message 1, so the dialog is dismissed in this case
                    // too.
                    Utils.show(SmartExamSymptomsActivity.this.getApplicationContext(), "程序异常！");
                    mHandler.sendEmptyMessage(1);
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
            smartSymptomsAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
        
        // Returning false lets the Handler's own handleMessage also run.
        return false;
    }
    
}
