/*
 * Shows the queue entries for the bound card. onCreate builds an adapter over the shared queues
 * list and calls initQueue, and the refresh button calls initQueue again. initQueue sends the card
 * id to getQueueInfo; on flag "0" it replaces the contents of queues with the returned data array
 * and redraws. Any other reply keeps the old rows and shows a toast. Each row is read directly
 * from its JSONObject with opt calls, so missing keys never throw.
 */
package com.dallerio.queuenum.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的候诊排队（候诊排队提醒进入）：按绑定的就诊卡查询排队，显示我的号、当前叫号、前面人数和预计等待时间
 */
public class MyQueueNumberActivity extends ActivitySupport {
	/**
	 * The list is final and is cleared and refilled in place, so the adapter always reads the same
	 * list that initQueue fills.
	 */
	private final List<JSONObject> queues = new ArrayList<JSONObject>();
	private BaseAdapter adapter;
	private TextView none;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_queuenum);
		ImageButton back = (ImageButton) findViewById(R.id.queue_backImg);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		none = (TextView) findViewById(R.id.queue_numRefresh_none);
		progress = (ProgressBar) findViewById(R.id.jiuzhenpaidui1_progress);
		adapter = new BaseAdapter() {
			public int getCount() {
				return queues.size();
			}

			public Object getItem(int position) {
				return queues.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(MyQueueNumberActivity.this).inflate(R.layout.my_queuenum_item,
							parent, false);
				}
				JSONObject q = queues.get(position);
				// optInt gives 0 when beforeNum is absent or not numeric, so such a row is shown
				// as the patient's turn. For example, 3 gives 前面还有3人 plus a wait estimate, while 0
				// gives the enter-room text and an empty wait line.
				int before = q.optInt("beforeNum");
				// optString returns an empty value for a missing key, so an absent field prints
				// nothing after its label instead of failing.
				setText(convertView, R.id.queueInfo, q.optString("deptName") + "　" + q.optString("doctorName"));
				setText(convertView, R.id.registrationNum, "我的排队号：" + q.optString("queueNum"));
				setText(convertView, R.id.nowQueueNum, "当前叫号：" + q.optString("currentNum"));
				setText(convertView, R.id.beforeQueueNum, before > 0 ? "前面还有" + before + "人" : "已到您就诊，请进入诊室");
				// The wait line is set even when it is empty because rows are recycled; without
				// this, a reused row would keep the previous entry's estimate.
				setText(convertView, R.id.waitTime, before > 0 ? "预计等待约" + q.optString("waitTime") + "分钟" : "");
				setText(convertView, R.id.updateTime, "更新时间：" + q.optString("updateTime"));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.my_queuenum_list)).setAdapter(adapter);
		findViewById(R.id.queue_numRefresh).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initQueue();
			}
		});
		initQueue();
	}

	/**
	 * Assumes that every id names a TextView in the row layout; otherwise findViewById yields null
	 * and setText throws.
	 */
	private static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	/**
	 * 查询绑定就诊卡的候诊排队
	 */
	private void initQueue() {
		// With no bound card, no request is sent and the current list stays as it is.
		String pid = getUserInfo().getBindingPid();
		if (StringUtil.isEmpty(pid)) {
			none.setText("请先绑定就诊卡");
			none.setVisibility(View.VISIBLE);
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("patientId", pid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The arguments are the request JSON, the remote method name and a third value passed
		// through unchanged.
		new GetDataTask(jo.toString(), "getQueueInfo", "attr") {
			@Override
			protected void onPreExecute() {
				// The progress bar appears before the request and is hidden again first thing in
				// onPostExecute, on both success and failure.
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(String result) {
				progress.setVisibility(View.GONE);
				// Success requires a non-empty reply whose flag is "0". An empty reply, another
				// flag, a missing key or malformed JSON all fall through to the toast below.
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jr = new JSONObject(result);
						if ("0".equals(jr.getString("flag"))) {
							JSONArray ja = jr.getJSONArray("data");
							// The list is cleared only after the data array has been read, so a
							// reply without that array keeps the previous rows.
							queues.clear();
							for (int i = 0; i < ja.length(); i++) {
								queues.add(ja.getJSONObject(i));
							}
							adapter.notifyDataSetChanged();
							// The text is reset here because the same view may still show the
							// bind-card message from an earlier call.
							none.setText("暂无候诊排队");
							none.setVisibility(queues.isEmpty() ? View.VISIBLE : View.GONE);
							// Returning here skips the failure toast.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Utils.show(getApplicationContext(), "获取排队信息失败!");
			}
		}.execute();
	}
}
