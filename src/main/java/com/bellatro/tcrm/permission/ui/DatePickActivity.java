/*
 * Shows a calendar and returns the picked day to the caller as a long millisecond value under the
 * "chooseDate" extra, with RESULT_OK. The calendar listener keeps currentDate up to date, and the
 * header's right button hands that value back and finishes the screen.
 */
package com.bellatro.tcrm.permission.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.me.ui.view.CalendarView;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.ToastUtil;

public class DatePickActivity extends BaseActivity {
	private CalendarView mCalendarView;
	public static final long ALLDATE = -1;
	private long currentDate;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_date_pick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setHeaderTitle(R.string.choose_date);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.btn_ok);
		// When the caller passes isAllShow_button as true, setHideAllButton is called on the
		// calendar. A missing extra defaults to false.
		boolean isAllHave = getIntent().getBooleanExtra("isAllShow_button", false);
		// currentDate starts at the present time, so pressing OK without touching the calendar
		// returns now.
		currentDate = System.currentTimeMillis();
		mCalendarView = (CalendarView) findViewById(R.id.report_calendar);
		if (isAllHave) {
			mCalendarView.setHideAllButton();
		}
		mCalendarView.setOnDateChangeListener(dateChange);

	}

	@Override
	protected void onHeaderRightClick() {
		chooseDay();
	}

	private CalendarView.OnDateChangeListener dateChange = new CalendarView.OnDateChangeListener() {

		@Override
		public void onDateChanged(long time) {
			currentDate = time;
			String date = DateFormat.format(DateUtil.DATE_PATTERN, time).toString();
			Logger.d("kami", "date = " + date);
		}
	};

	private void chooseDay() {
		// Zero is reached only if the calendar reported time 0. In that case a toast asks for a
		// date and the screen stays open.
		if (currentDate == 0) {
			ToastUtil.makeText(this, "请选择一个日期");
		} else {
			Intent data = new Intent();
			data.putExtra("chooseDate", currentDate);
			this.setResult(RESULT_OK, data);
			this.finish();
		}

	}
}
