package com.bellatro.tcrm.widget.timepicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 判断字符串是否为给定格式的日期
 */
public class JudgeDate {

	/**
	 * True when the whole text is a valid date in the pattern, e.g. "2015-06-01 09:30" for
	 * "yyyy-MM-dd HH:mm"; "2015-02-30 09:30" or "" give false.
	 */
	public static boolean isDate(String text, String pattern) {
		if (text == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(text, pos) != null && pos.getIndex() == text.length();
	}
}
