/*
 * Lets the user say whether a contract has an end date and, if it does, pick that date and a
 * reminder time, then hands the choice back to the calling screen as result extras. The starting
 * state comes from the launch intent's extras, and chageHasEndline redraws both date rows from
 * that state each time the switch flips. Each picker callback writes the chosen text into its row
 * and parses it into a millisecond field. The save button reads those fields into the result.
 */
package com.bellatro.tcrm.schedule.contract.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.widget.timepicker.LimitTimePickPop;
import com.bellatro.tcrm.widget.timepicker.TimeListener;
import com.bellatro.tcrm.widget.timepicker.TimePickPop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @ClassName: ContractEndDateActivity
 * @Description: 合同到期日
 */
public class ContractEndDateActivity extends BaseActivity {

    /**
     * Extra keys are shared by the launching intent and the result intent, so the caller reads
     * back the same keys it sent.
     */
    public static String FINISHTIME = "finish_time";
    public static String REMINDTIME = "remind_time";
    public static String HASENDLINE = "has_endline";
    public static String LIMITDATE = "limit_date";
    ImageView switchDate;
    TextView hasEndline;
    /**
     * Both holders are taken from the row views' tags, so setViewHolder must run on a row before
     * its holder is read.
     */
    ViewHolder finishHolder;
    ViewHolder remindHolder;
    /**
     * A missing HASENDLINE extra defaults to true, so the screen opens in the has-end-date state.
     */
    boolean hasEnd;
    /**
     * Zero means no time has been chosen; chageHasEndline and the save check both test for zero.
     */
    long finishTime;
    long remindTime;
    /**
     * Passed only once, to the end-date picker when it is first built, so later changes to this
     * field would not reach an existing picker.
     */
    long limitTime;

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_contract_enddate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        hasEnd = intent.getBooleanExtra(HASENDLINE, true);
        finishTime = intent.getLongExtra(FINISHTIME, 0);
        remindTime = intent.getLongExtra(REMINDTIME, 0);
        limitTime = intent.getLongExtra(LIMITDATE, 0);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView()
    {
        setHeaderTitle("合同到期日");
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.save_button);
        switchDate = (ImageView) findViewById(R.id.switch_iv);
        hasEndline = (TextView) findViewById(R.id.tv_has_endline);
        View contractFinishDate = findViewById(R.id.contract_finish_date);
        View contractRemindDate = findViewById(R.id.contract_remind_date);
        setViewHolder(contractFinishDate);
        setViewHolder(contractRemindDate);
        finishHolder = (ViewHolder) contractFinishDate.getTag();
        remindHolder = (ViewHolder) contractRemindDate.getTag();
        finishHolder.Tvtitle.setText("到期时间");
        remindHolder.Tvtitle.setText("提醒时间");
        // With focus turned off, the fields cannot be typed into, and a tap goes to the click
        // listener that opens a picker.
        finishHolder.EdValue.setFocusableInTouchMode(false);
        finishHolder.EdValue.setFocusable(false);
        remindHolder.EdValue.setFocusableInTouchMode(false);
        remindHolder.EdValue.setFocusable(false);
        switchDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                hasEnd = !hasEnd;
                chageHasEndline();
            }
        });
        // Runs once at start-up so the rows match the hasEnd value taken from the intent.
        chageHasEndline();
    }

    @Override
    protected void onHeaderRightClick()
    {
        // The base handler runs before validation, so it also runs when the save is stopped by the
        // missing-date toast.
        super.onHeaderRightClick();
        Intent intent = new Intent();
        intent.putExtra(HASENDLINE, hasEnd);
        if (hasEnd) {
            // With the switch on and no end date, the toast shows and the screen stays open
            // without setting a result. A zero remindTime is allowed and is still sent.
            if (finishTime==0){
                ToastUtil.makeText(this,"请选择到期时间");
                return;
            }
            intent.putExtra(FINISHTIME, finishTime);
            intent.putExtra(REMINDTIME, remindTime);
        }

        // When hasEnd is false, only HASENDLINE is sent, so the caller's default applies when it
        // reads the time keys.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * When the switch is off, the two rows are cleared and made inert, but finishTime and
     * remindTime keep their values. Turning the switch back on therefore refills both rows from
     * those fields through DateUtil.
     */
    private void chageHasEndline()
    {
        if (hasEnd) {
            finishHolder.EdValue.setOnClickListener(finishDateClickListener);
            remindHolder.EdValue.setOnClickListener(remindDateClickListener);
            if (finishTime != 0) {
                finishHolder.EdValue.setText(DateUtil.getStringDateShort(finishTime));
            }
            if (remindTime != 0) {
                remindHolder.EdValue.setText(DateUtil.formatToDate(remindTime));
            }
            finishHolder.imgIcon.setVisibility(View.VISIBLE);
            remindHolder.imgIcon.setVisibility(View.VISIBLE);
            switchDate.setImageResource(R.drawable.open_icon);
            hasEndline.setText("有到期日");
        }
        else {
            // Only the shown text is removed. A later save with the switch off still omits the
            // times, because onHeaderRightClick checks hasEnd.
            finishHolder.EdValue.getText().clear();
            remindHolder.EdValue.getText().clear();
            finishHolder.EdValue.setOnClickListener(null);
            remindHolder.EdValue.setOnClickListener(null);
            finishHolder.imgIcon.setVisibility(View.GONE);
            remindHolder.imgIcon.setVisibility(View.GONE);
            switchDate.setImageResource(R.drawable.close_icon);
            hasEndline.setText("无到期日");
        }
    }

    class ViewHolder
    {
        TextView Tvtitle;
        EditText EdValue;
        ImageView imgIcon;
    }

    /**
     * Finds the title, value and icon views inside one included row and stores them on the row as
     * its tag.
     */
    private void setViewHolder(View view)
    {
        ViewHolder holder = new ViewHolder();
        holder.Tvtitle = (TextView) view.findViewById(R.id.contract_title_tv);
        holder.EdValue = (EditText) view.findViewById(R.id.contract_value_et);
        holder.imgIcon = (ImageView)view.findViewById(R.id.imageView1);
        view.setTag(holder);
    }

    LimitTimePickPop finishTimerPop;
    View.OnClickListener finishDateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // The picker is created on the first tap and reused afterwards, so limitTime is read
            // only at that moment.
            if (finishTimerPop == null)
                finishTimerPop = new LimitTimePickPop(ContractEndDateActivity.this, new TimeListener() {

                    @Override
                    public void onShowTime(String date)
                    {
                        Logger.d("kami", "date = " + date);
                        finishHolder.EdValue.setText(date);
                        // The pattern has no time part, so finishTime becomes local midnight at
                        // the start of the chosen day.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date findate;
                        try {
                            findate = format.parse(date);
                            finishTime = findate.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void showDate(int year, int monthOfYear, int dayOfMonth)
                    {}
                },
                        LimitTimePickPop.Day,
                        false, limitTime);
            finishTimerPop.show();
        }
    };

    TimePickPop remindTimerPop;
    View.OnClickListener remindDateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            if (remindTimerPop == null)
                remindTimerPop = new TimePickPop(ContractEndDateActivity.this, new TimeListener() {

                    @Override
                    public void onShowTime(String date)
                    {
                        Logger.d("kami", "date = " + date);
                        remindHolder.EdValue.setText(date);
                        // Minute precision matches the picker's Minute mode and the pattern used
                        // to parse its output string.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date remindDate;
                        try {
                            remindDate = format.parse(date);
                            remindTime = remindDate.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void showDate(int year, int monthOfYear, int dayOfMonth)
                    {}
                },
                        TimePickPop.Minute);
            remindTimerPop.show();
        }
    };

}
