/*
 * Writes error-level Android log lines; a null message is logged as "null".
 */
package com.dallerio.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
