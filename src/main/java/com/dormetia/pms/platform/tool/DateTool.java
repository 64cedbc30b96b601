/*
 * Formats and parses dates, mostly as text in the yyyy-MM-dd HH:mm:ss layout used by the database
 * columns. Each formatting or parsing call creates its own SimpleDateFormat, so the methods share
 * no mutable state. parseDate tries a fixed list of layouts strictly and returns null when none of
 * them consumes the whole string. The week helpers build on a default-zone Calendar with Monday
 * set as the first day.
 */
package com.dormetia.pms.platform.tool;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具类（默认格式 yyyy-MM-dd HH:mm:ss）
 */
public class DateTool {

	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// 解析时依次尝试的格式
	private static final String[] PARSE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

	/**
	 * 按格式输出日期，格式为空时使用默认格式
	 */
	public static String dateToStr(Date date, String format) {
		if (date == null)
			return null;
		if (format == null || format.length() == 0)
			format = DEFAULT_FORMAT;
		// A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
		// between threads.
		return new SimpleDateFormat(format).format(date);
	}

	/** 当前时间，默认格式 */
	public static String getNow() {
		return dateToStr(new Date(), DEFAULT_FORMAT);
	}

	/** 当前时间，指定格式 */
	public static String getNow(String format) {
		return dateToStr(new Date(), format);
	}

	/** 当前时间，指定格式 */
	public static String getCurrentDate(String format) {
		return dateToStr(new Date(), format);
	}

	public static String formatDateTime(Date date) {
		return dateToStr(date, DEFAULT_FORMAT);
	}

	public static String formatDateTime(Calendar cal) {
		if (cal == null)
			return null;
		return dateToStr(cal.getTime(), DEFAULT_FORMAT);
	}

	/**
	 * 将日期字符串按指定格式重新输出，无法解析时原样返回
	 */
	public static String formatDate(String value, String format) {
		// An empty input gives an empty string, not null. A missing format or an unparsable value
		// returns the input unchanged.
		if (value == null || value.length() == 0)
			return "";
		if (format == null || format.length() == 0)
			return value;
		Date date = parseDate(value);
		if (date == null)
			return value;
		return dateToStr(date, format);
	}

	/**
	 * 解析日期字符串（数据库取出的值），空或无法解析时返回 null
	 */
	public static Date parseDate(String value) {
		if (value == null)
			return null;
		// Accepts ISO-style values such as 2020-01-01T10:00:00 by turning the T into a space
		// before matching.
		String s = value.trim().replace('T', ' ');
		// 去掉毫秒部分，如 2020-01-01 10:00:00.0
		if (s.length() > 19 && s.charAt(19) == '.')
			s = s.substring(0, 19);
		if (s.length() == 0)
			return null;
		for (int i = 0; i < PARSE_FORMATS.length; i++) {
			SimpleDateFormat sdf = new SimpleDateFormat(PARSE_FORMATS[i]);
			// Non-lenient parsing rejects out-of-range fields, such as month 13 or day 32, instead
			// of rolling them into the next month or year.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(s, pos);
			// The full-length check stops a shorter pattern from accepting a longer value. For
			// "2020-01-01 10:00", the first pattern fails on the missing seconds and the second
			// matches. The date-only pattern would stop at index 10 of 16 and be rejected.
			if (date != null && pos.getIndex() == s.length())
				return date;
		}
		return null;
	}

	public static Calendar parseCal(String value) {
		return getCalendar(parseDate(value));
	}

	public static Calendar getCalendar(Date date) {
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/** 在日历上增加秒数 */
	public static Calendar addSeconds(Calendar cal, int seconds) {
		// Changes the Calendar passed in and returns that same object, so any holder of the
		// original sees the shift. Negative seconds move it backwards.
		cal.add(Calendar.SECOND, seconds);
		return cal;
	}

	/** 两个时间相差的秒数（date1 - date2） */
	public static long diffSecond(Date date1, Date date2) {
		// Integer division truncates toward zero: 1900 ms gives 1 and -1900 ms gives -1. A null
		// date throws NullPointerException.
		return (date1.getTime() - date2.getTime()) / 1000;
	}

	public static int getCurrYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 当前月份（1-12） */
	public static int getCurrMonth() {
		// Calendar.MONTH counts from 0, so January reads 0 and is returned as 1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** 当前是一年中的第几周（周一为一周的第一天） */
	public static int getWeekOfYear() {
		Calendar cal = Calendar.getInstance();
		// The first day of the week is set before reading WEEK_OF_YEAR. The minimal number of days
		// in the first week still comes from the default locale.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(new Date());
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	/** 所在周的第一天（周一 00:00:00） */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(date);
		// With Monday as the first day, setting DAY_OF_WEEK stays within the current
		// Monday-to-Sunday week. A Sunday therefore moves back six days to the preceding Monday,
		// not forward.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** 所在周的最后一天（周日 23:59:59） */
	public static Date getLastDayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getFirstDayOfWeek(date));
		// Monday 00:00:00.000 plus six days gives Sunday. Only hours, minutes and seconds are then
		// set, so milliseconds stay 0 from the start value.
		cal.add(Calendar.DAY_OF_MONTH, 6);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		return cal.getTime();
	}

	/** 上个月的同一时间 */
	public static Date getPreMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar clamps to the last valid day of the shorter month: March 31 becomes February
		// 28, or 29 in a leap year.
		cal.add(Calendar.MONTH, -1);
		return cal.getTime();
	}

	/** 所在季度（1-4） */
	public static int getQuarter(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Zero-based months divided by 3 give 0 to 3. For example, August is month 7, 7/3 = 2, and
		// the result is quarter 3.
		return cal.get(Calendar.MONTH) / 3 + 1;
	}
}
