/*
 * Runs a two-wheel year and month picker inside a given view. initDateTimePicker binds the year
 * and month WheelViews, fills them with numeric adapters, picks starting positions and sizes their
 * text from screenheight. The getters then turn wheel positions back into a label, a year and
 * month, or the first and last timestamps of the chosen month. A year is its wheel index plus
 * START_YEAR, and a month is its index plus one. initDateTimePicker must run before any colour,
 * background or reading method, because the wheel fields are only assigned there.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.annotation.SuppressLint;
import android.view.View;

import com.bellatro.tcrm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelForAllMonth4rc {
    private View view;    
    private WheelView wv_year;
    private WheelView wv_month;
    /**
     * Static, so every instance shares one range and the setters change it for all of them. The
     * year wheel index is the year minus START_YEAR.
     */
    private static int START_YEAR = 1900,END_YEAR = 2100;
    /**
     * Static and replaced by each constructor, so all instances use the objects made by the latest
     * construction. getFirstDate and getLastDate mutate calendar, and getLable reads it.
     */
    private static Calendar calendar;    
    private static SimpleDateFormat sdf;
    private static SimpleDateFormat sdfLable;
    /**
     * Read only inside initDateTimePicker, so it must be set before that call to affect text size.
     */
    public int screenheight;
    private boolean hasSelectTime;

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
    public WheelForAllMonth4rc(View view){
         super();
         this.view = view;
         hasSelectTime = false;
         calendar = Calendar.getInstance();
         sdf = new SimpleDateFormat("yyyy-MM-dd");
         sdfLable = new SimpleDateFormat("yyyy年MM月");
         setView(view);
    }     
    @SuppressLint("SimpleDateFormat")
    public WheelForAllMonth4rc(View view,boolean hasSelectTime) {
         super();
         this.view = view;
         this.hasSelectTime = hasSelectTime;
         calendar = Calendar.getInstance();
         sdf = new SimpleDateFormat("yyyy-MM-dd");
         sdfLable = new SimpleDateFormat("yyyy年MM月");
         setView(view);
    }        
    /**
     * The arguments are ignored; the wheels always start at the current year and at the position
     * computed from getMonths(END_YEAR).
     */
    public void initDateTimePicker(int year,int month,int day) {  
			initDateTimePicker();
    }
    /**
     * @Description:弹出控件进行选择
     */
    public void initDateTimePicker() {         

         // 添加年
         wv_year = (WheelView) view.findViewById(R.id.year);
         NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(START_YEAR,END_YEAR);
         wv_year.setAdapter(numericWheelAdapter1);// 设置年
         wv_year.setCyclic(false);// 是否循环滚动
         wv_year.setLabel("年");// 添加文字
         // With START_YEAR 1900, the current year minus 1900 is the index that shows the current
         // year.
         wv_year.setCurrentItem(Calendar.getInstance().get(Calendar.YEAR)-START_YEAR);
                  
         // 添加月
         wv_month = (WheelView) view.findViewById(R.id.month);
         // 设置月
         int end_month = getMonths(END_YEAR);
         NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
         wv_month.setAdapter(numericWheelAdapter2);
         wv_month.setCyclic(false);// 是否循环滚动
         wv_month.setLabel("月");// 添加文字
		 // getMonths gives a 1-based month count, and subtracting one turns it into a wheel index.
		 // With END_YEAR 2100 and a current year other than 2100, 12 becomes index 11, which shows
		 // 12.
		 end_month = end_month - 1;
		 if(end_month < 0) {
			 end_month = 0;
		 }
         wv_month.setCurrentItem(end_month);
         
         // 添加"年"监听
         OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each year change installs a fresh 1 to 12 adapter but leaves the month wheel's
				// current index as it was.
				WheelForAllMonth4rc.this.wv_month.setAdapter(new NumericWheelAdapter(1, 12));
			}
	     };

		 // 添加"月"监听
		 OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
			}
	     };
			  
         wv_year.addChangingListener(wheelListener_year);
         wv_month.addChangingListener(wheelListener_month);

        // Integer division happens first: a screenheight of 1920 gives 19, then 57 or 76; any
        // height under 100 gives 0.
        int textSize = 0;
        if (hasSelectTime)
             textSize = (screenheight / 100) * 3;
        else
             textSize = (screenheight / 100) * 4;
        wv_month.setCurrentTextSize(textSize);
         wv_year.setCurrentTextSize(textSize);
          
         wv_year.setItemsTextSize(textSize);
         wv_month.setItemsTextSize(textSize);
    }
    /**
     * Calendar.MONTH runs 0 to 11, so the month < 12 test always holds and the result for END_YEAR
     * is the current month counted from 1; every other year gives 12.
     */
    private int getMonths(int year) {
    	int month = 12;
    	if(END_YEAR == year) {
    		month = Calendar.getInstance().get(Calendar.MONTH);
    		if(month < 12) {
    			month = month + 1;
    		}
    	}
    	return month;
    }
 // 设置颜色
    public void setCurrentTextColor(int res) {
         // The wheels only exist after initDateTimePicker, so calling any of these styling methods
         // earlier throws a NullPointerException.
         wv_year.setCurrentItemTextColor(res);
         wv_month.setCurrentItemTextColor(res);
    }

    public void setOtherItemsTextColor(int res) {
         wv_year.setItemsTextColor(res);
         wv_month.setItemsTextColor(res);
    }

    public void setBackGroundRes(int res) {
    	wv_year.setBackgroudRes(res);
    	wv_month.setBackgroudRes(res);
    }    

    /**
     * @Description:返回选择的日期
     */
    public String getTime() {
         StringBuffer sb = new StringBuffer();
         // The month is not zero-padded: year index 0 and month index 2 give START_YEAR followed
         // by 年3月.
         sb.append((wv_year.getCurrentItem()+START_YEAR)).append("年").append((wv_month.getCurrentItem()+1)).append("月");
         return sb.toString();
    }
    public int getYear(){
    	return wv_year.getCurrentItem()+START_YEAR;
    }
    public int getMonth(){
    	return wv_month.getCurrentItem()+1;
    }

    public String getFirstDate() {
         calendar.set(Calendar.YEAR, wv_year.getCurrentItem()+START_YEAR);//目前点到的年份
         // Setting day 1 before the month keeps a leftover day such as 31 from spilling into the
         // next month when add() recomputes the fields.
         calendar.set(Calendar.DAY_OF_MONTH, 1);
         // Calendar months are 0-based, so index plus one is the month after the selected one, and
         // the add(-1) below steps back. For index 11, MONTH 12 rolls into January of the next
         // year, then back to December of the chosen year.
         calendar.set(Calendar.MONTH, (wv_month.getCurrentItem()+1));//目前点到的月份后一个月的数据
         calendar.add(Calendar.MONTH, -1);
         calendar.set(Calendar.DAY_OF_MONTH, 1);     
         return sdf.format(calendar.getTime())+" 00:00:00";
    }

    public String getLastDate() {
         calendar.set(Calendar.YEAR, wv_year.getCurrentItem()+START_YEAR);//目前点到的年份
         calendar.set(Calendar.MONTH, (wv_month.getCurrentItem()+1));//目前点到的月份
         // Day 0 of the following month resolves to the last day of the selected month. For index
         // 1, MONTH becomes 2 (March) and day 0 gives the 28th or 29th of February.
         calendar.set(Calendar.DAY_OF_MONTH, 0);     
         return sdf.format(calendar.getTime())+" 23:59:59";
    }

    public String getLable() { 
    	// Shows whatever month getFirstDate or getLastDate last wrote into the shared calendar, or
    	// the construction time if neither has run since.
    	return sdfLable.format(calendar.getTime());
    }

}
