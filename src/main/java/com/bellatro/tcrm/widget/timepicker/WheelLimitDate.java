/*
 * Runs a cyclic year, month and day picker whose range can be cut off at one limit date, on the
 * late side or the early side. setLimit records the limit and moves END_YEAR or START_YEAR, and
 * initDateTimePicker builds the three wheels from it. changeMonth and chageDay rebuild the month
 * and day adapters from currentYear and currentMonth, and they record minMonth and minDay. The
 * wheel listeners update those current fields and call the two helpers again, so each adapter
 * matches the chosen year and month. getTime turns the wheel indexes back into values using the
 * same minimums.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.view.View;

import com.bellatro.tcrm.R;

import java.util.Arrays;
import java.util.List;

public class WheelLimitDate {
    /**
     * currentMonth is 0-based like Calendar.MONTH, while currentYear and currentDay hold the
     * values shown.
     */
    private int currentYear,currentMonth,currentDay;
    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    /**
     * Per instance here; setLimit overwrites one of them, depending on its flag.
     */
    private int START_YEAR = 1900,END_YEAR = 2100;
    // 添加大小月月份并将其转换为list,方便之后的判断
    String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
    String[] months_little = { "4", "6", "9", "11" };
    List<String> list_big,list_little;
	public int screenheight;
    private boolean hasSelectTime;
    private boolean before;
    /**
     * limitMonth is 0-based, matching currentMonth, and limitDay is the shown day.
     */
    private int limitYear,limitMonth,limitDay;
    int minMonth,maxMonth;
    int minDay,maxDay;


    public WheelLimitDate(View view){
         super();
         this.view = view;
         hasSelectTime = false;
         setView(view);
    }
   
    public WheelLimitDate(View view,boolean hasSelectTime) {
         super();
         this.view = view;
         this.hasSelectTime = hasSelectTime;
         setView(view);
    }
    
    public View getView() {
         return view;
    }

    public void setView(View view) {
         this.view = view;
    }

    public int getSTART_YEAR() {
         return START_YEAR;
    }
    
    public void setSTART_YEAR(int sTART_YEAR) {
         START_YEAR = sTART_YEAR;
    }
    
    public int getEND_YEAR() {
         return END_YEAR;
    }

    public void setEND_YEAR(int eND_YEAR) {
         END_YEAR = eND_YEAR;
    }

    public void initDateTimePicker(int year,int month,int day) {
    	// The hour and minute are passed as zero.
    	initDateTimePicker(year, month, day, 0, 0);
    }
    /**
     * @param b 如果为真，则传过来的时间为前时间，如果为false，则传过来的时间为后时间
     */
    public void setLimit(int year,int month,int day,boolean b){
    	// Must run before initDateTimePicker, because the ranges are computed there. When b is
    	// true the limit is the latest selectable date; when b is false it is the earliest.
    	limitYear = year;
    	limitMonth = month;
    	limitDay = day;
    	before = b;
    	if(b){//如果为前时间，则需要设定END_YEAR
    		this.END_YEAR = year;
    	}else{
    		this.START_YEAR = year;
    	}
    }
    
    /**
     * @Description:弹出控件进行选择
     */
    public void initDateTimePicker(int year,int month,int day,int h,int m) {
         list_big = Arrays.asList(months_big);
         list_little = Arrays.asList(months_little);
         // month is expected 0-based and day 1-based, as the setCurrentItem arithmetic below
         // assumes.
         currentYear = year;
         currentMonth = month;
         currentDay = day;
         // 添加年
         wv_year = (WheelView) view.findViewById(R.id.year);
         NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(START_YEAR,END_YEAR);
         wv_year.setAdapter(numericWheelAdapter1);// 设置年
         wv_year.setCyclic(true);// 是否循环滚动
         wv_year.setLabel("年");// 添加文字
         // After setLimit(..., false), START_YEAR equals the limit year, so that year sits at
         // index 0.
         wv_year.setCurrentItem(year-START_YEAR);
                  
         // 添加月
         wv_month = (WheelView) view.findViewById(R.id.month);
         // Must precede setCurrentItem, because it installs the adapter and sets the minMonth used
         // in the index.
         changeMonth();
         wv_month.setCyclic(true);// 是否循环滚动
         wv_month.setLabel("月");// 添加文字
         // The wheel shows minMonth to maxMonth, and month is 0-based. With month 6 and minMonth
         // 5, index 2 shows 7.
         wv_month.setCurrentItem(month-minMonth+1);
         
         // 添加日
         wv_day = (WheelView) view.findViewById(R.id.day);
         wv_day.setCyclic(true);
         // 判断大小月及是否闰年,用来确定"日"的数据
     	chageDay();
         wv_day.setLabel("日");
         wv_day.setCurrentItem(day-minDay);
         
         // 添加"年"监听
         OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The order matters: the year is stored first, changeMonth then sets the new
				// minMonth, currentMonth is derived from it, and only then can chageDay size the
				// days.
				currentYear = START_YEAR + newValue;
				changeMonth();
				wv_month.setCurrentItem(0);
				
				// Index 0 of the rebuilt month wheel shows minMonth, which is minMonth - 1 in
				// 0-based terms.
				currentMonth = minMonth - 1;
				chageDay();
				wv_day.setCurrentItem(0);
			}
	     };

		 // 添加"月"监听
		 OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The shown month is minMonth + newValue; subtracting one gives the 0-based form
				// that chageDay compares with limitMonth.
				currentMonth = minMonth + newValue - 1;
				chageDay();
				wv_day.setCurrentItem(0);
			}
	     };
		 
		// 添加"日"监听
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentDay = minDay + newValue; 
			}
	     };
	     
         wv_year.addChangingListener(wheelListener_year);
         wv_month.addChangingListener(wheelListener_month);
         wv_day.addChangingListener(wheelListener_day);

         int textSize = 0;
		// Integer division comes first, so a screenheight of 1920 gives 19, then 57 or 76.
		if (hasSelectTime)
			 textSize = (screenheight / 100) * 3;
		else
			 textSize = (screenheight / 100) * 4;
	     wv_month.setCurrentTextSize(textSize);
		 wv_year.setCurrentTextSize(textSize);
		 wv_year.setItemsTextSize(textSize);
		 wv_month.setItemsTextSize(textSize);
		 wv_day.setCurrentTextSize(textSize);
		 wv_day.setItemsTextSize(textSize);
    }
	/**
	 * Example with b false, the limit year chosen and limitMonth 4: minMonth becomes 5 and the
	 * wheel offers 5 to 12. Its first item maps back to currentMonth 4, which equals limitMonth,
	 * so chageDay then starts the days at limitDay.
	 */
	private void changeMonth(){
		if(before){
			minMonth = 1;
			if(currentYear == limitYear){
				maxMonth = limitMonth + 1;//index从0开始,所以maxIndex+1
			}else{
				maxMonth = 12;
			}
		}else{
			if(currentYear == limitYear){
				minMonth = limitMonth + 1;//index从0开始,所以limitIndex+1
			}else{
				minMonth = 1;
			}
			maxMonth = 12;
		}
		wv_month.setAdapter(new NumericWheelAdapter(minMonth, maxMonth));
	}
	
	private void chageDay(){
		if(before){
			minDay = 1;
    		// In the limit month the last selectable day is limitDay; elsewhere the length of the
    		// month decides it.
    		if(currentYear == limitYear && currentMonth == limitMonth){
    			maxDay = limitDay;
    		}else{
    	         if (list_big.contains(String.valueOf(currentMonth+1)))
    	              maxDay = 31;
    	         else if (list_little.contains(String.valueOf(currentMonth+1)))
    	              maxDay = 30;
    	         else {
    	              // 闰年
    	              if ((currentYear % 4 == 0 && currentYear % 100 != 0)
    	                       || currentYear % 400 == 0)
    	            	  maxDay = 29;
    	              else
    	            	  maxDay = 28;
    	         }
    		}
		}else{
			if(currentYear == limitYear && currentMonth == limitMonth){
				minDay = limitDay;
			}else{
				minDay = 1;
			}
	         // February gets 29 days when the year is divisible by 4 but not by 100, or by 400:
	         // 2000 gets 29, 1900 gets 28.
	         if (list_big.contains(String.valueOf(currentMonth+1)))
	              maxDay = 31;
	         else if (list_little.contains(String.valueOf(currentMonth+1)))
	              maxDay = 30;
	         else {
	              // 闰年
	              if ((currentYear % 4 == 0 && currentYear % 100 != 0)
	                       || currentYear % 400 == 0)
	            	  maxDay = 29;
	              else
	            	  maxDay = 28;
	         }
		}
		// minDay feeds both this adapter and the index arithmetic in getTime and the day listener.
		wv_day.setAdapter(new NumericWheelAdapter(minDay, maxDay));
	}

	/**
     * 设置颜色
     */
    public void setCurrentTextColor(int res) {
         // Needs initDateTimePicker first, since the wheel fields are assigned there.
         wv_year.setCurrentItemTextColor(res);
         wv_month.setCurrentItemTextColor(res);
         wv_day.setCurrentItemTextColor(res);
    }

    public void setOtherItemsTextColor(int res) {
         wv_year.setItemsTextColor(res);
         wv_month.setItemsTextColor(res);
         wv_day.setItemsTextColor(res);
    }

    public void setBackGroundRes(int res) {
    	wv_year.setBackgroudRes(res);
    	wv_month.setBackgroudRes(res);
    	wv_day.setBackgroudRes(res);
    }    

    /**
     * @Description:返回选择的日期
     */
    public String getTime() {
         StringBuffer sb = new StringBuffer();
         // The shown value is index plus minMonth or minDay, and values up to 9 get a leading 0:
         // month value 7 and day value 3 give the year, then -07-03.
         sb.append((wv_year.getCurrentItem()+START_YEAR)).append("-").append(wv_month.getCurrentItem()+minMonth<=9?0:"").append((wv_month.getCurrentItem()+minMonth)).append("-").append(wv_day.getCurrentItem()+minDay<=9?0:"").append((wv_day.getCurrentItem()+minDay));
         return sb.toString();
    }
}
