/*
 * Extracts the payment status code from the raw string a payment call returns. It splits on ';'
 * and keeps the text between '={' and the closing '}'; for example, resultStatus={9000};memo={}
 * sets resultStatus to 9000.
 */
package com.dallerio.pay.activity;

import android.text.TextUtils;

/**
 * 支付宝支付结果：解析 PayTask.pay 返回的字符串
 * 形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {
	public String resultStatus;// 结果状态码，"9000" 为支付成功

	public Result(String rawResult) {
		// Null or empty input leaves resultStatus null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	// 取出 key={value} 中的 value
	private String getValue(String content, String key) {
		// Returns null unless the content is exactly key={...}; for example, resultStatus=9000
		// without braces yields null.
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return null;
		}
		return content.substring(prefix.length(), content.length() - 1);
	}
}
