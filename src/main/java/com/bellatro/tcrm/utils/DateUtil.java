package com.bellatro.tcrm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期工具类。Times are milliseconds in the device's time zone unless a method says otherwise.
 */
public class DateUtil {

	/** 日期，例：2015-06-01。Keys of the calendar maps use it. */
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	/** 时分（24小时制），例：09:05 */
	public static final String DATE_HOUR_24 = "HH:mm";
	/** 日期加时分，例：2015-06-01 09:05，the form the minute picker gives. */
	public static final String MIDDLE_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
	/** 日期加时分秒，例：2015-06-01 09:05:30 */
	private static final String FULL_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** Indexed by Calendar.DAY_OF_WEEK - 1, so WEEK[0] is Sunday. */
	public static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * Parses with the pattern; text that does not parse (or null) gives Long.MIN_VALUE.
	 */
	private static long parse(String pattern, String text) {
		if (text == null) {
			return Long.MIN_VALUE;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
		} catch (ParseException e) {
			return Long.MIN_VALUE;
		}
	}

	/** 2015-06-01 09:05 */
	public static String convertDateToFormat(long time) {
		return format(MIDDLE_DATE_TIME_PATTERN, time);
	}

	/**
	 * A time in seconds shown relative to now: 刚刚, n分钟前, n小时前, n天前, and the date
	 * (2015-06-01) from a week on.
	 */
	public static String convertTimeToFormat(long seconds) {
		long diff = System.currentTimeMillis() / 1000 - seconds;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / (60 * 60) + "小时前";
		} else if (diff < 7 * 24 * 60 * 60) {
			return diff / (24 * 60 * 60) + "天前";
		}
		return formatToChinaDate(seconds * 1000);
	}

	/** 2015-06-01 09:05 */
	public static String formatToDate(long time) {
		return format(MIDDLE_DATE_TIME_PATTERN, time);
	}

	/** 2015-06-01 */
	public static String formatToChinaDate(long time) {
		return format(DATE_PATTERN, time);
	}

	/** 2015-06-01 09:05:30 */
	public static String formatToMillDate(long time) {
		return format(FULL_DATE_TIME_PATTERN, time);
	}

	/** 2015-06-01 (same as formatToChinaDate) */
	public static String getStringDateShort(long time) {
		return format(DATE_PATTERN, time);
	}

	/** 09:05 */
	public static String formatToHours(long time) {
		return format(DATE_HOUR_24, time);
	}

	/** 09:05 */
	public static String formatToHourAndMinute(Long time) {
		return format(DATE_HOUR_24, time);
	}

	/** 06-01 09:05 */
	public static String formatToMonthAndMinute(long time) {
		return format("MM-dd HH:mm", time);
	}

	/** 06-01, the tail of a yyyy-MM-dd birthday */
	public static String formatToMonthAndDay(long time) {
		return format("MM-dd", time);
	}

	/** 2015-06-01 星期一 */
	public static String formatDateAndWeek(long time) {
		return formatToChinaDate(time) + " " + DateToWeek(time);
	}

	/** 2015-06-01 09:05 */
	public static String currentTimestamp(long time) {
		return format(MIDDLE_DATE_TIME_PATTERN, time);
	}

	/** One of WEEK, e.g. 星期一 */
	public static String DateToWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** One of WEEK, e.g. 星期一 */
	public static String getWeek(long time) {
		return DateToWeek(time);
	}

	/**
	 * The length from start to end in whole days and hours, e.g. "2天3小时", "5小时".
	 */
	public static String getBetweenDays(long start, long end) {
		long diff = end - start;
		if (diff < 0) {
			diff = 0;
		}
		long days = diff / DAY;
		long hours = (diff % DAY) / (60 * 60 * 1000L);
		if (days == 0) {
			return hours + "小时";
		}
		return hours == 0 ? days + "天" : days + "天" + hours + "小时";
	}

	/**
	 * How long ago a day was, counted in calendar days: 今天, 昨天, then n天前.
	 */
	public static String format2DaysAgo(long time) {
		long days = daysBetween(time, System.currentTimeMillis());
		if (days <= 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		}
		return days + "天前";
	}

	/**
	 * 今天, 昨天, or the date (2015-06-01) for older days.
	 */
	public static String getDateDetail(Long time) {
		long days = daysBetween(time, System.currentTimeMillis());
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		}
		return formatToChinaDate(time);
	}

	/** A call duration in seconds, e.g. 75 gives "1分15秒" and 3700 "1小时1分40秒". */
	public static String formatTimeDuration(Integer seconds) {
		int s = seconds;
		int h = s / 3600;
		int m = (s % 3600) / 60;
		int sec = s % 60;
		StringBuilder sb = new StringBuilder();
		if (h > 0) {
			sb.append(h).append("小时");
		}
		if (h > 0 || m > 0) {
			sb.append(m).append("分");
		}
		sb.append(sec).append("秒");
		return sb.toString();
	}

	public static boolean isSameDay(long time1, long time2) {
		return getDayStart(time1) == getDayStart(time2);
	}

	/**
	 * True when the time of day hh:mm (e.g. a work hour "09:00") comes before the time of day of
	 * the instant time, compared to the minute.
	 */
	public static boolean date1BeforeDate2(String hhmm, long time) {
		long t1 = parse(DATE_HOUR_24, hhmm);
		long t2 = parse(DATE_HOUR_24, formatToHours(time));
		return t1 < t2;
	}

	/** Parses yyyy-MM-dd; Long.MIN_VALUE when it does not parse. */
	public static long parseToChinaDate(String date) {
		return parse(DATE_PATTERN, date);
	}

	/** Parses the text with the given pattern; Long.MIN_VALUE when it does not parse. */
	public static long parseToChinaDate(String pattern, String date) {
		return parse(pattern, date);
	}

	/** Parses yyyy-MM-dd HH:mm (anything after the minutes is ignored); Long.MIN_VALUE when it does not parse. */
	public static long parseStringToChinaDate(String date) {
		return parse(MIDDLE_DATE_TIME_PATTERN, date);
	}

	public static int getNowYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 0-based, as Calendar.MONTH */
	public static int getNowMonth() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	/** Calendar days from the day of time1 to the day of time2. */
	private static long daysBetween(long time1, long time2) {
		return Math.round((getDayStart(time2) - getDayStart(time1)) / (double) DAY);
	}

	public static long getDayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		toDayStart(c);
		return c.getTimeInMillis();
	}

	private static void toDayStart(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/** The last second of the day that starts at c (c is changed). */
	private static long endOfDayFrom(Calendar c, int field, int amount) {
		c.add(field, amount);
		return c.getTimeInMillis() - 1000L;
	}

	/** 今天 00:00:00 */
	public static long getCurrentDayStartTime() {
		return getDayStart(System.currentTimeMillis());
	}

	/** 今天 23:59:59 */
	public static long getCurrentDayEndTime() {
		Calendar c = Calendar.getInstance();
		toDayStart(c);
		return endOfDayFrom(c, Calendar.DAY_OF_MONTH, 1);
	}

	/** 本周一 00:00:00 */
	public static long getMondayOfThisWeek() {
		Calendar c = Calendar.getInstance();
		toDayStart(c);
		// Sunday ends the week: it belongs to the week that began six days earlier.
		int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -offset);
		return c.getTimeInMillis();
	}

	/** 本周日 23:59:59 */
	public static long getSundayOfThisWeek() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getMondayOfThisWeek());
		return endOfDayFrom(c, Calendar.DAY_OF_MONTH, 7);
	}

	/** 本月1日 00:00:00 */
	public static long getCurrentMonthStartTime() {
		Calendar c = Calendar.getInstance();
		toDayStart(c);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/** 本月最后一天 23:59:59 */
	public static long getCurrentMonthEndTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getCurrentMonthStartTime());
		return endOfDayFrom(c, Calendar.MONTH, 1);
	}

	/** 本季度第一天 00:00:00 (quarters start in January, April, July and October) */
	public static long getCurrentQuarterStartTime() {
		Calendar c = Calendar.getInstance();
		toDayStart(c);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		return c.getTimeInMillis();
	}

	/** 本季度最后一天 23:59:59 */
	public static long getCurrentQuarterEndTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getCurrentQuarterStartTime());
		return endOfDayFrom(c, Calendar.MONTH, 3);
	}

	/** 今年1月1日 00:00:00 */
	public static long getCurrentYearStartTime() {
		Calendar c = Calendar.getInstance();
		toDayStart(c);
		c.set(Calendar.DAY_OF_YEAR, 1);
		return c.getTimeInMillis();
	}

	/** 今年12月31日 23:59:59 */
	public static long getCurrentYearEndTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getCurrentYearStartTime());
		return endOfDayFrom(c, Calendar.YEAR, 1);
	}

	/**
	 * Monday of week 1 of the year: the Monday on or before 1 January. Weeks run Monday to Sunday,
	 * and the weeks of a year are those that start in it plus the one holding 1 January.
	 */
	private static Calendar getFirstWeekMonday(int year) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, Calendar.JANUARY, 1);
		int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -offset);
		return c;
	}

	private static Calendar getWeekMonday(int year, int week) {
		Calendar c = getFirstWeekMonday(year);
		c.add(Calendar.DAY_OF_MONTH, (week - 1) * 7);
		return c;
	}

	private static String getWeekLabel(int year, int week) {
		Calendar c = getWeekMonday(year, week);
		String first = format("MM.dd", c.getTimeInMillis());
		c.add(Calendar.DAY_OF_MONTH, 6);
		String last = format("MM.dd", c.getTimeInMillis());
		return "第" + week + "周(" + first + "-" + last + ")";
	}

	/**
	 * The labels of all weeks of the year, week 1 first, e.g. "第1周(12.29-01.04)". The list may be
	 * changed by the caller.
	 */
	public static List<String> getWeeksByYear(int year) {
		List<String> weeks = new ArrayList<String>();
		int week = 1;
		while (true) {
			Calendar monday = getWeekMonday(year, week);
			if (week > 1 && monday.get(Calendar.YEAR) != year) {
				break;
			}
			weeks.add(getWeekLabel(year, week));
			week++;
		}
		return weeks;
	}

	/** The label (as in getWeeksByYear) of the week holding today. */
	public static String getNowWeeks() {
		Calendar today = Calendar.getInstance();
		toDayStart(today);
		int year = today.get(Calendar.YEAR);
		Calendar monday = getFirstWeekMonday(year);
		int week = 1;
		while (true) {
			monday.add(Calendar.DAY_OF_MONTH, 7);
			if (monday.after(today)) {
				break;
			}
			week++;
		}
		return getWeekLabel(year, week);
	}

	/** Monday of the week (1-based) of the year, as "yyyy-MM-dd 00:00:00". */
	public static String getYearWeekFirstDayStr(int year, int week) {
		return format(DATE_PATTERN, getWeekMonday(year, week).getTimeInMillis()) + " 00:00:00";
	}

	/** Sunday of the week (1-based) of the year, as "yyyy-MM-dd 23:59:59". */
	public static String getYearWeekEndDayStr(int year, int week) {
		Calendar c = getWeekMonday(year, week);
		c.add(Calendar.DAY_OF_MONTH, 6);
		return format(DATE_PATTERN, c.getTimeInMillis()) + " 23:59:59";
	}
}
