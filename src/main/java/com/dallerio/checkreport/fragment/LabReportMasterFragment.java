/*
 * Lists the lab test reports of the patient that CheckReportActivity currently holds, and opens a
 * detail screen when a row is tapped. onCreateView builds the list, publishes the static Handler
 * and the show flag, and runs the first query. The query runs again on message 429065238, or when
 * the page becomes visible while loadedFor no longer matches the activity's patient. initLabList
 * sends getLabRecord with only the patient id filled, empties the list first, and refills it from
 * a reply whose flag is "0", keeping just the report record of each item.
 */
package com.dallerio.checkreport.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.checkreport.activity.CheckReportActivity;
import com.dallerio.outp.activity.LabTestMasterDetailsActivity;
import com.dallerio.outp.bean.LabTestMasterBean;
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
 * 检验报告单列表：当前就诊人（CheckReportActivity.securityUserBaseInfoId）的检验报告，点击看详情
 */
public class LabReportMasterFragment extends Fragment {

	/** 页面显示中（CheckReportActivity 只在此时发送换人消息） */
	public static boolean show = false;
	/** 收到 429065238 时按新的就诊人重新查询 */
	public static Handler handler;

	/**
	 * Backing list for both the adapter and the click handler; it is always changed in place and
	 * never replaced.
	 */
	private final List<LabTestMasterBean> labList = new ArrayList<LabTestMasterBean>();
	private ArrayAdapter<LabTestMasterBean> adapter;
	private View progress;
	/** 列表所列报告的就诊人 */
	private String loadedFor;

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lab_report_master, container, false);
		progress = view.findViewById(R.id.lab_report_progress);
		ListView listView = (ListView) view.findViewById(R.id.lab_listview_id);
		// Resource id 0 is passed because getView inflates its own row layout.
		adapter = new ArrayAdapter<LabTestMasterBean>(getActivity(), 0, labList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.lab_test_master_item, parent, false);
				}
				LabTestMasterBean bean = getItem(position);
				((TextView) convertView.findViewById(R.id.examinationTypeName)).setText(bean.getTestName());
				((TextView) convertView.findViewById(R.id.examinationDate)).setText(bean.getReportDate());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setEmptyView(view.findViewById(R.id.lab_show_id));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), LabTestMasterDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The tapped bean is passed under labTestMaster. Rows and labList share the same
				// order, so position indexes the list directly.
				bundle.putSerializable("labTestMaster", labList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Static and replaced by each new view. The handler is bound to the main thread that runs
		// onCreateView.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 429065238) {
					initLabList();
				}
			}
		};
		show = true;
		initLabList();
		return view;
	}

	/** 翻到本页时，若所列的不是当前就诊人的报告，按当前就诊人重新查询 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Ignored before the adapter exists. TextUtils.equals makes null equal null, so an unset
		// patient does not reload on every page switch.
		if (isVisibleToUser && adapter != null && !TextUtils.equals(loadedFor, CheckReportActivity.getSecurityUserBaseInfoId())) {
			initLabList();
		}
	}

	@Override
	public void onDestroyView() {
		// Cleared so that CheckReportActivity stops sending reload messages once these views are
		// gone.
		show = false;
		super.onDestroyView();
	}

	private void initLabList() {
		// Recorded before sending, so a page switch while the request is in flight does not repeat
		// the query for the same patient.
		loadedFor = CheckReportActivity.getSecurityUserBaseInfoId();
		JSONObject jo = new JSONObject();
		try {
			jo.put("pid", "");
			jo.put("labId", "");
			jo.put("securityUserBaseinfoId", CheckReportActivity.getSecurityUserBaseInfoId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "getLabRecord", "attr") {
			@Override
			protected void onPreExecute() {
				progress.setVisibility(View.VISIBLE);
				// Emptied before the request so the previous patient's rows disappear at once.
				labList.clear();
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(String result) {
				progress.setVisibility(View.GONE);
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jr = new JSONObject(result);
						// Any flag other than "0", a missing key or bad JSON ends in the failure
						// toast.
						if ("0".equals(jr.getString("flag"))) {
							JSONArray ja = jr.getJSONArray("data");
							// 每一项是 [报告主记录, 检验结果数组]
							for (int i = 0; i < ja.length(); i++) {
								// Only element 0, the report record, is kept; the result array is
								// not read here. An item that is not an array throws and lands in
								// the failure toast, leaving the rows added so far in the list.
								labList.add(JsonUtils.fromJson(ja.getJSONArray(i).getJSONObject(0).toString(),
										LabTestMasterBean.class));
							}
							adapter.notifyDataSetChanged();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The reply can arrive after the fragment has detached, so the toast needs an
				// attached activity.
				if (getActivity() != null) {
					Utils.show(getActivity().getApplicationContext(), "获取检验报告失败!");
				}
			}
		}.execute();
	}
}
