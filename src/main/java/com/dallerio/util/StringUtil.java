/*
 * String checks that count whitespace-only text as empty, plus the first letter of a string's
 * pinyin.
 */
package com.dallerio.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 为 null 或去掉空白后为 "" */
	public static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(String s) {
		return empty(s);
	}

	public static boolean notEmpty(String s) {
		return !empty(s);
	}

	/**
	 * 首字的拼音首字母（小写）；非汉字时为该字符本身
	 */
	public static String getPinYinHeadChar(String s) {
		if (empty(s)) {
			return "";
		}
		// Leading whitespace is skipped, so the first non-blank character is the one used.
		char c = s.trim().charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			// For a character with several readings, the first reading is used and only its first
			// letter is kept; for example, "zhang1" gives "z".
			return pinyin[0].substring(0, 1);
		}
		// Characters with no pinyin, such as Latin letters or digits, come back lowercased; for
		// example, "Abc" gives "a".
		return String.valueOf(c).toLowerCase();
	}
}
