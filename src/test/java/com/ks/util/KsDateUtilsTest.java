/*
 * Checks KsDateUtils' validation, conversion, arithmetic, difference and calendar helpers on fixed
 * date strings. The range checks are built from the system date, so they hold on any day they run.
 * The date helper turns a 14-digit yyyyMMddHHmmss string into a java.util.Date through
 * convertToTimeStamp. Expected values in later tests therefore come from the class under test
 * itself.
 */
package com.ks.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class KsDateUtilsTest {

	/**
	 * convertToTimeStamp returns null for a 7- or 9-digit string, and getTime() would then throw
	 * NullPointerException.
	 */
	static Date date(String yyyyMMddHHmmss) {
		return new Date(KsDateUtils.convertToTimeStamp(yyyyMMddHHmmss).getTime());
	}

	@Test
	void dateChecks() throws Exception {
		// February 29 passes only in a leap year, and a 7-character string fails on length.
		assertTrue(KsDateUtils.isCorrectDate("20240229"));
		assertFalse(KsDateUtils.isCorrectDate("20230229"));
		assertFalse(KsDateUtils.isCorrectDate("2024022"));
		// A month must be six characters, with the month part from 01 to 12.
		assertTrue(KsDateUtils.isCorrectMonth("202403"));
		assertTrue(KsDateUtils.isCorrectMonth("202412"));
		assertFalse(KsDateUtils.isCorrectMonth("202413"));
		assertFalse(KsDateUtils.isCorrectMonth("202400"));
		assertFalse(KsDateUtils.isCorrectMonth("20243"));
		// Passes when the first date is not after the second, equal included. An empty first date
		// passes, and a non-digit fails.
		assertTrue(KsDateUtils.isDateCompare("20240301", "20240301"));
		assertFalse(KsDateUtils.isDateCompare("20240302", "20240301"));
		assertTrue(KsDateUtils.isDateCompare("", "20240301"));
		assertFalse(KsDateUtils.isDateCompare("2024030x", "20240301"));
		// isHh accepts one digit and stops at 23. isMm requires two digits and stops at 59.
		assertTrue(KsDateUtils.isHh("7") && KsDateUtils.isHh("23") && !KsDateUtils.isHh("24"));
		assertTrue(KsDateUtils.isMm("05") && !KsDateUtils.isMm("5") && !KsDateUtils.isMm("60"));
		assertTrue(KsDateUtils.checkDate("20240229", "yyyyMMdd"));
		assertFalse(KsDateUtils.checkDate("20230230", "yyyyMMdd"));
		assertFalse(KsDateUtils.checkDate("2023-02", new SimpleDateFormat("yyyyMMdd")));
		// An empty string passes checkDate.
		assertTrue(KsDateUtils.checkDate("", "yyyyMMdd"));
	}

	@Test
	void rangeChecksAgainstToday() throws Exception {
		// Tomorrow and yesterday come from a plus or minus one day shift, so no fixed date is
		// needed.
		String today = KsDateUtils.getSystemDate("yyyyMMdd");
		String tomorrow = KsDateUtils.getReDlDayAfterDate(today, 1);
		String yesterday = KsDateUtils.getReDlDayAfterDate(today, -1);
		// The plain variants exclude today, and the AndToday variants include it.
		assertTrue(KsDateUtils.isFutureDate(tomorrow) && !KsDateUtils.isFutureDate(today));
		assertTrue(KsDateUtils.isFutureAndToday(today) && !KsDateUtils.isFutureAndToday(yesterday));
		assertTrue(KsDateUtils.isPastDate(yesterday) && !KsDateUtils.isPastDate(today));
		assertTrue(KsDateUtils.isPastAndToday(today) && !KsDateUtils.isPastAndToday(tomorrow));
		// The range includes its end date. One day past the end falls outside.
		assertTrue(KsDateUtils.isKikannai("20240315", "20240301", "20240315"));
		assertFalse(KsDateUtils.isKikannai("20240316", "20240301", "20240315"));
		// Text that is not a date is reported as not in the future rather than throwing.
		assertFalse(KsDateUtils.isFutureDate("tomorrow"));
	}

	@Test
	void conversions() throws Exception {
		// An 8-digit string gives midnight of that day, and a 14-digit string adds the time.
		assertEquals(Timestamp.valueOf("2024-03-15 00:00:00"), KsDateUtils.convertToTimeStamp("20240315"));
		assertEquals(Timestamp.valueOf("2024-03-15 13:45:30"), KsDateUtils.convertToTimeStamp("20240315134530"));
		assertNull(KsDateUtils.convertToTimeStamp("2024031"));
		assertNull(KsDateUtils.convertToTimeStamp("202403151"));
		// A yyyyMM string gives midnight on the first of the month.
		assertEquals(Timestamp.valueOf("2024-03-01 00:00:00"), KsDateUtils.convertYmToTimeStamp("202403"));
		assertEquals("20240315", KsDateUtils.convertToString(KsDateUtils.convertToTimeStamp("20240315"), "yyyyMMdd"));

		Date d = KsDateUtils.stringToDate("2024/03/15 13:45");
		// The parsed pattern has no seconds, so they are zero.
		assertEquals(date("20240315134500"), d);
		assertEquals("2024/03/15 13:45", KsDateUtils.dateToString(d, "yyyy/MM/dd HH:mm"));
		// Parsing is strict here, so an impossible day gives null. parseCalendar below instead
		// rolls February 30 over into March.
		assertNull(KsDateUtils.stringToDate("2024/02/30 10:00"));
		assertNull(KsDateUtils.dateToString(null, "yyyy"));

		Calendar cal = KsDateUtils.parseCalendar("20240230", "yyyyMMdd"); // lenient: rolls over
		assertEquals("20240301", KsDateUtils.calParseString(cal, "yyyyMMdd"));
		assertNull(KsDateUtils.parseCalendar("x", "yyyyMMdd"));
	}

	@Test
	void arithmetic() throws Exception {
		// The shift carries across a year end, and going back one day from March 1 lands on a leap
		// day.
		assertEquals("20240101", KsDateUtils.getReDlDayAfterDate("20231231", 1));
		assertEquals("20240229", KsDateUtils.getReDlDayAfterDate("20240301", -1));
		assertNull(KsDateUtils.getReDlDayAfterDate("2024030", 1));
		// Three months after November carries the year, and getBeforeMonth reverses it.
		assertEquals("202402", KsDateUtils.getAfterMonth("202311", 3));
		assertEquals("202311", KsDateUtils.getBeforeMonth("202402", 3));
		// The day is clamped to the target month's last day: January 31 plus one month gives
		// February 29, and December 31 minus one gives November 30.
		assertEquals("20240229", KsDateUtils.getNMonthAfter("20240131", 1));
		assertEquals("20231130", KsDateUtils.getNMonthAfter("20231231", -1));
		assertEquals("202501", KsDateUtils.getNMonthAfterYyyymm("202412", 1));
		Date d = date("20240315134530");
		// A negative amount subtracts. The field is a Calendar constant.
		assertEquals(date("20240315134520"), KsDateUtils.dateAdd(d, -10, Calendar.SECOND));
		assertEquals(date("20240415134530"), KsDateUtils.dateAdd(d, 1, Calendar.MONTH));
		// For DAY_OF_WEEK the result is the same date.
		assertEquals(d, KsDateUtils.dateAdd(d, 1, Calendar.DAY_OF_WEEK));
	}

	@Test
	void differences() throws Exception {
		// The Date variant returns seconds, second argument minus first: 13:45:00 to 13:46:30 is
		// 90. A null argument gives 0.
		assertEquals(90, KsDateUtils.diffDate(date("20240315134500"), date("20240315134630")));
		assertEquals(0, KsDateUtils.diffDate(null, date("20240315134630")));
		// The String variant returns days, first minus second. From February 28 to March 1 is 2
		// because of the leap day, and one leap year back is -366.
		assertEquals(2, KsDateUtils.diffDate("20240301", "20240228"));
		assertEquals(-366, KsDateUtils.diffDate("20240101", "20250101"));
		// Months are counted first minus second, so December to the January thirteen months later
		// gives 13.
		assertEquals(2, KsDateUtils.diffMonth("202403", "202401"));
		assertEquals(-2, KsDateUtils.diffMonth("202401", "202403"));
		assertEquals(13, KsDateUtils.diffMonth("202501", "202312"));
		assertEquals(0, KsDateUtils.diffMonth("202401", "202401"));
	}

	@Test
	void weekdaysLastDayAndWareki() throws Exception {
		// Takes a yyyy/MM/dd string and returns the Japanese weekday in parentheses.
		assertEquals("(金)", KsDateUtils.getYoubi("2024/03/15"));
		// 2024-03-15 is a Friday
		assertEquals("20240310", KsDateUtils.downSteiDayweekYyyymmdd("20240315", Calendar.SUNDAY));
		assertEquals("20240315", KsDateUtils.downSteiDayweekYyyymmdd("20240315", Calendar.FRIDAY));
		Calendar cal = KsDateUtils.parseCalendar("20240315", "yyyyMMdd");
		// Moves forward instead: Friday to Saturday is the next day.
		assertEquals("20240316", KsDateUtils.calParseString(KsDateUtils.upSteiDayweek(cal, Calendar.SATURDAY), "yyyyMMdd"));
		// 29 for a leap February and 31 for December. A 6-digit string throws
		// IllegalArgumentException.
		assertEquals(29, KsDateUtils.getLastDay("20240215"));
		assertEquals(31, KsDateUtils.getLastDay("20241201"));
		assertThrows(IllegalArgumentException.class, () -> KsDateUtils.getLastDay("202402"));
		// Returns the era name and the year within it. The last day of the earlier era still gives
		// 平成31, so the boundary falls on a day, not a year. Null gives null.
		assertArrayEquals(new String[] { "令和", "8" }, KsDateUtils.getWarekiYear(date("20261217000000")));
		assertArrayEquals(new String[] { "平成", "31" }, KsDateUtils.getWarekiYear(date("20190430000000")));
		assertNull(KsDateUtils.getWarekiYear(null));
	}
}
