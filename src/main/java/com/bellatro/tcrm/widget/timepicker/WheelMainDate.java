/*
 * Date-only picker: year, month and day wheels with no range limit, all behaviour inherited from
 * WheelLimitDate.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.view.View;

/**
 * 年、月、日滚轮（不限制范围的 WheelLimitDate）：getTime 返回 "yyyy-MM-dd"
 */
public class WheelMainDate extends WheelLimitDate {

	public WheelMainDate(View view, boolean hasSelectTime) {
		super(view, hasSelectTime);
	}
}
