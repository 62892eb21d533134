/*
 * Lists the hospital's buildings and opens BuildingDetailActivity for the one tapped, passing its
 * name as the "buildingName" extra. The building list is fetched under "hospitalFloorName" and
 * filled into the list shared with BuildFloorNameAdapter. It is then shown through a Handler
 * message that also makes the hsp_department container visible.
 */
package com.dallerio.guide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velleVio.R;
import com.dallerio.guide.adapter.BuildFloorNameAdapter;
import com.dallerio.guide.bean.FloorName;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BuildingGuideActivity.java
 * @Description: 医院楼层指南
 */
public class BuildingGuideActivity extends Activity implements View.OnClickListener {
	private ListView hsp_department_list;
	private RelativeLayout hsp_department;
	private ImageView guide_back_parent;
	private List<FloorName> list = new ArrayList<FloorName>();
	private BuildFloorNameAdapter adapter;
	/**
	 * Assigned at the end of onCreate, after initData has already started the request;
	 * onPostExecute uses it once the reply arrives.
	 */
	private Handler handle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_building_map);
		initViews();
		initData();
		hsp_department_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(BuildingGuideActivity.this,BuildingDetailActivity.class);
				Bundle bundle = new Bundle();
				// Reads the shared list at click time, so the position matches the rows the
				// adapter currently shows.
				bundle.putString("buildingName",list.get(position).getBuildingName());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		adapter=new BuildFloorNameAdapter(getApplicationContext(), list);
		hsp_department_list.setAdapter(adapter);
		// For what == 1 it makes the container visible and redraws the rows from list.
		handle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					hsp_department.setVisibility(View.VISIBLE);
		            adapter.notifyDataSetChanged();
					break;
				}
			};
		};
	}

	private void initViews() {
		hsp_department = (RelativeLayout) findViewById(R.id.hsp_department);
		hsp_department_list = (ListView) findViewById(R.id.hsp_department_list);
		guide_back_parent = (ImageView) findViewById(R.id.guide_back_parent);
		guide_back_parent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_back_parent:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Runs with an empty string as the first argument, where BuildingDetailActivity passes its
		// JSON query.
		new GetDataTask("", "hospitalFloorName","attr") {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				// Emptied first. A flag other than "0" still reaches message 1, so the failure
				// toast is followed by the container being shown with no rows.
				list.clear();
				Log.e("楼层查询结果: ", result);
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jreturn = new JSONObject(result);
						String flag = jreturn.getString("flag");
						if ("0".equals(flag)) {
							JSONArray ja=jreturn.getJSONArray("data");
							for(int i=0;i<ja.length();i++){
								FloorName bean=JsonUtils.fromJson(ja.getJSONObject(i).toString(), FloorName.class);
								list.add(bean);
							}
						}else{
							Utils.show(getApplicationContext(), "查询失败!");
						}
					} catch (JSONException e) {
						// A parse error or missing flag returns before message 1 is sent, so the
						// container is not made visible here and no redraw happens.
						return;
					}
				  handle.sendEmptyMessage(1);
				}else{
					Utils.show(getApplicationContext(), "网络连接失败!");
				}
			}
		}.execute();

	}
}
