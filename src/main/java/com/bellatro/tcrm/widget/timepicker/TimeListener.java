/*
 * Callbacks a picker popup uses to report the confirmed selection.
 */
package com.bellatro.tcrm.widget.timepicker;

public interface TimeListener {
	public void onShowTime(String time);
	public void showDate(int year, int month, int day);
}
