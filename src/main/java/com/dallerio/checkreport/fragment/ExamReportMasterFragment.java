/*
 * Lists the examination reports of the patient that CheckReportActivity currently holds, and opens
 * a detail screen when a row is tapped. onCreateView builds the list and adapter, publishes a
 * static Handler and the show flag, and runs the first query. The query runs again when the
 * Handler gets message 429065238, or when the page becomes visible while loadedFor differs from
 * the activity's current patient. initExamList records the patient, sends a request with only
 * securityUserBaseinfoId filled, clears the list before the call, and refills it from a reply
 * whose flag is "0".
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
import com.dallerio.outp.activity.LabExamMasterDetailsActivity;
import com.dallerio.outp.bean.LabExamMasterBean;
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
 * 检查报告单列表：当前就诊人（CheckReportActivity.securityUserBaseInfoId）的检查报告，点击看详情
 */
public class ExamReportMasterFragment extends Fragment {

	/** 页面显示中（CheckReportActivity 只在此时发送换人消息） */
	public static boolean show = false;
	/** 收到 429065238 时按新的就诊人重新查询 */
	public static Handler handler;

	/**
	 * Backing list shared by the adapter and the click handler. It is cleared and refilled in
	 * place, so the adapter always wraps the same list object.
	 */
	private final List<LabExamMasterBean> examList = new ArrayList<LabExamMasterBean>();
	private ArrayAdapter<LabExamMasterBean> adapter;
	private View progress;
	/** 列表所列报告的就诊人 */
	private String loadedFor;

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exam_report_master, container, false);
		progress = view.findViewById(R.id.exam_report_progress);
		ListView listView = (ListView) view.findViewById(R.id.exam_listview_id);
		// Resource id 0 is passed because getView inflates its own row layout and never uses the
		// default one.
		adapter = new ArrayAdapter<LabExamMasterBean>(getActivity(), 0, examList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.lab_test_master_item, parent, false);
				}
				// Rows reuse the lab item layout and its view ids; here they show the exam type
				// name and date.
				LabExamMasterBean bean = getItem(position);
				((TextView) convertView.findViewById(R.id.examinationTypeName)).setText(bean.getExaminationTypeName());
				((TextView) convertView.findViewById(R.id.examinationDate)).setText(bean.getExaminationDate());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setEmptyView(view.findViewById(R.id.exam_show_id));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), LabExamMasterDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The tapped bean is passed as a Serializable extra under labExamMaster. position
				// indexes examList directly because the adapter shows that list in the same order.
				bundle.putSerializable("labExamMaster", examList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// The handler is a static field, so each newly created view replaces it. It is bound to
		// the thread that runs onCreateView, which is the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 429065238) {
					initExamList();
				}
			}
		};
		// Set before the first query so that CheckReportActivity may send reload messages while
		// this view exists.
		show = true;
		initExamList();
		return view;
	}

	/** 翻到本页时，若所列的不是当前就诊人的报告，按当前就诊人重新查询 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// adapter is null before onCreateView, so a visibility hint that arrives earlier is
		// ignored. TextUtils.equals treats two nulls as equal, so a null patient does not trigger
		// a reload every time the page is shown.
		if (isVisibleToUser && adapter != null && !TextUtils.equals(loadedFor, CheckReportActivity.getSecurityUserBaseInfoId())) {
			initExamList();
		}
	}

	@Override
	public void onDestroyView() {
		// Cleared when the view is destroyed so that no more reload messages are sent to a handler
		// whose views are gone.
		show = false;
		super.onDestroyView();
	}

	private void initExamList() {
		// Recorded before the request is sent. A page switch during the request therefore sees a
		// match and does not start a second query for the same patient.
		loadedFor = CheckReportActivity.getSecurityUserBaseInfoId();
		JSONObject jo = new JSONObject();
		try {
			// Every filter except the patient id is sent as an empty string.
			jo.put("outpClinicId", "");
			jo.put("securityUserBaseinfoId", CheckReportActivity.getSecurityUserBaseInfoId());
			jo.put("examinationId", "");
			jo.put("inpClinicId", "");
			jo.put("examinationDateStart", "");
			jo.put("examinationDateEnd", "");
			jo.put("examinationTypeName", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetDataTask(jo.toString(), "getExamRecord", "attr") {
			@Override
			protected void onPreExecute() {
				progress.setVisibility(View.VISIBLE);
				// Clearing first means the previous patient's reports never stay on screen while
				// the new query runs; the empty view shows in the meantime.
				examList.clear();
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(String result) {
				progress.setVisibility(View.GONE);
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jr = new JSONObject(result);
						// Only flag "0" counts as success. Any other flag, a missing key or
						// unparseable text falls through to the failure toast.
						if ("0".equals(jr.getString("flag"))) {
							JSONArray ja = jr.getJSONArray("data");
							for (int i = 0; i < ja.length(); i++) {
								// Each array element is re-serialised and mapped to a bean, and
								// rows are added in the server's order.
								examList.add(JsonUtils.fromJson(ja.get(i).toString(), LabExamMasterBean.class));
							}
							adapter.notifyDataSetChanged();
							// Returning here skips the failure toast below.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The fragment may already be detached when the reply arrives, so the toast runs
				// only while an activity is attached.
				if (getActivity() != null) {
					Utils.show(getActivity().getApplicationContext(), "获取检查报告失败!");
				}
			}
		}.execute();
	}
}
