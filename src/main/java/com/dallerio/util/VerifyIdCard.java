/*
 * Validates 18-character ID numbers by format, birth date and check character, and extracts the
 * birth date. verify requires all three checks to pass, while getBirthDateFromCard uses only the
 * date part.
 */
package com.dallerio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 校验18位居民身份证号：长度、出生日期、校验码
 */
public class VerifyIdCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean verify(String idNo) {
		// Seventeen digits followed by a digit or an X in either case.
		if (idNo == null || !idNo.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		if (parseBirthDate(idNo) == null) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum mod 11 picks the expected check character. For example, a sum of 136
		// gives 136 % 11 = 4, so the last character must be '8'.
		return CHECK_CODES[sum % 11] == Character.toUpperCase(idNo.charAt(17));
	}

	/** 出生日期 yyyy-MM-dd */
	public static String getBirthDateFromCard(String idNo) {
		Date date = parseBirthDate(idNo);
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static Date parseBirthDate(String idNo) {
		if (idNo == null || idNo.length() < 14) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing rejects impossible dates such as 19800230 instead of rolling them over
		// into the next month.
		format.setLenient(false);
		try {
			Date date = format.parse(idNo.substring(6, 14));
			// Dates in the future, and years starting with 0, count as invalid.
			return date.after(new Date()) || idNo.charAt(6) < '1' ? null : date;
		} catch (ParseException e) {
			return null;
		}
	}
}
