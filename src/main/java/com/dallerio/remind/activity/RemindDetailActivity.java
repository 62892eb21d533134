/*
 * Shows the detail screen for one reminder message whose payload arrives as a semicolon-separated
 * string in the launching intent. onCreate reports the message id to the server and takes the
 * first payload field as the message type. initMessage then fetches that type's title, text
 * template and picture value, and its callback posts the type number to handler. The handler's
 * switch (types 1, 4 to 15 and 18) fills the shared views, formatting the template with
 * MessageFormat from later payload fields and adding pictures, collapsible notes, payment or
 * report links. Type 18 swaps in a second handler and starts two server queries that refill the
 * diagnosis and prescription lists through that handler.
 */
package com.dallerio.remind.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.hospitalnav.activity.FloatNoActivity;
import com.dallerio.outp.activity.LabExamMasterDetailsActivity;
import com.dallerio.outp.activity.LabTestMasterDetailsActivity;
import com.dallerio.outp.adapter.OutpMrDetailsAdapter;
import com.dallerio.outp.adapter.ZyPresAdapter;
import com.dallerio.outp.bean.ChineseMedicineDetailBean;
import com.dallerio.outp.bean.ChinesePrescBean;
import com.dallerio.outp.bean.DiseaseNameBean;
import com.dallerio.outp.bean.DrugSpecificationBean;
import com.dallerio.outp.bean.LabExamMasterBean;
import com.dallerio.outp.bean.LabSubItemBean;
import com.dallerio.outp.bean.LabTestMasterBean;
import com.dallerio.outp.bean.OutpPrescBean;
import com.dallerio.pay.activity.PayOutpListActivity;
import com.dallerio.queuenum.activity.MyQueueNumberActivity;
import com.dallerio.remind.adapter.RemindDetailsAdapter;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a click listener. onClick below repeats the tip accordion, note toggle and picture
 * navigation by view id for any view whose clicks are routed to this activity.
 */
public class RemindDetailActivity extends ActivitySupport implements OnClickListener{
	/**
	 * Id passed to updateMessage. It first comes from the messageId extra, then is overwritten by
	 * the text after ";;" in the payload when that part exists.
	 */
	private String messageId = "";
	/**
	 * First ";"-separated payload field. initMessage sends it as keyWord and later converts it
	 * with Integer.valueOf to pick the handler case, so it must be numeric for any case to run.
	 */
	private String msgTypeId = "";
	/**
	 * Taken from the time extra and shown unchanged in the time view by every branch of onCreate.
	 */
	private String messageTime = "";
	private String examinationId = "";
	/**
	 * Filled from the description field of initMessage's reply. Cases fill its {0}, {1}… slots
	 * from payload fields. It stays empty when the reply has no data row, and the case then
	 * formats an empty template.
	 */
	private String content = "";//提醒内容
	/**
	 * Filled from picurl. Most types use it as one URL. The type 11 branches split it on commas
	 * and index 0 to 10 in the order of their department checks, so the list needs eleven entries
	 * for the last check.
	 */
	private String picture = "";//图文路径
	/**
	 * Raw payload: field 0 is the type and the meaning of later fields depends on the type. For
	 * type 7 they are name, account type, department, fee items and total. A ";;" tail, when
	 * present, carries the message id.
	 */
	private String mqcontents = "";//提醒消息内容
	/**
	 * Copy of the whole payload, stored only by case 7.
	 */
	private String payString = "";//付款提醒
	/**
	 * Library-wide loader instance; loadImage initialises it with a default configuration before
	 * each display.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rebuilt by every loadImage call with a non-empty url.
	 */
	protected DisplayImageOptions options;
	/**
	 * Parity rule: an even count hides info and an odd one shows it, then the count goes up. One
	 * counter is shared by every info_title listener set in cases 8, 9 and 10 and by onClick.
	 */
	private int clinicNum = 0;//说明信息展开/收起的点击次数
	/**
	 * Accordion counters for the nine tips. A tip opens when its own count is even. Each tap
	 * increments that tip's count and zeroes the other eight, so the next tap on a different tip
	 * opens it.
	 */
	private int clinic_num1 = 0;//提示1 点击次数
	private int clinic_num2 = 0;//提示2 点击次数
	private int clinic_num3 = 0;//提示3 点击次数
	private int clinic_num4 = 0;//提示4 点击次数
	private int clinic_num5 = 0;//提示5 点击次数
	private int clinic_num6 = 0;//提示6 点击次数
	
	private int clinic_num7 = 0;//提示7 点击次数
	private int clinic_num8 = 0;//提示8 点击次数
	private int clinic_num9 = 0;//提示9 点击次数
	//检查提示
	private TextView click_tip1;
	private TextView click_tip2;
	private TextView click_tip3;
	private TextView click_tip4;
	private TextView click_tip5;
	private TextView click_tip6;
	private TextView click_tip7;
	private TextView click_tip8;
	private TextView click_tip9;
	/**
	 * Bodies of the nine tips. Each tap hides the other eight bodies, so after any tap at most one
	 * is visible.
	 */
	private TextView content_tip1;
	private TextView content_tip2;
	private TextView content_tip3;
	private TextView content_tip4;
	private TextView content_tip5;
	private TextView content_tip6;
	private TextView content_tip7;
	private TextView content_tip8;
	private TextView content_tip9;
	/**
	 * Parses the yyyy-MM-dd visit date in case 13, both for the cancel-by deadline and for the
	 * weekday.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat SDF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Collapsible note panel: info_title is the header and info the body. Cases 8, 9 and 10 fill
	 * it and attach the clinicNum toggle.
	 */
	private LinearLayout infos;
	private TextView info_title;
	private TextView info;
	private TextView info_y;
	private TextView prompt;
	
	/**
	 * Created during activity construction, so it delivers on the main thread. msg.what is the
	 * numeric type posted by initMessage. Each case reads payload fields by position, so a payload
	 * shorter than a case indexes throws ArrayIndexOutOfBoundsException there. Case 18 replaces
	 * this field with another handler.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Cases run only after initMessage has stored content, tittle and picture, because
			// that callback is what posts the message.
			switch (msg.what) {
			case 1://候诊排队
				// Only field 1 feeds the text. String.replace swaps every literal {0} in content,
				// unlike the MessageFormat calls elsewhere, so quotes and other braces in this
				// template are left as written.
				String name1 = mqcontents.split(";")[1];//患者姓名
				String hospitalId = mqcontents.split(";")[2];
				String hospitalName = mqcontents.split(";")[3];
				String mypatientId = mqcontents.split(";")[4];
				String pandaId = mqcontents.split(";")[5];
				String result = content.replace("{0}", name1);
				dept_site.setText(result);
				introction.setVisibility(View.VISIBLE);
				remind_instruction.setVisibility(View.GONE);
				
				// click_text is the label inside the introction footer; each case that keeps the
				// footer sets its own label.
				TextView click_text = (TextView) findViewById(R.id.click_text);
				info_y.setVisibility(View.GONE);
				click_text.setText("点击查看我的候诊排队");
				// Footer tap opens the queue number screen with no extras.
				introction.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(RemindDetailActivity.this,MyQueueNumberActivity.class);
						startActivity(intent);
					}
				});
				break;
			// Exam report: fields 1 to 4 are name, report time, exam type and the report id used
			// by the footer query.
			case 4://检查报告
				String name4 = mqcontents.split(";")[1];
				String dateTime4 = mqcontents.split(";")[2];
				String examinationType4 = mqcontents.split(";")[3];
				
				// The title template receives the exam type as {0}; the body receives name, time
				// and type as {0} to {2} and is rendered as HTML.
				String tittle4 = MessageFormat.format(tittle,examinationType4);
				title.setText(tittle4);
				String result4 = MessageFormat.format(content,name4,dateTime4,examinationType4);
				dept_site.setText(Html.fromHtml(result4));
				introction.setVisibility(View.VISIBLE);

				// Makes the picture a square as wide as the screen, e.g. 1080 by 1080 px on a
				// display 1080 px wide.
				DisplayMetrics dm4 = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm4);  
				int width4 = dm4.widthPixels ;
				
				LayoutParams mParams4 = new LinearLayout.LayoutParams(width4,width4);
				navigation_image.setLayoutParams(mParams4);
				loadImage(picture,navigation_image);
				// msgTypeId does not change while the activity lives, so inside case 4 only the
				// type 4 branch runs and the whole picture value is passed on. The same branch
				// chain is repeated in cases 5, 6, 10 and 11.
				navigation_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RemindDetailActivity.this,FloatNoActivity.class);
						Bundle bundle = new Bundle();
						if("6".equals(msgTypeId)){//门诊药局
							//图文路径
							bundle.putString("imagePaths", picture);
						}else if("10".equals(msgTypeId)){//采血留尿室
							bundle.putString("imagePaths", picture);
						}else if("4".equals(msgTypeId)){//检查报告
							bundle.putString("imagePaths", picture);
						}else if("5".equals(msgTypeId)){//检验报告
							bundle.putString("imagePaths", picture);
						}else if("11".equals(msgTypeId)){//检查
							// Department-to-index map for the comma list: 0 CT, 1 radiology or
							// X-ray, 2 MRI, 3 hyperbaric oxygen, 4 colour ultrasound, 5 ECG, 6
							// EEG, 7 brain ultrasound, 8 endoscopy, 9 pathology, 10 EMG. A
							// department that matches none leaves imagePaths out of the bundle.
							String[] pictures = picture.split(",");
							String examDept = mqcontents.split(";")[6];
							//CT检查、放射线检查、核磁共振、心电图室、脑电图、肌电图、脑彩超、高压氧舱、彩超室、病理检查
							if("门诊一楼CT室".equals(examDept)){
								bundle.putString("imagePaths", pictures[0]);
							}else if("放射线科".equals(examDept) || examDept.indexOf("X线") >= 0){
								bundle.putString("imagePaths", pictures[1]);
							}else if("核磁共振室".equals(examDept) || examDept.indexOf("MRI") >= 0){
								bundle.putString("imagePaths", pictures[2]);
							}else if("高压氧舱".equals(examDept) || "高压氧室".equals(examDept)){
								bundle.putString("imagePaths", pictures[3]);
							}else if("彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[4]);
							}else if("心电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[5]);
							}else if("脑电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[6]);
							}else if("脑彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[7]);
							}else if("腔镜室".equals(examDept) || examDept.indexOf("腔镜中心") >= 0){
								bundle.putString("imagePaths", pictures[8]);
							}else if("病理室".equals(examDept) || examDept.indexOf("病理科") >= 0){
								bundle.putString("imagePaths", pictures[9]);
							}else if("肌电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[10]);
							}
						}
						// FloatNoActivity receives the bundle even when no imagePaths entry was
						// added.
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				navigation_image.setVisibility(View.VISIBLE);
				
				// Footer tap looks up this exam report by field 4 and opens its detail screen; the
				// other filter keys are sent blank.
				introction.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// A JSONException while building the request is only printed, and the
						// request is still sent with whatever keys were added.
						JSONObject jo = new JSONObject();
						try {
							jo.put("outpClinicId", "");
							jo.put("securityUserBaseinfoId", "");
							jo.put("examinationId", mqcontents.split(";")[4]);//检查报告ID
							jo.put("inpClinicId", "");
							jo.put("examinationDateStart", "");
							jo.put("examinationDateEnd", "");
							jo.put("examinationTypeName", "");//检查名称
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The anonymous task stores its dialog in the activity's progressDialog
						// field, replacing any dialog held there.
						new GetDataTask(jo.toString(),"getExamRecord","attr") {
							@Override
							protected void onPreExecute() {
								progressDialog = new ProgressDialog(RemindDetailActivity.this);
								progressDialog.setIndeterminate(true);
								progressDialog.setMessage("正在查询……");
								progressDialog.show();
							}
							@Override
							protected void onPostExecute(String result) {
								// Dismisses first so the dialog closes on every outcome, including
								// the JSON errors caught below.
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (StringUtil.notEmpty(result)) {
									Log.e("检查报告：", result);
									try {
										JSONObject jo = new JSONObject(result);
										String flag = jo.getString("flag");
										// Only flag "0" counts as success. Other flags, and a
										// success with an empty data array, end with no message.
										if ("0".equals(flag)) {
											JSONArray ja = jo.getJSONArray("data");
											if(ja.length() > 0){
												// Only the first record is used even when several
												// come back.
												LabExamMasterBean lemb = JsonUtils.fromJson(ja.get(0).toString(),LabExamMasterBean.class);
												Intent intent = new Intent(RemindDetailActivity.this,LabExamMasterDetailsActivity.class);
												Bundle bundle = new Bundle();
												bundle.putSerializable("labExamMaster", lemb);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								} else {
									// Shown only for an empty reply; a malformed reply is printed
									// by the catch instead.
									Utils.show(getApplicationContext(), "获取检查报告失败!");
								}
							}
						}.execute();
					}
				});
				break;
			// Lab report: same layout as case 4, but field 4 is the lab report id and the footer
			// opens the lab detail screen.
			case 5://检验报告
				String name5 = mqcontents.split(";")[1];
				String dateTime5 = mqcontents.split(";")[2];
				String examinationType5 = mqcontents.split(";")[3];
				
				String tittle5 = MessageFormat.format(tittle,examinationType5);
				title.setText(tittle5);
				String result5 = MessageFormat.format(content,name5,dateTime5,examinationType5);
				dept_site.setText(Html.fromHtml(result5));
				
				DisplayMetrics dm5 = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm5);  
				int width5 = dm5.widthPixels ;
				
				LayoutParams mParams5 = new LinearLayout.LayoutParams(width5,width5);
				navigation_image.setLayoutParams(mParams5);
				loadImage(picture,navigation_image);
				// Picture tap: only the type 5 branch can run here, passing the whole picture
				// value.
				navigation_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RemindDetailActivity.this,FloatNoActivity.class);
						Bundle bundle = new Bundle();
						if("6".equals(msgTypeId)){//门诊药局
							//图文路径
							bundle.putString("imagePaths", picture);
						}else if("10".equals(msgTypeId)){//采血留尿室
							bundle.putString("imagePaths", picture);
						}else if("4".equals(msgTypeId)){//检查报告
							bundle.putString("imagePaths", picture);
						}else if("5".equals(msgTypeId)){//检验报告
							bundle.putString("imagePaths", picture);
						}else if("11".equals(msgTypeId)){//检查
							String[] pictures = picture.split(",");
							String examDept = mqcontents.split(";")[6];
							//CT检查、放射线检查、核磁共振、心电图室、脑电图、肌电图、脑彩超、高压氧舱、彩超室、病理检查
							if("门诊一楼CT室".equals(examDept)){
								bundle.putString("imagePaths", pictures[0]);
							}else if("放射线科".equals(examDept) || examDept.indexOf("X线") >= 0){
								bundle.putString("imagePaths", pictures[1]);
							}else if("核磁共振室".equals(examDept) || examDept.indexOf("MRI") >= 0){
								bundle.putString("imagePaths", pictures[2]);
							}else if("高压氧舱".equals(examDept) || "高压氧室".equals(examDept)){
								bundle.putString("imagePaths", pictures[3]);
							}else if("彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[4]);
							}else if("心电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[5]);
							}else if("脑电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[6]);
							}else if("脑彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[7]);
							}else if("腔镜室".equals(examDept) || examDept.indexOf("腔镜中心") >= 0){
								bundle.putString("imagePaths", pictures[8]);
							}else if("病理室".equals(examDept) || examDept.indexOf("病理科") >= 0){
								bundle.putString("imagePaths", pictures[9]);
							}else if("肌电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[10]);
							}
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				navigation_image.setVisibility(View.VISIBLE);
				
				introction.setVisibility(View.VISIBLE);
				introction.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						JSONObject jo = new JSONObject();
						try {
							// The patient id is sent blank, so the lookup relies on labId alone.
							jo.put("pid", ""); 
							jo.put("labId", mqcontents.split(";")[4]);//检验报告ID
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Same request and dialog pattern as the exam report query, against
						// getLabRecord.
						new GetDataTask(jo.toString(), "getLabRecord", "attr") {
							@Override
							protected void onPreExecute() {
								progressDialog = new ProgressDialog(RemindDetailActivity.this);
								progressDialog.setIndeterminate(true);
								progressDialog.setMessage("正在查询……");
								progressDialog.show();
							}
							@Override
							protected void onPostExecute(String result) {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// The reply is logged before the emptiness check below.
								Log.e("检验报告 : ", result);
								if (StringUtil.notEmpty(result)) {
									try {
										JSONObject jo = new JSONObject(result);
										String flag = jo.getString("flag");
										if("0".equals(flag)){
											JSONArray ja = jo.getJSONArray("data");
											// data[0] is itself an array: the report master
											// object, then an array of sub-items. The first
											// sub-item's name and number are copied onto the
											// master. With no sub-items the master is sent without
											// them, and with an empty first array a blank bean is
											// opened.
											if(ja.length() > 0 ){
												LabTestMasterBean vtb = new LabTestMasterBean();
												LabSubItemBean item = new LabSubItemBean();
												// getJSONArray throws if element 0 is not an array;
												// the catch below prints it and nothing opens.
												JSONArray jarray = ja.getJSONArray(0);
												if(jarray != null && jarray.length() > 0){
													vtb = JsonUtils.fromJson(jarray.getJSONObject(0).toString(), LabTestMasterBean.class);
													JSONArray itemArray = jarray.getJSONArray(1);
													if(itemArray != null && itemArray.length()>0){
														item = JsonUtils.fromJson(itemArray.getJSONObject(0).toString(), LabSubItemBean.class);
														vtb.setDlabItemName(item.getItemName());
														vtb.setDlabItemSeq(item.getItemNo());
													}
												}
												Intent intent = new Intent(RemindDetailActivity.this,LabTestMasterDetailsActivity.class);
												Bundle bundle = new Bundle();
												bundle.putSerializable("labTestMaster", vtb);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									}catch (JSONException e) {
										e.printStackTrace();
									}
								}else {
									Utils.show(getApplicationContext(), "获取检验报告失败!");
								}
							}
						}.execute();
					}
				});
				break;
			// Pharmacy: fields 1 and 2 are name and department. Field 5, the window, is optional
			// and read only when the payload has more than five fields.
			case 6://门诊药局
				
				// Splits once into an array instead of re-splitting for each field as other cases
				// do.
				String[] mqcontents6 = mqcontents.split(";");
				String name6 = mqcontents6[1];
				String deptKs = mqcontents6[2];
				String xbj = mqcontents6[3];
				String winodws = "";
				String result6;
				if(mqcontents6.length > 5){
					winodws=mqcontents6[5];
				}
				if("".equals(winodws)){
					result6 = MessageFormat.format(content,name6,deptKs,"");
					dept_site.setText(Html.fromHtml(result6));
				}else{
					// Only an all-digit window is shown, with 号 appended: "3" becomes "3号". An
					// empty or non-digit value such as "A3" leaves the third slot blank.
					if(!winodws.matches("[0-9]+")){
						result6 = MessageFormat.format(content,name6,deptKs,"");
						dept_site.setText(Html.fromHtml(result6));
					}else{
						result6 = MessageFormat.format(content,name6,deptKs,winodws+ "号");
						dept_site.setText(Html.fromHtml(result6));
					}
				}
				//屏幕的宽度
				DisplayMetrics dm6 = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm6);
				int width6 = dm6.widthPixels ;//px
				
				// Same screen-width square as the report cases; the picture is loaded after the
				// click handler is set.
				LayoutParams mParams6 = new LinearLayout.LayoutParams(width6,width6);
				navigation_image.setLayoutParams(mParams6);
				navigation_image.setVisibility(View.VISIBLE);
				navigation_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RemindDetailActivity.this,FloatNoActivity.class);
						Bundle bundle = new Bundle();
						if("6".equals(msgTypeId)){//门诊药局
							//图文路径
							bundle.putString("imagePaths", picture);
						}else if("10".equals(msgTypeId)){//采血留尿室
							bundle.putString("imagePaths", picture);
						}else if("4".equals(msgTypeId)){//检查报告
							bundle.putString("imagePaths", picture);
						}else if("5".equals(msgTypeId)){//检验报告
							bundle.putString("imagePaths", picture);
						}else if("11".equals(msgTypeId)){//检查
							String[] pictures = picture.split(",");
							String examDept = mqcontents.split(";")[6];
							//CT检查、放射线检查、核磁共振、心电图室、脑电图、肌电图、脑彩超、高压氧舱、彩超室、病理检查
							if("门诊一楼CT室".equals(examDept)){
								bundle.putString("imagePaths", pictures[0]);
							}else if("放射线科".equals(examDept) || examDept.indexOf("X线") >= 0){
								bundle.putString("imagePaths", pictures[1]);
							}else if("核磁共振室".equals(examDept) || examDept.indexOf("MRI") >= 0){
								bundle.putString("imagePaths", pictures[2]);
							}else if("高压氧舱".equals(examDept) || "高压氧室".equals(examDept)){
								bundle.putString("imagePaths", pictures[3]);
							}else if("彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[4]);
							}else if("心电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[5]);
							}else if("脑电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[6]);
							}else if("脑彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[7]);
							}else if("腔镜室".equals(examDept) || examDept.indexOf("腔镜中心") >= 0){
								bundle.putString("imagePaths", pictures[8]);
							}else if("病理室".equals(examDept) || examDept.indexOf("病理科") >= 0){
								bundle.putString("imagePaths", pictures[9]);
							}else if("肌电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[10]);
							}
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// An empty picture value shows the empty icon as background instead of loading.
				loadImage(picture,navigation_image);
				// Fixed pharmacy hint replaces any template hint; the footer is hidden for this
				// type.
				String remind_instruc_str = "温馨提示：持有“儿科门诊”收据的患者请到3号窗口取药。中午11:30 — 13:00取药患者请到3号窗口。";
				remind_instruction.setText(remind_instruc_str);
				introction.setVisibility(View.GONE);
				break;
			// Outpatient payment: fields 1, 3, 4 and 5 are name, department, fee items and total;
			// field 2 is read into accontType.
			case 7://门诊缴费
				payString = mqcontents;
				String name7 = mqcontents.split(";")[1];
				String accontType = mqcontents.split(";")[2];
				String deptName = mqcontents.split(";")[3];
				// Joining the pieces split on 费 removes every 费 character, e.g. 检查费 becomes 检查.
				// split drops trailing empty pieces, which does not change the joined text.
				String[] sa = mqcontents.split(";")[4].split("费");
				String way = "";
				for(String wayName : sa){
					way += wayName;
				}
				
				// The total is shown exactly as sent, without parsing or formatting.
				String totalCost = mqcontents.split(";")[5];
				
				// Template slots: {0} name, {1} department, {2} fee items with 费 removed.
				String result7 = MessageFormat.format(content,name7,deptName,way);
				dept_site.setText(Html.fromHtml(result7));
				TextView click_text7 = (TextView) findViewById(R.id.click_text);
				// Amount row is shared with case 12; only its label and value differ.
				RelativeLayout amount_item = (RelativeLayout) findViewById(R.id.amount_item);
				TextView amount_text = (TextView) findViewById(R.id.amount_text);
				TextView amount = (TextView) findViewById(R.id.amount);
				amount_text.setText("缴费金额：");
				amount.setText(totalCost);
				amount_item.setVisibility(View.VISIBLE);
				// Fee items that mention an exam also reveal the exam notice link and a numbered
				// hint; other payments get a one-line hint.
				if(mqcontents.split(";")[4].indexOf("检查") >= 0){
					exam_remind_layout = (LinearLayout) findViewById(R.id.exam_remind_layout);
					exam_remind_layout.setVisibility(View.VISIBLE);
					remind_instruction.setText("温馨提示：\n1、门诊部一至四层均有挂号收款处，可就近缴费。");
					TextView exam_remind = (TextView) findViewById(R.id.exam_remind);
					exam_remind.setText(Html.fromHtml("<u>辅助检查须知。</u>"));
					exam_remind.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							//跳转到检查提醒Activity
							Intent examRemindIntend = new Intent(RemindDetailActivity.this,ExamRemindActivity.class);
							startActivity(examRemindIntend);
						}
					});
				}else{
					remind_instruction.setText("温馨提示：门诊部一至四层均有挂号收款处，可就近缴费。");
				}
				remind_instruction.setVisibility(View.VISIBLE);
				click_text7.setText("立即付款");
				// Footer tap opens the payment list, passing field 1 as username.
				introction.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {//支付
						String name = mqcontents.split(";")[1];
						Intent intent = new Intent(RemindDetailActivity.this,PayOutpListActivity.class);
						intent.putExtra("username", name);
						startActivity(intent);
					}
				});
				break;
			// Lab test: fields 1 to 6 are name, time, clinic, id, test type and specimen kind.
			case 8:// 检验
				String name8 = mqcontents.split(";")[1];
				String hour = mqcontents.split(";")[2];
				String clinic = mqcontents.split(";")[3];
				String examinationId = mqcontents.split(";")[4];
				String heYanType = mqcontents.split(";")[5];
				// Specimen kind decides {3}: only 静脉血 (venous blood) adds the queue-for-blood-draw
				// phrase; anything else leaves {3} empty.
				String ext = mqcontents.split(";")[6];
				String ren = "";
				if("静脉血".equals(ext)){
					ren = "，请排队采血";
				}
				// Slots: {0} name, {1} clinic, {2} test type, {3} the optional phrase; rendered as
				// HTML.
				String re8 = MessageFormat.format(content,name8,clinic,heYanType,ren);
				dept_site.setText(Html.fromHtml(re8));
				introction.setVisibility(View.GONE);
				
				// Report-time note panel, collapsible through clinicNum; the pickup location goes
				// in remind_instruction.
				infos.setVisibility(View.VISIBLE);
				info_title.setTextSize(16);
				info_title.setText("门诊检验结果回报参考时限");
				info.setText("1、血、尿、便常规检验在60分钟内发出报告。\n\n2、急诊项目在30分钟内发出报告。\n\n3、9:00之前采血的“生化”项目：肝功、肾功、血糖、血脂、风湿四项、电解质、离子、心肌酶谱、淀粉酶、脂肪酶、糖化红蛋白，免疫球蛋白 IgG/A/M/E、补体等，10:30-11:20之间陆续发报告。\n\n4、9:00~10:00之间采血的以上“生化”项目，于11:20-13:30之间陆续发报告。\n\n5、10:00~11:30之间采血的以上“生化”项目，于11:30-15:00之间陆续发报告。\n\n6、“甲功”据采血时间先后于10:30-15:00之间陆续发报告。\n\n7、“血流变”当天13:30前发报告。\n\n8、免疫项目：梅毒三项、肺炎支原体、肝炎系列、肿瘤标志物等于13:30-15:30之间陆续发报告。\n\n9、如有疑问，请到门诊二楼滚梯旁检验报告单领取处咨询。\n\n注：特殊情况除外，发报告时间另行通知。");
				remind_instruction.setText("取报告单地址：门诊部二楼滚梯旁检验报告单领取处。");
				remind_instruction.setVisibility(View.VISIBLE);
				// clinicNum starts at 0, so the first tap hides info and the second shows it
				// again.
				info_title.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinicNum % 2 == 0){
							info.setVisibility(View.GONE);
						}else{
							info.setVisibility(View.VISIBLE);
						}
						clinicNum++;
					}
				});
				break;
			// Appointment exam: the title is fixed here, and fields 1, 2 and 3 are name, exam item
			// and exam department.
			case 9://检查
				title.setText("预约检查提醒");
				String examTypeId = mqcontents.split(";")[4];
				String name9 = mqcontents.split(";")[1];
				String item9 = mqcontents.split(";")[2];
				String item_part = mqcontents.split(";")[3];//检查科室
				// The template holds two variants split by $: index 0 for CT, X-ray, MRI,
				// endoscopy and colour ultrasound exams, index 1 for all others. The second branch
				// needs at least one $ in the formatted text to find index 1.
				if(item9.indexOf("CT") < 0 &&
				   item9.indexOf("X线") < 0 &&
				   item9.indexOf("MRI") < 0 &&
				   item_part.indexOf("CT") < 0 &&
				   item_part.indexOf("放射线科") < 0 &&
				   item_part.indexOf("X线") < 0 &&
				   item_part.indexOf("核磁共振") < 0 &&
				   item_part.indexOf("MRI") < 0 &&
				   item_part.indexOf("腔镜中心") < 0 &&
				   item_part.indexOf("彩超室") < 0){
					// Non-imaging branch: shows the second variant and hides the hint.
					String result99 = MessageFormat.format(content,name9,item9);
					String[] resultc = result99.split("\\$");
					dept_site.setText(resultc[1]);
					remind_instruction.setVisibility(View.GONE);
					remind_instruction.setText("温馨提示：请您按照预约时间提前十五分钟到指定检查室外等待，听到工作人员呼号后进入检查。");
				}else{
					// Imaging branch: shows the first variant and keeps the hint as the layout set
					// it.
					String result99 = MessageFormat.format(content,name9,item9);
					String[] resultc2 = result99.split("\\$");
					dept_site.setText(resultc2[0]);
				}
				introction.setVisibility(View.GONE);
				
				// Note panel chosen by department text in this order: CT, then MRI, then X-ray.
				// Any other department leaves the panel as the layout has it, with no toggle
				// attached.
				if(item_part.indexOf("CT") >= 0){//CT
					infos.setVisibility(View.VISIBLE);
					info_title.setText("CT检查参考取片时间");
					info.setText("1、急诊检查：单个部位30分钟出结果；多部位检查出结果时间=30分钟×部位数；\n\n2、平诊检查：单个部位（如头部、颈部、腰部）2小时出结果；多个部位检查或需会诊时，适当延时出结果；\n\n3、平诊需会诊部位（如胸部、五官、腹部）检查：适当延时出结果；\n\n4、三维重建CT检查：次日上午9点以后出结果；\n\n5、增强CT扫描检查：次日上午9点以后出结果；\n\n6、血管造影（CTA）检查：第三日上午9点以后出结果；\n\n7、发生难以预知突发事件，如网络故障、洗片机故障等，请您及时与取片处工作人员联系。");
					info_title.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if(clinicNum % 2 == 0){
								info.setVisibility(View.GONE);
							}else{
								info.setVisibility(View.VISIBLE);
							}
							clinicNum++;
						}
					});
				}else if(item_part.indexOf("MRI") >= 0){//核磁共振
					infos.setVisibility(View.VISIBLE);
					info_title.setText("核磁共振检查参考取片时间");
					info.setText("1、平诊上午检查完的患者：下午3点以后出结果；\n\n2、平诊下午检查完的患者：次日10点以后出结果；\n\n3、急诊脊柱外伤患者：请及时与值班医生联系；\n\n4、发生难以预知突发事件，如网络故障、洗片机故障等，请您及时与核磁工作人员联系。");
					info_title.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if(clinicNum % 2 == 0){
								info.setVisibility(View.GONE);
							}else{
								info.setVisibility(View.VISIBLE);
							}
							clinicNum++;
						}
					});
				}else if(item_part.indexOf("X线") >= 0){//放射线科
					infos.setVisibility(View.VISIBLE);
					info_title.setText("放射线检查参考取片时间");
					info.setText("1、急诊检查：单个部位30分钟出结果；多部位检查出结果时间=30分钟×部位数；\n\n2、平诊检查：单个部位（如头部、颈部、腰部）2小时出结果；多个部位检查或需会诊时，适当延时出结果；\n\n3、需会诊部位（如胸部、五官、腹部）检查：适当延时出结果；\n\n4、发生难以预知突发事件，如网络故障、洗片机故障等，请您及时与取片处工作人员联系。");
					info_title.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if(clinicNum % 2 == 0){
								info.setVisibility(View.GONE);
							}else{
								info.setVisibility(View.VISIBLE);
							}
							clinicNum++;
						}
					});
				}
				break;
			// Blood draw and urine collection: fields 1 to 6 are name, time, clinic, type, detail
			// type and condition.
			case 10://检查 --- 静脉采血、留尿
				String name10 = mqcontents.split(";")[1];
				String time10 = mqcontents.split(";")[2];
				String clinic10 = mqcontents.split(";")[3];
				String type = mqcontents.split(";")[4];
				String detailType = mqcontents.split(";")[5];
				String condition = mqcontents.split(";")[6];
				// The fourth slot is a fixed room location, not a payload field.
				String result10 = MessageFormat.format(content, name10,clinic10,detailType,"门诊部2楼东侧采血留尿室");
				dept_site.setText(Html.fromHtml(result10));
				introction.setVisibility(View.GONE);
				//屏幕的宽度
				DisplayMetrics dm1 = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm1);
				int width1 = dm1.widthPixels ;//px
				
				// Same screen-width square picture as the other picture cases; only the type 10
				// branch of the chain runs here.
				LayoutParams mParams1 = new LinearLayout.LayoutParams(width1,width1);
				navigation_image.setLayoutParams(mParams1);
				navigation_image.setVisibility(View.VISIBLE);
				navigation_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RemindDetailActivity.this,FloatNoActivity.class);
						Bundle bundle = new Bundle();
						if("6".equals(msgTypeId)){//门诊药局
							//图文路径
							bundle.putString("imagePaths", picture);
						}else if("10".equals(msgTypeId)){//采血留尿室
							bundle.putString("imagePaths", picture);
						}else if("4".equals(msgTypeId)){//检查报告
							bundle.putString("imagePaths", picture);
						}else if("5".equals(msgTypeId)){//检验报告
							bundle.putString("imagePaths", picture);
						}else if("11".equals(msgTypeId)){//检查
							String[] pictures = picture.split(",");
							String examDept = mqcontents.split(";")[6];
							//CT检查、放射线检查、核磁共振、心电图室、脑电图、肌电图、脑彩超、高压氧舱、彩超室、病理检查
							if("门诊一楼CT室".equals(examDept)){
								bundle.putString("imagePaths", pictures[0]);
							}else if("放射线科".equals(examDept) || examDept.indexOf("X线") >= 0){
								bundle.putString("imagePaths", pictures[1]);
							}else if("核磁共振室".equals(examDept) || examDept.indexOf("MRI") >= 0){
								bundle.putString("imagePaths", pictures[2]);
							}else if("高压氧舱".equals(examDept) || "高压氧室".equals(examDept)){
								bundle.putString("imagePaths", pictures[3]);
							}else if("彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[4]);
							}else if("心电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[5]);
							}else if("脑电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[6]);
							}else if("脑彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[7]);
							}else if("腔镜室".equals(examDept) || examDept.indexOf("腔镜中心") >= 0){
								bundle.putString("imagePaths", pictures[8]);
							}else if("病理室".equals(examDept) || examDept.indexOf("病理科") >= 0){
								bundle.putString("imagePaths", pictures[9]);
							}else if("肌电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[10]);
							}
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				loadImage(picture,navigation_image);
				remind_instruction.setVisibility(View.GONE);
				// Note panel opens with the preparation steps and the secondary info line hidden.
				infos.setVisibility(View.VISIBLE);
				info_y.setVisibility(View.GONE);
				info_title.setTextSize(16);
				info_title.setText("门诊静脉采血、留尿注意事项");
				// HTML text: br tags break lines, and the font tags colour two locations red once
				// passed through Html.fromHtml.
				String info_content = "1、采血患者：请您先扫码后采血。"+
									  "<br><br>2、验尿患者：请先扫码然后领取尿杯，接尿后，将标本送至二楼滚梯旁血尿常规检验处。"+
									  "<br><br>3、免疫生化类项目要求空腹8小时以上采血（进食可使血液某些化学成分改变，影响检验结果）如有特殊情况请与检验中心联系。"+
									  "<br><br>4、采血后局部按压5分钟，以免出血或形成血肿。"+
									  "<br><br>5、尿培养采集标本，一般在使用抗生素之前采集，已用过抗生素的建议停止一周后进行培养。"+
									  "<br><br>6、晨尿最好取中断尿液采集1小时内送检。"+
									  "<br><br>7、彩超憋尿后不宜做尿检，尿液送到<font color=#FF0000>门诊2楼滚梯旁血尿常规检验处</font>。"+
									  "<br><br>8、如有疑问，请到<font color=#FF0000>采血留尿室</font>扫码处咨询。";
				info.setText(Html.fromHtml(info_content));
				info_title.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinicNum % 2 == 0){
							info.setVisibility(View.GONE);
						}else{
							info.setVisibility(View.VISIBLE);
						}
						clinicNum++;
					}
				});
				// Extra chart picture revealed only for this type.
				ImageView chart_image = (ImageView)findViewById(R.id.chart_image);
				chart_image.setVisibility(View.VISIBLE);
				break;
			// Exam with tips: fields 1 to 6 are name, time, examination, id, exam type and exam
			// department.
			case 11://检查
				String[] mqcontents11 = mqcontents.split(";");
				String name11 = mqcontents11[1];
				String time11 = mqcontents11[2];
				String examination = mqcontents11[3];
				String heYanId = mqcontents11[4];
				String examinationType = mqcontents11[5];
				String examinationCondition = mqcontents11[6];
				String[] pictures = picture.split(",");
				// Slots {0} to {4}: name, time, examination, field 4 and field 6. Field 5, the
				// exam type, matters only to the picture choice below.
				String result11 = MessageFormat.format(content,name11,time11,examination,heYanId,examinationCondition);
				dept_site.setText(Html.fromHtml(result11));
				//屏幕的宽度
				DisplayMetrics dm11 = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm11);
				int width11 = dm11.widthPixels ;//px
				
				LayoutParams mParams11 = new LinearLayout.LayoutParams(width11,width11);
				// Sizes the picture square, but this case sets neither its visibility nor its
				// image.
				navigation_image.setLayoutParams(mParams11);
				remind_instruction.setVisibility(View.GONE);
				
				navigation_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RemindDetailActivity.this,FloatNoActivity.class);
						Bundle bundle = new Bundle();
						if("6".equals(msgTypeId)){//门诊药局
							//图文路径
							bundle.putString("imagePaths", picture);
						}else if("10".equals(msgTypeId)){//采血留尿室
							bundle.putString("imagePaths", picture);
						}else if("4".equals(msgTypeId)){//检查报告
							bundle.putString("imagePaths", picture);
						}else if("5".equals(msgTypeId)){//检验报告
							bundle.putString("imagePaths", picture);
						}else if("11".equals(msgTypeId)){//检查
							String[] pictures = picture.split(",");
							String examDept = mqcontents.split(";")[6];
							// Unlike the other copies of the chain, this one also picks the ECG
							// picture when the exam type is ECG, whatever the department.
							String examType = mqcontents.split(";")[5];
							//CT检查、放射线检查、核磁共振、心电图室、脑电图、肌电图、脑彩超、高压氧舱、彩超室、病理检查
							if("门诊一楼CT室".equals(examDept)){
								bundle.putString("imagePaths", pictures[0]);
							}else if("放射线科".equals(examDept) || examDept.indexOf("X线") >= 0){
								bundle.putString("imagePaths", pictures[1]);
							}else if("核磁共振室".equals(examDept) || examDept.indexOf("MRI") >= 0){
								bundle.putString("imagePaths", pictures[2]);
							}else if("高压氧舱".equals(examDept) || "高压氧室".equals(examDept)){
								bundle.putString("imagePaths", pictures[3]);
							}else if("彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[4]);
							}else if("心电图室".equals(examDept) || "心电图".equals(examType)){
								bundle.putString("imagePaths", pictures[5]);
							}else if("脑电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[6]);
							}else if("脑彩超室".equals(examDept)){
								bundle.putString("imagePaths", pictures[7]);
							}else if("腔镜室".equals(examDept) || examDept.indexOf("腔镜中心") >= 0){
								bundle.putString("imagePaths", pictures[8]);
							}else if("病理室".equals(examDept) || examDept.indexOf("病理科") >= 0){
								bundle.putString("imagePaths", pictures[9]);
							}else if("肌电图室".equals(examDept)){
								bundle.putString("imagePaths", pictures[10]);
							}
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// Footer hidden; the tip accordion below replaces it as the interactive part.
				introction.setVisibility(View.GONE);
				
				// Tip views are looked up pair by pair after earlier listeners are set. No click
				// can run until this message returns, so all nine content_tip fields are assigned
				// before any listener reads them.
				LinearLayout tips = (LinearLayout) findViewById(R.id.tips);
				tips.setVisibility(View.VISIBLE);
				click_tip1 = (TextView)findViewById(R.id.click_tip1);
				content_tip1 = (TextView)findViewById(R.id.content_tip1);
				
				// Accordion example: tap tip 1 (count 0, opens, count becomes 1), tap tip 3 (hides
				// tip 1, zeroes its count, opens tip 3), tap tip 1 again (count 0, opens).
				click_tip1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinic_num1 % 2 == 0){
							content_tip1.setVisibility(View.VISIBLE);
						}else{
							content_tip1.setVisibility(View.GONE);
						}
						// Hides every other body, whatever its state, so at most one tip shows.
						content_tip2.setVisibility(View.GONE);
						content_tip3.setVisibility(View.GONE);
						content_tip4.setVisibility(View.GONE);
						content_tip5.setVisibility(View.GONE);
						content_tip6.setVisibility(View.GONE);
						content_tip7.setVisibility(View.GONE);
						content_tip8.setVisibility(View.GONE);
						content_tip9.setVisibility(View.GONE);
						clinic_num1++;
						clinic_num2 = 0;
						clinic_num3 = 0;
						clinic_num4 = 0;
						clinic_num5 = 0;
						clinic_num6 = 0;
						clinic_num7 = 0;
						clinic_num8 = 0;
						clinic_num9 = 0;
					}
				});
				
				
				click_tip2 = (TextView)findViewById(R.id.click_tip2);
				content_tip2 = (TextView)findViewById(R.id.content_tip2);
				click_tip2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						content_tip1.setVisibility(View.GONE);
						content_tip3.setVisibility(View.GONE);
						content_tip4.setVisibility(View.GONE);
						content_tip5.setVisibility(View.GONE);
						content_tip6.setVisibility(View.GONE);
						content_tip7.setVisibility(View.GONE);
						content_tip8.setVisibility(View.GONE);
						content_tip9.setVisibility(View.GONE);
						if(clinic_num2 % 2 == 0){
							content_tip2.setVisibility(View.VISIBLE);
						}else{
							content_tip2.setVisibility(View.GONE);
						}
						clinic_num2++;
						clinic_num1 = 0;
						clinic_num3 = 0;
						clinic_num4 = 0;
						clinic_num5 = 0;
						clinic_num6 = 0;
						clinic_num7 = 0;
						clinic_num8 = 0;
						clinic_num9 = 0;
					}
				});
				
				click_tip3 = (TextView)findViewById(R.id.click_tip3);
				content_tip3 = (TextView)findViewById(R.id.content_tip3);
				click_tip3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinic_num3 % 2 == 0){
							content_tip3.setVisibility(View.VISIBLE);
						}else{
							content_tip3.setVisibility(View.GONE);
						}
						clinic_num3++;
						clinic_num1 = 0;
						clinic_num2 = 0;
						clinic_num4 = 0;
						clinic_num5 = 0;
						clinic_num6 = 0;
						clinic_num7 = 0;
						clinic_num8 = 0;
						clinic_num9 = 0;
						content_tip1.setVisibility(View.GONE);
						content_tip2.setVisibility(View.GONE);
						content_tip4.setVisibility(View.GONE);
						content_tip5.setVisibility(View.GONE);
						content_tip6.setVisibility(View.GONE);
						content_tip7.setVisibility(View.GONE);
						content_tip8.setVisibility(View.GONE);
						content_tip9.setVisibility(View.GONE);
					}
				});
				
				click_tip4 = (TextView)findViewById(R.id.click_tip4);
				content_tip4 = (TextView)findViewById(R.id.content_tip4);
				click_tip4.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinic_num4 % 2 == 0){
							content_tip4.setVisibility(View.VISIBLE);
						}else{
							content_tip4.setVisibility(View.GONE);
						}
						clinic_num4++;
						clinic_num1 = 0;
						clinic_num2 = 0;
						clinic_num3 = 0;
						clinic_num5 = 0;
						clinic_num6 = 0;
						clinic_num7 = 0;
						clinic_num8 = 0;
						clinic_num9 = 0;
						content_tip1.setVisibility(View.GONE);
						content_tip2.setVisibility(View.GONE);
						content_tip3.setVisibility(View.GONE);
						content_tip5.setVisibility(View.GONE);
						content_tip6.setVisibility(View.GONE);
						content_tip7.setVisibility(View.GONE);
						content_tip8.setVisibility(View.GONE);
						content_tip9.setVisibility(View.GONE);
					}
				});
				
				click_tip5 = (TextView)findViewById(R.id.click_tip5);
				content_tip5 = (TextView)findViewById(R.id.content_tip5);
				click_tip5.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinic_num5 % 2 == 0){
							content_tip5.setVisibility(View.VISIBLE);
						}else{
							content_tip5.setVisibility(View.GONE);
						}
						clinic_num5++;
						clinic_num1 = 0;
						clinic_num2 = 0;
						clinic_num4 = 0;
						clinic_num3 = 0;
						clinic_num6 = 0;
						clinic_num7 = 0;
						clinic_num8 = 0;
						clinic_num9 = 0;
						content_tip1.setVisibility(View.GONE);
						content_tip2.setVisibility(View.GONE);
						content_tip3.setVisibility(View.GONE);
						content_tip4.setVisibility(View.GONE);
						content_tip6.setVisibility(View.GONE);
						content_tip7.setVisibility(View.GONE);
						content_tip8.setVisibility(View.GONE);
						content_tip9.setVisibility(View.GONE);
					}
				});
				
				click_tip6 = (TextView)findViewById(R.id.click_tip6);
				content_tip6 = (TextView)findViewById(R.id.content_tip6);
				click_tip6.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinic_num6 % 2 == 0){
							content_tip6.setVisibility(View.VISIBLE);
						}else{
							content_tip6.setVisibility(View.GONE);
						}
						clinic_num6++;
						clinic_num1 = 0;
						clinic_num2 = 0;
						clinic_num4 = 0;
						clinic_num5 = 0;
						clinic_num3 = 0;
						clinic_num7 = 0;
						clinic_num8 = 0;
						clinic_num9 = 0;
						content_tip1.setVisibility(View.GONE);
						content_tip2.setVisibility(View.GONE);
						content_tip3.setVisibility(View.GONE);
						content_tip4.setVisibility(View.GONE);
						content_tip5.setVisibility(View.GONE);
						content_tip7.setVisibility(View.GONE);
						content_tip8.setVisibility(View.GONE);
						content_tip9.setVisibility(View.GONE);
						
					}
				});
				
				click_tip7 = (TextView)findViewById(R.id.click_tip7);
				content_tip7 = (TextView)findViewById(R.id.content_tip7);
				click_tip7.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinic_num7 % 2 == 0){
							content_tip7.setVisibility(View.VISIBLE);
						}else{
							content_tip7.setVisibility(View.GONE);
						}
						clinic_num7++;
						clinic_num1 = 0;
						clinic_num2 = 0;
						clinic_num4 = 0;
						clinic_num5 = 0;
						clinic_num6 = 0;
						clinic_num3 = 0;
						clinic_num8 = 0;
						clinic_num9 = 0;
						content_tip1.setVisibility(View.GONE);
						content_tip2.setVisibility(View.GONE);
						content_tip3.setVisibility(View.GONE);
						content_tip4.setVisibility(View.GONE);
						content_tip5.setVisibility(View.GONE);
						content_tip6.setVisibility(View.GONE);
						content_tip8.setVisibility(View.GONE);
						content_tip9.setVisibility(View.GONE);
						
					}
				});
				
				click_tip8 = (TextView)findViewById(R.id.click_tip8);
				content_tip8 = (TextView)findViewById(R.id.content_tip8);
				click_tip8.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinic_num8 % 2 == 0){
							content_tip8.setVisibility(View.VISIBLE);
						}else{
							content_tip8.setVisibility(View.GONE);
						}
						clinic_num8++;
						clinic_num1 = 0;
						clinic_num2 = 0;
						clinic_num4 = 0;
						clinic_num5 = 0;
						clinic_num6 = 0;
						clinic_num7 = 0;
						clinic_num3 = 0;
						clinic_num9 = 0;
						content_tip1.setVisibility(View.GONE);
						content_tip2.setVisibility(View.GONE);
						content_tip3.setVisibility(View.GONE);
						content_tip4.setVisibility(View.GONE);
						content_tip5.setVisibility(View.GONE);
						content_tip6.setVisibility(View.GONE);
						content_tip7.setVisibility(View.GONE);
						content_tip9.setVisibility(View.GONE);
						
					}
				});
				
				click_tip9 = (TextView)findViewById(R.id.click_tip9);
				content_tip9 = (TextView)findViewById(R.id.content_tip9);
				
				click_tip9.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(clinic_num9 % 2 == 0){
							content_tip9.setVisibility(View.VISIBLE);
						}else{
							content_tip9.setVisibility(View.GONE);
						}
						clinic_num9++;
						clinic_num1 = 0;
						clinic_num2 = 0;
						clinic_num4 = 0;
						clinic_num5 = 0;
						clinic_num6 = 0;
						clinic_num7 = 0;
						clinic_num8 = 0;
						clinic_num3 = 0;
						content_tip1.setVisibility(View.GONE);
						content_tip2.setVisibility(View.GONE);
						content_tip3.setVisibility(View.GONE);
						content_tip4.setVisibility(View.GONE);
						content_tip5.setVisibility(View.GONE);
						content_tip6.setVisibility(View.GONE);
						content_tip7.setVisibility(View.GONE);
						content_tip8.setVisibility(View.GONE);
						
					}
				});
				
				
				break;
			// Hospital balance: fields 1 to 4 are patient name, admission date, department and
			// balance.
			case 12://住院费余额
				String patientName = mqcontents.split(";")[1];
				String checkInYmd = mqcontents.split(";")[2];
				String deptName12 = mqcontents.split(";")[3];
				String balance = mqcontents.split(";")[4];
				// Slots: {0} patient, {1} admission date, {2} department; shown as plain text, not
				// HTML.
				String result12 = MessageFormat.format(content,patientName,checkInYmd,deptName12);
				dept_site.setText(result12);
				RelativeLayout amount_item12 = (RelativeLayout) findViewById(R.id.amount_item);
				TextView amount_text12 = (TextView) findViewById(R.id.amount_text);
				TextView amount_12 = (TextView) findViewById(R.id.amount);
				amount_text12.setText("住院费余额：");
				amount_12.setText(balance);
				// The balance is parsed only to pick the colour: a value like -20.5 turns red,
				// while the shown text stays the raw field.
				if(Float.parseFloat(balance) < 0){
					amount_12.setTextColor(getResources().getColor(R.color.red));
				}
				amount_item12.setVisibility(View.VISIBLE);
				remind_instruction.setVisibility(View.GONE);
				introction.setVisibility(View.GONE);
				break;
			// Visit reminder: builds its own text instead of using the server template.
			case 13://就诊提醒
				title.setText("就诊提醒");
				String hname = mqcontents.split(";")[1];
				String dates1 = mqcontents.split(";")[2];
				
				// Stays empty if the date fails to parse; the sentence is still built with it
				// blank.
				String toDate = "";
				Calendar c = Calendar.getInstance();
				try {
					Date date1 = sdf.parse(dates1);
					c.setTime(date1);
					/* 就诊日期的前一天 */
					c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
					// In this pattern 15:00 is literal text, so the deadline is the previous day
					// at 15:00. Calendar is lenient, so a visit on the 1st sets day 0 and rolls
					// back to the last day of the previous month.
					SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd 15:00");
					toDate = sdf3.format(c.getTime());
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				String weekOfDate = "";
				// Index 0 is a placeholder so Monday to Sunday map to 1 to 7. DAY_OF_WEEK runs
				// from Sunday as 1 to Saturday as 7. Sunday becomes 7 and the rest drop by one,
				// e.g. Monday 2 becomes 1.
				String[] weekDays = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
				try {
					c.setTime(sdf.parse(dates1));
					int w;
					// Reuses the same Calendar after resetting it to the parsed date, since the
					// deadline step moved it back a day.
					if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						w = 7;
					} else {
						w = c.get(Calendar.DAY_OF_WEEK) - 1;
					}
					weekOfDate = weekDays[w];
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String name13 = mqcontents.split(";")[3];
				String date2 = mqcontents.split(";")[4];
				
				// Order: field 1, quoted field 3, the date with its weekday, field 4 as the slot,
				// then the cancel-by deadline.
				String intruction = hname + "您已成功预约 \"" + name13 + "\" " + dates1 + weekOfDate + date2 + "号源，请准时到医院就诊。" + "如您不能按时就诊，请在就诊前一天"+toDate+"前通过“我的挂号单”办理预约取消。";
				title.setText("就诊提醒");
				remind_instruction.setText(intruction);
				dept_site.setVisibility(View.GONE);
				introction.setVisibility(View.GONE);
				break;
			// Cancellation reminder: fields 1 to 6 fill {0} to {5}. The text goes into
			// remind_instruction while the body and footer are hidden.
			case 14:
				title.setText("退号提醒");
				String username14 = mqcontents.split(";")[1];
				String hosName14 = mqcontents.split(";")[2];
				String deptNane = mqcontents.split(";")[3];
				String docName = mqcontents.split(";")[4];
				String time14 = mqcontents.split(";")[5];
				String clinicDate = mqcontents.split(";")[6];
				String reString = MessageFormat.format(content, username14,hosName14,deptNane,docName,time14,clinicDate);
				remind_instruction.setText(reString);
				dept_site.setVisibility(View.GONE);
				introction.setVisibility(View.GONE);
				break;
			// Refund reminder: fields 1 to 3 fill {0} to {2} and are rendered as HTML in
			// remind_instruction.
			case 15:
				title.setText("诊间费用退费提醒");
				String name15 = mqcontents.split(";")[1];
				String cost = mqcontents.split(";")[2];
				String receipt = mqcontents.split(";")[3];
				
				String result15 = MessageFormat.format(content,name15,cost,receipt);
				remind_instruction.setText(Html.fromHtml(result15));
				dept_site.setVisibility(View.GONE);
				introction.setVisibility(View.GONE);
				break;
			// Visit record: shows a four-line summary and then loads diagnoses and prescriptions
			// for the visit from the server.
			case 18:
				String name18 = mqcontents.split(";")[1];
				String dept18 = mqcontents.split(";")[2];
				String clinicLabel = mqcontents.split(";")[3];
				// pid and outpClinicId are fields because initOutpDetailList and initOutpDetailList1 read
				// them. They must be set before those calls below.
				pid = mqcontents.split(";")[4];
				// Fields 5 to 7 are visit date, registration number and time description.
				String visitDate = mqcontents.split(";")[5];
				String regNum = mqcontents.split(";")[6];
				String timeDesc = mqcontents.split(";")[7];
				
				// Builds the visit key from the date without dashes, then _ and the registration
				// number, e.g. a yyyy-MM-dd date and number 12 give yyyyMMdd_12.
				String Vdate = visitDate.replaceAll("-", "");
				outpClinicId = new StringBuffer(Vdate);
				outpClinicId.append("_"+regNum);
				// Four summary lines replace the header, time, divider and body, which are hidden
				// below.
				dept_site1.setVisibility(View.VISIBLE);
				dept_site2.setVisibility(View.VISIBLE);
				dept_site3.setVisibility(View.VISIBLE);
				dept_site4.setVisibility(View.VISIBLE);
				dept_site1.setText("患者姓名:"+name18);
				dept_site2.setText("就诊医院:his1");
				dept_site3.setText("挂号信息:"+dept18+"-"+clinicLabel+visitDate+timeDesc);
				title.setVisibility(View.GONE);
				time.setVisibility(View.GONE);
				xiaoheixian.setVisibility(View.GONE);
				dept_site.setVisibility(View.GONE);
				introction.setVisibility(View.GONE);
				// Container for the diagnosis section, found only for this type.
				qff = (LinearLayout) findViewById(R.id.qff);
				qff.setVisibility(View.VISIBLE);
				outp_item_gone = (RelativeLayout) findViewById(R.id.outp_item_gone_2);

				// Diagnosis list over dnList, which initOutpDetailList clears and refills;
				// outp_item_gone becomes its empty view on refresh.
				disease_name_list = (ListView)findViewById(R.id.disease_name_list_2);
				dnadapter = new RemindDetailsAdapter(getApplicationContext(), dnList);
				disease_name_list.setAdapter(dnadapter);
				// Replaces the handler field. Later sendEmptyMessage(2) calls from both detail
				// loaders go to this new handler, which reacts only to 2 and refreshes the diagnoses
				// and both prescription lists. The old handler finishes the message it is running.
				handler = new Handler(){
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						case 2:
							dnadapter.notifyDataSetChanged();
							setListViewHeightBasedOnChildren(disease_name_list);
							disease_name_list.setEmptyView(outp_item_gone);
							// 处方药品也在这里刷新（两次查询的结果都发2）
							outpmrdetailadapter.notifyDataSetChanged();
							setListViewHeightBasedOnChildren(listView);
							ypNum.setText("共" + myList.size() + "种药品");
							zyPresAdapter.notifyDataSetChanged();
							setListViewHeightBasedOnChildren(zylistView);
							zypresNum.setText("共" + zyList.size() + "个处方");
							break;
						}
					};
				};
				// Runs in the background. Its result is handled only after this handleMessage
				// returns, so the prescription adapters and views assigned below already exist
				// when the replacement handler refreshes them.
				initOutpDetailList();
				
				// 处方

				context2_qff = (LinearLayout) findViewById(R.id.context2_qff);
				// Reveals the prescription area; the three section layouts inside it are shown
				// once initOutpDetailList1 gets a reply.
				context2_qff.setVisibility(View.VISIBLE);
				presSection1 = (LinearLayout) findViewById(R.id.context1_cf_2);
				presSection2 = (LinearLayout) findViewById(R.id.context2_cf_2);
				presSection3 = (LinearLayout) findViewById(R.id.context3_cf_2);

				// 西药
				listView = (ListView) findViewById(R.id.outpmr_details_list_2);
				// Count label, toggle arrow and total for the Western drug list; the total is
				// written by initOutpDetailList1.
				ypNum = (TextView) findViewById(R.id.pres_num_2);
				pres_img = (ImageView) findViewById(R.id.pres_img_2);
				prescription_total = (TextView) findViewById(R.id.prescription_total_2);

				// 中药
				zylistView = (ListView) findViewById(R.id.zy_pres_list_2);
				zypresNum = (TextView) findViewById(R.id.zy_pres_num_2);
				zy_pres_img = (ImageView) findViewById(R.id.zy_pres_img_2);

				// Adapters wrap myList and zyList directly, so refilling those lists and notifying
				// is enough to redraw.
				zyPresAdapter = new ZyPresAdapter(getApplicationContext(), zyList);
				zylistView.setAdapter(zyPresAdapter);

				outpmrdetailadapter = new OutpMrDetailsAdapter(getApplicationContext(), myList);
				listView.setAdapter(outpmrdetailadapter);
				// The span covers only the count digits: for 12 drugs the text is 共12种药品 and
				// characters 1 to 3 turn blue. The replacement handler later sets plain text, so
				// the colour lasts until the first refresh.
				String strn = "共" + myList.size() + "种药品";
				SpannableStringBuilder builder = new SpannableStringBuilder(strn);
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
				// Start 1 skips the leading 共; the end is the digit count plus one.
				builder.setSpan(blueSpan, 1, String.valueOf(myList.size()).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ypNum.setText(builder);

				outpmrdetailadapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(listView);

				String strzy = "共" + zyList.size() + "个处方";
				SpannableStringBuilder builder1 = new SpannableStringBuilder(strzy);
				// Reuses the same span object for the herbal count.
				builder1.setSpan(blueSpan, 1, String.valueOf(zyList.size()).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				zypresNum.setText(builder1);

				zyPresAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(zylistView);

				// Local handler: what 1 fills the drug detail view layout from dsb, and what 4
				// fills the herbal view layout_zy from the JSONObject in msg.obj.
				Handler handler1 = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						switch (msg.what) {
						// Copies each dsb property into its matching TextView inside layout.
						case 1:
							TextView mainIngredients = (TextView) layout.findViewById(R.id.mainIngredients);
							mainIngredients.setText(dsb.getMainIngredients());

							TextView shapeDescription = (TextView) layout.findViewById(R.id.shapeDescription);
							shapeDescription.setText(dsb.getShapeDescription());

							TextView medicationWay = (TextView) layout.findViewById(R.id.medicationWay);
							medicationWay.setText(dsb.getMedicationWay());

							TextView drugPackageSpec = (TextView) layout.findViewById(R.id.drugPackageSpec);
							drugPackageSpec.setText(dsb.getDrugPackageSpec());

							TextView usageDescripiton = (TextView) layout.findViewById(R.id.usageDescripiton);
							usageDescripiton.setText(dsb.getUsageDescripiton());

							TextView sideEffects = (TextView) layout.findViewById(R.id.sideEffects);
							sideEffects.setText(dsb.getSideEffects());

							TextView contraindication = (TextView) layout.findViewById(R.id.contraindication);
							contraindication.setText(dsb.getContraindication());

							TextView attentionMatter = (TextView) layout.findViewById(R.id.attentionMatter);
							attentionMatter.setText(dsb.getAttentionMatter());

							TextView amountPrePackage = (TextView) layout.findViewById(R.id.amountPrePackage);
							amountPrePackage.setText(dsb.getAmountPrePackage());

							TextView packageUnits = (TextView) layout.findViewById(R.id.packageUnits);
							packageUnits.setText(dsb.getPackageUnits());

							TextView passNo = (TextView) layout.findViewById(R.id.passNo);
							passNo.setText(dsb.getPassNo());

							TextView period = (TextView) layout.findViewById(R.id.period);
							period.setText(dsb.getPeriod());

							TextView storage = (TextView) layout.findViewById(R.id.storage);
							storage.setText(dsb.getStorage());

							TextView standard = (TextView) layout.findViewById(R.id.standard);
							standard.setText(dsb.getStandard());

							break;
						// Herbal detail: skipped when drugName is empty.
						case 4:// 中药
							JSONObject joDs = (JSONObject) msg.obj;
							try {
								String drugNames = joDs.getString("drugName");
								// Every key is read with getString, so a missing key throws, is
								// printed, and stops filling the fields after it.
								if (!"".equals(drugNames)) {
									TextView drugName_zy = (TextView) layout_zy.findViewById(R.id.drugName);
									drugName_zy.setText(joDs.getString("drugName"));

									TextView effect_zy = (TextView) layout_zy.findViewById(R.id.effect);
									effect_zy.setText(joDs.getString("effect"));

									TextView indications_zy = (TextView) layout_zy.findViewById(R.id.indications);
									indications_zy.setText(joDs.getString("indications"));

									TextView taste_zy = (TextView) layout_zy.findViewById(R.id.taste);
									taste_zy.setText(joDs.getString("taste"));

									TextView genus_zy = (TextView) layout_zy.findViewById(R.id.genus);
									genus_zy.setText(joDs.getString("genus"));

									TextView resources_zy = (TextView) layout_zy.findViewById(R.id.resources);
									resources_zy.setText(joDs.getString("resources"));

									TextView identification_zy = (TextView) layout_zy.findViewById(R.id.identification);
									identification_zy.setText(joDs.getString("identification"));

									TextView provenance_zy = (TextView) layout_zy.findViewById(R.id.provenance);
									provenance_zy.setText(joDs.getString("provenance"));

									TextView comments_zy = (TextView) layout_zy.findViewById(R.id.comments);
									comments_zy.setText(joDs.getString("comments"));

									TextView famousDemonstration_zy = (TextView) layout_zy.findViewById(R.id.famousDemonstration);
									famousDemonstration_zy.setText(joDs.getString("famousDemonstration"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				};
				// Arrow and list change together: a visible list hides and the arrow points up; a
				// hidden list reappears with the arrow pointing down.
				pres_img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vv) {
						// 点击隐藏和显示
						if (listView.getVisibility() == View.VISIBLE) {
							pres_img.setImageResource(R.drawable.up_arrow);
							listView.setVisibility(View.GONE);
						} else {
							pres_img.setImageResource(R.drawable.down_arrow);
							listView.setVisibility(View.VISIBLE);
						}
					}
				});

				// Same toggle for the herbal prescription list.
				zy_pres_img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vv) {
						// 点击隐藏和显示
						if (zylistView.getVisibility() == View.VISIBLE) {
							zy_pres_img.setImageResource(R.drawable.up_arrow);
							zylistView.setVisibility(View.GONE);

						} else {
							zy_pres_img.setImageResource(R.drawable.down_arrow);
							zylistView.setVisibility(View.VISIBLE);

						}
					}
				});
				
				// Loads the prescription lists and totals, relying on the pid and outpClinicId set above.
				initOutpDetailList1();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Found only by case 7, when the fee items mention an exam.
	 */
	private LinearLayout exam_remind_layout;
	private ImageView navigation_image;
	/**
	 * Footer row: given a click action in cases 1, 4, 5 and 7 and hidden by cases 6, 8 to 15 and
	 * 18.
	 */
	private RelativeLayout introction;
	private LinearLayout navigation_image_layout;
	
	private TextView title;
	private TextView time;
	private TextView xiaoheixian;
	private TextView dept_site,dept_site1,dept_site2,dept_site3,dept_site4;
	private TextView remind_instruction;
	private TextView click_text;
	/**
	 * Set only by case 18 from field 4 and sent by both detail loaders.
	 */
	private String pid ;
	/**
	 * Server title template: shown as-is by initMessage, then reformatted with the exam type by
	 * cases 4 and 5. It is null until the first reply with data.
	 */
	private String tittle;
	private String keyWord;
	
	
	private LinearLayout qff;
	private LinearLayout context2_qff;
	/**
	 * The three prescription section layouts that initOutpDetailList1 makes visible.
	 */
	private LinearLayout presSection1; //处方1种类型
	private LinearLayout presSection2; //处方2种类型
	private LinearLayout presSection3; //处方3种类型
	private RelativeLayout outp_item_gone;
	private TextView ypNum;
	private ImageView pres_img;
	private TextView prescription_total;
	private TextView zypresNum;
	private ImageView zy_pres_img;
	/**
	 * Detail views and bean read by the local handler in case 18.
	 */
	private View layout;
	private View layout_zy;
	private DrugSpecificationBean dsb;
	private ChineseMedicineDetailBean cmd;
	/**
	 * Shared by initMessage and the two report queries: each onPreExecute replaces it, and each
	 * onPostExecute dismisses whatever it then holds.
	 */
	private ProgressDialog progressDialog;
	public ListView disease_name_list = null;
	public ListView listView = null;
	public ListView zylistView = null;
	
	
	
	/**
	 * Backing lists for the case 18 adapters. The loaders clear and refill them on the main
	 * thread, then post 2 so the adapters redraw.
	 */
	public List<DiseaseNameBean> dnList = new ArrayList<DiseaseNameBean>();
	public RemindDetailsAdapter dnadapter = null;
	public List<OutpPrescBean> myList = new ArrayList<OutpPrescBean>();
	public OutpMrDetailsAdapter outpmrdetailadapter = null;
	public List<ChinesePrescBean> zyList = new ArrayList<ChinesePrescBean>();
	public ZyPresAdapter zyPresAdapter = null;
	
	/**
	 * Parsed totals from initOutpDetailList1; totalCharges is used ahead of prescriptionTotal when
	 * both are present.
	 */
	private Double prescriptionTotal = 0.0;
	private Double totalCharges = 0.0;
	public StringBuffer outpClinicId;//门诊就诊号参数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold every view id looked up here and in the handler's cases.
		this.setContentView(R.layout.remind_details);
		mqcontents = "";
		// Expected to hold the payload described at mqcontents; the type is split from it further
		// down.
		mqcontents = getIntent().getExtras().getString("contents");
		messageTime = getIntent().getStringExtra("time");
		Log.e("提醒消息内容", mqcontents);
		// Reports the id from the messageId extra at once; any exception here is swallowed so the
		// screen still opens.
		try{
			messageId = getIntent().getStringExtra("messageId");
			if(messageId != null && !"".equals(messageId)){
				updateMessage(messageId);
			}
		}catch(Exception e){
			
		}
		// Views shared by several cases are looked up before initMessage runs, because its
		// callback can reach the handler only after these are set.
		navigation_image = (ImageView) findViewById(R.id.navigation_image);
		introction = (RelativeLayout)findViewById(R.id.introction);
		infos = (LinearLayout)findViewById(R.id.infos);
		info_title = (TextView)findViewById(R.id.info_title);
		info = (TextView)findViewById(R.id.info);
		info_y = (TextView)findViewById(R.id.info_y);
		prompt = (TextView)findViewById(R.id.prompt);
		title = (TextView)findViewById(R.id.title);
		time = (TextView)findViewById(R.id.time);
		
		dept_site1 = (TextView)findViewById(R.id.dept_site1);
		dept_site2 = (TextView)findViewById(R.id.dept_site2);
		dept_site3 = (TextView)findViewById(R.id.dept_site3);
		dept_site4 = (TextView)findViewById(R.id.dept_site4);
		xiaoheixian =(TextView)findViewById(R.id.xiaoheixian);
		// A ";;" tail overrides the extra's id, and the message is reported again. Whenever the
		// extra holds an id, updateMessage runs a second time, with either the payload id or the
		// same id.
		if(mqcontents != null && mqcontents.split(";;").length > 1){
			messageId = mqcontents.split(";;")[1];
		}
		if(messageId != null && !"".equals(messageId)){
			updateMessage(messageId);
		}
		// An empty payload gives an empty type, which takes the generic branch below.
		msgTypeId = mqcontents.split(";")[0];
		
		// Every branch shows messageTime; the split payload does not change the time text.
		if(mqcontents != null && mqcontents.split(";;").length > 1){
			String contents = mqcontents.split(";;")[0];
			if(contents != null && contents.trim().length() > 0){
				String[] atts = contents.split(";");
				time.setText(messageTime);
			}else{
				time.setText(messageTime);
			}
		}else{
			time.setText(messageTime);
		}
		dept_site = (TextView)findViewById(R.id.dept_site);
		remind_instruction = (TextView)findViewById(R.id.remind_instruction);
		navigation_image_layout = (LinearLayout)findViewById(R.id.navigation_image_layout);
		
		// A non-empty type fetches the template, and its callback then drives the handler. An
		// empty type shows generic text and hides the footer.
		if(!"".equals(msgTypeId)){
			initMessage();
		}else{
			dept_site.setText("提醒消息");
			introction.setVisibility(View.GONE);
		}
		
		// Back button closes this screen.
		ImageButton back = (ImageButton) findViewById(R.id.back_parent);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 更新消息状态
	 */
	private void updateMessage(String messageId) {
		// Fire-and-forget: no dialog is shown, and the reply is only logged when non-empty.
		JSONObject jo = new JSONObject();
		try {
			jo.put("messageId", messageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = jo.toString();
		// Sent with the attr parameter name, like the other lookups here; the detail loaders use
		// jsonString instead.
		new GetDataTask(jsonStr,"updateMessage", "attr") {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected void onPostExecute(String result) {
				if (!StringUtil.isEmpty(result)) {
					Log.e("消息已读", "消息已读");
				}
			}
		}.execute();
	}

	/**
	 * Same tip accordion, note toggle and exam notice as the per-view listeners in the handler.
	 * The picture branch differs by using a fixed image path per type and department instead of
	 * the server's picture value.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Accordion step for tip 1: toggle by its parity, hide the other eight bodies, bump its
		// count and zero the rest.
		case R.id.click_tip1:
			if(clinic_num1 % 2 == 0){
				content_tip1.setVisibility(View.VISIBLE);
			}else{
				content_tip1.setVisibility(View.GONE);
			}
			content_tip2.setVisibility(View.GONE);
			content_tip3.setVisibility(View.GONE);
			content_tip4.setVisibility(View.GONE);
			content_tip5.setVisibility(View.GONE);
			content_tip6.setVisibility(View.GONE);
			content_tip7.setVisibility(View.GONE);
			content_tip8.setVisibility(View.GONE);
			content_tip9.setVisibility(View.GONE);
			clinic_num1++;
			clinic_num2 = 0;
			clinic_num3 = 0;
			clinic_num4 = 0;
			clinic_num5 = 0;
			clinic_num6 = 0;
			clinic_num7 = 0;
			clinic_num8 = 0;
			clinic_num9 = 0;
			
			break;
		// Tip 2 hides the others before toggling itself; the order does not change the result
		// because its own body is not among them.
		case R.id.click_tip2:
			content_tip1.setVisibility(View.GONE);
			content_tip3.setVisibility(View.GONE);
			content_tip4.setVisibility(View.GONE);
			content_tip5.setVisibility(View.GONE);
			content_tip6.setVisibility(View.GONE);
			content_tip7.setVisibility(View.GONE);
			content_tip8.setVisibility(View.GONE);
			content_tip9.setVisibility(View.GONE);
			if(clinic_num2 % 2 == 0){
				content_tip2.setVisibility(View.VISIBLE);
			}else{
				content_tip2.setVisibility(View.GONE);
			}
			clinic_num2++;
			clinic_num1 = 0;
			clinic_num3 = 0;
			clinic_num4 = 0;
			clinic_num5 = 0;
			clinic_num6 = 0;
			clinic_num7 = 0;
			clinic_num8 = 0;
			clinic_num9 = 0;
			break;
		case R.id.click_tip3:
			if(clinic_num3 % 2 == 0){
				content_tip3.setVisibility(View.VISIBLE);
			}else{
				content_tip3.setVisibility(View.GONE);
			}
			clinic_num3++;
			clinic_num1 = 0;
			clinic_num2 = 0;
			clinic_num4 = 0;
			clinic_num5 = 0;
			clinic_num6 = 0;
			clinic_num7 = 0;
			clinic_num8 = 0;
			clinic_num9 = 0;
			content_tip1.setVisibility(View.GONE);
			content_tip2.setVisibility(View.GONE);
			content_tip4.setVisibility(View.GONE);
			content_tip5.setVisibility(View.GONE);
			content_tip6.setVisibility(View.GONE);
			content_tip7.setVisibility(View.GONE);
			content_tip8.setVisibility(View.GONE);
			content_tip9.setVisibility(View.GONE);
			
			break;
		case R.id.click_tip4:
			if(clinic_num4 % 2 == 0){
				content_tip4.setVisibility(View.VISIBLE);
			}else{
				content_tip4.setVisibility(View.GONE);
			}
			clinic_num4++;
			clinic_num1 = 0;
			clinic_num2 = 0;
			clinic_num3 = 0;
			clinic_num5 = 0;
			clinic_num6 = 0;
			clinic_num7 = 0;
			clinic_num8 = 0;
			clinic_num9 = 0;
			content_tip1.setVisibility(View.GONE);
			content_tip2.setVisibility(View.GONE);
			content_tip3.setVisibility(View.GONE);
			content_tip5.setVisibility(View.GONE);
			content_tip6.setVisibility(View.GONE);
			content_tip7.setVisibility(View.GONE);
			content_tip8.setVisibility(View.GONE);
			content_tip9.setVisibility(View.GONE);
			
			break;
		case R.id.click_tip5:
			if(clinic_num5 % 2 == 0){
				content_tip5.setVisibility(View.VISIBLE);
			}else{
				content_tip5.setVisibility(View.GONE);
			}
			clinic_num5++;
			clinic_num1 = 0;
			clinic_num2 = 0;
			clinic_num4 = 0;
			clinic_num3 = 0;
			clinic_num6 = 0;
			clinic_num7 = 0;
			clinic_num8 = 0;
			clinic_num9 = 0;
			content_tip1.setVisibility(View.GONE);
			content_tip2.setVisibility(View.GONE);
			content_tip3.setVisibility(View.GONE);
			content_tip4.setVisibility(View.GONE);
			content_tip6.setVisibility(View.GONE);
			content_tip7.setVisibility(View.GONE);
			content_tip8.setVisibility(View.GONE);
			content_tip9.setVisibility(View.GONE);
			
			break;
		case R.id.click_tip6:
			if(clinic_num6 % 2 == 0){
				content_tip6.setVisibility(View.VISIBLE);
			}else{
				content_tip6.setVisibility(View.GONE);
			}
			clinic_num6++;
			clinic_num1 = 0;
			clinic_num2 = 0;
			clinic_num4 = 0;
			clinic_num5 = 0;
			clinic_num3 = 0;
			clinic_num7 = 0;
			clinic_num8 = 0;
			clinic_num9 = 0;
			content_tip1.setVisibility(View.GONE);
			content_tip2.setVisibility(View.GONE);
			content_tip3.setVisibility(View.GONE);
			content_tip4.setVisibility(View.GONE);
			content_tip5.setVisibility(View.GONE);
			content_tip7.setVisibility(View.GONE);
			content_tip8.setVisibility(View.GONE);
			content_tip9.setVisibility(View.GONE);
			
			break;
		case R.id.click_tip7:
			if(clinic_num7 % 2 == 0){
				content_tip7.setVisibility(View.VISIBLE);
			}else{
				content_tip7.setVisibility(View.GONE);
			}
			clinic_num7++;
			clinic_num1 = 0;
			clinic_num2 = 0;
			clinic_num4 = 0;
			clinic_num5 = 0;
			clinic_num6 = 0;
			clinic_num3 = 0;
			clinic_num8 = 0;
			clinic_num9 = 0;
			content_tip1.setVisibility(View.GONE);
			content_tip2.setVisibility(View.GONE);
			content_tip3.setVisibility(View.GONE);
			content_tip4.setVisibility(View.GONE);
			content_tip5.setVisibility(View.GONE);
			content_tip6.setVisibility(View.GONE);
			content_tip8.setVisibility(View.GONE);
			content_tip9.setVisibility(View.GONE);
			
			break;
		case R.id.click_tip8:
			if(clinic_num8 % 2 == 0){
				content_tip8.setVisibility(View.VISIBLE);
			}else{
				content_tip8.setVisibility(View.GONE);
			}
			clinic_num8++;
			clinic_num1 = 0;
			clinic_num2 = 0;
			clinic_num4 = 0;
			clinic_num5 = 0;
			clinic_num6 = 0;
			clinic_num7 = 0;
			clinic_num3 = 0;
			clinic_num9 = 0;
			content_tip1.setVisibility(View.GONE);
			content_tip2.setVisibility(View.GONE);
			content_tip3.setVisibility(View.GONE);
			content_tip4.setVisibility(View.GONE);
			content_tip5.setVisibility(View.GONE);
			content_tip6.setVisibility(View.GONE);
			content_tip7.setVisibility(View.GONE);
			content_tip9.setVisibility(View.GONE);
			
			break;
		case R.id.click_tip9:
			if(clinic_num9 % 2 == 0){
				content_tip9.setVisibility(View.VISIBLE);
			}else{
				content_tip9.setVisibility(View.GONE);
			}
			clinic_num9++;
			clinic_num1 = 0;
			clinic_num2 = 0;
			clinic_num4 = 0;
			clinic_num5 = 0;
			clinic_num6 = 0;
			clinic_num7 = 0;
			clinic_num8 = 0;
			clinic_num3 = 0;
			content_tip1.setVisibility(View.GONE);
			content_tip2.setVisibility(View.GONE);
			content_tip3.setVisibility(View.GONE);
			content_tip4.setVisibility(View.GONE);
			content_tip5.setVisibility(View.GONE);
			content_tip6.setVisibility(View.GONE);
			content_tip7.setVisibility(View.GONE);
			content_tip8.setVisibility(View.GONE);
			
			break;
		case R.id.exam_remind:
			Intent examRemindIntend = new Intent(this,ExamRemindActivity.class);
			startActivity(examRemindIntend);
			break;
		// Shares clinicNum with the handler's info_title listeners, so both routes stay on one
		// parity.
		case R.id.info_title:
			if(clinicNum % 2 == 0){
				info.setVisibility(View.GONE);
			}else{
				info.setVisibility(View.VISIBLE);
			}
			clinicNum++;
			break;
		// Fixed path per type; for type 11 the department order matches the handler's chain,
		// including the ECG exam-type check.
		case R.id.navigation_image:
			Intent intent = new Intent(this,FloatNoActivity.class);
			Bundle bundle = new Bundle();
			if("6".equals(msgTypeId)){//门诊药局
				//图文路径
				bundle.putString("imagePaths", "/images/phone/floor1/MenZhenYaoJu.png");
			}else if("10".equals(msgTypeId)){//采血留尿室
				bundle.putString("imagePaths", "/images/phone/floor2/CaiXueLiuNiaoShi.png");
			}else if("4".equals(msgTypeId)){//检查报告
				bundle.putString("imagePaths", "/images/phone/floor1/FangSheXianKe.png");
			}else if("5".equals(msgTypeId)){//检验报告
				bundle.putString("imagePaths", "/images/phone/floor2/JianYanBaoGaodanLingQu.png");
			}else if("11".equals(msgTypeId)){//检查
				// Reads fields 5 and 6, so a type 11 payload needs at least seven fields here.
				String examDept = mqcontents.split(";")[6];
				String examType = mqcontents.split(";")[5];
				//CT检查、放射线检查、核磁共振、心电图室、脑电图、肌电图、脑彩超、高压氧舱、彩超室、病理检查
				if("门诊一楼CT室".equals(examDept)){
					bundle.putString("imagePaths", "/images/phone/floor1/CTshi.png");
				}else if("放射线科".equals(examDept) || examDept.indexOf("X线") >= 0){
					bundle.putString("imagePaths", "/images/phone/floor1/FangSheXianKe.png");
				}else if("核磁共振室".equals(examDept) || examDept.indexOf("MRI") >= 0){
					bundle.putString("imagePaths", "/images/phone/floor1/HeCiGongZhenShi.png");
				}else if("高压氧舱".equals(examDept) || "高压氧室".equals(examDept)){
					bundle.putString("imagePaths", "/images/phone/floor1/GaoYaYangCang.png");
				}else if("彩超室".equals(examDept)){
					bundle.putString("imagePaths", "/images/phone/floor2/CaiChaoShi.png");
				}else if("心电图室".equals(examDept) || "心电图".equals(examType)){
					bundle.putString("imagePaths", "/images/phone/floor2/XinDianTuShi.png");
				}else if("脑电图室".equals(examDept)){
					bundle.putString("imagePaths", "/images/phone/floor2/NaoDianTuShi.png");
				}else if("脑彩超室".equals(examDept)){
					bundle.putString("imagePaths", "/images/phone/floor2/NaoCaiChaoShi.png");
				}else if("腔镜室".equals(examDept) || examDept.indexOf("腔镜中心") >= 0){
					bundle.putString("imagePaths", "/images/phone/floor2/QiangJingShi.png");
				}else if("病理室".equals(examDept) || examDept.indexOf("病理科") >= 0){
					bundle.putString("imagePaths", "/images/phone/floor3/BingLiShi.png");
				}else if("肌电图室".equals(examDept)){
					bundle.putString("imagePaths", "/images/phone/floor2/JiDianTuShi.png");
				}
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Loads url into imageView asynchronously with placeholders for loading, empty and failed
	 * loads. A null or empty url only sets the empty icon as the view's background.
	 */
	private void loadImage(String url, ImageView imageView){
		if(url != null && url.length()>0){
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
			// Caching in memory and on disk lets repeat views skip the download. RGB_565 uses 2
			// bytes per pixel instead of 4, e.g. a 1080 by 1080 bitmap takes about 2.3 MB rather
			// than 4.7 MB.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			// Display is asynchronous; the view shows the loading stub until the image arrives.
			imageLoader.displayImage(url,imageView,options);
		}else{
			// Sets the background, not the image, so any image already set stays on top.
			imageView.setBackgroundResource(R.drawable.ic_empty);
		}
	}
	
	/**
	 * Fetches the template row for msgTypeId, stores description, title and picurl, then posts the
	 * type number to handler. The post happens on flag 0 even when data is empty, so the case then
	 * runs with the earlier values: empty strings, and null for tittle.
	 */
	private void initMessage(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("keyWord", msgTypeId);
		} catch (Exception e1) {}
		// The dialog opens before the request and closes when its result arrives.
		new GetDataTask(jo.toString(), "remindMessage", "attr") {
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(RemindDetailActivity.this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("正在查询……");
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismissed before parsing so it closes even when the reply is empty or malformed.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.e("信息内容：", result);
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jr = new JSONObject(result);
						String flag = jr.getString("flag");
						// Only flag 0 posts to the handler; any other flag shows a retry toast
						// instead.
						if ("0".equals(flag)) {
							JSONArray ja = jr.getJSONArray("data");
							if (ja != null && ja.length() > 0) {
								JSONObject jo = ja.getJSONObject(0);
								// getString throws on a missing key; the catch below prints it,
								// and the handler is not posted.
								content = jo.getString("description");
								tittle = jo.getString("title");
								picture = jo.getString("picurl");
								title.setText(tittle);
							}
							// Integer.valueOf throws for a non-numeric type; the catch prints it,
							// and no case runs.
							handler.sendEmptyMessage(Integer.valueOf(msgTypeId));
						} else {
							Toast.makeText(RemindDetailActivity.this, "获取消息内容失败，请重试！", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}.execute();
	}
	
/**
 * Sets the list's height to the sum of its rows, so every row shows without the list scrolling by
 * itself. Example: three rows of 120 px and a 2 px divider give 3 × 120 + 2 × 3 = 366 px. The
 * divider is added once per row, one more than the gaps between rows.
 */
public void setListViewHeightBasedOnChildren(ListView listView) {   
		
	   	// 获取ListView对应的Adapter   
	    ListAdapter listAdapter = listView.getAdapter();   
	    // With no adapter the height is left unchanged.
	    if (listAdapter == null) {   
	        return;   
	    }   

	    int totalHeight = 0;   
	    // Builds a fresh view for every row just to measure it, so the cost grows with the row
	    // count.
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
	           View listItem = listAdapter.getView(i, null, listView);   
	           // measure(0, 0) passes unspecified width and height, so each row reports its
	           // natural height.
	           listItem.measure(0, 0); // 计算子项View 的宽高   
	           totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
	     }   

	    ViewGroup.LayoutParams params = listView.getLayoutParams();   
	    // Replaces only the height; the width in the existing params is kept.
	    params.height = totalHeight   + (listView.getDividerHeight() * (listAdapter.getCount()));   
	    
	    // listView.getDividerHeight()获取子项间分隔符占用的高度   
	    // params.height最后得到整个ListView完整显示需要的高度   
	    listView.setLayoutParams(params);   
	}


/**
 * Loads diagnoses for the visit using pid and outpClinicId from case 18. If outpClinicId is null, the exception is
 * swallowed and outpClinicId is left out of the request. Blank diagnosis names are dropped, then 2
 * is posted to refresh the list.
 */
private void initOutpDetailList() {
	// Request body: pid and the visit key built in case 18.
	JSONObject json = new JSONObject();
	try {

		json.put("pid", pid);
		// toString on a null outpClinicId throws before the put, and the empty catch drops the
		// key.
		json.put("outpClinicId",outpClinicId.toString());

	} catch (Exception e1) {
	}
	// Uses the base class's progress helpers, not the progressDialog field; initOutpDetailList1
	// closes the same helper dialog.
	new GetDataTask(json.toString(), "getOutpDetail","jsonString") {
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			// Logs the raw reply before the emptiness check.
			Log.e("111111111111111", result);
			
			if (StringUtil.notEmpty(result)) {
				try {
					JSONObject jo = new JSONObject(result);
					String flag = jo.getString("flag");
					if ("0".equals(flag)) {
						// Clears first so a repeated reply replaces the list instead of adding to
						// it.
						dnList.clear();
						JSONArray dnja = jo.getJSONArray("diseaseNames");
						for (int i = 0; i < dnja.length(); i++) {
							DiseaseNameBean dnbean = JsonUtils.fromJson(dnja
									.get(i).toString(), DiseaseNameBean.class);
							// Names that are null or only whitespace are dropped, e.g. a blank
							// name of two spaces never reaches the list.
							if (dnbean.getDiseaseName() != null
									&& dnbean.getDiseaseName().trim().length() > 0) {
								dnList.add(dnbean);
							}
						}
						// Posted only on flag 0; any other flag ends with no toast and no refresh.
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					// Also covers a missing diseaseNames key, because getJSONArray throws for it.
					stopProgressDialog();
					Utils.show(getApplicationContext(), "获取患者就诊记录失败!");
				}
			} else {
				stopProgressDialog();
				Utils.show(getApplicationContext(), "获取患者就诊记录失败!");
			}
			
		}
	}.execute();
}

/**
 * Repeats the getOutpDetail request to read totals and prescriptions. Type 0 entries add each drug
 * to the Western list, type 1 entries add the whole prescription to the herbal list, other types
 * are skipped, and 2 is then posted.
 */
private void initOutpDetailList1() {

	JSONObject json = new JSONObject();
	try {

		json.put("pid", pid);
		json.put("outpClinicId",outpClinicId.toString());

	} catch (Exception e1) {
	}
	// No onPreExecute dialog of its own; it dismisses the helper dialog started by
	// initOutpDetailList.
	new GetDataTask(json.toString(), "getOutpDetail","jsonString") {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("处方药品明细：", result);
			stopProgressDialog();
			// The three sections become visible before the reply is checked, so they also show
			// when the request fails.
			presSection1.setVisibility(View.VISIBLE);
			presSection2.setVisibility(View.VISIBLE);
			presSection3.setVisibility(View.VISIBLE);
			
			if (StringUtil.notEmpty(result)) {
				try {
					JSONObject jo = new JSONObject(result);
					String flag = jo.getString("flag");
					if ("0".equals(flag)) {
						myList.clear();
						zyList.clear();
						// Two decimals with at least one integer digit: 12.5 shows as 12.50 and
						// 0.456 as 0.46.
						DecimalFormat df = new DecimalFormat("######0.00");
						// totalCharges is used when non-blank, otherwise prescriptionTotal.
						// getString throws on an absent totalCharges key before prescriptionTotal
						// is checked, and that lands in the failure toast.
						if(jo.getString("totalCharges") != null && jo.getString("totalCharges").trim().length() > 0){
							totalCharges =Double.parseDouble(jo.getString("totalCharges"));
							prescription_total.setText(df.format(totalCharges)+"元");
							dept_site4.setText("门诊费用:" + df.format(totalCharges) + "元");
						}else if(jo.getString("prescriptionTotal") != null && jo.getString("prescriptionTotal").trim().length() > 0){
							prescriptionTotal =Double.parseDouble(jo.getString("prescriptionTotal"));
							prescription_total.setText(df.format(prescriptionTotal)+"元");
							dept_site4.setText("门诊费用:" + df.format(prescriptionTotal) + "元");
						}
						
						
						// Each data entry is one prescription with prescriptionType and drugs.
						// drugs is read for every entry, so each entry must carry it even when its
						// type is skipped.
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject oneData = (JSONObject) ja.get(i);
							
							String type = oneData.getString("prescriptionType");
							
							JSONArray drugs = oneData.getJSONArray("drugs");
							
							// Western prescriptions contribute each drug as a separate list row.
							if ("0".equals(type)) {
								for (int m = 0; m < drugs.length(); m++) {
									OutpPrescBean umb = JsonUtils.fromJson(drugs.get(m)
											.toString(), OutpPrescBean.class);
									myList.add(umb);
								}
							} else if ("1".equals(type)) {
								// A herbal prescription stays one row holding the whole entry.
								ChinesePrescBean cpb = JsonUtils.fromJson(oneData.toString(),
										ChinesePrescBean.class);
								zyList.add(cpb);
							}
						}
						
						// Same refresh message as the diagnosis loader; the replacement handler
						// redraws all three lists on each.
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					// A malformed reply shows the failure toast; lists cleared before the error
					// stay empty.
					Utils.show(getApplicationContext(), "获取处方记录失败!");
				}
			} else {
				Utils.show(getApplicationContext(), "获取处方记录失败!");
			}
			
		}
	}.execute();
		
	}
}
