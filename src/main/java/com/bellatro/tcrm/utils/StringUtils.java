package com.bellatro.tcrm.utils;

import android.graphics.Paint;
import android.widget.TextView;

import org.json.JSONArray;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

	/**
	 * null, a CharSequence of length 0, an empty array or an empty JSONArray count as empty. Any
	 * other object (a Long, an Integer ...) is empty only when null. Text is not trimmed.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Object[]) {
			return ((Object[]) obj).length == 0;
		}
		if (obj instanceof JSONArray) {
			return JSONUtils.isEmpty((JSONArray) obj);
		}
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * 生成唯一id
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 汉字转拼音，例：你好ABC 转成 nihaoABC
	 */
	public static String getPinYin(String str) {
		return PinyinUtil.getPinyin(str);
	}

	/**
	 * The uppercase first letter of the pinyin, or char 0 when the pinyin is empty.
	 */
	public static char getFirstLettersChar(String name) {
		String pinyin = PinyinUtil.getPinyin(name).toUpperCase(Locale.US);
		char c = 0;
		if (pinyin.length() > 0) {
			c = pinyin.charAt(0);
		}
		return c;
	}

	/**
	 * count of total as a whole percentage, e.g. 1 of 3 gives "33%". A total of 0 gives "0%".
	 */
	public static String formatPercent(long count, long total) {
		if (total <= 0) {
			return "0%";
		}
		return Math.round(count * 100d / total) + "%";
	}

	/**
	 * 数字的普通写法（不用科学计数法）
	 */
	public static String toPlain(long number) {
		return String.valueOf(number);
	}

	/**
	 * 金额保留两位小数，例：1234.5 转成 1234.50
	 */
	public static String formatPrice(double price) {
		return new DecimalFormat("0.00").format(price);
	}

	/**
	 * 去掉号码前的国际区号，例：+8613800000000 转成 13800000000
	 */
	public static String eraseISDCodes(String mobile) {
		String number = mobile.replace(" ", "").replace("-", "");
		if (number.startsWith("+86")) {
			number = number.substring(3);
		} else if (number.startsWith("0086")) {
			number = number.substring(4);
		} else if (number.startsWith("+")) {
			number = number.substring(1);
		}
		return number;
	}

	/**
	 * Breaks the TextView's text into lines that fit its width, so wrapping happens at any
	 * character rather than only at spaces.
	 */
	public static String autoSplitText(TextView tv) {
		String rawText = tv.getText().toString();
		Paint paint = tv.getPaint();
		float width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		String[] lines = rawText.replace("\r", "").split("\n");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (paint.measureText(line) <= width) {
				sb.append(line);
			} else {
				float lineWidth = 0;
				for (int j = 0; j < line.length(); j++) {
					char ch = line.charAt(j);
					float w = paint.measureText(String.valueOf(ch));
					if (lineWidth > 0 && lineWidth + w > width) {
						sb.append('\n');
						lineWidth = 0;
					}
					sb.append(ch);
					lineWidth += w;
				}
			}
			if (i < lines.length - 1) {
				sb.append('\n');
			}
		}
		for (int k = rawText.length() - 1; k >= 0 && (rawText.charAt(k) == '\n' || rawText.charAt(k) == '\r'); k--) {
			if (rawText.charAt(k) == '\n') {
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
