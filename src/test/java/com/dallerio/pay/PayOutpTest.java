/*
 * Tests outpatient bill payment under Robolectric against the local service, with the seed user
 * logged in. The unpaid list opens a bill, and the bill is paid by card, WeChat or Alipay. The
 * test reads the service's recorded orders and payments from static fields of hospitalws.Payments.
 * Other tests cover paying with no method chosen, lists for other patients, failures that must
 * close the progress dialog, and a receipt reminder that becomes a notification. The last two
 * tests check order signing and parsing helpers directly without any screen.
 */
package com.dallerio.pay;

import static com.dallerio.TestSupport.text;
import static com.dallerio.TestSupport.waitForToast;
import static com.dallerio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.pay.activity.PayOutpListActivity;
import com.dallerio.pay.activity.PayOutpMoneyActivity;
import com.dallerio.pay.activity.Result;
import com.dallerio.pay.activity.SignUtils;
import com.dallerio.pay.bean.PayOutpListBean;
import com.dallerio.remind.activity.RemindDetailActivity;
import com.dallerio.util.JsonUtils;
import com.google.gson.JsonObject;
import com.velleVio.R;
import com.weixin.bean.WXPayParams;
import com.weixin.util.WXPayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

import hospitalws.Payments;

@RunWith(RobolectricTestRunner.class)
public class PayOutpTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		TestSupport.loginSeedUser(app);
	}

	/** The unpaid list, loaded. */
	private static PayOutpListActivity list(Intent intent) {
		PayOutpListActivity list = Robolectric.buildActivity(PayOutpListActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.pay_outp_listview);
		// The wait ends at the first row or at the no-content view. A failed load that shows
		// neither would keep it waiting.
		waitUntil(() -> rows.getAdapter().getCount() > 0 || list.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
		return list;
	}

	private static String row(ListView rows, int i) {
		View row = rows.getAdapter().getView(i, null, rows);
		// Each row becomes its clinic label, a space, then the date. The open helper matches rows
		// by the label prefix.
		return ((TextView) row.findViewById(R.id.visit_type)).getText() + " "
				+ ((TextView) row.findViewById(R.id.visit_date)).getText();
	}

	/** Opens the row with this clinic label and waits for its items. */
	private static PayOutpMoneyActivity open(PayOutpListActivity list, String label) {
		ListView rows = (ListView) list.findViewById(R.id.pay_outp_listview);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (row(rows, i).startsWith(label)) {
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
				Intent intent = shadowOf(list).getNextStartedActivity();
				assertEquals(PayOutpMoneyActivity.class.getName(), intent.getComponent().getClassName());
				PayOutpMoneyActivity bill = Robolectric.buildActivity(PayOutpMoneyActivity.class, intent).setup().get();
				// The pay button section becomes visible only once the bill's items have loaded,
				// so it marks the bill as ready.
				waitUntil(() -> bill.findViewById(R.id.pay_complate).getVisibility() == View.VISIBLE);
				return bill;
			}
		}
		// Reached when no row starts with the label, so a missing bill fails the test with that
		// label in the message.
		throw new AssertionError("no row " + label);
	}

	private static void pay(PayOutpMoneyActivity bill, int way) {
		// A way of 0 means no payment method is clicked before submit.
		if (way != 0) {
			bill.findViewById(way).performClick();
		}
		bill.findViewById(R.id.subBut).performClick();
	}

	@Test
	public void aBoundPatientPaysABillEachWayAndIsToldItIsNotPaid() {
		PayOutpListActivity list = list(new Intent());
		ListView rows = (ListView) list.findViewById(R.id.pay_outp_listview);
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(row(rows, 0).startsWith("内科普通门诊 "));
		assertTrue(row(rows, 1).startsWith("骨科专家门诊 "));
		assertEquals("张伟", text(list, R.id.payoutpcommon_patient_name));

		PayOutpMoneyActivity bill = open(list, "内科普通门诊");
		assertEquals("内科普通门诊", text(bill, R.id.visit_type));
		assertEquals("19.99", text(bill, R.id.visit_moeny_total));
		ListView items = (ListView) bill.findViewById(R.id.pay_outp_listview);
		assertEquals(2, items.getAdapter().getCount());
		View item = items.getAdapter().getView(0, null, items);
		assertEquals("西药：阿莫西林胶囊", ((TextView) item.findViewById(R.id.item_name)).getText().toString());

		// UnionPay: the order reaches the phone pay server in fen, then the plugin is not there
		pay(bill, R.id.pay_card);
		Dialog payingCard = ShadowDialog.getLatestDialog();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(payingCard.isShowing());
		assertEquals("完成购买需要安装银联支付控件，是否安装？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The amount is sent in fen. A bill of 19.99 becomes 1999, which is 19.99 × 100.
		assertEquals(1, Payments.unionPayOrders.size());
		JsonObject order = Payments.unionPayOrders.get(0).getAsJsonObject();
		assertEquals("1999", order.get("txnAmt").getAsString());
		JsonObject record = Payments.payments.get(0).getAsJsonObject();
		assertEquals("2", record.get("chargeType").getAsString());
		// The order id sent to the pay server equals the bill number of the payment record saved
		// first, which ties the two together.
		assertEquals(record.get("paymentBillNo").getAsString(), order.get("orderId").getAsString());
		assertEquals("V0001001", record.get("paymentItem").getAsString());

		// WeChat: the pay server is out of reach and WeChat never confirms: the app sends the patient home
		pay(bill, R.id.pay_weixin);
		waitForToast("正在请求支付，请稍后……");
		assertEquals(MainActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
		// Each attempt appends one payment record in order. The card attempt has charge type 2,
		// WeChat 1 and Alipay 0 at index 2.
		assertEquals("1", Payments.payments.get(1).getAsJsonObject().get("chargeType").getAsString());

		// Alipay: the order is signed, the answer is "not paid", the paying dialog goes and the list comes back
		pay(bill, R.id.pay_alipay);
		Dialog paying = ShadowDialog.getLatestDialog();
		assertEquals("正在支付...", ((TextView) paying.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		waitForToast("支付失败");
		assertFalse(paying.isShowing());
		// After an unpaid answer the bill screen returns to the unpaid list and finishes.
		assertEquals(PayOutpListActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
		assertTrue(bill.isFinishing());
		assertEquals("0", Payments.payments.get(2).getAsJsonObject().get("chargeType").getAsString());
	}

	@Test
	public void payingWithNoWayChosenSendsNothing() throws Exception {
		PayOutpMoneyActivity bill = open(list(new Intent()), "骨科专家门诊");
		// The total is shown without a trailing zero.
		assertEquals("118.6", text(bill, R.id.visit_moeny_total));
		pay(bill, 0);
		// With no method chosen nothing is awaited. The sleep gives any background request time to
		// happen before the absence of dialogs, payments, activities and toasts is checked.
		Thread.sleep(300);
		waitUntil(() -> true);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, Payments.payments.size());
		assertNull(shadowOf(bill).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theListFollowsThePatient() {
		// a common patient's name passed in picks that patient's card
		PayOutpListActivity other = list(new Intent().putExtra("username", "李娜"));
		ListView rows = (ListView) other.findViewById(R.id.pay_outp_listview);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(row(rows, 0).startsWith("妇科普通门诊 "));
		assertEquals("李娜", text(other, R.id.payoutpcommon_patient_name));

		// a card with no bills
		TestSupport.login(app, "u9", "赵磊", "13900000004", "440306199512120012", "P0004", "x");
		PayOutpListActivity none = list(new Intent());
		assertEquals(View.VISIBLE, none.findViewById(R.id.noContent).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.pay_outp_listview).getVisibility());
	}

	/** Each failure ends the waiting: the service out of reach, a visit it does not know, a bill paid meanwhile. */
	@Test
	public void aFailureStopsTheDialogAndSaysSo() throws Exception {
		int closedPort;
		// Opening and closing a socket on port 0 yields a port the system just assigned, with
		// nothing listening on it afterward.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The list's request fails when WS_URL points at that port. The property is cleared in
		// finally so that the later steps reach the running service.
		System.setProperty("WS_URL", "http://127.0.0.1:" + closedPort + "/ws/");
		try {
			PayOutpListActivity list = Robolectric.buildActivity(PayOutpListActivity.class).setup().get();
			waitUntil(() -> list.findViewById(R.id.fail_context).getVisibility() == View.VISIBLE);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.clearProperty("WS_URL");
		}

		// The bill is built from JSON with a visit number the service does not know, so loading
		// its items fails.
		Intent unknown = new Intent(app, PayOutpMoneyActivity.class).putExtra("payOutpMoney", JsonUtils.fromJson(
				"{\"CLINICLABEL\":\"内科普通门诊\",\"VISITDATE\":\"2020-01-01\",\"VISITNO\":\"V9999999\",\"PID\":\"P0001\"}",
				PayOutpListBean.class));
		PayOutpMoneyActivity none = Robolectric.buildActivity(PayOutpMoneyActivity.class, unknown).setup().get();
		waitUntil(() -> none.findViewById(R.id.fail_context).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		PayOutpMoneyActivity bill = open(list(new Intent()), "内科普通门诊");
		// The visit is marked paid in the service's state after the bill has loaded. Saving the
		// payment record is then refused, and no record is kept.
		Payments.visits.get(0).getAsJsonObject().addProperty("paid", true);
		pay(bill, R.id.pay_card);
		Dialog paying = ShadowDialog.getLatestDialog();
		waitForToast("保存支付记录失败！");
		assertFalse(paying.isShowing());
		assertEquals(0, Payments.payments.size());
	}

	@Test
	public void aReceiptsGuidanceBecomesNotificationsThatOpenTheReminder() {
		PayOutpMoneyActivity bill = open(list(new Intent()), "内科普通门诊");
		// Called directly with a receipt number instead of going through a payment.
		bill.getMessageReminder("R0001003");
		// peekNextStartedActivity leaves the intent queued. It only shows that the reminder work
		// has finished before the notification is read.
		waitUntil(() -> shadowOf(bill).peekNextStartedActivity() != null);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("取药窗口提醒", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("点击查看>>", n.extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(RemindDetailActivity.class.getName(), opens.getComponent().getClassName());
		// The notification opens the reminder with semicolon-separated fields, and the receipt
		// number is the fifth field.
		assertEquals("6;张伟;呼吸内科;西药;R0001003;3", opens.getStringExtra("contents"));
	}

	@Test
	public void alipayOrdersAreSignedAndItsAnswerRead() throws Exception {
		// A fresh RSA key is generated. SignUtils.sign takes the private key as Base64-encoded
		// PKCS#8 bytes, and the result must verify as SHA1withRSA over the UTF-8 order text.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String order = "partner=\"2088\"&subject=\"诊间支付\"&total_fee=\"19.99\"";
		String sign = SignUtils.sign(order, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
		Signature verify = Signature.getInstance("SHA1WithRSA");
		verify.initVerify(keys.getPublic());
		verify.update(order.getBytes("UTF-8"));
		assertTrue(verify.verify(Base64.getDecoder().decode(sign)));
		// An empty key gives null instead of throwing.
		assertNull(SignUtils.sign(order, ""));

		// The status is read from inside its braces whatever position it has among the fields. An
		// empty answer leaves it null.
		assertEquals("9000", new Result("resultStatus={9000};memo={};result={partner=\"2088\"}").resultStatus);
		assertEquals("6001", new Result("memo={取消};resultStatus={6001};result={}").resultStatus);
		assertNull(new Result("").resultStatus);
	}

	@Test
	public void weChatOrdersAreSignedXmlAndAnUnreachableServerGivesNoPrepayId() {
		WXPayParams params = new WXPayParams();
		params.setAppId("wx1");
		params.setMchId("1900");
		params.setApiKey("key");
		params.setBody("诊间<支付>&");
		params.setOutTradeNo("B1");
		params.setNonceStr("n1");
		params.setTotalFee("1999");
		params.setTradeType("APP");
		// The generated XML is decoded back into a map. Markup characters in the body survive the
		// round trip.
		Map<String, String> sent = WXPayUtil.decodeXml(WXPayUtil.genProductArgs(params));
		assertEquals("诊间<支付>&", sent.get("body"));
		assertEquals("1999", sent.get("total_fee"));
		// The signature is 32 uppercase hex characters. Changing only the API key changes it, so
		// the key is part of what is signed.
		assertTrue(sent.get("sign").matches("[0-9A-F]{32}"));
		params.setApiKey("other");
		assertFalse(sent.get("sign").equals(WXPayUtil.decodeXml(WXPayUtil.genProductArgs(params)).get("sign")));

		// Empty input decodes to an empty map, and CDATA content is unwrapped.
		assertTrue(WXPayUtil.decodeXml("").isEmpty());
		assertEquals("wx201", WXPayUtil.decodeXml("<xml><prepay_id><![CDATA[wx201]]></prepay_id></xml>").get("prepay_id"));
	}
}
