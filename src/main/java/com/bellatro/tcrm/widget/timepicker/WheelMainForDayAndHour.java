/*
 * Turns the two wheels of a given view into a duration picker, with a day count from 0 to 364 on
 * the view's year wheel and hours from 0 to 23 on its month wheel. Callers set START_DAY,
 * START_HOUR and screenheight, then call initDateTimePicker to build the adapters, initial
 * positions and text size. getTime reads the two positions back.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.annotation.SuppressLint;
import android.view.View;

import com.bellatro.tcrm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelMainForDayAndHour {
    
    private View view;    
    private WheelView wv_year;
    private WheelView wv_month;
    /**
     * Used as wheel indexes; because both adapters start at 0, an index equals the value shown.
     * They must be set before initDateTimePicker.
     */
    private int START_DAY = 0,START_HOUR = 0;
    /**
     * Static and replaced by each constructor, so every instance shares the latest ones.
     */
    private static Calendar calendar;    
    private static SimpleDateFormat sdf;
    private static SimpleDateFormat sdfLable;
	/**
	 * Read only in initDateTimePicker to size text.
	 */
	public int screenheight;
    private boolean hasSelectTime;

    @SuppressLint("SimpleDateFormat") 
    public WheelMainForDayAndHour(View view){
         super();
         this.view = view;
         hasSelectTime = false;
         calendar = Calendar.getInstance();
         sdf = new SimpleDateFormat("yyyy-MM-dd");
         sdfLable = new SimpleDateFormat("yyyy年MM月");
         setView(view);
    }     
    @SuppressLint("SimpleDateFormat")
    public WheelMainForDayAndHour(View view,boolean hasSelectTime) {
         super();
         this.view = view;
         this.hasSelectTime = hasSelectTime;
         calendar = Calendar.getInstance();
         sdf = new SimpleDateFormat("yyyy-MM-dd");
         sdfLable = new SimpleDateFormat("yyyy年MM月");
         setView(view);
    }
    
    public View getView() {
         return view;
    }

    public void setView(View view) {
         this.view = view;
    }
    public int getSTART_DAY() {
		return START_DAY;
	}

	public void setSTART_DAY(int sTART_DAY) {
		START_DAY = sTART_DAY;
	}

	public int getSTART_HOUR() {
		return START_HOUR;
	}

	public void setSTART_HOUR(int sTART_HOUR) {
		START_HOUR = sTART_HOUR;
	}
	
    /**
     * The arguments are ignored.
     */
    public void initDateTimePicker(int year,int month,int day) {  
			initDateTimePicker();
    }

    public void initDateTimePicker() {         

         // 添加天
         wv_year = (WheelView) view.findViewById(R.id.year);
         // 365 entries, 0 to 364; wv_year holds the day count despite its name.
         NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0,364);
         wv_year.setAdapter(numericWheelAdapter1);// 设置天
         wv_year.setCyclic(false);// 是否循环滚动
         wv_year.setLabel("天");// 添加文字
         wv_year.setCurrentItem(START_DAY);
                  
         // 添加小时
         wv_month = (WheelView) view.findViewById(R.id.month);
         // 设置小时
         NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(0, 23);
         // wv_month holds hours, 0 to 23.
         wv_month.setAdapter(numericWheelAdapter2);
         wv_month.setCyclic(false);// 是否循环滚动
         wv_month.setLabel("小时");// 添加文字
         wv_month.setCurrentItem(START_HOUR);
         
         
         // 添加"天"监听
         OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
			}
	     };

		 // 添加"小时"监听
		 OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
			}
	     };
			  
         wv_year.addChangingListener(wheelListener_year);
         wv_month.addChangingListener(wheelListener_month);

        // With screenheight 1920, integer division gives 19, then 57 or 76.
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
    private int getMonths(int year) {
    	return 12;
    }
 // 设置颜色
    public void setCurrentTextColor(int res) {
         // These styling methods need initDateTimePicker to have run first.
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
    
    public String getTime() {
         StringBuffer sb = new StringBuffer();
         // The parts are joined with a dot, not as a decimal fraction: 3 days and 12 hours give
         // 3.12, and 5 hours give 3.5.
         sb.append(( wv_year.getCurrentItem() )).append(".").append((wv_month.getCurrentItem()));
         return sb.toString();
    }
    public String getLable() { 
    	// The calendar is never changed in this class, so this formats the month in which any
    	// instance was most recently constructed.
    	return sdfLable.format(calendar.getTime());
    }
}
