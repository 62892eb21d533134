/*
 * Loads departments through a GetDataTask call to "getDept" and flattens each DeptBean's small
 * departments into HspDeptBaseinfoBean rows holding a code and a name. onPostExecute refills the
 * list and posts message 1, which reveals the content area and refreshes the adapter. Tapping a
 * row opens DoctorListActivity with that department's code and name. Touching a letter on the side
 * bar shows it in a centred toast and scrolls to the first department whose pinyin initial
 * matches. The back button opens MainActivity and finishes this screen.
 */
package com.dallerio.department.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velleVio.R;
import com.dallerio.appointment.bean.DeptBean;
import com.dallerio.appointment.bean.SmallDeptItem;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.basic.view.ListSideBar;
import com.dallerio.department.adapter.DepartmentAdapter;
import com.dallerio.department.bean.HspDeptBaseinfoBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室列表
 * @name DepartmentListActivity
 */
public class DepartmentListActivity extends Activity{
		
	/**
	 * Filled in place by initData and read by position in the item click handler, so row positions
	 * and list indexes must stay aligned.
	 */
	private List<HspDeptBaseinfoBean> list=new ArrayList<HspDeptBaseinfoBean>();
	private ListView department_list;
	private DepartmentAdapter adapter;
	private ListSideBar listSideBar;
	private Toast toast;//自定义Toast 
	private ImageButton department_back_home;
	private Handler handle;
	private TextView fail;
	
	private int currentPage=1;
	private int pageSize=Integer.MAX_VALUE;
	
	/**
	 * The dialog is created lazily, and it is set back to null on dismissal so the next start
	 * builds a new one.
	 */
	private CustomProgressDialog progressDialog = null;
	private void startProgressDialog() {
        if (progressDialog == null){
        	progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }
	 private void stopProgressDialog() {
	        if (progressDialog != null){
	        	progressDialog.dismiss();
	        	progressDialog = null;
	        }
	 }
	 
	 /**
	  * This area is made visible only when the handler receives message 1, after a successful
	  * load.
	  */
	 private RelativeLayout content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.department_list_activity);
		content=(RelativeLayout) findViewById(R.id.department_content);
		listSideBar=(ListSideBar) findViewById(R.id.department_sidebar);
		// This must run before the listeners below, because it assigns the button and list they
		// are attached to.
		initViews();
		department_back_home.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DepartmentListActivity.this, MainActivity.class));
				finish();
			}
		});
		department_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(DepartmentListActivity.this,DoctorListActivity.class);
				Bundle bundle =new Bundle();
				// These keys must match the ones DoctorListActivity reads from its extras.
				bundle.putSerializable("deptCode",list.get(position).getDeptcode());
				bundle.putSerializable("deptName", list.get(position).getDeptname());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		
		// The adapter is set up before initData starts, so the handler always has an adapter to
		// refresh.
		adapter=new DepartmentAdapter(getApplicationContext(),list);
		department_list.setAdapter(adapter);
		// Only message 1 is acted on; any other code is ignored.
		handle=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					content.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			};
		};
		
		listSideBar.setOnTouchingLetterChangedListener(new ListSideBar.OnTouchingLetterChangedListener() {			
			@SuppressLint("DefaultLocale")
			@Override
			public void onTouchingLetterChanged(String s) {
				// One Toast with the custom layout is built on the first touch. Later touches only
				// change its text and show it again.
				if(toast==null){
					View layout=getLayoutInflater().inflate(R.layout.toast_layout, null);
					TextView tv=(TextView) layout.findViewById(R.id.toast_text);
					tv.setText(s.toUpperCase());
					toast=new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setView(layout);
				}else{
					TextView tv=(TextView) toast.getView().findViewById(R.id.toast_text);
					tv.setText(s.toUpperCase());
				}
				//设置Toast 显示的位置
				//居中位置(0,0):表示将Toast 显示在屏幕的正中位置。
				// 	正值:表示所设置的偏移量使Toast向下移或向右移
				// 负值:表示所设置的偏移量使Toast向上移或向左移
				toast.show();
				// This is a linear scan where the first match wins. For example, touching "n"
				// selects the first department whose name's pinyin head character is N. When
				// nothing matches, the list position stays as it is.
				if(adapter!=null){
					for(int i=0;i<adapter.getList().size();i++) {
						String firstLetter = StringUtil.getPinYinHeadChar(adapter.getList().get(i).getDeptname());
						if(firstLetter.trim().toUpperCase().equals(s.toUpperCase())){
							department_list.setSelection(i);
							return;
						}
					}
				}
			}
		});
		//获取科室列表
		initData();
	}
	
	private void initViews (){
		department_back_home=(ImageButton) findViewById(R.id.department_back_home);
		department_list=(ListView) findViewById(R.id.department_list);
		fail=(TextView) findViewById(R.id.fail_context);
	}
	
	private void initData() {
		// The task sends an empty parameter string for the "getDept" call.
		new GetDataTask("","getDept","attr") {
			@Override
			protected void onPreExecute() {
				DepartmentListActivity.this.startProgressDialog();
			}
			
			@Override
			protected void onPostExecute(String result) {
				Log.e("大科室列表：", result);
				DepartmentListActivity.this.stopProgressDialog();
				// Only a non-empty result is parsed. A "flag" of "0" means success; any other
				// flag, a JSON error or an empty result shows a failure message.
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jo=new JSONObject(result);
						String flag = jo.getString("flag");
						if("0".equals(flag)){
							// The list is cleared before refilling so that a repeated load does
							// not duplicate rows.
							list.clear();
							JSONArray jdata = jo.getJSONArray("data");
							for(int i=0;i<jdata.length();i++){
								DeptBean bean = JsonUtils.fromJson(jdata.get(i).toString(),DeptBean.class);
								// Only the small departments become rows; the enclosing group
								// never appears. For example, two groups holding 3 and 2 small
								// departments give 5 rows.
								List<SmallDeptItem> smallList = bean.getSmallDeptItems();
								for (SmallDeptItem sdi : smallList) {
									HspDeptBaseinfoBean hdb = new HspDeptBaseinfoBean();
									hdb.setDeptcode(sdi.getSmallCode());
									hdb.setDeptname(sdi.getSmallName());
									list.add(hdb);
								}
							}
							// The refresh message is sent once, after the whole array has been
							// converted.
							handle.sendEmptyMessage(1);
						}else{
							Utils.show(getApplicationContext(), "获取科室列表失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.show(getApplicationContext(), "获取科室列表失败");
					}
				} else {
					Utils.show(getApplicationContext(), "获取科室列表失败!");
				}
			}
		}.execute();
	}
		
	
}
