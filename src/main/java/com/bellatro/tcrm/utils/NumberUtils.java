/*
 * Formats numbers for display, and limits an EditText to two decimal places by editing its text as
 * it changes.
 */
package com.bellatro.tcrm.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数字工具类
 *
 */
public class NumberUtils {

	/**
	 * 千分位，最多两位小数，例：1234567.5 转成 1,234,567.5
	 */
	public static String toThousandString(double number) {
		return new DecimalFormat("#,##0.##").format(number);
	}

	/**
	 * 去掉末尾的 0 和小数点，例：12.50 转成 12.5，12.0 转成 12
	 */
	public static String removeEndZeroAndDot(double number) {
		// String.valueOf gives the short decimal text of the double, so 12.5 is stripped as 12.5;
		// toPlainString turns the 1.2E+2 left from 120.0 into 120.
		BigDecimal value = new BigDecimal(String.valueOf(number)).stripTrailingZeros();
		return value.toPlainString();
	}

	/**
	 * 输入框最多只能输入两位小数；以小数点开头时补 0
	 */
	public static void setTowDecimal(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.startsWith(".")) {
					// The insert calls afterTextChanged again with the new text, so returning here
					// leaves the decimal check to that call.
					s.insert(0, "0");
					return;
				}
				int dot = text.indexOf('.');
				if (dot >= 0 && text.length() - dot - 1 > 2) {
					// For 3.14159 the dot is at 1 with five digits after it, so everything from
					// index 4 on is cut, leaving 3.14.
					s.delete(dot + 3, text.length());
				}
			}
		});
	}
}
