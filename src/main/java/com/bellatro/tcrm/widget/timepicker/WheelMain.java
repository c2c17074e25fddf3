/*
 * Adds hour and minute wheels to the date wheels of WheelLimitDate. initDateTimePicker must run
 * first, because the colour and background setters use the wheels it creates. getTime then appends
 * "HH:mm" to the parent's date text.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.view.View;

import com.bellatro.tcrm.R;

/**
 * 年、月、日、时、分滚轮：日期部分同 WheelLimitDate（不限制范围），另加 R.id.hour（0-23）与
 * R.id.min（0-59）两个滚轮。getTime 返回 "yyyy-MM-dd HH:mm"。
 */
public class WheelMain extends WheelLimitDate {

	private WheelView wv_hours;
	private WheelView wv_mins;
	private boolean hasSelectTime;

	public WheelMain(View view, boolean hasSelectTime) {
		// The same flag goes to the parent and is kept here to choose the text size of the time
		// wheels.
		super(view, hasSelectTime);
		this.hasSelectTime = hasSelectTime;
	}

	@Override
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// The parent sets up the date wheels before the hour and minute wheels are looked up in
		// the same view.
		super.initDateTimePicker(year, month, day, h, m);
		View view = getView();
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		// The hour wheel is cyclic by now, so an out-of-range value wraps instead of being
		// ignored; 25 becomes 1.
		wv_hours.setCurrentItem(h);

		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);

		// Same sizing as the date wheels.
		int textSize = (screenheight / 100) * (hasSelectTime ? 3 : 4);
		// Integer division comes first. A 1920-pixel screen gives 19, then 57 with time selection
		// or 76 without.
		wv_hours.setCurrentTextSize(textSize);
		wv_hours.setItemsTextSize(textSize);
		wv_mins.setCurrentTextSize(textSize);
		wv_mins.setItemsTextSize(textSize);
	}

	@Override
	public void setCurrentTextColor(int res) {
		super.setCurrentTextColor(res);
		// Each setter calls the parent first for the date wheels and then styles the two time
		// wheels, which must already exist.
		wv_hours.setCurrentItemTextColor(res);
		wv_mins.setCurrentItemTextColor(res);
	}

	@Override
	public void setOtherItemsTextColor(int res) {
		super.setOtherItemsTextColor(res);
		wv_hours.setItemsTextColor(res);
		wv_mins.setItemsTextColor(res);
	}

	@Override
	public void setBackGroundRes(int res) {
		super.setBackGroundRes(res);
		wv_hours.setBackgroudRes(res);
		wv_mins.setBackgroudRes(res);
	}

	/**
	 * @return 选择的时间，例：2015-06-01 09:05
	 */
	@Override
	public String getTime() {
		// Both values are zero-padded to two digits, so hour 9 and minute 5 give "09:05".
		return super.getTime() + " " + String.format("%02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
