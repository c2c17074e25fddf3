package com.bellatro.tcrm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** The date, number and text rules that the screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void pickerAndServerTimesParseAndFormatBack() {
		// The minute picker's text is parsed back into the task time, the date picker's into a plan's.
		long t = DateUtil.parseToChinaDate(DateUtil.MIDDLE_DATE_TIME_PATTERN, "2015-06-01 09:05");
		assertEquals("2015-06-01 09:05", DateUtil.convertDateToFormat(t));
		assertEquals("2015-06-01", DateUtil.formatToChinaDate(DateUtil.parseToChinaDate("2015-06-01")));
		assertEquals(t, DateUtil.parseStringToChinaDate("2015-06-01 09:05:30"));
		assertEquals("2015-06-01 09:05:00", DateUtil.formatToMillDate(t));
		assertEquals(Long.MIN_VALUE, DateUtil.parseToChinaDate("明天"));
		assertEquals(Long.MIN_VALUE, DateUtil.parseToChinaDate(null));

		assertEquals("2天3小时", DateUtil.getBetweenDays(t, t + (2 * 24 + 3) * 3600000L));
		assertEquals("1小时1分40秒", DateUtil.formatTimeDuration(3700));
		// Attendance: a punch at 09:01 is after a 09:00 start, one at 09:00 is not.
		assertTrue(DateUtil.date1BeforeDate2("09:00", t + 56 * 60000L));
		assertFalse(DateUtil.date1BeforeDate2("09:00", t - 5 * 60000L));

		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateUtil.convertTimeToFormat(now / 1000 - 30));
		assertEquals("5分钟前", DateUtil.convertTimeToFormat(now / 1000 - 300));
		assertEquals("今天", DateUtil.format2DaysAgo(now));
		assertEquals("昨天", DateUtil.getDateDetail(now - 24 * 3600000L));
		assertTrue(DateUtil.getMondayOfThisWeek() <= now && now <= DateUtil.getSundayOfThisWeek());
		assertEquals(7 * 24 * 3600000L - 1000, DateUtil.getSundayOfThisWeek() - DateUtil.getMondayOfThisWeek(), 3600000L);
	}

	@Test
	public void weeksOfAYearRunMondayToSundayFromTheWeekOfFirstJanuary() {
		List<String> weeks = DateUtil.getWeeksByYear(2015);
		assertEquals(53, weeks.size());
		assertEquals("第1周(12.29-01.04)", weeks.get(0));
		assertEquals("第53周(12.28-01.03)", weeks.get(52));
		// The week picker's range is the same week as its label.
		assertEquals("2014-12-29 00:00:00", DateUtil.getYearWeekFirstDayStr(2015, 1));
		assertEquals("2016-01-03 23:59:59", DateUtil.getYearWeekEndDayStr(2015, 53));
		// The picker starts at this week, so it must be among this year's labels.
		assertTrue(DateUtil.getWeeksByYear(Calendar.getInstance().get(Calendar.YEAR)).contains(DateUtil.getNowWeeks()));
	}

	@Test
	public void amountsAndShares() {
		assertEquals("1,234,567.5", NumberUtils.toThousandString(1234567.5));
		assertEquals("1,000", NumberUtils.toThousandString(1000));
		assertEquals("12.5", NumberUtils.removeEndZeroAndDot(12.50));
		assertEquals("120", NumberUtils.removeEndZeroAndDot(120.0));
		assertEquals("1234.50", StringUtils.formatPrice(1234.5));
		assertEquals("33%", StringUtils.formatPercent(1, 3));
		assertEquals("0%", StringUtils.formatPercent(0, 0));

		// A price field keeps two decimals at most and starts a bare point with 0.
		EditText price = new EditText(RuntimeEnvironment.getApplication());
		NumberUtils.setTowDecimal(price);
		price.setText("12.345");
		assertEquals("12.34", price.getText().toString());
		price.setText(".5");
		assertEquals("0.5", price.getText().toString());

		// Lists are grouped under the first letter of the name's pinyin.
		assertEquals('Z', StringUtils.getFirstLettersChar("张三"));
		assertEquals('L', StringUtils.getFirstLettersChar("lucy"));
		assertEquals("13800000000", StringUtils.eraseISDCodes("+86 138-0000-0000"));
	}
}
