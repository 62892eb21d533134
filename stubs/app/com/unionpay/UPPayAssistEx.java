/*
 * Stand-in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx). The UnionPay billing service and its plugin
 * cannot be had here and are not rebuilt: the plugin is never found, so no payment goes through, and installing it
 * does nothing.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
	public static final int PLUGIN_NOT_FOUND = -1;

	/** The plugin is not installed: nothing is paid. */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		return PLUGIN_NOT_FOUND;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
