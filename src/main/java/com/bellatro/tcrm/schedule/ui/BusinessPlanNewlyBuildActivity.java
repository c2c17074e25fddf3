/*
 * Builds a new business plan or, when the launching intent's boolean extra is false, a visit plan.
 * The user picks start and end times in a wheel dialog, a company in a chooser screen and a place
 * in a map screen, then saves. Results from the two chooser screens come back through
 * onActivityResult, which fills the text fields and the shared firm and ar fields that the save
 * step reads. Start and end are kept twice, as shown text and as the startTime and endTime
 * numbers; the dialog and checkEmpty compare the numbers, while checkEmpty only tests the text for
 * presence. Saving runs checkEmpty, then hands every field to CalendarScene with a callback that
 * closes the screen on success.
 */
package com.bellatro.tcrm.schedule.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.ChooseFirmActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.mapadress.AddressResult;
import com.bellatro.tcrm.views.mapadress.MapAdressActivity;
import com.bellatro.tcrm.widget.timepicker.JudgeDate;
import com.bellatro.tcrm.widget.timepicker.ScreenInfo;
import com.bellatro.tcrm.widget.timepicker.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One onClick serves the two time fields and the two chooser fields.
 */
public class BusinessPlanNewlyBuildActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code for the company chooser; it differs from REQUEST_ID_MAP so onActivityResult can
     * route each result to its own branch.
     */
    private static final int CHOOSE_FIRM = 0x2c7;

    private CalendarScene calendarScene;
    private Context context;

    private TextView mTextStartTime, mTextEndTime, mTextCompanyCity,
            mTextCompanyName, rightButton;
    private EditText mEditCompanyAddress, mEditCompanyTrip, mEditCompanyResult;
    /**
     * Start time as returned by DateUtil.parseStringToChinaDate; init sets it to the current time
     * and each accepted start pick replaces it.
     */
    long startTime;
    /**
     * End time in the same unit; it stays 0 until an end is picked, and the start-time dialog uses
     * that 0 to skip its order check.
     */
    long endTime;
    /**
     * Created afresh by each createTimePickerDialog call and read by that dialog's confirm
     * listener.
     */
    private WheelMain mTimePicker;
    private Handler handler;
    /**
     * Company picked in the chooser; its id is sent on save.
     */
    Firm firm;

    /**
     * 标准回调地图请求ID = 9
     */
    private static final int REQUEST_ID_MAP = 9;
    /**
     * Coordinates sent on save, set either by a map pick or rebuilt from a picked firm's longitude
     * and latitude, whichever result arrived last.
     */
    private AddressResult ar;
    /**
     * True for a business plan, false for a visit plan; it picks the layout, the header title, one
     * validation message and the first argument to createBusinessPlan.
     */
    private boolean thisType = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getLayoutResource depends on thisType, so the extra is read before the base onCreate
        // runs; a missing extra means a business plan.
        Intent intent = getIntent();
        thisType = intent.getBooleanExtra("bussiness_plan_type", true);
        super.onCreate(savedInstanceState);

        // init must come first: initView formats startTime and, for a visit plan, posts to
        // handler, and both are set in init.
        init();
        initView();
    }

    private void initView() {
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.save_button);
        if (thisType) {
            setHeaderTitle(R.string.new_business_plan);
        } else {
            setHeaderTitle(R.string.new_visit_plan);
        }

        // Kept so the save step can disable the header button during a request and re-enable it
        // afterwards.
        rightButton = (TextView) findViewById(R.id.header_right_view);

        mTextStartTime = (TextView) findViewById(R.id.plan_start_time);
        mTextEndTime = (TextView) findViewById(R.id.plan_end_time);
        mTextCompanyCity = (TextView) findViewById(R.id.tv_company_city);
        mTextCompanyName = (TextView) findViewById(R.id.tv_company_name);
        mEditCompanyAddress = (EditText) findViewById(R.id.ed_detailed_address);
        mEditCompanyTrip = (EditText) findViewById(R.id.ed_business_trip);
        mEditCompanyResult = (EditText) findViewById(R.id.ed_business_result);

        // Only the start field is prefilled, with the current time from init; the end field starts
        // empty while endTime is 0.
        mTextStartTime.setText(DateUtil.formatToDate(startTime));

        mTextStartTime.setOnClickListener(this);
        mTextEndTime.setOnClickListener(this);
        mTextCompanyCity.setOnClickListener(this);
        mTextCompanyName.setOnClickListener(this);

        if (!thisType) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }

    }

    private void init() {
        // The current time goes through DateUtil's string form and back, so it has the same form
        // as the values the confirm listener parses from the wheel.
        startTime = DateUtil.parseStringToChinaDate(DateUtil.currentTimestamp(System.currentTimeMillis()));
        context = this;
        handler = new Handler();
        calendarScene = new CalendarScene(this);
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any case, including clicks on views that open
        // nothing.
        getHelper().hideSoftInput(mEditCompanyResult);
        switch (v.getId()) {
            case R.id.plan_start_time:
                createTimePickerDialog(mTextStartTime);
                break;
            case R.id.plan_end_time:
                createTimePickerDialog(mTextEndTime);
                break;
            case R.id.tv_company_name:
                // 选择公司
                Intent intent = new Intent(context, ChooseFirmActivity.class);
                startActivityForResult(intent, CHOOSE_FIRM);
                break;
            case R.id.tv_company_city:
                // 选择附近地址
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
                Intent tradeIntent = new Intent(context, MapAdressActivity.class);
                startActivityForResult(tradeIntent, REQUEST_ID_MAP);
                break;

            default:
                break;
        }
    }

    // 时间对话框方法
    @SuppressLint("InflateParams")
    private void createTimePickerDialog(final TextView et) {
        // Inflated with no parent because the view is handed to the AlertDialog below.
        ViewGroup timepickerview = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        mTimePicker = new WheelMain(timepickerview, true);
        mTimePicker.screenheight = screenInfo.getHeight();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);// 设置日期格式
        String time = et.getText().toString();
        Calendar calendar = Calendar.getInstance();

        // The wheel opens at the time already shown in the field when it matches yyyy-MM-dd HH:mm;
        // otherwise, or if parsing fails, it opens at the current time.
        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
            try {
                calendar.setTime(sdf.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0, and is passed on unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        mTimePicker.initDateTimePicker(year, month, day, hour, minute);

        mTimePicker.setCurrentTextColor(context.getResources().getColor(R.color.sale_text_selected));
        mTimePicker.setOtherItemsTextColor(context.getResources().getColor(R.color.sale_text_unselected));
        mTimePicker.setBackGroundRes(R.color.sale_bg);
        new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The wheel's text is parsed with the same DateUtil call init
                                // uses, so the result can be compared with startTime and endTime.
                                long nowTime = DateUtil
                                        .parseStringToChinaDate(mTimePicker
                                                .getTime());
                                // An end pick needs a start to exist and must be later than it; a
                                // start pick must only be earlier than an existing end.
                                if (et.getId() == R.id.plan_end_time) {
                                    if (StringUtils.isEmpty((Object) mTextStartTime
                                            .getText())) {
                                        ToastUtil
                                                .makeText(
                                                        context,
                                                        R.string.approve_toast_before_choose_start_time);
                                        return;
                                    }
                                    // The end must be strictly later: with the start at 10:00, an
                                    // end of 10:00 gives a difference of 0 and is rejected, while
                                    // 10:01 is accepted.
                                    if ((nowTime - startTime)<= 0) {
                                        ToastUtil
                                                .makeText(
                                                        context,
                                                        R.string.business_end_time_greater_than_start_time);
                                        // Returning keeps the field text and endTime as they were;
                                        // the dialog still closes, as an AlertDialog positive
                                        // button does by default.
                                        return;
                                    }
                                    endTime = nowTime;
                                } else {
                                    // A start pick is compared only once an end exists (endTime
                                    // above 0); a start equal to or after that end is rejected.
                                    if (endTime > 0
                                            && (endTime - nowTime) <= 0) {
                                        ToastUtil
                                                .makeText(
                                                        context,
                                                        R.string.business_end_time_greater_than_start_time);
                                        return;
                                    }
                                    startTime = nowTime;
                                }
                                // The field shows the wheel's own text, while the number stored
                                // above is its parsed form.
                                et.setText(mTimePicker.getTime());
                                mTimePicker = null;
                            }

                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel discards the wheel without touching the field or the stored times.
                mTimePicker = null;
            }
        }).show();

    }

    // 发布按钮方法
    @Override
    protected void onHeaderRightClick() {
        if (checkEmpty()) {

            // Disabled so that a second tap cannot send a duplicate request; onFinish and
            // onHttpFailtrue turn it back on.
            rightButton.setEnabled(false);

            getHelper().hideSoftInput(mEditCompanyResult);
            getHelper().showSimpleLoadDialog(R.string.share_save);
            HttpCallback callback = new HttpCallback() {

                @Override
                public void onHttpSuccess(int requestId,
                                          HttpResponseBaseInfo responseContent) {
                    // A retCode of 1 counts as success; any other code is treated as a rejected
                    // save.
                    if (responseContent.getRetCode() == 1) {
                        mEditCompanyAddress.setText("");
                        mTextCompanyName.setText("");
                        mEditCompanyResult.setText("");
                        mEditCompanyTrip.setText("");
                        Toast.makeText(
                                context,
                                getString(R.string.share_save_success),
                                Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set before finish so that any activity that started this
                        // one for a result learns the plan was saved.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Only the first error's message is shown. With no error list, an empty
                        // one or a null first entry, the generic failure text is used instead.
                        List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
                        HttpResponseBaseInfo.Error mError = (errors == null || errors.isEmpty()) ? null : errors.get(0);
                        if (mError != null) {
                            Toast.makeText(context, mError.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context,
                                    getString(R.string.share_save_faild),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onHttpFailtrue(int requestId, Throwable error,
                                           HttpResponseBaseInfo responseContent) {
                    Toast.makeText(context,
                            getString(R.string.share_save_faild),
                            Toast.LENGTH_SHORT).show();
                    // Re-enabled here as well as in onFinish, so a failed save can be retried.
                    rightButton.setEnabled(true);
                }

                @Override
                public void onFinish(int requestId) {
                    // Closes the loading dialog shown before the request and lets the user tap
                    // save again.
                    getHelper().dismissSimpleLoadDialog();
                    rightButton.setEnabled(true);
                }

                @Override
                public int getRequestId() {
                    return 0;
                }
            };
            Log.d("************-", String.valueOf(ar.getLat()));
            Log.d("************-", String.valueOf(ar.getLon()));
            // Passing checkEmpty needs a company name, which this class writes only from a
            // non-null picked firm, and that branch always assigns ar, so firm and ar are both set
            // here. Times are sent as decimal strings of the stored numbers, and each save
            // generates a new UUID.
            calendarScene.createBusinessPlan(thisType,
                    StringUtils.getUUID(),
                    String.valueOf(startTime),
                    String.valueOf(endTime),
                    mTextCompanyName.getText().toString().trim(),
                    mTextCompanyCity.getText().toString().trim(),
                    mEditCompanyAddress.getText().toString().trim(),
                    mEditCompanyTrip.getText().toString().trim(),
                    mEditCompanyResult.getText().toString().trim(),
                    firm.id,
                    String.valueOf(ar.getLat()),
                    String.valueOf(ar.getLon()), callback);
        }
    }

    /**
     * Checks run in order and only the first failure shows a toast; the result is true only when
     * every check passes. Example: with both times filled, a start of 10:00 and an end of 09:00
     * give a negative difference and stop at the third check, before the company name is examined.
     */
    private boolean checkEmpty() {
        if (TextUtils.isEmpty(mTextStartTime.getText().toString().trim())) {
            ToastUtil.makeText(context,
                    R.string.business_select_start_time);
        } else if (TextUtils.isEmpty(mTextEndTime.getText().toString().trim())) {
            ToastUtil.makeText(context,
                    R.string.business_select_end_time);
        } else if ((endTime - startTime) <= 0) {
            ToastUtil.makeText(context,
                    R.string.business_end_time_greater_than_start_time);
        } else if (TextUtils.isEmpty(mTextCompanyName.getText().toString()
                .trim())) {
            // The missing-company message differs between a business plan and a visit plan.
            if (thisType) {
                ToastUtil.makeText(context,
                        R.string.business_fill_company_name);
            } else {
                ToastUtil
                        .makeText(context, R.string.visit_fill_company_name);
            }
        } else if (TextUtils.isEmpty(mTextCompanyCity.getText().toString()
                .trim())) {
            ToastUtil.makeText(context,
                    R.string.business_fill_company_city);
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutResource() {

        // The two plan types use separate layouts; initView looks up the same view ids in either
        // one.
        return thisType ? R.layout.activity_business_plan_newly_build
                : R.layout.activity_visit_plan_newly_build;
    }

    // 返回回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so earlier picks stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ID_MAP:
                    // A map pick replaces ar, including coordinates set by an earlier firm pick;
                    // the city field shows the address, or the place name when the address is
                    // blank.
                    ar = (AddressResult) data
                            .getSerializableExtra("select_address");
                    if (TextUtils.isEmpty(ar.getAddress().trim())) {
                        mTextCompanyCity.setText(ar.getName());
                    } else {
                        mTextCompanyCity.setText(ar.getAddress());
                    }
                    break;
                case CHOOSE_FIRM:
                    // 接收选中的公司
                    firm = data.getParcelableExtra("firm");
                    try {
                        mTextCompanyName.setText(firm.getCompanyName());
                    } catch (Exception e1) {
                        mTextCompanyName.setText("");
                    }

                    try {
                        if (!TextUtils.isEmpty(firm.getCompanyAddressDetail().trim())) {
                            mEditCompanyAddress.setText(firm
                                    .getCompanyAddressDetail());
                        } else {
                            mEditCompanyAddress.setText("");
                        }
                    } catch (Exception e) {
                        mEditCompanyAddress.setText("");
                    }

                    try {
                        if (!TextUtils.isEmpty(firm.getCompanyAddress().trim())) {
                            // A firm pick overwrites any city chosen earlier on the map.
                            mTextCompanyCity.setText(firm.getCompanyAddress());
                        } else {
                            mTextCompanyCity.setText("");
                        }
                    } catch (Exception e) {
                        mTextCompanyCity.setText("");
                    }


                    try {
                        // Coordinates come from the firm only when its longitude is not blank. Any
                        // failure, such as a null firm or a null or unparseable longitude or
                        // latitude, makes ar a new empty AddressResult. This also replaces one
                        // whose longitude was already set.
                        if (firm != null && !firm.getLongitude().trim().isEmpty()) {
                            ar = new AddressResult();
                            ar.setLon(Double.parseDouble(firm.getLongitude()));
                            ar.setLat(Double.parseDouble(firm.getLatitude()));
                        } else {
                            ar = new AddressResult();
                        }
                    } catch (Exception e) {
                        ar = new AddressResult();
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
