/*
 * Shows a full-screen popup with one date wheel picker bounded by a given timestamp, and reports
 * the confirmed choice to a TimeListener. The constructor inflates the popup layout, picks a
 * builder by the type code, and adds the view that builder returns to the picker container. Each
 * builder attaches its own click listener to the submit button, so submitBtn must be found before
 * a builder runs. The submit handler reads the wheel's text, passes it to the listener and
 * dismisses. Only the Day code adds a picker here; any other type leaves the container empty.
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
import java.util.Date;

public class LimitTimePickPop extends PopupWindow {

    /**
     * Must be an Activity, because the builders and show() cast it; any other Context throws
     * ClassCastException.
     */
    private Context context;
    /**
     * May be null; every submit handler checks it and still dismisses.
     */
    TimeListener listener;
    Button submitBtn;


    /**
     * Codes for the constructor's type argument; this constructor acts only on Day.
     */
    public final static int Month = 1;//月
    public final static int Day = 2;//日
    public final static int Hour = 3;//时
    public final static int Minute = 4;//分
    public final static int Seconds = 5;//秒
    public final static int Week = 6;

    /**
     * date is epoch milliseconds and becomes both the limit and the first day shown; before is
     * passed to setLimit unchanged.
     */
    @SuppressWarnings("deprecation") public LimitTimePickPop(Context context, TimeListener listener, int type, boolean before, long date) {
        this.context = context;
        this.listener = listener;

        View parent = View.inflate(context, R.layout.pop_show_timepaker, null);
        LinearLayout timepaker_ll = (LinearLayout) parent.findViewById(R.id.timepaker_ll);
        submitBtn = (Button) parent.findViewById(R.id.submit_btn);
        Button cancelBtn = (Button) parent.findViewById(R.id.cancel_btn);
        View bg_view = parent.findViewById(R.id.bg_view);

        // With any code other than Day nothing is added and submitBtn gets no click listener, so
        // only cancel or the background can close the popup.
        switch (type) {
            case Day:
                timepaker_ll.addView(initDateLl(before, date));
                break;

            default:
                break;
        }

        // The popup fills the screen, so taps around the picker land on bg_view and close it
        // without reporting a value.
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

        // Full width and height let bg_view cover the whole window behind the picker.
        this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        this.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        setContentView(parent);

    }


    /**
     * 周选择构造
     */
    private View initWeekLl() {
        // Starts the wheels at today's date in the device's default time zone.
        Calendar c = Calendar.getInstance();
        ViewGroup timepickerview = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.timepicker_of_date, null);
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);
        final WheelMainDate mTimePickerWeek = new WheelMainDate(timepickerview, true);
        // Assigned before initDateTimePicker, the same order WheelForAllMonth needs, since its
        // initDateTimePicker reads screenheight to size its text.
        mTimePickerWeek.screenheight = screenInfo.getHeight();
        mTimePickerWeek.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        mTimePickerWeek.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
        mTimePickerWeek.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
        mTimePickerWeek.setBackGroundRes(R.color.sale_bg);

        // Replaces any listener set earlier on the shared submit button, so the last builder to
        // run decides what submit reports.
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
    private View initDateLl(boolean before, long date) {
        ViewGroup timepickerview = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.timepicker_of_date, null);
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);
        final WheelLimitDate mTimePickerDate = new WheelLimitDate(timepickerview, true);
        mTimePickerDate.screenheight = screenInfo.getHeight();
        // The millis are split into fields in the default time zone, e.g. an instant at 23:30 UTC
        // falls on the next day in zones east of UTC.
        Date dd = new Date(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dd);
        // Limit and initial selection use the same year, 0-based month and day, so the wheel opens
        // on the boundary date; setLimit runs before initDateTimePicker.
        mTimePickerDate.setLimit(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), before);
        mTimePickerDate.initDateTimePicker(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        mTimePickerDate.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
        mTimePickerDate.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
        mTimePickerDate.setBackGroundRes(R.color.sale_bg);

        // Only onShowTime is called here, with WheelLimitDate.getTime(); showDate is not used by
        // this picker.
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
        final WheelForAllMonth mTimePickerMonth = new WheelForAllMonth(timepickerview, true);
        mTimePickerMonth.screenheight = screenInfo.getHeight();
        mTimePickerMonth.initDateTimePicker();
        mTimePickerMonth.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
        mTimePickerMonth.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
        mTimePickerMonth.setBackGroundRes(R.color.sale_bg);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowTime(mTimePickerMonth.getTime());
                    // Passes -1 for the day because this picker has only year and month wheels.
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
        ViewGroup timepickerview = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.timepicker_of_month, null);
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);
        Calendar c = Calendar.getInstance();
        final WheelMain mTimePicker = new WheelMain(timepickerview, true);
        mTimePicker.screenheight = screenInfo.getHeight();
        mTimePicker.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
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

    public void show() {
        // Anchored to the Activity's decor view with bottom gravity and zero offsets.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
