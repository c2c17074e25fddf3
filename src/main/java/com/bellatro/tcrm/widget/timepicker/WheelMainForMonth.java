/*
 * Runs a year and month picker over the previous and current year, inside a given view.
 * initDateTimePicker binds the two wheels, caps the months of END_YEAR at the current month, and
 * starts on the month before it. A year listener re-caps the month wheel whenever the chosen year
 * changes. The getters turn positions back into a year-month string, or into the first and last
 * timestamps of the chosen month. A year is its index plus START_YEAR and a month is its index
 * plus one. initDateTimePicker must run before the colour, background and reading methods.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.annotation.SuppressLint;
import android.view.View;

import com.bellatro.tcrm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelMainForMonth {
    
    private View view;    
    private WheelView wv_year;
    private WheelView wv_month;
    /**
     * Evaluated once when the class loads, giving a two-year range. The fields are static, so the
     * setters change the range for every instance.
     */
    private static int START_YEAR = Calendar.getInstance().get(Calendar.YEAR)-1,END_YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Static and replaced by each constructor; getFirstDate and getLastDate mutate calendar, and
     * getLable reads it.
     */
    private static Calendar calendar;    
    private static SimpleDateFormat sdf;
    private static SimpleDateFormat sdfLable;
	/**
	 * Must be set before initDateTimePicker to take effect.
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
    public WheelMainForMonth(View view){
         super();
         this.view = view;
         hasSelectTime = false;
         calendar = Calendar.getInstance();
         sdf = new SimpleDateFormat("yyyy-MM-dd");
         sdfLable = new SimpleDateFormat("yyyy年MM月");
         setView(view);
    }     
    @SuppressLint("SimpleDateFormat")
    public WheelMainForMonth(View view,boolean hasSelectTime) {
         super();
         this.view = view;
         this.hasSelectTime = hasSelectTime;
         calendar = Calendar.getInstance();
         sdf = new SimpleDateFormat("yyyy-MM-dd");
         sdfLable = new SimpleDateFormat("yyyy年MM月");
         setView(view);
    }        
    /**
     * The arguments are ignored.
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
         // Index 1 is START_YEAR + 1, which with the default range is END_YEAR.
         wv_year.setCurrentItem(1);
                  
         // 添加月
         wv_month = (WheelView) view.findViewById(R.id.month);
         // 设置月
         int end_month = getMonths(END_YEAR);
         // When END_YEAR is the current year, the months stop at the current month.
         NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, end_month);
         wv_month.setAdapter(numericWheelAdapter2);
         wv_month.setCyclic(false);// 是否循环滚动
         wv_month.setLabel("月");// 添加文字
		 // One step back for the 0-based index and one more for the previous month. With the
		 // current month 5, the wheel shows 1 to 5 and index 3 shows 4. In January, 1 - 2 is
		 // clamped to 0, which shows 1.
		 end_month = end_month - 2;
		 if(end_month < 0) {
			 end_month = 0;
		 }
         wv_month.setCurrentItem(end_month);
         
         // 添加"年"监听
         OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the month wheel so only END_YEAR is capped, then returns the wheel to
				// its first month.
				int year_num = newValue + START_YEAR;
				int end_month = getMonths(year_num);
				WheelMainForMonth.this.wv_month.setAdapter(new NumericWheelAdapter(1, end_month));
				WheelMainForMonth.this.wv_month.setCurrentItem(0);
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
     * Calendar.MONTH is 0 to 11, so the < 12 test always holds and END_YEAR gets the current month
     * counted from 1; other years get 12.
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
         // Requires initDateTimePicker first.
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
         // Without hasSelectTime the month is unpadded, as in year-3; with it, the month is
         // padded, as in year-03.
         if (!hasSelectTime){
             sb.append((wv_year.getCurrentItem()+START_YEAR)).append("-").append((wv_month.getCurrentItem()+1));
	 }
         else {
             String m = String.valueOf(wv_month.getCurrentItem()+1);
	     if(m.length()<=1) {
	          m = "0" + m;
	     }
             sb.append((wv_year.getCurrentItem()+START_YEAR)).append("-").append(m);
         }
         return sb.toString();
    }

    public String getFirstDate() {
         calendar.set(Calendar.YEAR, wv_year.getCurrentItem()+START_YEAR);//目前点到的年份
         // Setting day 1 first keeps a leftover day such as 31 from overflowing when add()
         // recomputes. MONTH is 0-based, so index plus one is the next month, and the add(-1)
         // steps back to the chosen one.
         calendar.set(Calendar.DAY_OF_MONTH, 1);
         calendar.set(Calendar.MONTH, (wv_month.getCurrentItem()+1));//目前点到的月份后一个月的数据
         calendar.add(Calendar.MONTH, -1);
         calendar.set(Calendar.DAY_OF_MONTH, 1);     
         return sdf.format(calendar.getTime())+" 00:00:00";
    }

    public String getLastDate() {
         calendar.set(Calendar.YEAR, wv_year.getCurrentItem()+START_YEAR);//目前点到的年份
         calendar.set(Calendar.MONTH, (wv_month.getCurrentItem()+1));//目前点到的月份
         // Day 0 of the next month resolves to the chosen month's last day: index 1 gives February
         // 28 or 29.
         calendar.set(Calendar.DAY_OF_MONTH, 0);     
         return sdf.format(calendar.getTime())+" 23:59:59";
    }

    public String getLable() { 
    	// Reflects the month last written by getFirstDate or getLastDate on any instance, or the
    	// construction time.
    	return sdfLable.format(calendar.getTime());
    }
}
