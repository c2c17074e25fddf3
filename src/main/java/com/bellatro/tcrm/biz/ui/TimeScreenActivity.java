/*
 * Lets the user pick a start date and an end date through one shared picker popup, and returns
 * them to the calling screen as millisecond extras under SelectStartTime and SelectEndTime.
 * Tapping either date field sets nowSelect and then opens the popup. The popup's callback reads
 * nowSelect to decide which bound it updates, and it refuses a choice that would put the start
 * after the end. The header confirm button returns the pair only after verification passes, while
 * btAll returns 0 for both.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.widget.timepicker.LimitTimePickPop;
import com.bellatro.tcrm.widget.timepicker.TimeListener;

/**
 * 筛选时间条件
 */


public class TimeScreenActivity extends BaseActivity implements View.OnClickListener {

    private Button btAll;
    private Context context;

    private TextView mTextStartTime;
    private TextView mTextEndTime;
    private LimitTimePickPop showTimerPop;

    /**
     * 0 means "not chosen". Verification rejects any value <= 0, and the start-date callback
     * ignores the end bound while it is still 0.
     */
    long endTime;
    long startTime;

    /**
     * Keys of the result Intent extras; each carries a long in milliseconds.
     */
    public static final String SelectStartTime = "select_start_time";
    public static final String SelectEndTime = "select_end_time";

    private boolean nowSelect = false;//当前选择：false为开始时间，true为结束时间

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_time_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        init();
        initView();
    }

    private void initView() {
        btAll = (Button) findViewById(R.id.btAll);
        mTextStartTime = (TextView) findViewById(R.id.plan_start_time);
        mTextEndTime = (TextView) findViewById(R.id.plan_end_time);

        btAll.setOnClickListener(this);
        mTextStartTime.setOnClickListener(this);
        mTextEndTime.setOnClickListener(this);
    }

    private void init() {
        setHeaderTitle(R.string.time_screen);
        setHeaderLeftButtonAsCancel();
        setHeaderRightButton(R.string.btn_ok);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_start_time:
                //开始时间
                nowSelect = false;
                showTimerPick();
                break;
            case R.id.plan_end_time:
                //结束时间
                nowSelect = true;
                showTimerPick();
                break;
            case R.id.btAll:
                Intent intent = new Intent();
                // The confirm path never returns this 0/0 pair, because verification rejects
                // values <= 0, so the caller can tell it apart from a real range.
                intent.putExtra(SelectStartTime, 0L);
                intent.putExtra(SelectEndTime, 0L);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onHeaderRightClick() {
        if (verification()) {
            Intent intent = new Intent();
            intent.putExtra(SelectStartTime, startTime);
            intent.putExtra(SelectEndTime, endTime);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Checks three things in order: start is set, end is set, start is not after end. It shows the
     * toast for the first failure only and returns true only when all three hold. For example,
     * start 1000 and end 500 pass the first two checks and fail the third.
     */
    private boolean verification() {
        boolean isSave = false;
        if (startTime <= 0) {
            ToastUtil.makeText(context, R.string.approve_toast_before_choose_start_time);
        } else if (endTime <= 0) {
            ToastUtil.makeText(context, R.string.business_no_select_end_time);
        } else if (startTime > endTime) {
            ToastUtil.makeText(context, R.string.approve_toast_before_start_time);
        } else {
            isSave = true;
        }
        return isSave;
    }

    private void showTimerPick() {
        // The popup and its listener are built once and then reused. The listener reads nowSelect
        // only when a date is picked, so the click handlers must set nowSelect before show().
        if (showTimerPop == null) {
            showTimerPop = new LimitTimePickPop(this, new TimeListener() {
                @Override
                public void onShowTime(String date) {
                    Logger.d("kami", "date = " + date);
                    if (nowSelect) {
                        long nowtime = DateUtil.parseToChinaDate(date);
                        // 结束时间取当天最后一秒
                        nowtime = nowtime + 86400000L - 1000L;
                        Logger.d("kami-end:", "date = " + DateUtil.formatToMillDate(nowtime));
                        // While startTime is still 0, any end date passes this check.
                        if (nowtime < startTime) {
                            ToastUtil.makeText(context, R.string.approve_toast_before_start_time);
                        } else {
                            endTime = nowtime;
                            mTextEndTime.setText(date);
                        }
                    } else {
                        long nowtime = DateUtil.parseToChinaDate(date);
                        Logger.d("kami-start", "date = " + DateUtil.formatToMillDate(nowtime));
                        // While no end is chosen (endTime 0), any start passes. Otherwise a start
                        // later than the stored end is refused, and both the old startTime and the
                        // old text stay.
                        if (nowtime > endTime && endTime > 0) {
                            ToastUtil.makeText(context, R.string.approve_toast_before_start_time);
                        } else {
                            startTime = nowtime;
                            mTextStartTime.setText(date);
                        }
                    }
                }

                @Override
                public void showDate(int year, int month, int day) {

                }
            }, 2, true, System.currentTimeMillis());
        }
        showTimerPop.show();
    }
}
