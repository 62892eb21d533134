/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask). The Alipay billing service cannot be had here
 * and is not rebuilt: this class only answers the calls the app makes, and no payment ever goes through. pay()
 * answers with the result string of an order that was not paid (resultStatus 6001, not "9000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** The order is never paid: the answer carries resultStatus 6001 (payment not completed). */
	public String pay(String payInfo) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}

	/** No Alipay account is present on this device. */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		// This is a fixed string, where the Alipay SDK answers with its own version.
		return "stand-in";
	}
}
