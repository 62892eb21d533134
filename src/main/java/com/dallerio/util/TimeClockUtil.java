/*
 * Formats a count of seconds as minutes and seconds; for example, 125 gives "02:05".
 */
package com.dallerio.util;

/**
 * 倒计时显示
 */
public class TimeClockUtil {

	/** 秒数转为 "mm:ss" */
	public static String getClockTime(int seconds) {
		// Negative counts show as "00:00". Minutes above 99 widen the field, so 6000 gives
		// "100:00".
		if (seconds < 0) {
			seconds = 0;
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
