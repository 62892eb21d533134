/*
 * Loads the records returned by the getNotPrintTheInvoiceQuery service for one patient id, and
 * shows that id as text and as a barcode image. onCreate reads the logged-in user from the
 * userInfo preferences, builds the patient picker list and loads count "0" through initData. Each
 * load goes through initData, whose background task fills the shared list and then either signals
 * the handler to show rows or the empty text, or shows the failure text itself. Picking another
 * patient in the popup changes bindingPid, and tapping a tab changes the count; either one
 * reloads.
 */
package com.dallerio.reissueInvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.velleVio.R;
import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.inpatient.adapter.InCommonPatientListAdapter;
import com.dallerio.reissueInvoice.adapter.NotPrintInvoiceAdapter;
import com.dallerio.reissueInvoice.bean.OutpRcptMasterListBean;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.CustomProgressDialog;
import com.dallerio.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ReissueInvoicemainActivity extends Activity {
	public ImageButton back_btn;
	/**
	 * Backing list of notPrintInvoiceAdapter: initData clears it and its task appends to it, so
	 * the adapter must be notified after each change.
	 */
	private ArrayList<OutpRcptMasterListBean> list = new ArrayList<OutpRcptMasterListBean>();
	private NotPrintInvoiceAdapter notPrintInvoiceAdapter = null;
	private TextView today, threeDay,empty_text;
	private ListViewForScrollView listView = null;
	/**
	 * Patient id used for the query, the pid label and the barcode; it starts from preferences and
	 * is replaced when another patient is picked in the popup.
	 */
	private String bindingPid = "";
	private ImageView code_img;
	private CustomProgressDialog progressDialog = null;
	private LinearLayout layout;
	private SharedPreferences share;

	private String userId;
	private String securityId;
	private InCommonPatientListAdapter inCommonPatientAdapter;

	/**
	 * Picker entries: queryPatientList adds the user's own entry first, then findCommonPatient
	 * appends the server's entries asynchronously.
	 */
	private List<CommonPatientBean> commonPatientList = new ArrayList<CommonPatientBean>();

	private String shownBindingPid;
	private String  patientName;
	private TextView fail;
	/**
	 * Message 1 means rows were loaded and shows the list; message 2 means the query succeeded
	 * with no rows and shows the empty text. Both refresh the adapter with the current
	 * patientName, reveal the code layout and close the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notPrintInvoiceAdapter.setPatientName(patientName);
				notPrintInvoiceAdapter.notifyDataSetChanged();
				empty_text.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);
				stopProgressDialog();
				break;
			case 2:
				notPrintInvoiceAdapter.setPatientName(patientName);
				notPrintInvoiceAdapter.notifyDataSetChanged();
				empty_text.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				stopProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noprint_reissue_list);
		share = this.getApplicationContext().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Each of these values is null when its key was never stored in userInfo.
		bindingPid = share.getString("bindingPid", null);
		patientName=share.getString("name", null);
		userId =  share.getString("userId", null);
		securityId =  share.getString("securityUserBaseinfoId", null);
		empty_text = (TextView) findViewById(R.id.empty_noprint_reissue);
		layout = (LinearLayout) findViewById(R.id.code_layout);
		fail = (TextView) findViewById(R.id.fail_context);
		 noprintReissue_common_patient_bindingPid=(TextView)findViewById(R.id.noprintReissue_common_patient_bindingPid);
		 noprintReissue_common_patient_name=(TextView)findViewById(R.id.noprintReissue_common_patient_name);
		 noprintReissue_image_common_patient=(ImageView)findViewById(R.id.noprintReissue_image_common_patient);
		noprintReissue_common_patient_bindingPid.setText(bindingPid);
		noprintReissue_common_patient_name.setText(share.getString("name", null));
		code_img = (ImageView) findViewById(R.id.code_img_noprint);
		 pid_noprint = (TextView) findViewById(R.id.pid_noprint);
		 pid_noprint.setText(bindingPid);
		// If encoding bindingPid throws WriterException, the image view keeps whatever it showed
		// before.
		try {
			code_img.setImageBitmap(Utils.CreateOneDCode(bindingPid, 500, 150));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		listView = (ListViewForScrollView) findViewById(R.id.reissue_out_list);
		// The adapter must exist before initData or the handler runs, since both call
		// notifyDataSetChanged on it.
		notPrintInvoiceAdapter = new NotPrintInvoiceAdapter(
				getApplicationContext(), list);
		listView.setAdapter(notPrintInvoiceAdapter);
		// Must come after the findViewById calls above, because queryPatientList attaches a click
		// listener to the name label.
		queryPatientList();
		today = (TextView) findViewById(R.id.today);
		threeDay = (TextView) findViewById(R.id.three_day);
		// Both tab listeners hide the code layout, list, empty text and failure text before
		// reloading, so only the outcome of the new query becomes visible.
		today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				empty_text.setVisibility(View.GONE);
				fail.setVisibility(View.GONE);

				selectToday();
			}
		});
		threeDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				empty_text.setVisibility(View.GONE);
				fail.setVisibility(View.GONE);
				selectThreeDays();
			}
		});
			back_btn = (ImageButton) findViewById(R.id.smart_back_home_ri1);
			back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		// Loads count "0" directly; the tab highlight at start comes from the layout, not from
		// selectToday.
		initData("0");
	}


		/**
		 * The own entry is labelled 本人 and always sits first. Because the fetch is asynchronous,
		 * opening the picker before it returns shows only this entry.
		 */
		private void queryPatientList() {
			CommonPatientBean self = new CommonPatientBean();
			self.setUserId(userId);
			self.setSecurityUserBaseinfoId(securityId);
			self.setName(share.getString("name", null));
			self.setIdNo(share.getString("idNo", null));
			self.setMobelPhone(share.getString("mobileTel", null));
			self.setSexName(share.getString("commConfigSexName", null));
			self.setBindingPid(share.getString("bindingPid", null));
			self.setRelationshipName("本人");
			commonPatientList.add(self);
			findCommonPatient();

			noprintReissue_common_patient_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupwindow(v);
					noprintReissue_image_common_patient.setImageResource(R.drawable.chat_arrow_expanded);
				}
			});
		}

		private TextView noprintReissue_common_patient_name;
		private TextView noprintReissue_common_patient_bindingPid;
		private ImageView noprintReissue_image_common_patient;
		private TextView pid_noprint;

		/**
		 * PopupWindow 常用就诊人列表框
		 */
		private void popupwindow(View v) {
			// A new adapter over the shared commonPatientList is made on every open, so patients
			// fetched after an earlier open appear the next time.
			View popupView = LayoutInflater.from(this).inflate(
					R.layout.inout_common_patient_list, null);
			ListView commonPatientListView = (ListView) popupView
					.findViewById(R.id.inout_common_patient);
			PopupWindow commonPopupwindow = new PopupWindow();

			inCommonPatientAdapter = new InCommonPatientListAdapter(this,
					commonPatientList);
			shownBindingPid = (String) noprintReissue_common_patient_bindingPid.getText();
			inCommonPatientAdapter.setBindingPid(shownBindingPid);

			commonPatientListView.setAdapter(inCommonPatientAdapter);

			commonPopupwindow.setContentView(popupView);
			commonPopupwindow.setWidth(LayoutParams.MATCH_PARENT);
			commonPopupwindow.setHeight(LayoutParams.MATCH_PARENT);
			// 设置PopupWindow是否能响应外部点击事件
			commonPopupwindow.setFocusable(true);
			// Focusable and outside-touchable together let a tap outside or the back key dismiss
			// the popup; older Android versions also need the background drawable set below for
			// this.
			commonPopupwindow.setTouchable(true);
			commonPopupwindow.setOutsideTouchable(true);

			// 弹出层样式
			commonPopupwindow.setAnimationStyle(R.style.AnimBottom1);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			commonPopupwindow.setBackgroundDrawable(dw); // 设置背景
			// Anchored under the tapped name label, 40 pixels lower.
			commonPopupwindow.showAsDropDown(v, 0, 40);

			// However the popup closes, the arrow returns to its collapsed image.
			commonPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					noprintReissue_image_common_patient.setImageResource(R.drawable.chat_arrow_normal);
				}
			});
			// bindingPid and patientName are updated before selectToday, because initData sends
			// bindingPid in the query and the handler passes patientName to the adapter. The tab
			// is reset to today, and the pid text and barcode then follow the new id.
			commonPatientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					CommonPatientBean commonPatientBean = (CommonPatientBean) inCommonPatientAdapter
							.getItem(position);
					noprintReissue_common_patient_name.setText(commonPatientBean.getName());
					noprintReissue_common_patient_bindingPid.setText(commonPatientBean
							 .getBindingPid());
					noprintReissue_image_common_patient.setImageResource(R.drawable.chat_arrow_normal);
					bindingPid = commonPatientBean.getBindingPid();
					 patientName=commonPatientBean.getName();

					selectToday();
					pid_noprint.setText(bindingPid);

					try {
						code_img.setImageBitmap(Utils.CreateOneDCode(bindingPid, 500, 150));
					} catch (WriterException e) {
						e.printStackTrace();
					}
					commonPopupwindow.dismiss();
				}
			});
		}



	/**
	 * 查询常用就诊人
	 */
	private void findCommonPatient() {
		// If put throws, the request body is just an empty object.
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone_user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No progress dialog is shown for this lookup. Entries are appended only for a non-empty
		// reply whose flag is "0"; a parse failure part-way keeps the entries already appended and
		// drops the rest.
		new GetDataTask(jo.toString(), "findCommonPatient", "attr") {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jObj = new JSONObject(result);
						String flag = jObj.getString("flag");
						if ("0".equals(flag)) {
							JSONArray ja = jObj.getJSONArray("data");
							if (ja != null && ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									CommonPatientBean bean = JsonUtils
											.fromJson(ja.getJSONObject(i).toString(),
													CommonPatientBean.class);
									commonPatientList.add(bean);
								}
							}
						}
					}catch (JSONException e) {
					}
				}
			}
		}.execute();
	}


	/**
	 * Highlights the today tab, dims the other one and reloads with count "0".
	 */
	private void selectToday(){
		today.setBackgroundResource(R.drawable.border_zhaojb_left);
		today.setTextColor(getBaseContext().getResources().getColor(R.color.white));
		threeDay.setBackgroundResource(R.drawable.border_zhaojb_right_bai);
		threeDay.setTextColor(getBaseContext().getResources().getColor(R.color.black));
		initData("0");
	}

	/**
	 * Mirror of selectToday: highlights the three-day tab and reloads with count "3".
	 */
	private void selectThreeDays(){
		today.setBackgroundResource(R.drawable.border_zhaojb_left_bai);
		today.setTextColor(getBaseContext().getResources().getColor(R.color.black));
		threeDay.setBackgroundResource(R.drawable.border_zhaojb_right);
		threeDay.setTextColor(getBaseContext().getResources().getColor(R.color.white));
		initData("3");
	}

	/**
	 * Clearing the list and notifying at once removes the previous rows while the new request
	 * runs.
	 */
	private void initData(String count) {
		list.clear();
		notPrintInvoiceAdapter.notifyDataSetChanged();
		empty_text.setVisibility(View.GONE);
		fail.setVisibility(View.GONE);

		JSONObject json = new JSONObject();
		try {
			json.put("patientId", bindingPid);
			json.put("count", count);
			Log.e("str", json.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// An empty reply, a flag other than "0" or malformed JSON shows the failure text and stops
		// the dialog here. A parsed reply instead hands display and dialog dismissal to the
		// handler.
		new GetDataTask(json.toString(), "getNotPrintTheInvoiceQuery", "attr") {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				if(StringUtil.empty(result)){
					 fail.setVisibility(View.VISIBLE);
					stopProgressDialog();
				}else{

				try {
					Log.e("补打发票",result);
					JSONObject jo = new JSONObject(result);
					String flag = jo.getString("flag");
					if ("0".equals(flag)) {
						JSONArray jdata = jo.getJSONArray("data");
						// For a data array of three objects, three beans are appended and message
						// 1 is sent; for an empty array, message 2 shows the empty text.
						if (jdata.length() > 0) {
							for (int i = 0; i < jdata.length(); i++) {
								OutpRcptMasterListBean listBean = JsonUtils
										.fromJson(jdata.get(i).toString(),
												OutpRcptMasterListBean.class);
								list.add(listBean);
							}
							handle.sendEmptyMessage(1);
						} else {
							handle.sendEmptyMessage(2);
						}
					} else{
						stopProgressDialog();
						fail.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					stopProgressDialog();

					fail.setVisibility(View.VISIBLE);
				}
				}
			}
		}.execute();

	}
	/**
	 * The dialog is created lazily, so repeated starts before a stop reuse the same dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * Setting the field to null after dismissal makes the next start build a fresh dialog; with no
	 * dialog open, this does nothing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}



	}
