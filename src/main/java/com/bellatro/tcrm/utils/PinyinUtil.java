/*
 * Converts Chinese characters to toneless lowercase pinyin with pinyin4j and leaves all other
 * characters unchanged. Both overloads share one static output format and one single-character
 * pattern, but they differ on characters that have no reading.
 */
package com.bellatro.tcrm.utils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音工具类
 *
 */
public final class PinyinUtil {

	/**
	 * Lowercase with no tone marks, and ü written as v, so 绿 becomes lv.
	 */
	static final HanyuPinyinOutputFormat PINYIN_FORMAT;
	static final Pattern CHINESE_WORD_PATTERN;

	static {
		PINYIN_FORMAT = new HanyuPinyinOutputFormat();
		PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);

		// 单字只支持中文（日文汉字等暂不考虑）
		CHINESE_WORD_PATTERN = Pattern.compile("[\\u4E00-\\u9FA5]");
	}

	/**
	 * 获取输入字符串的拼音，例：你好ABC 转成 nihaoABC
	 * 
	 * @param inputString
	 *            输入字符串
	 * @return 拼音字符串
	 */
	public static String getPinyin(String inputString) {
		if (inputString == null)
			return null;
		// The input is trimmed first, so leading and trailing spaces vanish; null returns null.
		char[] input = inputString.trim().toCharArray();
		StringBuilder output = new StringBuilder();
		try {
			for (char curchar : input) {
				if (CHINESE_WORD_PATTERN.matcher(Character.toString(curchar))
						.find()) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							curchar, PINYIN_FORMAT);
					// A character with several readings contributes only its first one. A matched
					// character with no reading is dropped from the output.
					if (temp != null && temp.length > 0)
						output.append(temp[0]);
				} else {
					output.append(curchar);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format exception, the pinyin built so far is returned.
			e.printStackTrace();
		}
		return output.toString();
	}

	/**
	 * 获取输入字符的拼音字符串，例：好 转成 "hao"
	 * 
	 * @param input
	 *            要转换为拼音字符串的汉字
	 * @return 拼音字符串
	 */
	public static String getPinyin(char input) {
		String output = Character.toString(input);
		try {
			// Unlike the string version, a character with no reading, or one outside the pattern,
			// comes back as itself.
			if (CHINESE_WORD_PATTERN.matcher(Character.toString(input)).find()) {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(input,
						PINYIN_FORMAT);
				if (temp != null && temp.length > 0)
					output = temp[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return output;
	}

}
