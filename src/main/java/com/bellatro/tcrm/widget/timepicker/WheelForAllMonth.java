/*
 * Drives a year wheel and a month wheel inside a given view so the user can pick a month within
 * the last four calendar years. It turns the selection into display text or into the first and
 * last timestamps of that month. The constructor stores the view and sets up shared formatters and
 * a calendar. initDateTimePicker then binds the wheels, so screenheight and the constructor must
 * come before it, and the color and getter methods after it. Wheel indexes are offsets: the year
 * is START_YEAR plus the year index, and the month is the month index plus one.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.annotation.SuppressLint;
import android.view.View;

import com.bellatro.tcrm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelForAllMonth {
	/**
	 * Static and fixed when the class loads: with current year Y the range is Y-3 to Y, four
	 * entries.
	 */
	private static int START_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 3, END_YEAR = Calendar
			.getInstance().get(Calendar.YEAR);

	private WheelView wv_year;
	private WheelView wv_month;
	
	private View view;
	
	public int screenheight;
	
	/**
	 * sdf, sdfLable and calendar are static, so each new instance replaces them for all instances,
	 * and getFirstDate or getLastDate on one picker moves the calendar that another picker's
	 * getLable reads.
	 */
	private static SimpleDateFormat sdf;
	
	private static SimpleDateFormat sdfLable;
	
	private static Calendar calendar;
	
	/**
	 * When true, initDateTimePicker picks the smaller text size.
	 */
	private boolean hasSelectTime ;
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
			return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}
	
	@SuppressLint("SimpleDateFormat")
	public WheelForAllMonth(View vv){
		this.view = vv;
		hasSelectTime=false;
		calendar = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyyy-MM-dd");//注意是“DD”是一年中的第几天，"dd"是月中第几天
		sdfLable = new SimpleDateFormat("yyyy年MM月");
		setView(view);
	}
	
	@SuppressLint("SimpleDateFormat")
	public WheelForAllMonth(View vv,boolean hasSelectTime){
		this.view = vv;
		this.hasSelectTime=hasSelectTime;
		calendar = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdfLable = new SimpleDateFormat("yyyy年MM月");
		setView(view);
	}

	/**
	 * Ignores its arguments; the start selection always comes from END_YEAR and the current month.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker();
	}
	

	public void initDateTimePicker() {
		// 添加年选择
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(false);// 不可循环滚动
		wv_year.setLabel("年");// 添加文字
		// Index 3 is END_YEAR only while the range is exactly START_YEAR to START_YEAR+3, as it is
		// by default.
		wv_year.setCurrentItem(3);// 初始化时显示的数据

		// 添加月选择
		wv_month = (WheelView) view.findViewById(R.id.month);
		// For END_YEAR this is the current month counted from 1, e.g. 5 in May (Calendar.MONTH 4),
		// so tempMonth becomes index 4, which shows 5.
		int end_month=getMonths(END_YEAR);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));// 默认一年显示12个月份
		wv_month.setCyclic(false);
		wv_month.setLabel("月");
		int tempMonth=--end_month;
		if(tempMonth<0){
			tempMonth=0;
		}
		wv_month.setCurrentItem(tempMonth);// 默认显示当前月
		/**
		 * 年的滚轮变化监听函数
		 */
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilding the adapter keeps all twelve months for every year.
				wv_month.setAdapter(new NumericWheelAdapter(1, 12));
			}
		};

		/**
		 * 月份滚轮变化监听函数 
		 */
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month = newValue + 1;
			}
		};


		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		/**
		 * 如果用户选择了时间
		 */
		int textsize=0;
		// Integer division happens first: with screenheight 1920, 1920/100 = 19, giving 57 here or
		// 76 below; a screenheight still at 0 yields size 0.
		if(hasSelectTime){
			textsize=screenheight / 100 * 3;
		}else{
			textsize=screenheight / 100 * 4;
		}
		
		wv_month.setCurrentTextSize(textsize);
		wv_year.setCurrentTextSize(textsize);
		
		// 根据屏幕高度来指定选择器字体的大小
		wv_year.setItemsTextSize(textsize);
		wv_month.setItemsTextSize(textsize);

	}
	
	
	
	/**
	 * Returns 12 for any year except END_YEAR; for END_YEAR it returns Calendar.MONTH (0 to 11)
	 * plus one.
	 */
	private int getMonths(int year){
		int months=12;
		if(END_YEAR==year){
			months=Calendar.getInstance().get(Calendar.MONTH);
			if(months<12){
				months+=1;
			}
		}
		return months;
	}

	
	
	/**
	 * 设置字体颜色
	 * 
	 * @param res
	 */
	public void setCurrentTextColor(int res) {
		wv_year.setCurrentItemTextColor(res);
		wv_month.setCurrentItemTextColor(res);
	}

	/**
	 * 设置其他字体颜色
	 * 
	 * @param res
	 */
	public void setOtherItemsTextColor(int res) {
		wv_year.setItemsTextColor(res);
		wv_month.setItemsTextColor(res);
	}
	
	/**
	 * 设置背景颜色
	 */
	public void setBackGroundRes(int res){
		wv_year.setBackgroudRes(res);
		wv_month.setBackgroudRes(res);
	}

	/**
	 * 获得当前选择的年月
	 * @return yyyy年M月
	 */
	public String getTime() {
		// No zero padding: year index 1 and month index 2 give (START_YEAR+1)年3月.
		StringBuffer sb = new StringBuffer();
		sb.append(wv_year.getCurrentItem() + START_YEAR).append("年")
				.append(wv_month.getCurrentItem() + 1)
				.append("月");
		return sb.toString();
	}
	
	public int getYear() {
		return wv_year.getCurrentItem() + START_YEAR;
	}
	
	public int getMonth(){
		return wv_month.getCurrentItem() + 1;
	}
	
	/**
	 * 得到开始点
	 * @return  YYYY-MM-DD 00:00:00
	 */
	public String getFirstDate(){
		// Day 1 is set first so that changing the month cannot overflow, e.g. from the 31st into a
		// 30-day month. MONTH is then set to the month after the selection and stepped back one:
		// index 2 sets April, then March, giving yyyy-03-01 00:00:00.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, wv_year.getCurrentItem() + START_YEAR);
		calendar.set(Calendar.MONTH, wv_month.getCurrentItem() + 1);
		calendar.add(Calendar.MONTH, -1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return new StringBuilder( sdf.format(calendar.getTime())).append(" 00:00:00").toString();
	}
	
	/**
	 * 得到结束点
	 * @return  YYYY-MM-DD 23:59:59
	 */
	public String getLastDate(){
		// MONTH is set to the following month and DAY_OF_MONTH to 0, and the lenient calendar
		// rolls back to the selected month's last day, e.g. February of a leap year gives the
		// 29th.
		calendar.set(Calendar.YEAR, wv_year.getCurrentItem() + START_YEAR);
		calendar.set(Calendar.MONTH, wv_month.getCurrentItem() + 1);
		// 下个月的第0天即所选月份的最后一天
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		return new StringBuilder( sdf.format(calendar.getTime())).append(" 23:59:59").toString();
	}
	
	/**
	 * 得到选择的时间 yyyy年MM月
	 */
	public String getLable(){
		// Formats whatever the shared calendar holds: the constructor's current time until
		// getFirstDate or getLastDate sets the selected month.
		return sdfLable.format(calendar.getTime());
	}
}
