/*
 * A full-screen popup with one date wheel, set to today's date, that passes the chosen date string
 * to TimeListener when the submit button is pressed. The constructor inflates the layout and
 * builds the wheel through initWeekLl. It then wires the background, submit and cancel views so
 * that each one dismisses the popup. Both initWeekLl and show cast the context to Activity, so the
 * popup must be created with an Activity.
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

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.widget.timepicker.ScreenInfo;
import com.bellatro.tcrm.widget.timepicker.WheelMainDate;

import java.util.Calendar;

/**
 * 显示时间筛选popwindow
 */
public class ShowTimePakerPop extends PopupWindow {

    private Context context;

    private View pickerView;
    /**
     * Created in initWeekLl; the submit handler reads getTime() from it at click time.
     */
    private WheelMainDate mTimePickerWeek;


    public ShowTimePakerPop(Context c, final TimeListener listener) {
        context = c;
        View v = View.inflate(context, R.layout.pop_show_timepaker, null);
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.timepaker_ll);
        // Building the picker here, during construction, guarantees mTimePickerWeek exists before
        // any submit click can dereference it.
        ll.addView(initWeekLl());


        Button submitBtn = (Button) v.findViewById(R.id.submit_btn);
        Button cancelBtn = (Button) v.findViewById(R.id.cancel_btn);

        // Tapping the area around the picker closes the popup without calling the listener.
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
                // The listener is optional; the popup still dismisses when it is null.
                if (listener != null) {
                    listener.onShowTime(mTimePickerWeek.getTime());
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

        // Filling the whole window lets bg_view cover the screen and catch taps outside the
        // picker.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(v);
    }


    /**
     * 日期选择器
     */
    private View initWeekLl() {
        // Lazy creation: a second call returns the same view and wheel instead of rebuilding them.
        if (pickerView == null) {

            Calendar c = Calendar.getInstance();

            pickerView = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.timepicker_of_date, null);


            // Requires an Activity context; any other Context type throws ClassCastException here.
            ScreenInfo screenInfo = new ScreenInfo((Activity) context);

            mTimePickerWeek = new WheelMainDate(pickerView, true);
            mTimePickerWeek.screenheight = screenInfo.getHeight();


            // Calendar.MONTH is zero-based (January is 0) and is passed unchanged.
            mTimePickerWeek.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            mTimePickerWeek.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
            mTimePickerWeek.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
            mTimePickerWeek.setBackGroundRes(R.color.sale_bg);
        }
        return pickerView;
    }

    public void show() {
        // Anchoring to the decor view with Gravity.BOTTOM attaches the popup to the activity's
        // window.
        Activity activity = (Activity) context;
        super.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface TimeListener {
        void onShowTime(String time);
    }
}
