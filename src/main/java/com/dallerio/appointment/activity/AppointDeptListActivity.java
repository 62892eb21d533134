/*
 * Shows a two-column department picker: major departments fetched by the "getDept" call, and
 * beside them the sub-departments of the selected major one. onCreate builds the views and
 * adapters first and then starts the fetch, so the adapters exist before any result arrives. List
 * changes go through getSmallDept and the handler. Message 1 redraws the major list. Message 2
 * redraws the sub list, makes the list layout and search bar visible, and closes the progress
 * dialog. Tapping a sub-department opens ClinicActivity with its code and name, and tapping the
 * search box opens SearchActivity.
 */
package com.dallerio.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.adapter.BigDeptAdapter;
import com.dallerio.appointment.adapter.SmallDeptAdapter;
import com.dallerio.appointment.bean.DeptBean;
import com.dallerio.appointment.bean.SmallDeptItem;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointDeptListActivity extends ActivitySupport {
	// 挂号科室列表
	private ListView big_dept_list;// 科室大类listview
	private ListView small_dept_list;// 科室小类listview
	/**
	 * Filled in place by initBigDept and never reassigned, so it stays the same list object that
	 * bigDeptAdapter was given at construction.
	 */
	private List<DeptBean> bigList = new ArrayList<DeptBean>();
	private BigDeptAdapter bigDeptAdapter;
	/**
	 * Reassigned by getSmallDept to the selected major department's own list, so item clicks
	 * always read the list that was shown last.
	 */
	private List<SmallDeptItem> smallList = new ArrayList<SmallDeptItem>();
	private SmallDeptAdapter smallDeptAdapter;
	private EditText my_auto;
	private LinearLayout layout;
	private RelativeLayout sousuo;
	
	
	/**
	 * Created with no looper argument while the activity is constructed, so it runs its messages
	 * on the main thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			

			switch (msg.what) {
			case 1:
				bigDeptAdapter.notifyDataSetChanged();
				break;
			case 2:
				smallDeptAdapter.notifyDataSetChanged();
				layout.setVisibility(View.VISIBLE);
				sousuo.setVisibility(View.VISIBLE);
				stopProgressDialog();
				break;
			default:
				break;
			}
		}

	};
	

	private void initView() {
		my_auto = (EditText) findViewById(R.id.my_auto);
		// The search box works only as a button that opens SearchActivity, and no text from it is
		// read in this class.
		my_auto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AppointDeptListActivity.this, SearchActivity.class));
				
			}
		});
		
		sousuo = (RelativeLayout) findViewById(R.id.sousuo);
		TextView m_title = (TextView) findViewById(R.id.title);
		m_title.setText("选择科室");
		layout = (LinearLayout) findViewById(R.id.dept_linearLayout);// 科室列表主页面的布局

		big_dept_list = (ListView) findViewById(R.id.big_dept_list);
		bigDeptAdapter = new BigDeptAdapter(bigList,
				AppointDeptListActivity.this);
		big_dept_list.setAdapter(bigDeptAdapter);

		small_dept_list = (ListView) findViewById(R.id.small_dept_list);
		smallDeptAdapter = new SmallDeptAdapter(smallList,
				AppointDeptListActivity.this);

		small_dept_list.setAdapter(smallDeptAdapter);

		ImageButton ib_back = (ImageButton) this.findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				startActivity(new Intent(AppointDeptListActivity.this, MainActivity.class));
			}
		});

		big_dept_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Marks the tapped row as selected and redraws the major list, then swaps in that
				// department's sub list. For example, tapping row 2 shows
				// bigList.get(2).getSmallDeptItems().
				bigDeptAdapter.setClickNum(position);
				handler.sendEmptyMessage(1);
				List<SmallDeptItem> small = bigList.get(position)
						.getSmallDeptItems();
				getSmallDept(small);

			}
		});

		small_dept_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AppointDeptListActivity.this,
						ClinicActivity.class);
				Bundle bundle = new Bundle();
				// Position indexes smallList, which getSmallDept also handed to the adapter, so
				// the tapped row and the extras come from the same entry.
				bundle.putSerializable("deptCode", smallList.get(position)
						.getSmallCode());
				bundle.putSerializable("deptName", smallList.get(position)
						.getSmallName());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment_dept_list);
		

		// initView must run first, because the fetch callback uses the adapters, layout and sousuo
		// that it creates.
		initView();
		initBigDept();

	}

	/**
	 * Flag "0" means success, and in that case data is an array of DeptBean JSON objects. An empty
	 * reply, any other flag, or a JSON error shows a failure toast instead.
	 */
	private void initBigDept() {
		new GetDataTask("", "getDept", "attr"){

			@Override
			protected void onPreExecute() {

				startProgressDialog();

			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("大科室列表：", result);
				stopProgressDialog();
				if (StringUtil.notEmpty(result)) {

					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							// Cleared before parsing so that a repeated load does not append
							// duplicates.
							bigList.clear();
							JSONArray jdata = jo.getJSONArray("data");
							for (int i = 0; i < jdata.length(); i++) {
								DeptBean bean = JsonUtils.fromJson(jdata.get(i)
										.toString(), DeptBean.class);
								bigList.add(bean);

							}

							// The first major department's sub list is shown by default. If the
							// data array is empty, getSmallDept is not called, so the list layout
							// is never revealed.
							if (bigList != null && bigList.size() > 0) {
								List<SmallDeptItem> small = bigList.get(0)
										.getSmallDeptItems();
								getSmallDept(small);
							}

							handler.sendEmptyMessage(1);
						} else {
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

	/**
	 * Points smallList and the adapter at the given list, creating the adapter only if initView
	 * has not already done so, then posts message 2 to redraw and reveal the lists.
	 */
	private void getSmallDept(List<SmallDeptItem> smalls) {
		smallList = smalls;
		if (smallDeptAdapter == null) {
			smallDeptAdapter = new SmallDeptAdapter(smallList, this);
		}
		smallDeptAdapter.setList(smallList);
		handler.sendEmptyMessage(2);
	}

}
