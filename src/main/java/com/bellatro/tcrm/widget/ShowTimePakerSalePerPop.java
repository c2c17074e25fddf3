/*
 * A full-screen popup that lets the user switch between a week picker and a month picker with a
 * radio group. On submit it reports the chosen range's first date, last date and label, plus the
 * current mode, through TimeListener. The field type holds the mode and is shared by two handlers.
 * The radio listener changes it and swaps the matching picker into the container. The submit
 * handler reads it to decide which wheel to query. Each picker view and its wheel are built once,
 * on first use, and reused on later switches, so a wheel keeps its position when the user toggles
 * back. The popup opens in week mode. The context must be an Activity.
 */
package com.bellatro.tcrm.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.widget.timepicker.ScreenInfo;
import com.bellatro.tcrm.widget.timepicker.WheelMainForMonth;
import com.bellatro.tcrm.widget.timepicker.WheelMainForWeek;

/**
 * 显示时间筛选popwindow
 */
public class ShowTimePakerSalePerPop extends PopupWindow {

    private Context context;

    private View weekPickerView;
    private View monthPickerView;

    private WheelMainForWeek mTimePickerWeek;
    private WheelMainForMonth mTimePickerMonth;

    /**
     * These mode codes are also passed as the first argument of onShowTime, so callers can tell a
     * week range (1) from a month range (2).
     */
    private static final int WEEK = 1;
    private static final int MOOTH = 2;

    /**
     * Set to WEEK in the constructor and changed only by the radio listener; the submit handler
     * reads it.
     */
    private int type;

    public ShowTimePakerSalePerPop(Context c, final TimeListener listener) {
        context = c;

        type = WEEK;

        View v = View.inflate(context, R.layout.pop_show_sale_pre_timepaker, null);
        final LinearLayout ll = (LinearLayout) v.findViewById(R.id.timepaker_ll);
        // The week wheel is built here, so it exists before any submit. mTimePickerMonth stays
        // null until the month button is first checked, and submit reads it only when type is
        // MOOTH.
        ll.addView(getPickView(type));


        Button submitBtn = (Button) v.findViewById(R.id.submit_btn);
        Button cancelBtn = (Button) v.findViewById(R.id.cancel_btn);

        View view = v.findViewById(R.id.bg_view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String startTime = null;
                    String endTime = null;
                    String titleTime = null;
                    // For example, after the user checks the month button, type is 2 and all three
                    // strings come from the month wheel.
                    switch (type) {
                        case WEEK:
                            startTime = mTimePickerWeek.getFirstDate();
                            endTime = mTimePickerWeek.getLastDate();
                            titleTime = mTimePickerWeek.getLable();
                            break;

                        case MOOTH:
                            startTime = mTimePickerMonth.getFirstDate();
                            endTime = mTimePickerMonth.getLastDate();
                            titleTime = mTimePickerMonth.getLable();
                            break;
                    }

                    // The type is passed along so the receiver knows whether the range spans a
                    // week or a month.
                    listener.onShowTime(type, startTime, endTime, titleTime);
                }
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Switching modes replaces the container's single child with the picker for the new mode.
        final RadioGroup rg = (RadioGroup) v.findViewById(R.id.radioGroup1);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //清除当前状态布局
                ll.removeAllViews();
                // A checkedId matching neither button leaves type unchanged, so the current picker
                // is put back.
                switch (checkedId) {
                    ///week
                    case R.id.week_rb: {
                        type = WEEK;
                    }
                    break;
                    ///month
                    case R.id.month_rb: {
                        type = MOOTH;
                    }
                    break;

                    default:
                        break;
                }
                // Pickers are cached, so the view re-added here may be one that was in ll before.
                // The removeAllViews call above must come first, because adding a view that still
                // has a parent throws IllegalStateException.
                ll.addView(getPickView(type));
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(v);
    }

    /**
     * 显示不同类型时间筛选器
     */
    private View getPickView(int type) {
        View v = null;

        // Any other value returns null; the only callers pass the type field, which holds WEEK or
        // MOOTH.
        switch (type) {
            case WEEK:
                v = initWeekLl();
                break;
            case MOOTH:
                v = initMonthLl();
                break;

            default:
                break;
        }

        return v;
    }

    /**
     * 周时间选择器
     */
    private View initWeekLl() {
        if (weekPickerView == null) {
            // The week picker inflates the same layout resource as the month picker, but each gets
            // its own instance.
            weekPickerView = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.timepicker_of_month, null);


            // Requires an Activity context, as do initMonthLl and show.
            ScreenInfo screenInfo = new ScreenInfo((Activity) context);

            mTimePickerWeek = new WheelMainForWeek(weekPickerView, true);
            mTimePickerWeek.screenheight = screenInfo.getHeight();

            mTimePickerWeek.initDateTimePicker();

            mTimePickerWeek.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
            mTimePickerWeek.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
            mTimePickerWeek.setBackGroundRes(R.color.sale_bg);
        }
        return weekPickerView;
    }

    /**
     * 月时间选择器
     */
    private View initMonthLl() {
        // Like initWeekLl, this builds the view and wheel only on the first call.
        if (monthPickerView == null) {
            monthPickerView = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.timepicker_of_month, null);

            ScreenInfo screenInfo = new ScreenInfo((Activity) context);

            mTimePickerMonth = new WheelMainForMonth(monthPickerView, true);
            mTimePickerMonth.screenheight = screenInfo.getHeight();


            mTimePickerMonth.initDateTimePicker();

            mTimePickerMonth.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
            mTimePickerMonth.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
            mTimePickerMonth.setBackGroundRes(R.color.sale_bg);
        }
        return monthPickerView;
    }

    public void show() {
        Activity activity = (Activity) context;
        // The popup is attached to the activity window and anchored at the bottom.
        super.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface TimeListener {
        void onShowTime(int type, String startTime, String endTime, String titleTime);
    }
}
