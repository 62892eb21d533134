/*
 * Builds date ranges around today as maps with the keys visitDateStart and visitDateEnd, both
 * formatted yyyy-MM-dd. Only the date part of each Calendar matters.
 */
package com.dallerio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 查询的时间段，visitDateStart 与 visitDateEnd（yyyy-MM-dd）
 */
public class TimeFormatUtil {

	private static Map<String, String> range(Calendar start, Calendar end) {
		// Each call creates its own formatter, because SimpleDateFormat keeps mutable state and is
		// not safe to share between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Map<String, String> map = new HashMap<String, String>();
		map.put("visitDateStart", format.format(start.getTime()));
		map.put("visitDateEnd", format.format(end.getTime()));
		return map;
	}

	/** 本月第一天到最后一天 */
	public static Map<String, String> getCurrentMonth() {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = Calendar.getInstance();
		// getActualMaximum gives the real last day of the month, for example 29 in February of a
		// leap year.
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		return range(start, end);
	}

	/** 本季度第一天到最后一天 */
	public static Map<String, String> getFirstAndLastDateOfSeason() {
		Calendar start = Calendar.getInstance();
		// Integer division rounds down to the first month of the quarter. For example, May (4)
		// gives 4 / 3 * 3 = 3, which is April.
		start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3);
		start.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) start.clone();
		// Two months after the first month of a quarter is its last month. For example, April plus
		// two is June, whose last day is 30.
		end.add(Calendar.MONTH, 2);
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		return range(start, end);
	}

	/** 去年一月一日到今年十二月三十一日 */
	public static Map<String, String> getCurrAndLastYearFirst() {
		Calendar start = Calendar.getInstance();
		// Only the year changes here; the month and day are then pinned, giving January 1 of last
		// year.
		start.add(Calendar.YEAR, -1);
		start.set(Calendar.MONTH, Calendar.JANUARY);
		start.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = Calendar.getInstance();
		end.set(Calendar.MONTH, Calendar.DECEMBER);
		end.set(Calendar.DAY_OF_MONTH, 31);
		return range(start, end);
	}
}
