/*
 * Treats null, blank text and the word "null" in any case as empty, with surrounding spaces
 * ignored, so " NULL " counts as empty.
 */
package com.dallerio.util;

/**
 * 判断字符串是否为空（null、""、"null"）
 */
public class NaNN {

	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}
}
