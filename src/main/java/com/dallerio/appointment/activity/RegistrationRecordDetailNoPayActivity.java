/*
 * Shows one unpaid outpatient registration passed in by the launching intent, counts down the time
 * left to pay it, and starts payment through the channel picked in a radio group. The activity is
 * its own Handler.Callback. A Timer thread, the Alipay thread and the UnionPay fetch thread all
 * post messages to it, so every screen update runs on the main thread. The Alipay and WeChat paths
 * first load their configuration from the server and only then build and send an order. The
 * UnionPay path reuses the bean's payment transaction number or fetches a new one in run(). On
 * success the screen moves to RegistrationRecordDetailActivity with a trimmed copy of the
 * registration.
 */
package com.dallerio.appointment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velleVio.R;
import com.dallerio.appointment.bean.AlipayConfigAndroid;
import com.dallerio.appointment.bean.AppointRe;
import com.dallerio.appointment.bean.ClinicBean;
import com.dallerio.appointment.bean.Constants;
import com.dallerio.appointment.bean.WechatOpenConfig;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.pay.activity.Result;
import com.dallerio.pay.activity.SignUtils;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.util.TimeClockUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.CustomProgressDialog;
import com.unionpay.UPPayAssistEx;
import com.weixin.bean.WXPayParams;
import com.weixin.util.Util;
import com.weixin.util.WXPayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 挂号记录详情页面待付费. <br/>
 */
public class RegistrationRecordDetailNoPayActivity extends ActivitySupport
		implements View.OnClickListener, Handler.Callback, Runnable {

	private ImageButton back;
	private RadioGroup payway;
	private RadioButton card;
	private RadioButton weixin;
	private RadioButton alipay;
	private Button submit;
	private TextView title;
	/**
	 * Filled by viewAssignment; jishishijian shows the countdown and haisheng is hidden once the
	 * payment window expires.
	 */
	private TextView jiuzhenshijian, guahaojine, keshi, haobie, jishishijian,
			jiuzhenweizhi, huanzhexingming, shenfenzhenghao, haisheng;
	/**
	 * Set by initData from the "clinicBean" intent extra. Nearly every other method reads it, so
	 * onCreate must call initData before the rest.
	 */
	private ClinicBean bean = null;
	/**
	 * Filled by initConfig from the server response and read by getOrderInfo and sign. Being
	 * static, the values outlive this activity until the next load overwrites them.
	 */
	public static String PARTNER = "";
	public static String SELLER = "";
	public static String RSA_PRIVATE = "";
	public static String RSA_PUBLIC = "";
	/**
	 * Created in onCreate on the main thread with this activity as callback, so handleMessage
	 * always runs on the main looper.
	 */
	private Handler handler = null;
	/**
	 * Message codes handled in handleMessage: 1 is a countdown tick, 2 is the timeout,
	 * SDK_PAY_FLAG carries the Alipay result string and UPPAY carries a UnionPay transaction
	 * number. Each must stay distinct from the others.
	 */
	private static final int SDK_PAY_FLAG = 4;
	private static final int UPPAY = 0x110;
	// 银联支付开发环境，最后一个参数"00"：生产环境; "01"：开发环境
	private final String mMode = "00";
	// 挂号缴费超过20分钟重置
	public static final int CUSTIME = 20 * 60 * 1000;
	/**
	 * Base server address. Action names are appended to it directly, so it has to end with a path
	 * separator.
	 */
	private static final String URL = PropertiesUtil
			.getProperty("PHONE_SERVER_URL");
	private static final String tenantId = PropertiesUtil
			.getProperty("TENANT_ID");
	// 支付方式
	private static final String WAY = "0";// 0代表挂号
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Seconds left to pay. The timer thread only reads it; handleMessage decrements it on the main
	 * thread.
	 */
	private int time = 0;
	/**
	 * "E" formats only the day-of-week name in the default locale and is paired with dateSdf in
	 * viewAssignment.
	 */
	private SimpleDateFormat weekSdf = new SimpleDateFormat("E");
	private SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
	AppointRe re = new AppointRe();
	/**
	 * 微信支付参数
	 */
	private WXPayParams wxPayParams = new WXPayParams();
	/**
	 * PayReq: 微信支付所需参数
	 */
	private PayReq req = new PayReq();
	/**
	 * Created in weixinPay and used again in GetPrepayIdTask.onPostExecute to send the payment
	 * request.
	 */
	private IWXAPI msgApi = null;
	/**
	 * 微信APP_ID(应用令牌)
	 */
	private String APP_ID = "";
	/**
	 * Key/value map decoded from the unified-order XML reply; GetPrepayIdTask stores it and passes
	 * it to WXPayUtil.genPayReq.
	 */
	private Map<String, String> resultunifiedorder;

	/**
	 * Description: 初始化配置信息. <br/>
	 * 1.支付宝配置
	 */
	private void initConfig() {
		// Runs after registered has shown the progress dialog. onPreExecute is left empty so that
		// dialog is not shown a second time.
		new GetDataTask("", "findAlipayConfig", "attr") {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismisses the dialog from registered whether the load succeeds or fails.
				stopProgressDialog();
				if (StringUtil.empty(result)) {
					Utils.show(getApplicationContext(), "加载支付宝失败");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						// A flag of "0" is the only accepted success value; any other flag, a JSON
						// error or an empty reply shows the same failure toast.
						if ("0".equals(flag)) {
							JSONObject jdata = jo.getJSONObject("data");
							AlipayConfigAndroid config = JsonUtils.fromJson(
									jdata.toString(),
									AlipayConfigAndroid.class);
							RSA_PRIVATE = config.getPrivateKey();
							RSA_PUBLIC = config.getPublicKey();
							PARTNER = config.getPartner();
							SELLER = config.getPartnerName();
							// pay() must run only after the four static fields are assigned,
							// because getOrderInfo and sign read them.
							pay();
							Log.e("RSA_PUBLIC", RSA_PUBLIC);
							Log.e("PARTNER", PARTNER);
							Log.e("SELLER", SELLER);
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

	/**
	 * Description: 初始化控件和组件. <br/>
	 */
	private void initView() {
		// 提交支付按钮
		submit = (Button) findViewById(R.id.submit_pay);
		submit.setOnClickListener(this);
		// 支付方式
		payway = (RadioGroup) findViewById(R.id.zhifufangshi);

		card = (RadioButton) findViewById(R.id.yinlian);
		weixin = (RadioButton) findViewById(R.id.weixin);
		alipay = (RadioButton) findViewById(R.id.zhifubao);
		title = (TextView) findViewById(R.id.title);
		jiuzhenshijian = (TextView) findViewById(R.id.jiuzhenshijian);
		guahaojine = (TextView) findViewById(R.id.guahaojine);
		keshi = (TextView) findViewById(R.id.keshi);
		haobie = (TextView) findViewById(R.id.haobie);
		jishishijian = (TextView) findViewById(R.id.jishishijian);
		jiuzhenweizhi = (TextView) findViewById(R.id.jiuzhenweizhi);
		huanzhexingming = (TextView) findViewById(R.id.huanzhexingming);
		shenfenzhenghao = (TextView) findViewById(R.id.shenfenzhenghao);
		haisheng = (TextView) findViewById(R.id.haisheng);
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);

	}

	/**
	 * Description: 控件赋值. <br/>
	 */
	private void viewAssignment() {
		title.setText("待缴费挂号信息");
		try {
			// The visit time is parsed as yyyy-MM-dd so the weekday name can be inserted between
			// the date and the session description. If parsing fails, the visit-time field is left
			// unset.
			jiuzhenshijian.setText(bean.getVisittime() + " "
					+ weekSdf.format(dateSdf.parse(bean.getVisittime())) + " "
					+ bean.getClinictimedesc());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A missing fee displays "0.00元". The fee string is shown as-is and is parsed later by
		// run() and weixinPay.
		guahaojine
				.setText(bean.getCliniclocalregistfee() != null ? bean
						.getCliniclocalregistfee() + "元" : "0.00元");
		keshi.setText(bean.getDeptName() != null ? bean.getDeptName() : "");
		haobie.setText(bean.getCliniclabel() != null ? bean.getCliniclabel()
				: "");
		jiuzhenweizhi.setText(bean.getClinicposition() != null ? bean
				.getClinicposition() : "");
		huanzhexingming
				.setText(bean.getPatientname() != null ? bean.getPatientname()
						: "");
		shenfenzhenghao
				.setText(bean.getPatientidno() != null ? bean.getPatientidno()
						: "");
	}

	/**
	 * Description: 初始化数据. <br/>
	 */
	private void initData() {
		Intent intent = getIntent();
		// Requires intent extras holding a serializable "clinicBean"; without extras, getExtras()
		// returns null and this line throws.
		bean = (ClinicBean) intent.getExtras().getSerializable("clinicBean");
	}

	/**
	 * Description: 根据时间创建计时器. <br/>
	 */
	private void createTimer() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		long nowMills = calendar.getTime().getTime();
		try {
			// If the creation time cannot be parsed, the calendar keeps the current time, so the
			// user gets the full 20-minute window.
			calendar.setTime(sdf.parse(bean.getCliniccreatetime()));
		} catch (ParseException e) {
			e.printStackTrace();
		} // 创建时间

		long createMills = calendar.getTime().getTime();
		// Remaining seconds are the creation time plus 20 minutes, minus now. Example: created 5
		// minutes ago gives (1,200,000 − 300,000) / 1000 = 900. Anything older than 20 minutes
		// gives a negative value, so the first tick sends the timeout message.
		time = (int) ((CUSTIME + createMills - nowMills) / 1000);

		// 设置定时器和定时任务，并启动定时器
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		timer = new Timer();

		if (task != null) {
			task.cancel();
			task = null;
		}

		task = new TimerTask() {

			@Override
			public void run() {
				// The task only decides which message to post. The decrement happens in
				// handleMessage, so the display and the counter change together on the main
				// thread.
				if (time > 0) {
					handler.sendEmptyMessage(1);
				} else {
					time = 0;
					handler.sendEmptyMessage(2);
				}
			}
		};

		// First tick runs immediately, then once per second.
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_record_detail);
		handler = new Handler(this);
		initData();
		initView();
		viewAssignment();
		createTimer();
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks when the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 消息处理：倒计时、超时、支付宝结果和银联流水号
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Shows the current value before decrementing, so 900 is displayed first and 0 is
			// reached after 900 ticks.
			jishishijian.setText(TimeClockUtil.getClockTime(time));
			time--;
			break;
		case 2:
			haisheng.setVisibility(View.GONE);
			jishishijian.setText("缴费超时");
			// Stopping both the timer and the task means the timeout message is handled once.
			// submit_pay then refuses payment because time is 0.
			timer.cancel();
			timer.purge();
			timer = null;
			task.cancel();
			task = null;
			break;
		case SDK_PAY_FLAG: {
			// Result parses the raw string that PayTask.pay returned on the payment thread.
			Result resultObj = new Result((String) msg.obj);
			String resultStatus = resultObj.resultStatus;
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
				Toast.makeText(RegistrationRecordDetailNoPayActivity.this,
						"支付成功", Toast.LENGTH_SHORT).show();
				successPay(RegistrationRecordDetailActivity.class);
			} else {
				// 判断resultStatus 为非"9000"则代表可能支付失败
				// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(RegistrationRecordDetailNoPayActivity.this,
							"支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(RegistrationRecordDetailNoPayActivity.this,
							"支付失败", Toast.LENGTH_SHORT).show();

				}
			}
			break;
		}
		case UPPAY: {
			// Closes the dialog registered opened for the UnionPay path, whether or not a
			// transaction number arrived.
			stopProgressDialog();
			Log.e("银联异步线程进入", " " + msg.obj);
			// A null number comes from a failed request in run(); an empty one means the server
			// returned no body. Both show the network error dialog.
			if (msg.obj == null || ((String) msg.obj).length() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RegistrationRecordDetailNoPayActivity.this);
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
				/*************************************************
				 * * 步骤2：通过银联工具类启动支付插件
				 ************************************************/
				doStartUnionPayPlugin(RegistrationRecordDetailNoPayActivity.this,
						tn, mMode);
			}
		}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well; a plain Handler does
		// nothing there.
		return false;
	}

	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			// Stops the countdown before going back, so no tick posts to this finishing activity.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (task != null) {
				task.cancel();
				task = null;
			}
			Intent intent = new Intent(this, AppointRecordActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.submit_pay:
			// Payment is blocked once the countdown has reached zero or started negative.
			if (time <= 0) {
				Utils.show(getApplicationContext(), "付款超时！");
			} else {
				registered();
			}
			break;
		}
	}

	/**
	 * Description: 提交支付. <br/>
	 */
	private void registered() {
		// The id is -1 when no radio button is checked, which matches none of the cases below.
		int selectId = payway.getCheckedRadioButtonId();
		// progressDialog is an inherited field. It is created once and then reused for later
		// submits.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(RegistrationRecordDetailNoPayActivity.this);
			progressDialog.setMessage("正在启动支付控件...");
		}
		progressDialog.show();
		switch (selectId) {
		case R.id.weixin:
			initWechatConfig();
			break;
		case R.id.yinlian:
			// 此处判断页面传递过来的同一支付流水号是否为null
			// 如果不为空即可与上一笔支付是同一流水号，可直接支付即可，
			// 如果为空，则需要新建一个支付流水号本次挂号支付；
			Message msg = handler.obtainMessage();
			String no = bean.getPaymenttransno();
			// Reusing a transaction number the bean already carries skips the network request and
			// goes straight to the plugin via the handler.
			if (NaNN.isNotNull(no)) {
				msg.obj = no;
				msg.what = UPPAY;
				handler.sendMessage(msg);
			} else {
				// The transaction-number request does network I/O, so it runs on a separate thread
				// through this activity's run().
				new Thread(this).start();
			}
			break;
		case R.id.zhifubao:
			initConfig();
			break;
		}
	}

	/**
	 * Description: 子线程获取支付流水号
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		String fee = bean.getCliniclocalregistfee();
		// Parses the fee from yuan into fen. The fee must be a decimal string, and this parse
		// happens outside the try below. Math.round absorbs binary error: 0.29 × 100 gives
		// 28.999…, which rounds to 29. "12.5" becomes "1250".
		Double amount = Double.parseDouble(fee);
		amount = amount * 100;
		String txnAmt = String.valueOf(Math.round(amount));
		String tn = null;
		InputStream is = null;
		try {
			// 获取流水号
			// 拼接上次传递给后台数据
			StringBuffer url = new StringBuffer(URL + "appConsumeAction.do");
			// The order id is the clinic local index from getOutTradeNo, and WAY "0" marks the
			// payment as a registration.
			url.append("?orderId=").append(getOutTradeNo()).append("&txnAmt=")
					.append(txnAmt).append("&way=").append(WAY)
					.append("&tenantId=").append(tenantId);
			java.net.URL myURL = new java.net.URL(url.toString());
			URLConnection ucon = myURL.openConnection();
			// Only the connect timeout is set; reading the body has no timeout of its own.
			ucon.setConnectTimeout(2 * 60 * 1000);
			is = ucon.getInputStream();
			int i = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads the body byte by byte. The whole response text is taken as the transaction
			// number.
			while ((i = is.read()) != -1) {
				baos.write(i);
			}

			// Decodes with the platform default charset.
			tn = baos.toString();
			is.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("1111111111111111111111111111111111", e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.e("1111111111111111111111111111111111", "" + tn);
		// Always posts UPPAY, even when tn is still null after an exception, so handleMessage can
		// report the failure and close the dialog.
		Message msg = handler.obtainMessage();
		msg.obj = tn;
		msg.what = UPPAY;
		handler.sendMessage(msg);
	}

	/**
	 * Needs PARTNER, SELLER and RSA_PRIVATE from initConfig. It builds the order string, signs it,
	 * URL-encodes only the signature, and hands the result to PayTask on a new thread.
	 */
	public void pay() {
		// 订单
		String orderInfo = getOrderInfo("门诊挂号", "门诊挂号",
				bean.getCliniclocalregistfee());

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the payment UI finishes, so it runs off the main thread and
		// returns its result as an SDK_PAY_FLAG message.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(
						RegistrationRecordDetailNoPayActivity.this);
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
	 * Description: create the order info. 创建订单信息.
	 * 
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品详情
	 * @param price
	 *            商品金额 <br/>
	 */
	public String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + URL + "registerSynAction.do"
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// Every value is wrapped in double quotes and joined with &, for example
		// partner="P"&seller_id="S"&out_trade_no="N"… The trade number is the same index used for
		// the UnionPay and WeChat orders.
		return orderInfo;
	}

	/**
	 * Description: 获取外部流水号. <br/>
	 */
	public String getOutTradeNo() {
		// Returns the clinic local index, or an empty string before the bean has been loaded.
		return bean == null ? "" : bean.getCliniclocalindex();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended after the signature, so it is not part of the signed content.
		return "sign_type=\"RSA\"";
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with the private key loaded by initConfig, so it must run after that load
		// completes.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// ret is compared only with PLUGIN_NOT_FOUND. Any other return value is just logged.
		int ret = UPPayAssistEx.startPay(RegistrationRecordDetailNoPayActivity.this,
				null, null, tn, mode);
		if (ret == UPPayAssistEx.PLUGIN_NOT_FOUND) {
			// 需要重新安装控件
			Log.e("需要重新安装控件", " plugin not found or need upgrade!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RegistrationRecordDetailNoPayActivity.this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			// The button labelled 确定 starts the plugin installer; the one labelled 取消 only closes
			// the dialog.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							UPPayAssistEx
									.installUPPayPlugin(RegistrationRecordDetailNoPayActivity.this);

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

	/**
	 * 接收银联支付插件返回状态值(pay_result): 如果支付结果为success，【并不代表最终支付成功 请通过后台交易查询接口确认交易是否成功】 如果支付结果为fail，代表交易失败
	 * 如果支付结果为cancel，代表交易取消
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 当银联支付插件支付结束后，返回商户的onActivityResult函数中，商户需要在此函数中接收银联插件返回的支付结果
		 * ，并根据结果值结合【服务器端的支付结果后台交易通知】来判定最终的支付结果
		 ************************************************/
		if (data == null) {
			// Without result data there is no pay_result to read, so nothing happens and the page
			// stays open.
			return;
		}

		String payResult = data.getExtras().getString("pay_result");
		// Matches success, fail or cancel case-insensitively. Any other value leaves the page
		// unchanged.
		if (payResult.equalsIgnoreCase("success")) {
			successPay(RegistrationRecordDetailActivity.class);
		} else if (payResult.equalsIgnoreCase("fail")) {
			Toast.makeText(RegistrationRecordDetailNoPayActivity.this, "支付失败",
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (payResult.equalsIgnoreCase("cancel")) {
			Toast.makeText(RegistrationRecordDetailNoPayActivity.this, "取消支付",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Description: 支付成功后携带挂号信息跳转到指定页面. <br/>
	 */
	private void successPay(Class clazz) {
		Intent intent = new Intent();
		intent.setClass(RegistrationRecordDetailNoPayActivity.this, clazz);
		Bundle bundle = new Bundle();
		// Copies only the fields the next page displays into a new bean, with charge type "0",
		// rather than passing the original object along.
		ClinicBean clinicBean = new ClinicBean();
		clinicBean.setPatientid(bean.getPatientid());
		clinicBean.setVisittime(bean.getVisittime());
		clinicBean.setCliniclocalregistfee(bean.getCliniclocalregistfee());
		clinicBean.setCliniclabel(bean.getCliniclabel());
		clinicBean.setPatientname(bean.getPatientname());
		clinicBean.setClinictimedesc(bean.getClinictimedesc());
		clinicBean.setClinicposition(bean.getClinicposition());
		clinicBean.setPatientidno(bean.getPatientidno());
		clinicBean.setDeptName(bean.getDeptName());
		clinicBean.setChargeType("0");
		bundle.putSerializable("clinicBean", clinicBean);
		intent.putExtras(bundle);
		RegistrationRecordDetailNoPayActivity.this.startActivity(intent);
		// Finishing removes the unpaid page, so going back does not return to a registration that
		// is already paid.
		RegistrationRecordDetailNoPayActivity.this.finish();
	}

	/**
	 * Description: 加载微信参数. <br/>
	 */
	private void initWechatConfig() {
		new GetDataTask("", "wechatConfig", "attr") {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String result) {
				// Dismisses the submit dialog before the result is checked. GetPrepayIdTask then
				// shows its own dialog.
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
							// Writes into the shared static Constants fields. weixinPay and
							// GetPrepayIdTask read them afterwards.
							Constants.APP_ID = config.getAppid();
							Constants.ACCESS_TOKEN = config.getAccessToken();
							Constants.APP_SECRET = config.getAppsecret();
							Constants.PARTNER_ID = config.getPartnerId();
							Constants.PARTNER_KEY = config.getPartnerKey();
							Constants.IP = config.getIp();
							Log.e("微信config", config.getAppid());
							Log.e("微信config", Constants.APP_ID);
							Log.e("微信config", Constants.PARTNER_ID);
							// The WeChat order number is the same clinic local index used by the
							// other channels.
							weixinPay("门诊挂号", getOutTradeNo(),
									bean.getCliniclocalregistfee());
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
	 * Description: 微信支付. <br/>
	 */
	private void weixinPay(String clinicLabel, String paymentBillNo,
			String clinicPrice) {
		// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
		msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
		// Registers the app id loaded a moment earlier, before any request is sent.
		msgApi.registerApp(Constants.APP_ID);
		wxPayParams.setApiKey(Constants.PARTNER_KEY);
		wxPayParams.setAppId(Constants.APP_ID);
		wxPayParams.setBody(clinicLabel);// 商品描述
		wxPayParams.setMchId(Constants.PARTNER_ID);// 商户号
		wxPayParams.setNotifyUrl(URL + "WXRegisterSynAction.do");// 接收微信支付异步通知回调地址
		wxPayParams.setOutTradeNo(paymentBillNo);// 商户订单号
		wxPayParams.setSpbillCreateIp(Constants.IP);// 订单生成的机器
															// IP
		wxPayParams.setNonceStr(WXPayUtil.genNonceStr());// 随机字符串
		// ----------------------------------------------------------------
		BigDecimal total = new BigDecimal(clinicPrice);
		if (total != null) {
			// 乘以100变成分
			total = total.multiply(new BigDecimal(100));
		}
		wxPayParams.setTotalFee(total.intValue() + "");// 总金额
		// 支付类型：APP
		wxPayParams.setTradeType("APP");
		// The unified-order request is network I/O, so it runs in an AsyncTask.
		GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		getPrepayId.execute();
	}

	/**
	 * 异步调用微信下单接口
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
			// The unified-order reply is stored in the field, then used to build the PayReq.
			resultunifiedorder = result;
			Log.e("resultunifiedorder", result.toString());
			// 预支付成功
			WXPayUtil.genPayReq(req, resultunifiedorder, wxPayParams);
			msgApi.registerApp(Constants.APP_ID);
			msgApi.sendReq(req);
			Utils.show(getApplicationContext(), "正在请求支付，请稍后……");
			// After handing the request to WeChat, the app opens MainActivity without waiting for
			// a result.
			Intent intent = new Intent(
					RegistrationRecordDetailNoPayActivity.this, MainActivity.class);
			RegistrationRecordDetailNoPayActivity.this.startActivity(intent);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {

			String url = String
					.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			// Builds the request body from wxPayParams, which weixinPay fully populated before
			// starting this task.
			String entity = WXPayUtil.genProductArgs(wxPayParams);
			Log.e("orion", entity);
			byte[] buf = Util.httpPost(url, entity);
			String content = new String(buf);
			Log.e("orion", content);
			// The reply is XML and is decoded into a key/value map for onPostExecute.
			Map<String, String> xml = WXPayUtil.decodeXml(content);
			return xml;
		}
	}
}
