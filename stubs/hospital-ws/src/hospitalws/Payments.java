/*
 * Part of the hospital web-service replacement (see HospitalServer): outpatient bills not yet paid, the
 * payment records the app adds before it calls a payment service, the payment services' configuration
 * (Alipay with a key pair made when the server starts, WeChat), the guidance messages of a paid receipt,
 * and the phone pay server's UnionPay order (appConsumeAction.do), which answers a transaction number.
 * No payment is ever confirmed here: the payment services are stand-ins that answer unpaid.
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.util.Base64;

import static hospitalws.HospitalServer.fail;
import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;
import static hospitalws.HospitalServer.where;

public class Payments implements HospitalServer.Feature {

	/** The visits with their items: visitNo, patientId, clinicLabel, visitDate, paid, items[] (a test may mark one paid). */
	public static JsonArray visits;
	/** The payment records added by the app (paymentAdd), with the UnionPay transaction number once asked (read by tests). */
	public static JsonArray payments;
	/** The UnionPay orders received: orderId, txnAmt (fen), way, tenantId, tn (read by tests). */
	public static JsonArray unionPayOrders;
	static JsonArray guidance;
	static JsonObject alipay;
	static JsonObject wechat;

	@Override
	public void register(HospitalServer server) {
		JsonObject seed = HospitalServer.seed("payments");
		visits = seed.getAsJsonArray("visits");
		for (JsonElement e : visits) {
			JsonObject visit = e.getAsJsonObject();
			visit.addProperty("visitDate", LocalDate.now().minusDays(visit.remove("daysAgo").getAsLong()).toString());
		}
		guidance = seed.getAsJsonArray("guidance");
		wechat = seed.getAsJsonObject("wechat");
		alipay = seed.getAsJsonObject("alipay");
		KeyPair keys = rsaKeyPair();
		alipay.addProperty("privateKey", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
		alipay.addProperty("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		payments = new JsonArray();
		unionPayOrders = new JsonArray();

		// the patient's visits with bills not yet paid
		server.on("getNeetPayClinics", r -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : where(visits, "patientId", str(r, "patientId"))) {
				JsonObject visit = e.getAsJsonObject();
				if (!visit.get("paid").getAsBoolean()) {
					JsonObject row = new JsonObject();
					row.addProperty("CLINICLABEL", str(visit, "clinicLabel"));
					row.addProperty("VISITDATE", str(visit, "visitDate"));
					row.addProperty("VISITNO", str(visit, "visitNo"));
					found.add(row);
				}
			}
			return ok(found);
		});

		// the items not yet paid of one visit and their sum; none when the visit is paid, a refusal
		// (with the empty data) when the patient has no such visit
		server.on("getMZFYList", r -> {
			JsonObject visit = unpaidVisit(str(r, "patientId"), str(r, "visitNo"));
			JsonObject data = new JsonObject();
			if (where(where(visits, "visitNo", str(r, "visitNo")), "patientId", str(r, "patientId")).size() == 0) {
				JsonObject refused = HospitalServer.refusal("没有该次就诊");
				refused.add("data", data);
				return refused.toString();
			}
			data.add("mzfyItem", visit == null ? new JsonArray() : visit.getAsJsonArray("items"));
			data.addProperty("sumCosts", visit == null ? "0.00" : sum(visit).toPlainString());
			return ok(data);
		});

		// a payment record for a visit's whole bill, before the payment service is called (not paid yet)
		server.on("paymentAdd", r -> {
			JsonObject visit = unpaidVisit(str(r, "patientId"), str(r, "paymentItem"));
			if (visit == null) {
				return fail("没有待缴费的就诊");
			}
			if (str(r, "paymentBillNo").isEmpty()) {
				return fail("缺少支付单号");
			}
			if (str(r, "paymenAmount").isEmpty() || new BigDecimal(str(r, "paymenAmount")).compareTo(sum(visit)) != 0) {
				return fail("支付金额与费用不符");
			}
			JsonObject payment = r.deepCopy();
			String paymentId = "PAY" + String.format("%06d", payments.size() + 1);
			payment.addProperty("paymentId", paymentId);
			payment.addProperty("paymentStatus", "0");
			payments.add(payment);
			JsonObject data = new JsonObject();
			data.addProperty("paymentId", paymentId);
			return ok(data);
		});

		server.on("findAlipayConfig", r -> ok(alipay));

		server.on("wechatConfig", r -> ok(wechat));

		// the guidance messages ("type;text") of a paid receipt
		server.on("getMessageReminder", r -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : where(guidance, "rcptNo", str(r, "rcptNo"))) {
				if (str(e.getAsJsonObject(), "patientId").equals(str(r, "patientId"))) {
					JsonObject msg = new JsonObject();
					msg.addProperty("msgContent", str(e.getAsJsonObject(), "msgContent"));
					found.add(msg);
				}
			}
			return ok(found);
		});

		// the phone pay server: a UnionPay order (amount in fen) answers its transaction number, "" when refused
		server.onPhone("appConsumeAction.do", r -> {
			String orderId = str(r, "orderId");
			String txnAmt = str(r, "txnAmt");
			if (orderId.isEmpty() || !txnAmt.matches("[1-9][0-9]*")) {
				return "";
			}
			String tn = "TN" + orderId + "A" + txnAmt;
			JsonObject order = r.deepCopy();
			order.addProperty("tn", tn);
			unionPayOrders.add(order);
			for (JsonElement e : where(payments, "paymentBillNo", orderId)) {
				e.getAsJsonObject().addProperty("paymentTransNo", tn);
			}
			return tn;
		});
	}

	private static JsonObject unpaidVisit(String patientId, String visitNo) {
		for (JsonElement e : where(visits, "visitNo", visitNo)) {
			JsonObject visit = e.getAsJsonObject();
			if (str(visit, "patientId").equals(patientId) && !visit.get("paid").getAsBoolean()) {
				return visit;
			}
		}
		return null;
	}

	private static BigDecimal sum(JsonObject visit) {
		BigDecimal sum = new BigDecimal("0.00");
		for (JsonElement item : visit.getAsJsonArray("items")) {
			sum = sum.add(new BigDecimal(str(item.getAsJsonObject(), "COSTS")));
		}
		return sum;
	}

	private static KeyPair rsaKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
