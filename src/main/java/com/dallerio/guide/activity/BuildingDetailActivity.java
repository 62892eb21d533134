/*
 * Lists the floors of one building, whose name arrives in the launching intent's "buildingName"
 * extra. The floors are fetched once under "floorNavigation" and filled into the list shared with
 * BuildFloorAdapter. A Handler message then redraws the list. Item clicks record the last tapped
 * row and a 0/1 toggle in a string, which is handed to the adapter before each redraw.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.guide.adapter.BuildFloorAdapter;
import com.dallerio.guide.bean.FloorNoBean;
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
 * @ClassName: BuildingDetail.java
 * @Description: 楼层详细信息
 */
public class BuildingDetailActivity extends Activity {
	private String buildingName = "";
	private ImageButton building_back_home;
	private ListView floor_list;
	private TextView building_name;
	/**
	 * Shared with the adapter; it is cleared and refilled in onPostExecute, so the adapter must be
	 * notified after each change.
	 */
	private List<FloorNoBean> list=new ArrayList<FloorNoBean>();
	private BuildFloorAdapter adapter=null;
	private TextView guide_show_text;
	// 点击记录，格式为“位置;展开状态”
	private String clickStr="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.building_floor);
		building_back_home = (ImageButton) findViewById(R.id.building_back_home);
		floor_list = (ListView) findViewById(R.id.floor_list);
		building_name=(TextView)findViewById(R.id.building_name);
		guide_show_text=(TextView)findViewById(R.id.guide_show_text);
		Intent intent = getIntent();
		// getExtras() assumes the intent carries a bundle. The name is both the query key and the
		// adapter's building name.
		buildingName = intent.getExtras().getString("buildingName");
		building_back_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BuildingDetailActivity.this.finish();
			}
		});
		building_name.setText(buildingName);
		adapter=new BuildFloorAdapter(getApplicationContext(), list, buildingName);
		floor_list.setAdapter(adapter);
		floor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// First click: records the tapped row with state 0.
				if("".equals(clickStr)){
					clickStr=new StringBuilder().append(position).append(";").append(0).toString();
				}else{
					// Once set, clickStr always has the form "position;state", so both parts of
					// the split parse as ints.
					int lastPosition=Integer.valueOf(clickStr.split(";")[0]);
					int expandState=Integer.valueOf(clickStr.split(";")[1]);
					// Tapping the same row toggles the state: "3;0" becomes "3;1" on another tap
					// of row 3, then "3;0" again. Tapping a different row, say 5, resets to "5;0".
					if(position==lastPosition){
						if(expandState==0){
							expandState=1;
						}else{
							expandState=0;
						}
						clickStr=new StringBuilder().append(position).append(";").append(expandState).toString();
					}else{
						clickStr=new StringBuilder().append(position).append(";").append(0).toString();
					}
				}
				// The adapter reads the new string when notifyDataSetChanged redraws the rows.
				adapter.setClickStr(clickStr);
				adapter.notifyDataSetChanged();
			}
		});
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		JSONObject jo=new JSONObject();
		try {
			jo.put("buildingName", buildingName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("楼层查询条件: ", jo.toString());
		new GetDataTask(jo.toString(),"floorNavigation","jsonString"){

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				// The list is emptied before the reply is checked, so every failure path also
				// discards the earlier rows from the data.
				list.clear();
				Log.e("楼层查询结果: ", result);
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jreturn = new JSONObject(result);
						String flag = jreturn.getString("flag");
						if ("0".equals(flag)) {
							JSONArray ja=jreturn.getJSONArray("data");
							for(int i=0;i<ja.length();i++){
								// Each array element is serialized back to text and mapped onto a
								// FloorNoBean through JsonUtils.
								FloorNoBean bean=JsonUtils.fromJson(ja.getJSONObject(i).toString(), FloorNoBean.class);
								list.add(bean);
							}
							// Message 1 triggers the redraw in handler, and only the success path
							// sends it.
							handler.sendEmptyMessage(1);
						}else{
							Utils.show(getApplicationContext(), "查询失败!");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			   }else{
					Utils.show(getApplicationContext(), "网络连接失败!");
			   }
			}
			
		}.execute();
	}
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there.
	 * For what == 1 it refreshes the list and sets the hint text as the empty view, which ListView
	 * shows only when there are no rows.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				floor_list.setEmptyView(guide_show_text);
				break;
			}
		};
	};
}
