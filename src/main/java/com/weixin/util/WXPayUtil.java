/*
 * Builds signed WeChat Pay messages. genProductArgs turns WXPayParams into the signed
 * unified-order XML, and decodeXml reads the reply into a map. genPayReq then takes prepay_id from
 * that map to fill and sign the request that starts payment. Both signatures come from genSign
 * over a map sorted by name, and md5 supplies the hex digest used for signatures and nonces alike.
 */
package com.weixin.util;

import java.io.StringReader;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

import android.util.Log;
import android.util.Xml;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.weixin.bean.WXPayParams;

/**
 * 微信支付：统一下单参数、签名、调起支付的请求与应答解析
 * 签名规则：参数按名字排序，空值不参与，拼成 k1=v1&k2=v2&key=商户秘钥 后取 MD5 大写
 */
public class WXPayUtil {

	private static final String TAG = "WXPayUtil";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 32 位随机字符串 */
	public static String genNonceStr() {
		// The hex MD5 of a random long and the current nanosecond count, so always 32 lowercase
		// hex characters.
		return md5(String.valueOf(RANDOM.nextLong()) + System.nanoTime());
	}

	/** 统一下单请求的 XML（含签名） */
	public static String genProductArgs(WXPayParams params) {
		// A TreeMap keeps the names sorted, which genSign depends on.
		Map<String, String> args = new TreeMap<String, String>();
		args.put("appid", params.getAppId());
		args.put("body", params.getBody());
		args.put("mch_id", params.getMchId());
		args.put("nonce_str", params.getNonceStr());
		args.put("notify_url", params.getNotifyUrl());
		args.put("out_trade_no", params.getOutTradeNo());
		args.put("spbill_create_ip", params.getSpbillCreateIp());
		args.put("total_fee", params.getTotalFee());
		args.put("trade_type", params.getTradeType());
		// sign is added after the signature is computed, so it is never part of its own input.
		// toXml then writes it with the other fields in name order.
		args.put("sign", genSign(args, params.getApiKey()));
		return toXml(args);
	}

	/** 用统一下单的应答（prepay_id）填好调起微信支付的请求 */
	public static void genPayReq(PayReq req, Map<String, String> result, WXPayParams params) {
		req.appId = params.getAppId();
		req.partnerId = params.getMchId();
		req.prepayId = result.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		// A fresh nonce, not the one sent with the order.
		req.nonceStr = genNonceStr();
		// Seconds since the epoch, as a string.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		// These lowercase names, not the PayReq field names, are what the signature covers.
		Map<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		req.sign = genSign(signParams, params.getApiKey());
	}

	/** 解析微信应答的 XML；内容为空或无法解析时返回空表 */
	public static Map<String, String> decodeXml(String content) {
		Map<String, String> xml = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// The root element "xml" is skipped, so each child becomes one entry; for example,
				// <return_code>SUCCESS</return_code> gives return_code=SUCCESS.
				if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
					xml.put(parser.getName(), parser.nextText());
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Null content, or an element that holds other elements, throws. The map then keeps
			// whatever was read before the exception.
			Log.e(TAG, "decodeXml: " + e.getMessage());
		}
		return xml;
	}

	private static String genSign(Map<String, String> sorted, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			// Null and empty values are left out entirely.
			if (e.getValue() != null && e.getValue().length() > 0) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		// The key always comes last. For example, {appid=a, body="", mch_id=m} with key K signs
		// "appid=a&mch_id=m&key=K".
		sb.append("key=").append(key);
		// Upper-cased, unlike the lowercase hex from genNonceStr.
		return md5(sb.toString()).toUpperCase();
	}

	private static String toXml(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue();
			// & is replaced first so that the & inside the later entities is not escaped again.
			v = v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append('<').append(e.getKey()).append('>').append(v)
					.append("</").append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking makes negative bytes print as two hex digits; for example, -1 prints as
				// ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
