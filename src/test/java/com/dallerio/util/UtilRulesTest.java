/*
 * Checks standalone helpers with plain JUnit and no Android runtime: identity-number validation,
 * blank-string rules, pinyin initials of department names, and date ranges built from the current
 * clock.
 */
package com.dallerio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class UtilRulesTest {

	@Test
	public void idNumbersAreCheckedByLengthBirthDateAndCheckDigit() {
		assertTrue(VerifyIdCard.verify("110105198001011238"));
		// A lower-case x is accepted as the check character.
		assertTrue(VerifyIdCard.verify("31010419900303456x"));
		assertFalse("check digit", VerifyIdCard.verify("110105198001011237"));
		assertFalse("length", VerifyIdCard.verify("11010519800101123"));
		assertFalse("birth date 1980-02-30", VerifyIdCard.verify("110105198002301236"));
		assertFalse(VerifyIdCard.verify(null));
		assertEquals("1980-01-01", VerifyIdCard.getBirthDateFromCard("110105198001011238"));
	}

	@Test
	public void blankAndNullStringsCountAsEmpty() {
		assertTrue(StringUtil.empty("  "));
		assertTrue(StringUtil.isEmpty(null));
		assertTrue(StringUtil.notEmpty("{}"));
		assertTrue(NaNN.isNull("null"));
		assertTrue(NaNN.isNotNull("P0001"));
	}

	@Test
	public void departmentsAreIndexedByThePinyinInitialOfTheirFirstCharacter() {
		assertEquals("n", StringUtil.getPinYinHeadChar("内科"));
		assertEquals("e", StringUtil.getPinYinHeadChar("儿科"));
		// A leading Latin letter gives itself back in lower case.
		assertEquals("c", StringUtil.getPinYinHeadChar("CT室"));
	}

	@Test
	public void searchPeriodsRunFromTheirFirstToTheirLastDay() {
		Map<String, String> season = TimeFormatUtil.getFirstAndLastDateOfSeason();
		// The result depends on today's date, so only its shape is checked: a quarter starts on
		// the first day of its first month and ends on the last day of its third month.
		assertTrue(season.get("visitDateStart").matches("\\d{4}-(01|04|07|10)-01"));
		assertTrue(season.get("visitDateEnd").matches("\\d{4}-(03-31|06-30|09-30|12-31)"));
		Map<String, String> years = TimeFormatUtil.getCurrAndLastYearFirst();
		// The start year is always exactly one less than the end year.
		assertEquals(Integer.parseInt(years.get("visitDateEnd").substring(0, 4)) - 1,
				Integer.parseInt(years.get("visitDateStart").substring(0, 4)));
		// 309 is five minutes and nine seconds, and each part is padded to two digits.
		assertEquals("05:09", TimeClockUtil.getClockTime(309));
	}
}
