/*
 * Runs the clock-in and clock-out screen. onCreate shows a loading dialog and starts a location
 * request. The handler stores the first fix's address and coordinates, then calls loadData.
 * loadData fetches the attendance settings and today's records, sets type, and chooses which
 * panels are shown. Tapping a pending panel checks distance and time against the settings, may ask
 * for a reason, then calls saveAttendance, which reloads through loadData on success. The click
 * handler reads attendanceInfo, which is assigned only in loadData's success path once an
 * attConfig object is present.
 */
package com.bellatro.tcrm.schedule.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.scenes.AttendanceInfo;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.JSONUtils;
import com.bellatro.tcrm.utils.LocationUtils;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.widget.CantChooseCustomerPop;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AttendanceActivity extends BaseActivity {
    /**
     * Punch kind the screen currently accepts, set by loadData from the record count; each click
     * branch acts only when type equals its own constant, and the default 0 matches neither.
     */
    public int type;
    /**
     * Moment captured in onCreate; used only to build the date, weekday and hour line at the top.
     */
    public long time;
    public static final int PUNCHCARDTYPE_UP = 1;//上班打卡
    public static final int PUNCHCARDTYPE_DOWN = 2;//下班打卡
    private Context context;
    private LinearLayout lnUpNotRecord;
    private LinearLayout lnUpHaveRecord;
    private TextView txUpWorkTime;
    private TextView txDownWorkTime;
    private LinearLayout lnDownAttendance;
    private LinearLayout lnDownNotRecord;
    private LinearLayout lnDownHaveRecord;
    double longitude;//当前打卡地址经度
    double latitude;//当前打卡地址纬度
    /**
     * Recomputed on every tap by getDistance, in metres, and compared against 500.
     */
    double distance;//当前地址与规定打卡地址的距离

    /**
     * Null until loadData receives a response containing attConfig.
     */
    AttendanceInfo attendanceInfo;//打卡设置信息
    CalendarScene calendarScene;
    String address;//实时当前位置
    TextView txTime, txUpTime, txDownTime, txUpAddress, txDownAddress;
    private LocationUtils locationUtils = new LocationUtils();
    /**
     * Radius in metres, so getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Created without a Looper argument in a field initializer, so it binds to the thread
     * constructing the activity and runs its callbacks there. It expects msg.obj to be the
     * location result passed in through locationUtils.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                BDLocation location = (BDLocation) msg.obj;
                address = location.getAddrStr();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // With no address string, the loading dialog is closed and a popup is shown whose
                // confirm button finishes the activity; otherwise the fresh coordinates go to
                // loadData.
                if(location == null || address == null){
                    //该经纬度无结果
                    getHelper().dismissSimpleLoadDialog();
                    new CantChooseCustomerPop(context, context.getResources().getString(R.string.no_result), submitClick).showPop();
                } else {
                    loadData(String.valueOf(longitude), String.valueOf(latitude));
                }
                // Stopped after the first non-null result, so each request produces one lookup and
                // one loadData call.
                locationUtils.stopLocationClient();
            }
        }
    };
    /**
     * Shared by the no-result popup and the no-company-settings popup; both close the screen.
     */
    CantChooseCustomerPop.SubmitClick submitClick = new CantChooseCustomerPop.SubmitClick() {
        @Override
        public void onClick(View submitView) {
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        calendarScene = new CalendarScene(this);
        // The dialog stays up until the location handler fails or loadData's onFinish dismisses
        // it.
        getHelper().showSimpleLoadDialog();

        locationUtils.onCreate(context, true, handler);
        locationUtils.requestLocationInfo();
        time = System.currentTimeMillis();
        initView();
    }

    private void initView() {

        setHeaderTitle(getString(R.string.office_work_day));
        setHeaderLeftButtonAsBack();

        txTime = (TextView) findViewById(R.id.tx_time);
        txUpTime = (TextView) findViewById(R.id.time_up);
        txDownTime = (TextView) findViewById(R.id.time_down);
        txUpAddress = (TextView) findViewById(R.id.address_up);
        txDownAddress = (TextView) findViewById(R.id.address_down);


        lnUpNotRecord = (LinearLayout) findViewById(R.id.ln_up_not_record);
        lnUpNotRecord.setOnClickListener(onClickListener);
        lnUpHaveRecord = (LinearLayout) findViewById(R.id.ln_up_have_record);
        txUpWorkTime = (TextView) findViewById(R.id.tx_upWork_time);
        lnDownAttendance = (LinearLayout) findViewById(R.id.ln_down_attendance);
        lnDownNotRecord = (LinearLayout) findViewById(R.id.ln_down_not_record);
        lnDownNotRecord.setOnClickListener(onClickListener);
        lnDownHaveRecord = (LinearLayout) findViewById(R.id.ln_down_have_record);
        txDownWorkTime = (TextView) findViewById(R.id.tx_downWork_time);

        // DateToWeek's result is matched against DateUtil.WEEK entries 0 to 6, which map to Sunday
        // through Saturday. If nothing matches, weekTime stays null and string concatenation
        // prints "null".
        String timeOfWeek = DateUtil.DateToWeek(time);
        String weekTime = null;
        if (timeOfWeek.equals(DateUtil.WEEK[0])) {
            weekTime = "星期天";
        } else if (timeOfWeek.equals(DateUtil.WEEK[1])) {
            weekTime = "星期一";
        } else if (timeOfWeek.equals(DateUtil.WEEK[2])) {
            weekTime = "星期二";
        } else if (timeOfWeek.equals(DateUtil.WEEK[3])) {
            weekTime = "星期三";
        } else if (timeOfWeek.equals(DateUtil.WEEK[4])) {
            weekTime = "星期四";
        } else if (timeOfWeek.equals(DateUtil.WEEK[5])) {
            weekTime = "星期五";
        } else if (timeOfWeek.equals(DateUtil.WEEK[6])) {
            weekTime = "星期六";
        }
        txTime.setText(DateUtil.formatToChinaDate(time) + " " + weekTime + " " + DateUtil.formatToHours(time));
    }

    /**
     * The two branches check in different orders. Clock-in tests distance first and lateness
     * second. Clock-out tests early leaving first and distance second. Either way only one reason
     * dialog is shown per tap.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ln_up_not_record://上班打卡
                    if (type == PUNCHCARDTYPE_UP) {
                        long localTime = System.currentTimeMillis();
                        Date date = new Date(localTime);
                        // Formatted with the same DATE_HOUR_24 pattern that timeCheck parses, so
                        // both values compare on equal terms.
                        SimpleDateFormat df = new SimpleDateFormat(DateUtil.DATE_HOUR_24, Locale.getDefault());
                        final String time2 = df.format(date);
                        // Coordinates are copied into finals so a dialog confirmed later submits
                        // the position from the moment of the tap; address, by contrast, is read
                        // from the field when confirm is pressed.
                        final double local_longitude = longitude;
                        final double local_latitude = latitude;
                        distance = getDistance(attendanceInfo.longitude, attendanceInfo.latitude, local_longitude, local_latitude);
                        // Farther than 500 m asks for a reason. Confirm saves with the trimmed
                        // text as the remark, and cancel saves nothing.
                        if (distance > 500) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.attendance_distance));
                            final EditText editText = new EditText(context);
                            editText.setHint(getString(R.string.attendance_why));
                            builder.setView(editText);
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveAttendance(PUNCHCARDTYPE_UP, address, editText.getText().toString().trim(), local_longitude, local_latitude);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), null);
                            builder.show();
                        } else if (!timeCheck(attendanceInfo.workHour, time2)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.attendance_time_end));
                            final EditText editText = new EditText(context);
                            editText.setHint(getString(R.string.attendance_why));
                            builder.setView(editText);
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveAttendance(PUNCHCARDTYPE_UP, address, editText.getText().toString().trim(), local_longitude, local_latitude);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), null);
                            builder.show();
                        } else {
                            // Within range and on time, so the punch is saved straight away with
                            // an empty remark.
                            saveAttendance(PUNCHCARDTYPE_UP, address, "", local_longitude, local_latitude);
                        }
                    }
                    break;
                case R.id.ln_down_not_record://下班打卡
                    if (type == PUNCHCARDTYPE_DOWN) {
                        long localTime_down = System.currentTimeMillis();
                        Date date_down = new Date(localTime_down);
                        SimpleDateFormat df_down = new SimpleDateFormat(DateUtil.DATE_HOUR_24, Locale.getDefault());
                        final String time2_down = df_down.format(date_down);
                        final double local_longitude_down = longitude;
                        final double local_latitude_down = latitude;
                        distance = getDistance(attendanceInfo.longitude, attendanceInfo.latitude, local_longitude_down, local_latitude_down);
                        // timeCheck is true when offHour is at or after now, meaning leaving
                        // early; distance is examined only when this is false.
                        if (timeCheck(attendanceInfo.offHour, time2_down)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.attendance_time_end_to));
                            final EditText editText = new EditText(context);
                            editText.setHint(getString(R.string.attendance_why));
                            builder.setView(editText);
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveAttendance(PUNCHCARDTYPE_DOWN, address, editText.getText().toString().trim(), local_longitude_down, local_latitude_down);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), null);
                            builder.show();
                        } else if (distance > 500) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.attendance_distance));
                            final EditText editText = new EditText(context);
                            editText.setHint(getString(R.string.attendance_why));
                            builder.setView(editText);
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveAttendance(PUNCHCARDTYPE_DOWN, address, editText.getText().toString().trim(), local_longitude_down, local_latitude_down);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), null);
                            builder.show();
                        } else {
                            // Not early and within 500 m, so the punch is saved with an empty
                            // remark.
                            saveAttendance(PUNCHCARDTYPE_DOWN, address, "", local_longitude_down, local_latitude_down);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sends the coordinates to calendarScene.getAttendance, then parses the response.
     * AttendanceInfo is built from the whole data object, not just attConfig. The number of stored
     * records then decides the state: 0 waits for clock-in, 1 waits for clock-out, two clock-ins
     * still wait for clock-out, and any other pair shows both as done.
     */
    public void loadData(String longitude, String latitude) {
        HttpCallback httpCallback = new BaseHttpCallBack(context) {
            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responsevo) {
                HttpResponseStringInfo response = (HttpResponseStringInfo) responsevo;
                String data = response.getData();
                if (!StringUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        JSONObject json = null;
                        if (JSONUtils.isNotEmpty(jsonData)) {
                            json = jsonData.optJSONObject("attConfig");
                        }
                        // An empty or attConfig-less response shows the close-on-confirm popup and
                        // leaves attendanceInfo unset.
                        if (json == null) {
                            //当前公司未填写打卡设置，请联系您的老板
                            new CantChooseCustomerPop(context, context.getResources().getString(R.string.no_company_address), submitClick).showPop();
                        } else {
                            attendanceInfo = new AttendanceInfo(context, jsonData);
                            txUpTime.setText(attendanceInfo.workHour);
                            txDownTime.setText(attendanceInfo.offHour);

                            if (attendanceInfo.mList.size() == 0) {
                                type = PUNCHCARDTYPE_UP;
                                lnUpNotRecord.setVisibility(View.VISIBLE);
                                lnUpHaveRecord.setVisibility(View.GONE);
                                lnDownAttendance.setBackgroundColor(getResources().getColor(R.color.attendance_down_normal_back));
                                lnDownNotRecord.setVisibility(View.VISIBLE);
                                lnDownHaveRecord.setVisibility(View.GONE);
                            } else if (attendanceInfo.mList.size() == 1) {
                                type = PUNCHCARDTYPE_DOWN;
                                lnUpNotRecord.setVisibility(View.GONE);
                                lnUpHaveRecord.setVisibility(View.VISIBLE);
                                lnDownAttendance.setBackgroundColor(getResources().getColor(R.color.attendance_down_back));
                                lnDownNotRecord.setVisibility(View.VISIBLE);
                                lnDownHaveRecord.setVisibility(View.GONE);
                            } else if (attendanceInfo.mList.size() == 2 && attendanceInfo.mList.get(0).punchCardType == PUNCHCARDTYPE_UP && attendanceInfo.mList.get(1).punchCardType == PUNCHCARDTYPE_UP) {
                                type = PUNCHCARDTYPE_DOWN;
                                lnUpNotRecord.setVisibility(View.GONE);
                                lnUpHaveRecord.setVisibility(View.VISIBLE);
                                lnDownAttendance.setBackgroundColor(getResources().getColor(R.color.attendance_down_back));
                                lnDownNotRecord.setVisibility(View.VISIBLE);
                                lnDownHaveRecord.setVisibility(View.GONE);
                            } else if (attendanceInfo.mList.size() == 2) {
                                lnUpNotRecord.setVisibility(View.GONE);
                                lnUpHaveRecord.setVisibility(View.VISIBLE);
                                lnDownAttendance.setBackgroundColor(getResources().getColor(R.color.attendance_down_back));
                                lnDownNotRecord.setVisibility(View.GONE);
                                lnDownHaveRecord.setVisibility(View.VISIBLE);
                            }
                            // Shows the live address on the pending side; the loop below
                            // overwrites either side with the address stored on a matching record.
                            if (type == PUNCHCARDTYPE_UP) {
                                txUpAddress.setText(address);
                            } else if (type == PUNCHCARDTYPE_DOWN) {
                                txDownAddress.setText(address);
                            }

                            for (AttendanceInfo.AttendanceRecord attendanceRecord : attendanceInfo.mList) {
                                if (attendanceRecord.punchCardType == PUNCHCARDTYPE_UP) {
                                    txUpAddress.setText(attendanceRecord.address);
                                    // The clock-in time turns red when date1BeforeDate2 is true
                                    // for the work hour against the record time.
                                    if (DateUtil.date1BeforeDate2(attendanceInfo.workHour, attendanceRecord.createTime)) {
                                        txUpWorkTime.setTextColor(getResources().getColor(R.color.red));
                                    }
                                    txUpWorkTime.setText(DateUtil.formatToHours(attendanceRecord.createTime) + " 上班");
                                } else if (attendanceRecord.punchCardType == PUNCHCARDTYPE_DOWN) {
                                    txDownAddress.setText(attendanceRecord.address);
                                    // The clock-out time turns red when date1BeforeDate2 is false
                                    // for the off hour against the record time.
                                    if (!DateUtil.date1BeforeDate2(attendanceInfo.offHour, attendanceRecord.createTime)) {
                                        txDownWorkTime.setTextColor(getResources().getColor(R.color.red));
                                    }
                                    txDownWorkTime.setText(DateUtil.formatToHours(attendanceRecord.createTime) + " 下班");

                                }

                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body is only printed; the screen keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFinish(int requestId) {
                // Also closes the saving dialog when this load was started from saveAttendance.
                getHelper().dismissSimpleLoadDialog();
            }

        };
        // Coordinates travel as strings built with String.valueOf.
        calendarScene.getAttendance(httpCallback, longitude, latitude);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.attendance_activity;
    }

    @Override
    protected void onDestroy() {
        // Location updates stop and queued messages are dropped, so the handler cannot touch views
        // after the activity is destroyed.
        locationUtils.stopLocationClient();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each call sends a new UUID from StringUtils.getUUID with the punch. When retCode is 1,
     * loadData runs again with the submitted coordinates so the panels show the new record; any
     * other code only shows a toast.
     */
    public void saveAttendance(final int punchCardType, final String adress, final String remark, final double longitude, final double latitude) {
        getHelper().showSimpleLoadDialog(getString(R.string.share_save));
        HttpCallback httpCallback = new BaseHttpCallBack(context) {
            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responsevo) {
                HttpResponseStringInfo response = (HttpResponseStringInfo) responsevo;
                if (response.getRetCode() == 1) {
                    loadData(String.valueOf(longitude), String.valueOf(latitude));
                } else {
                    Toast.makeText(context, getString(R.string.attendance_faild), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish(int requestId) {
                getHelper().dismissSimpleLoadDialog();
            }
        };
        calendarScene.saveAttendance(StringUtils.getUUID(), punchCardType, adress, remark, longitude,
                latitude, httpCallback);
    }


    /**
     * Parses both strings with DATE_HOUR_24 and returns true when time1 is at or after time2. A
     * parse failure is swallowed and leaves that Calendar at the moment getInstance was called.
     */
    public boolean timeCheck(String time1, String time2) {
        DateFormat df = new SimpleDateFormat(DateUtil.DATE_HOUR_24);
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(df.parse(time1));
            c2.setTime(df.parse(time2));
        } catch (ParseException e) {
        }
        // A result of 0 or above gives true and a negative result gives false, so equal times
        // count the same as time1 being later.
        int r = c1.compareTo(c2);
        boolean isTime = false;
        if (r == 0) isTime = true;
        else if (r < 0) isTime = false;
        else isTime = true;
        return isTime;
    }

    /**
     * Converts degrees to radians.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 传入两点经纬度，获取距离
     *
     * @param lon1
     * @param lat1
     * @param lon2
     * @param lat2
     * @return 距离（米）
     */
    public double getDistance(double lon1, double lat1, double lon2, double lat2) {
        // Returns 0 when the configured longitude or latitude is 0, so an unset location always
        // passes the 500 m check.
        if (lon1 != 0 && lat1 != 0) {
            double radLat1 = rad(lat1);
            double radLat2 = rad(lat2);
            double a = radLat1 - radLat2;
            double b = rad(lon1) - rad(lon2);

            // Great-circle (haversine) angle built from the latitude difference a and longitude
            // difference b. For example, 0.001° of latitude gives about 1.745e-5 rad, which times
            // EARTH_RADIUS is about 111.3 m.
            double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));

            s = s * EARTH_RADIUS;
            return s;
        } else {
            return 0.0;
        }
    }


    //将距离格式化为米，千米
    private String trans(double distance) {
        // Two fixed decimals with no forced leading digit. For example, 1234.5 becomes 1.2345 and
        // then "1.23千米", 12.3 becomes "12.30米", and 0.5 becomes ".50米".
        DecimalFormat df = new DecimalFormat(".00");
        boolean isK = false; //是否大于1千米
        if (distance >= 1000.00) {
            isK = true;
            distance = distance / 1000;
        }
        return df.format(distance) + (isK ? "千米" : "米");
    }
}
