/*
 * Shows the unpaid outpatient charges for one visit and takes payment for them through UnionPay,
 * Alipay or WeChat Pay. The visit arrives as a serialized extra, and initPayOutpList fills the
 * list and totalMoney from the server. The pay button routes every channel through paymentAdd,
 * which records the payment under a fresh paymentBillNo before the chosen SDK is started.
 * Background threads and tasks report back through the single Handler, whose handleMessage on the
 * main thread switches on message codes. totalMoney, paymentBillNo and the static key fields are
 * shared state: each must be set before the step that reads it.
 */
package com.dallerio.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velleVio.R;
import com.dallerio.appointment.bean.AlipayConfigAndroid;
import com.dallerio.appointment.bean.Constants;
import com.dallerio.appointment.bean.WechatOpenConfig;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.pay.adapter.PayOutpMoneyAdapter;
import com.dallerio.pay.bean.PayOutpListBean;
import com.dallerio.pay.bean.PayOutpMoneyBean;
import com.dallerio.remind.activity.RemindDetailActivity;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.LogUtils;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.CustomProgressDialog;
import com.dallerio.view.ListViewForScrollView;
import com.unionpay.UPPayAssistEx;
import com.weixin.bean.WXPayParams;
import com.weixin.util.Util;
import com.weixin.util.WXPayUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the Runnable for the UnionPay order request and the Callback for its own
 * Handler, so every background result comes back through handleMessage.
 */
@SuppressLint("HandlerLeak")
public class PayOutpMoneyActivity extends ActivitySupport implements Runnable,
		Handler.Callback {
	/**
	 * 支付宝配置信息
	 */
	public static String PARTNER = "";// 商户ID
	public static String SELLER = "";// 卖家账号
	public static String RSA_PRIVATE = "";// 私钥
	/**
	 * These static Alipay fields stay empty until initConfig copies them from the server response;
	 * pay() and sign() read them, so initConfig must finish first.
	 */
	public static String RSA_PUBLIC = "";// 公钥

	/**
	 * Action names such as clinicPaySynAction.do are appended straight onto this value to form the
	 * notify and UnionPay request addresses.
	 */
	private static final String URL = PropertiesUtil.getProperty("PHONE_SERVER_URL");// 服务器地址
	private static final String tenantId = PropertiesUtil.getProperty("TENANT_ID");// 租户id

	private static final String WAY = "1";// 银联下单的way参数
	/**
	 * Handler message codes: -1 carries the Alipay result string, -2 the Boolean account check,
	 * and UPPAY the UnionPay transaction number. The positive codes 1 to 7 are used separately by
	 * the list and reminder flows.
	 */
	private static final int SDK_PAY_FLAG = -1;
	private static final int SDK_CHECK_FLAG = -2;// 支付宝账户检查结果
	private static final int UPPAY = 0x110;
	private TextView fail;
	private TextView visit_type;
	private TextView visit_date;
	private TextView visit_moeny_total;
	private TextView visit_moeny_total_y;
	private TextView noContent;
	public ListView listView = null;

	public PayOutpMoneyAdapter payOutpMoneyAdapter = null;
	/**
	 * Backing list owned by the adapter; it is refilled in place so the adapter keeps the same
	 * reference and only needs notifyDataSetChanged.
	 */
	public List<PayOutpMoneyBean> myList = new ArrayList<PayOutpMoneyBean>();

	public ImageButton back_btn;
	public Button payBtn;
	public RadioGroup pay_way_rg;
	private String bindingPid = "";
	private String securityUserBaseinfoId = "";

	public PayOutpListBean polb = null;
	public ScrollView pay_complate;

	/**
	 * Created in onCreate on the main thread with this activity as its Callback, so messages
	 * posted from worker threads are handled on the UI thread.
	 */
	private Handler handler;

	/**
	 * Raw sumCosts string from the charge list; it is the amount for all three channels, so it is
	 * null until initPayOutpList succeeds.
	 */
	private String totalMoney;
	/**
	 * Regenerated on every paymentAdd call and reused as the order id for Alipay, UnionPay and
	 * WeChat, so one payment attempt has one bill number throughout.
	 */
	private String paymentBillNo;
	/**
	 * Used as both the notification id and the PendingIntent request code; it is incremented after
	 * each notification so that no two reminders replace each other.
	 */
	public int ID = 9999999;
	/**
	 * Mode string passed unchanged to UPPayAssistEx.startPay.
	 */
	private final String mMode = "00";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_outp_money);
		handler = new Handler(this);

		SharedPreferences share = this.getApplicationContext()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		// Stays null when no value is stored; it is only forwarded in the reminder request.
		securityUserBaseinfoId = share.getString("securityUserBaseinfoId", null);

		initViews();// 查找控件
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras with a PayOutpListBean under "payOutpMoney",
		// because every request below reads the visit from polb.
		polb = (PayOutpListBean) bundle.getSerializable("payOutpMoney");// 获取一次就诊的所有费用项目

		visit_type.setText(polb.getCLINICLABEL());// 就诊类型
		visit_date.setText(polb.getVISITDATE());// 就诊日期
		bindingPid = polb.getPID();// 就诊卡号

		payOutpMoneyAdapter = new PayOutpMoneyAdapter(
				getApplicationContext(), myList);
		listView.setAdapter(payOutpMoneyAdapter);

		// Runs after the adapter is attached so that handler case 1 can refresh a list already
		// bound to the view.
		initPayOutpList();

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCheckedRadioButtonId returns -1 when nothing is selected, which reaches the
				// default branch and hides the dialog again.
				int selectId = pay_way_rg.getCheckedRadioButtonId();

				 // The dialog is created once and reused, and it is shown before the switch so it
				 // covers the whole asynchronous chain for each channel.
				 if(progressDialog == null) {
		             progressDialog = CustomProgressDialog.createDialog(v.getContext());
		             progressDialog.setMessage("正在支付...");
		         }
		         progressDialog.show();
		         
				switch (selectId) {
				case R.id.pay_card:
					// 银联
					paymentAdd("2");
					break;
				case R.id.pay_alipay:
					// Alipay first loads the merchant keys; initConfig then calls paymentAdd("0"),
					// so the record is only saved once the config has arrived.
					initConfig();
					// 支付宝

					break;
				case R.id.pay_weixin:
					// 微信
					paymentAdd("1");
					break;
				default:
					stopProgressDialog();
					break;
				}

			}
		});
	}
	//向服务端插入支付记录 0：支付宝；1：微信；2：银联；
	private void  paymentAdd(final String chargeType){
		// Saves a pending payment record on the server, then starts the SDK flow for chargeType:
		// "0" goes to pay(), "2" to the UnionPay thread and "1" to initWechatConfig. Any empty
		// reply, non-zero flag or JSON error hides the progress dialog and shows the save-failed
		// message instead.
		SharedPreferences share = PayOutpMoneyActivity.this.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		JSONObject jo = new JSONObject();
		paymentBillNo = getOutTradeNo();
		
		try {
			jo.put("paymentItem", polb.getVISITNO());
			jo.put("paymentType", "99");
			jo.put("paymentTime", polb.getVISITDATE());
			jo.put("paymenAmount", totalMoney);
			jo.put("paymentStatus", "0");
			jo.put("paymentBillNo", paymentBillNo);
			jo.put("patientId", bindingPid);
			jo.put("paymentUser", "2");// 支付对象
			jo.put("userId", share.getString("userId", ""));
			jo.put("chargeType", chargeType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("添加支付记录", jo.toString());
		new GetDataTask(jo.toString(), "paymentAdd", "attr") {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("添加支付记录", result);
				
				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jreturn = new JSONObject(result);
						String flag = jreturn.getString("flag");
						if ("0".equals(flag)) {
							JSONObject jdata = jreturn.getJSONObject("data");
							if(jdata!=null){
								// The value is discarded, but getString throws when paymentId is
								// missing, which sends the reply to the failure branch below.
								jdata.getString("paymentId");
								if ("0".equals(chargeType)) {
									pay();// 调用支付宝接口
								} else if ("2".equals(chargeType)) {
									// run() performs blocking network I/O, so it runs on a new
									// thread and posts its result as UPPAY.
									new Thread(PayOutpMoneyActivity.this).start();
								} else if ("1".equals(chargeType)) {
									initWechatConfig();// 获取配置信息
								}
							}
							
						} else {
							stopProgressDialog();
							Utils.show(getApplicationContext(), "保存支付记录失败！");
						}
					} catch (JSONException e) {
						stopProgressDialog();
						Utils.show(getApplicationContext(), "保存支付记录失败！");
					}
				} else {
					stopProgressDialog();
					Utils.show(getApplicationContext(), "保存支付记录失败！");
				}

			}
		}.execute();
	}
	/**
	 * Requests the unpaid items for the visit. On flag "0" it rebuilds myList, sets totalMoney and
	 * both total labels, then posts message 1, or message 7 when the item array is empty. Any
	 * other outcome shows the fail view.
	 */
	public void initPayOutpList() {

		JSONObject jo = new JSONObject();
		try {
			jo.put("patientId", polb.getPID());
			jo.put("visitDate", polb.getVISITDATE());
			jo.put("visitNo", polb.getVISITNO()); // 请求参数：就诊流水号
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("一次就诊的所有费用：", jo.toString());
		new GetDataTask(jo.toString(), "getMZFYList", "attr") {

			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("一个号别下的所有未交费项目列表：", result);

				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jo = new JSONObject(result);

						// data is read before flag is checked, so a reply without it throws and
						// lands in the same fail-view branch as a non-zero flag.
						JSONObject joData = jo.getJSONObject("data");

						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							// Clearing first means a repeated load replaces the items instead of
							// appending duplicates.
							myList.clear();
							JSONArray ja = joData.getJSONArray("mzfyItem");
							if (ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									PayOutpMoneyBean pomb = JsonUtils.fromJson(
											ja.get(i).toString(),
											PayOutpMoneyBean.class);
									myList.add(pomb);
								}
								// The raw text goes to visit_moeny_total_y and a rounded copy to
								// visit_moeny_total; for example "12.345" shows as 12.345 and as
								// 12.35 after setScale(2, HALF_UP).
								totalMoney = joData.getString("sumCosts");// 获取总费用
								visit_moeny_total_y.setText(joData.getString(
										"sumCosts"));// 门诊就诊合计金额
								double moeny_total = new BigDecimal(joData
										.getString("sumCosts")).setScale(2,
										BigDecimal.ROUND_HALF_UP)
										.doubleValue();
								visit_moeny_total.setText(Double
										.toString(moeny_total));
								// 发送
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(7);
							}

						} else {
							stopProgressDialog();
							fail.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						stopProgressDialog();
						fail.setVisibility(View.VISIBLE);
					}
				} else {
					stopProgressDialog();
					fail.setVisibility(View.VISIBLE);
				}

			}
		}.execute();

	}

	/**
	 * 支付成功后获取导诊提醒
	 * 
	 * @param rcptNo
	 */
	public void getMessageReminder(String rcptNo) {
		// Asks the server for guidance reminders tied to receipt rcptNo. A non-empty data array is
		// passed on as JSON text in message 4; an empty array, a failed flag or an empty reply
		// hides the dialog with a toast.
		Log.e("rcptNo：", rcptNo);
		JSONObject jo = new JSONObject();
		try {
			jo.put("patientId", bindingPid);
			jo.put("rcptNo", rcptNo); // 收据号
			jo.put("securityUserBaseinfoId",securityUserBaseinfoId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.e("支付成功后获取导诊提醒入参：", jo.toString());
		new GetDataTask(jo.toString(), "getMessageReminder", "attr") {

			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("支付成功后获取导诊提醒结果：", result);

				if (StringUtil.notEmpty(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							if(jo.getJSONArray("data").length()>0){
								String msgRemind = jo.getJSONArray("data").toString();
								Message msg = handler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("msgRemind", msgRemind);
								msg.setData(b);
								msg.what = 4;
								handler.sendMessage(msg);
							}else{
								stopProgressDialog();
								Utils.show(getApplicationContext(), "没有缴费消息提醒!");
							}
							
							
						} else {
							Log.e("获取缴费消息提醒：", "失败！");
							stopProgressDialog();
							Utils.show(getApplicationContext(), "获取缴费消息提醒失败!");
						}
					} catch (JSONException e) {
						// A malformed reply only hides the dialog; no toast is shown.
						stopProgressDialog();
					}
				} else {
					stopProgressDialog();
					Utils.show(getApplicationContext(), "获取缴费消息提醒失败!");
				}
			}
		}.execute();
	}

	/**
	 * 编辑Notification
	 */
	@SuppressWarnings("deprecation")
	public void sendMsgRemind(String msgRemind) {
		// Posts one notification per array element using its msgContent, then opens MainActivity;
		// a parse error stops before the navigation.
		try {
			JSONArray ja = new JSONArray(msgRemind);
			for(int i=0;i<ja.length();i++){
				addNotificaction("星河诊所", ja.getJSONObject(i).getString("msgContent"));
			}
			
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);// 跳到主页面
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sendNotification
	 */
	@SuppressWarnings("deprecation")
	private void addNotificaction(String title, String content) {
		// Builds a notification that opens RemindDetailActivity with the full content. The title
		// is picked from the text before the first ';' in content, so "4;..." selects the
		// inspection-report title and an unknown code keeps the generic title.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		long when = System.currentTimeMillis();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = title;
		notification.when = when;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.defaults = Notification.DEFAULT_ALL;
		// 设置标题
		String notificationTitle = "提醒消息";
		
		if ("1".equals(content.split(";")[0])) {
			notificationTitle = "候诊排队提醒";
		} else if ("4".equals(content.split(";")[0])) {
			notificationTitle ="检查报告单生成提醒";
		} else if ("5".equals(content.split(";")[0])) {
			notificationTitle ="检验报告单生成提醒";
		} else if ("6".equals(content.split(";")[0])) {
			notificationTitle ="取药窗口提醒";
		} else if ("7".equals(content.split(";")[0])) {
			notificationTitle ="门诊缴费提醒";
		} else if ("8".equals(content.split(";")[0])) {
			notificationTitle ="取检验报告单提醒";
		} else if ("9".equals(content.split(";")[0])) {
			notificationTitle ="预约检查提醒";
		} else if ("10".equals(content.split(";")[0])) {
			notificationTitle ="检验导诊提醒";
		} else if ("11".equals(content.split(";")[0])) {
			notificationTitle ="检查导诊提醒";
		} else if ("12".equals(content.split(";")[0])) {
			notificationTitle ="住院缴费提醒";
		}
		
		Intent intent = new Intent(this, RemindDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("contents", content);
		// FLAG_UPDATE_CURRENT together with a distinct request code per ID gives each notification
		// its own PendingIntent and extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, ID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		LogUtils.e("消息提醒内容", content);

		// Notification.Builder.recoverBuilder is a platform call available from API level 24; it
		// copies the fields set above into a builder before the title, text and intent are added.
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(notificationTitle)
				.setContentText("点击查看>>").setContentIntent(pendingIntent).build();
		manager.notify(ID, notification);
		ID++;
	}

	/**
	 * The list view is cast to ListViewForScrollView, so the layout must declare that type for
	 * pay_outp_listview.
	 */
	private void initViews() {
		fail = (TextView) findViewById(R.id.fail_context);
		visit_type = (TextView) findViewById(R.id.visit_type);
		visit_date = (TextView) findViewById(R.id.visit_date);
		visit_moeny_total = (TextView) findViewById(R.id.visit_moeny_total);
		visit_moeny_total_y = (TextView) findViewById(R.id.visit_moeny_total_y);
		listView = (ListViewForScrollView) findViewById(R.id.pay_outp_listview);
		back_btn = (ImageButton) findViewById(R.id.back_home);
		payBtn = (Button) findViewById(R.id.subBut);
		pay_complate = (ScrollView) findViewById(R.id.pay_complate);
		noContent = (TextView) findViewById(R.id.noContent);
		pay_way_rg = (RadioGroup) findViewById(R.id.pay_way);
	}

	/**
	 * Returning false lets the Handler fall through to its own handleMessage, which does nothing
	 * for a plain Handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case SDK_CHECK_FLAG: {
			Toast.makeText(this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
			break;
		}
		// The list loaded: the empty-state text is hidden and the content scroll view is shown.
		case 1: {
			stopProgressDialog();
			noContent.setVisibility(View.GONE);
			pay_complate.setVisibility(View.VISIBLE);
			payOutpMoneyAdapter.notifyDataSetChanged();
			break;
		}
		// Message 2 expects its Bundle to hold "rcptNo" and then starts the reminder request.
		case 2: {
			stopProgressDialog();
			Toast.makeText(this, "支付成功！", Toast.LENGTH_LONG).show();

			String rcptNo = msg.getData().getString("rcptNo");
			getMessageReminder(rcptNo);// 获取导诊提醒

			break;
		}
		case 3: {
			stopProgressDialog();
			Toast.makeText(this, "支付失败，请重试！", Toast.LENGTH_LONG).show();
			break;
		}
		// The reminder JSON arrives as text in the Bundle and is parsed again in sendMsgRemind.
		case 4: {

			stopProgressDialog();
			String msgRemind = msg.getData().getString("msgRemind");

			sendMsgRemind(msgRemind);// 编辑消息提醒

			break;
		}
		case 6: {
			stopProgressDialog();
			Toast.makeText(this, "没有获取到发票信息！", Toast.LENGTH_LONG).show();
			break;
		}
		// Sent when the charge list came back empty.
		case 7: {
			stopProgressDialog();
			Toast.makeText(this, "当前没有缴费项目或者您已缴费成功！", Toast.LENGTH_LONG).show();
			break;
		}
		// Shows whatever text arrives under "errString".
		case 5: {
			stopProgressDialog();
			String errString = msg.getData().getString("errString");
			Toast.makeText(this, errString, Toast.LENGTH_LONG).show();
			break;
		}
		// The Alipay result string is read through Result, and only resultStatus decides the
		// toast: "9000" success, "8000" pending, anything else failure.
		case -1: {

			Result resultObj = new Result((String) msg.obj);
			String resultStatus = resultObj.resultStatus;

			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(PayOutpMoneyActivity.this, "支付成功",
						Toast.LENGTH_SHORT).show();
			} else {
				// 判断resultStatus 为非"9000"则代表可能支付失败
				// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayOutpMoneyActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(PayOutpMoneyActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();

				}
			}
			stopProgressDialog();
			
			// Every Alipay outcome ends the same way, returning to PayOutpListActivity and closing
			// this screen.
			Intent intent = new Intent(this, PayOutpListActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		// A null or empty transaction number means run() got no usable reply, so an error dialog
		// is shown instead of starting the plugin.
		case UPPAY:
			stopProgressDialog();
			Log.e("银联异步线程进入", " " + msg.obj);
			if (msg.obj == null || ((String) msg.obj).length() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PayOutpMoneyActivity.this);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				String tn = (String) msg.obj;
				doStartUnionPayPlugin(PayOutpMoneyActivity.this, tn, mMode);
			}

			break;
		default:
			
			break;
		}
		return false;
	}

	/******************************************** 支付宝支付 ********************************************/

	@SuppressLint("HandlerLeak")
	public void pay() {
		String orderInfo = getOrderInfo("诊间支付", // 商品名称

				// 商品的标题/交易标题/订单标题/订单关键字
				"诊间支付", // 商品描述
				totalMoney); // 商品价格

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// Only the signature is URL-encoded; it is then appended quoted after the order string
		// together with sign_type.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// The result string is posted as SDK_PAY_FLAG and handled in handleMessage case -1.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayOutpMoneyActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		// Runs the account check off the main thread and posts the Boolean as SDK_CHECK_FLAG,
		// which handleMessage shows in a toast.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PayOutpMoneyActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				handler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Reads the version from a new PayTask and shows it in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + paymentBillNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\""
				+ URL + "clinicPaySynAction.do"
				+ "\"";

	

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30 分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0 点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Each value is wrapped in double quotes and joined with '&'; subject "a" gives
		// subject="a". The trade number is read from paymentBillNo and the partner and seller from
		// the static fields, so paymentAdd and initConfig must run first.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	public String getOutTradeNo() {
		// Builds the order number from the stored "bindingPid" preference rather than the
		// bindingPid field.
		Date date=new Date();
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2=new SimpleDateFormat("HHmmss");
		
		//支付订单号的规则：yyyyMMdd+bindingPid+HHmmss
		PropertiesUtil.getProperty("TENANT_ID");
		SharedPreferences share = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String pid = share.getString("bindingPid", null);
		// The result is the eight-digit date, the pid, then the six-digit time; when no pid is
		// stored Java concatenates the text "null" in its place. Two calls within the same second
		// produce the same number.
		return sdf1.format(date)+pid+sdf2.format(date);
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with whatever RSA_PRIVATE holds at call time.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Fetches the Alipay merchant config, stores it in the static fields and then calls
	 * paymentAdd("0"). Failures only show a toast.
	 */
	private void initConfig() {
		new GetDataTask("", "findAlipayConfig", "attr") {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String result) {

				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "加载支付宝失败");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							JSONObject jdata = jo.getJSONObject("data");
							AlipayConfigAndroid config = JsonUtils.fromJson(
									jdata.toString(), AlipayConfigAndroid.class);
							RSA_PRIVATE = config.getPrivateKey();
							RSA_PUBLIC = config.getPublicKey();
							PARTNER = config.getPartner();
							SELLER = config.getPartnerName();
							paymentAdd("0");
						} else {
							Utils.show(getApplicationContext(), "加载支付宝失败");
						}
					} catch (JSONException e) {
						Utils.show(getApplicationContext(), "加载支付宝失败");
					}
				}

			}
		}.execute();

	}

	/******************************************** 银联支付 ********************************************/
	@Override
	public void run() {
		// Converts yuan to fen: "12.34" gives 1234.0 or a value very close to it, and Math.round
		// turns that into 1234, so floating-point error in the multiplication is rounded away.
		Double amountFen = Double.parseDouble(totalMoney) *100;//钱的格式转为分
		String txnAmt = String.valueOf(Math.round(amountFen));// 元转化成分

		String tn = null;
		InputStream is = null;
		try {

			StringBuffer url = new StringBuffer(URL + "appConsumeAction.do");// 银联支付

			url.append("?orderId=" + paymentBillNo);
			url.append("&txnAmt=" + txnAmt);
			url.append("&way=" + WAY);
			url.append("&tenantId=" + tenantId);

			URL myURL = new URL(url.toString());
			URLConnection ucon = myURL.openConnection();
			// The connect timeout is 120000 ms, which is two minutes.
			ucon.setConnectTimeout(120000);
			is = ucon.getInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads the whole response one byte at a time until end of stream; the body is the
			// transaction number.
			while (true) {
				int i = is.read();
				if (i == -1) {
					break;
				}
				baos.write(i);
			}

			// tn stays null when any exception occurs, which handleMessage treats as a network
			// failure.
			tn = baos.toString();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Posted from this worker thread; handleMessage runs it on the main thread.
		Message msg = handler.obtainMessage();
		msg.obj = tn;
		msg.what = UPPAY;
		handler.sendMessage(msg);
	}

	/**
	 * Starts the UnionPay plugin with tn and mode. A return value of -1 opens a dialog whose "确定"
	 * button calls installUPPayPlugin and whose "取消" button only dismisses it. The outcome of a
	 * started payment arrives later in onActivityResult.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
		// -1：未找到控件或需要升级
		if (ret == -1) {
			Log.e("需要重新安装控件", " plugin not found or need upgrade!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx
									.installUPPayPlugin(PayOutpMoneyActivity.this);
							dialog.dismiss();

						}
					});

			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			builder.create().show();
		}
		Log.e("-----------------------", "" + ret);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent is ignored; otherwise "pay_result" must be present, because str is
		// dereferenced directly.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			// Success, fail and cancel all hide the dialog and return to PayOutpListActivity; any
			// other value leaves the screen as it is.
			if (str.equalsIgnoreCase("success")) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
				Intent intent = new Intent(this, PayOutpListActivity.class);
				startActivity(intent);
				finish();
			} else if (str.equalsIgnoreCase("fail")) {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
				Intent intent = new Intent(this, PayOutpListActivity.class);
				startActivity(intent);
				finish();
			} else if (str.equalsIgnoreCase("cancel")) {
				Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
				Intent intent = new Intent(this, PayOutpListActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/******************************************** 微信支付 ********************************************/
	private WXPayParams wxPayParams = new WXPayParams();

	/**
	 * Filled by WXPayUtil.genPayReq from the unified-order reply and sent through msgApi.
	 */
	private PayReq req = new PayReq();
	private Map<String, String> resultunifiedorder;

	/**
	 * Fetches the WeChat merchant config into the static Constants fields, then calls weixinPay
	 * with the current bill number and total. The dialog is hidden first, and GetPrepayIdTask
	 * shows it again.
	 */
	private void initWechatConfig() {
		new GetDataTask("", "wechatConfig", "attr") {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();

				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "加载微信失败");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							JSONObject jdata = jo.getJSONObject("data");
							WechatOpenConfig config = JsonUtils.fromJson(
									jdata.toString(), WechatOpenConfig.class);
							Constants.APP_ID = config.getAppid();
							Constants.ACCESS_TOKEN = config.getAccessToken();
							Constants.APP_SECRET = config.getAppsecret();

							Constants.PARTNER_ID = config.getPartnerId();
							Constants.PARTNER_KEY = config.getPartnerKey();
							Constants.IP = config.getIp();

							Log.e("微信config", config.getAppid());
							Log.e("微信config", Constants.APP_ID);

							Log.e("微信config", Constants.PARTNER_ID);

							weixinPay("诊间支付", paymentBillNo, totalMoney);
						} else {
							Utils.show(getApplicationContext(), "加载微信失败");
						}
					} catch (JSONException e) {
						Utils.show(getApplicationContext(), "加载微信失败");
					}
				}

			}
		}.execute();

	}

	/**
	 * Fills wxPayParams from the Constants values set by initWechatConfig and converts the amount
	 * to fen, then starts GetPrepayIdTask to place the unified order.
	 */
	private void weixinPay(String description, String paymentBillNo,
			String clinicPrice) {

		msgApi.registerApp(Constants.APP_ID);

		wxPayParams.setApiKey(Constants.PARTNER_KEY);
		wxPayParams.setAppId(Constants.APP_ID);
		wxPayParams.setBody(description);
		wxPayParams.setMchId(Constants.PARTNER_ID);
		wxPayParams.setNotifyUrl(URL + "WXClinicPaySynAction.do");
		wxPayParams.setOutTradeNo(paymentBillNo);
		wxPayParams.setSpbillCreateIp(Constants.IP);
		wxPayParams.setNonceStr(WXPayUtil.genNonceStr());
		BigDecimal total = new BigDecimal(clinicPrice);// 需要支付的总金额
		if (total != null) {
			total = total.multiply(new BigDecimal(100));
		}
		// intValue drops any fraction left after scaling: "12.34" gives 1234, and "12.345" gives
		// 1234.500, which also becomes 1234.
		wxPayParams.setTotalFee(String.valueOf(total.intValue()));
		wxPayParams.setTradeType("APP");

		GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		getPrepayId.execute();
	}

	/**
	 * Field initializers run during construction, before onCreate, so the API object is created
	 * with this activity as its context.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Posts the unified order off the main thread and turns the XML reply into a map. It then
	 * builds the PayReq and sends it to the WeChat app.
	 */
	private class GetPrepayIdTask extends
			AsyncTask<Void, Void, Map<String, String>> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			stopProgressDialog();
			// 接收到prepayid的回调
			resultunifiedorder = result;
			Log.e("resultunifiedorder", result.toString());
			// genPayReq reads the prepay data from the map returned by doInBackground and the app
			// settings from wxPayParams.
			WXPayUtil.genPayReq(req, resultunifiedorder, wxPayParams);

			msgApi.registerApp(Constants.APP_ID);
			msgApi.sendReq(req);
			Utils.show(getApplicationContext(), "正在请求支付，请稍后……");

			// MainActivity is opened right after sending the request, without waiting for the
			// WeChat result.
			Intent intent = new Intent(PayOutpMoneyActivity.this,
					MainActivity.class);
			startActivity(intent);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * The request body comes from genProductArgs(wxPayParams), and the byte reply is decoded
		 * with the platform default charset before XML parsing.
		 */
		@Override
		protected Map<String, String> doInBackground(Void... params) {

			// 统一下单
			String url = String
					.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = WXPayUtil.genProductArgs(wxPayParams);
			Log.e("orion", entity);
			byte[] buf = Util.httpPost(url, entity);

			String content = new String(buf);
			Log.e("orion", content);

			return WXPayUtil.decodeXml(content);
		}
	}

}
