/*
 * Shows a full-screen popup holding one wheel picker chosen by a type code (month, day, week or
 * minute) and delivers the confirmed value to a TimeListener. The constructor inflates the popup
 * layout and finds the submit button first, then calls the matching builder. That builder inflates
 * the picker layout, configures its wheel helper and installs the submit handler that reads the
 * selection and dismisses. Cancel and the background only dismiss. show() places the popup at the
 * bottom of the Activity window, so the context must be an Activity.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bellatro.tcrm.R;

import java.util.Calendar;

public class TimePickPop extends PopupWindow {

	private Context context;
	TimeListener listener;
	Button submitBtn;


	/**
	 * Values for the constructor's type argument; Hour and Seconds add no picker.
	 */
	public final static int Month = 1;//月
	public final static int Day = 2;//日
	public final static int Hour = 3;//时
	public final static int Minute = 4;//分
	public final static int Seconds = 5;//秒
	public final static int Week = 6;

	public TimePickPop(Context context, TimeListener listener, int type) {
		this.context = context;
		this.listener = listener;
		
		
		View parent = View.inflate(context, R.layout.pop_show_timepaker, null);
		LinearLayout timepaker_ll = (LinearLayout) parent.findViewById(R.id.timepaker_ll);
		submitBtn = (Button) parent.findViewById(R.id.submit_btn);
		Button cancelBtn = (Button) parent.findViewById(R.id.cancel_btn);
		View bg_view = parent.findViewById(R.id.bg_view);

		// For Hour, Seconds or an unknown code the container stays empty and submit has no click
		// listener, so only cancel and the background can close the popup.
		switch (type) {
		case Month:
			timepaker_ll.addView(initMonthLl());
			break;
		case Day:
			timepaker_ll.addView(initDateLl());
			break;
		case Hour:

			break;
		case Minute:
			timepaker_ll.addView(initMinuteLl());
			break;
		case Seconds:
			
			break;
		case Week:
			timepaker_ll.addView(initWeekLl());
			break;

		default:
			break;
		}
		
		// Dismisses without calling the listener.
		bg_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Filling the screen lets bg_view catch every tap outside the picker.
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		this.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		// 设置PopWindow的内容视图
		setContentView(parent);
		
	}
	
	
	/**
	 * 周选择构造
	 */
	private View initWeekLl() {
		// The week and day builders use the same layout, wheel class and setup, so they show the
		// same wheels.
		Calendar c = Calendar.getInstance();
		ViewGroup timepickerview = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.timepicker_of_date, null);
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		final WheelMainDate mTimePickerWeek = new WheelMainDate(timepickerview,true);
		mTimePickerWeek.screenheight = screenInfo.getHeight();
		// The month is passed 0-based, as Calendar returns it.
		mTimePickerWeek.initDateTimePicker(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mTimePickerWeek.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
		mTimePickerWeek.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
		mTimePickerWeek.setBackGroundRes(R.color.sale_bg);

		// Each builder overwrites the submit listener, so submit reports only the picker the
		// constructor added.
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShowTime(mTimePickerWeek.getTime());
				}
				dismiss();
			}
		});
		return timepickerview;
	}

	/**
	 * 日期构造
	 */
	private View initDateLl() {
		Calendar c = Calendar.getInstance();
		ViewGroup timepickerview = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.timepicker_of_date, null);
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		final WheelMainDate mTimePickerDate = new WheelMainDate(timepickerview,true);
		// screenheight is set before initDateTimePicker, the order WheelForAllMonth needs to size
		// its text.
		mTimePickerDate.screenheight = screenInfo.getHeight();
		mTimePickerDate.initDateTimePicker(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mTimePickerDate.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
		mTimePickerDate.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
		mTimePickerDate.setBackGroundRes(R.color.sale_bg);

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShowTime(mTimePickerDate.getTime());
				}
				dismiss();
			}
		});
		return timepickerview;
	}
	
	/**
	 * 月选择构造
	 */
	private View initMonthLl() {
		ViewGroup timepickerview = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.timepicker_of_month, null);
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		final WheelForAllMonth4rc mTimePickerMonth = new WheelForAllMonth4rc(timepickerview,true);
		mTimePickerMonth.screenheight = screenInfo.getHeight();
		// Takes no start date; the wheel class chooses its own initial year and month.
		mTimePickerMonth.initDateTimePicker();
		mTimePickerMonth.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
		mTimePickerMonth.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
		mTimePickerMonth.setBackGroundRes(R.color.sale_bg);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShowTime(mTimePickerMonth.getTime());
					// After the text, the numeric year and month go to showDate with day -1, since
					// this picker has no day wheel.
					listener.showDate(mTimePickerMonth.getYear(), mTimePickerMonth.getMonth(), -1);
				}
				dismiss();
			}
		});
		return timepickerview;
	}
	
	/**
	 * 分钟选择构造
	 */
	private View initMinuteLl() {
		// Uses the timepicker layout, unlike the date builders, and seeds the wheels with the
		// current year, month, day, hour and minute.
		ViewGroup timepickerview = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		final WheelMain mTimePicker = new WheelMain(timepickerview,true);
		mTimePicker.screenheight = screenInfo.getHeight();
		Calendar c = Calendar.getInstance();
		mTimePicker.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		mTimePicker.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
		mTimePicker.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
		mTimePicker.setBackGroundRes(R.color.sale_bg);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShowTime(mTimePicker.getTime());
				}
				dismiss();
			}
		});
		return timepickerview;
	}
	
	public void show(){
		// Anchored to the Activity's decor view with bottom gravity and zero offsets.
		showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}
}
