/*
 * Edits an existing business or visit plan. onCreate reads the plan-type flag and the serialized
 * plan from the intent, fills the form, and keeps the plan's start and end timestamps in fields.
 * Those fields are shared by the time-picker dialog and by checkEmpty. Company and address come
 * back from ChooseFirmActivity and MapAdressActivity through onActivityResult, and the Firm and
 * AddressResult they return are read again when saving. The header save button validates the form
 * and sends it through CalendarScene.editBusinessPlan; on a return code of 1 the activity finishes
 * with RESULT_OK.
 */
package com.bellatro.tcrm.schedule.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.bellatro.tcrm.schedule.scenes.BussinessPlanInfo;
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
 * 编辑商务计划、拜访计划
 * 
 */
public class BusinessPlanEditActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/* 选择地址code */
	private static final int REQUEST_ID_MAP = 9;
	/* 选择公司 */
	private static final int CHOOSE_FIRM = 711;
	private TextView mTextStartTime;
	private TextView mTextEndTime;
	private TextView mTextCompanyCity;
	private TextView mTextCompanyName;
	private EditText mEditCompanyAddress;
	private EditText mEditCompanyTrip;
	private EditText mEditCompanyResult;
	private android.os.Handler handler;
	private com.bellatro.tcrm.schedule.scenes.CalendarScene calendarScene; // 保存计划的请求
	private Context context; // 获得当前上下文引用

	private WheelMain mTimePicker; // 时间控件
	/**
	 * true selects the business-plan layout, title and messages; false selects the visit-plan
	 * ones.
	 */
	private boolean thisType = true;
	private String id;
	private String companyId;
	/**
	 * Timestamps compared by subtraction in the picker and in checkEmpty; endTime stays 0 until
	 * setData or the picker assigns it.
	 */
	long startTime, endTime; // 开始时间戳、结束时间戳
	/**
	 * Supplies the latitude and longitude sent on save: first the plan's own coordinates from
	 * setData, then whatever the map picker returns.
	 */
	private AddressResult ar; // 地图返回的地址

	BussinessPlanInfo bean;

	/**
	 * 获得布局文件
	 */
	@Override
	protected int getLayoutResource() {
		 // thisType is set from the intent at the start of onCreate, and defaults to true.
		 return  thisType ? R.layout.activity_business_plan_newly_build: R.layout.activity_visit_plan_newly_build;
	}

	
	/**
	 * 获取传来的数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so any call to getLayoutResource made during the base
		// onCreate sees the intent's value instead of the default.
		thisType = getIntent().getBooleanExtra("bussiness_plan_type", true);
		super.onCreate(savedInstanceState);
		// Order matters: init loads bean and a default start time, initView binds the views, and
		// setData needs both bean and views. setData also overwrites the default times.
		init();
		initView();
		setData();
	}

	/**
	 * 初始化控件，执行监听
	 */
	private void initView() {
		if(thisType){
			setHeaderTitle(R.string.edit_business_plan);
		}else{
			setHeaderTitle(R.string.edit_visit_plan);
		}
		setHeaderRightButton(R.string.save_button);
		setHeaderLeftButtonAsBack();
		mTextStartTime = (TextView) findViewById(R.id.plan_start_time);
		mTextEndTime = (TextView) findViewById(R.id.plan_end_time);
		mTextCompanyCity = (TextView) findViewById(R.id.tv_company_city);
		mTextCompanyName = (TextView) findViewById(R.id.tv_company_name);
		mEditCompanyAddress = (EditText) findViewById(R.id.ed_detailed_address);
		mEditCompanyTrip = (EditText) findViewById(R.id.ed_business_trip);
		mEditCompanyResult = (EditText) findViewById(R.id.ed_business_result);

		
		// Shows the default current start time; setData replaces this text with the plan's own
		// start time right after.
		mTextStartTime.setText(DateUtil.formatToChinaDate(startTime));
		/* 控件事件监听 */
		mTextStartTime.setOnClickListener(this);
		mTextEndTime.setOnClickListener(this);
		mTextCompanyCity.setOnClickListener(this);
		mTextCompanyName.setOnClickListener(this);
	}

	/**
	 * 从bean提取數據
	 */
	private void setData(){
		// Kept as the company id unless a firm is picked later; onHeaderRightClick then uses the
		// firm's id instead.
		companyId = bean.getCompanyId();
		id = bean.getId();
		startTime = bean.getStartTime();
		endTime = bean.getEndTime();
		mTextStartTime.setText(DateUtil.formatToDate(bean.getStartTime()));
		mTextEndTime.setText(DateUtil.formatToDate(bean.getEndTime()));
		mTextCompanyCity.setText(bean.getAddress());
		mTextCompanyName.setText(bean.getCompanyName());
		mEditCompanyAddress.setText(bean.getAddressDetail());
		mEditCompanyTrip.setText(bean.getStrGoal());
		mEditCompanyResult.setText(bean.getResultBack());
		String lat = bean.getLatitude();
		String lon = bean.getLongitude();
		// The plan stores coordinates as strings; parsing them into ar lets a save without opening
		// the map still send the original location.
		double latitude = Double.parseDouble(lat);
		double longitude = Double.parseDouble(lon);
		if(ar == null)ar=new AddressResult();
		ar.setLat(latitude);
		ar.setLon(longitude);
	}
	
	/**
	 * 出初化数据
	 */
	private void init() {
		// Default start time is the current moment, passed through the DateUtil conversions so it
		// uses the same scale as the parsed picker times.
		startTime = DateUtil
				.parseToChinaDate(DateUtil.currentTimestamp(System
						.currentTimeMillis())); // 设置默认开始时间
		context = this; // 获得上下文引用
		handler = new android.os.Handler(); // hander控件
		calendarScene = new CalendarScene(this);
		bean = (BussinessPlanInfo) getIntent().getSerializableExtra("bussiness_plan_bean");
		handler.post(new Runnable() {
			
			@Override
			public void run() {
		
			}
		});
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		// Hides the keyboard before any picker or dialog opens.
		getHelper().hideSoftInput(mEditCompanyResult);
		switch (v.getId()) {
		case R.id.plan_start_time: // 选择开始时间
			createTimePickerDialog(mTextStartTime);
			break;
		case R.id.plan_end_time: // 选择结束时间
			createTimePickerDialog(mTextEndTime);
			break;
		case R.id.tv_company_name: // 选择公司名称
			Intent intent = new Intent(context, ChooseFirmActivity.class);
			startActivityForResult(intent, CHOOSE_FIRM);
			break;
		case R.id.tv_company_city: // 选择公司地址
			// 隐藏输入法
			if (getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
			Intent intent1 = new Intent(context, MapAdressActivity.class);
			startActivityForResult(intent1, REQUEST_ID_MAP);
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void createTimePickerDialog(final TextView et) {
		// A new wheel view and WheelMain are built for each dialog; both buttons clear mTimePicker
		// afterwards.
		View timepickerview = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		mTimePicker = new WheelMain(timepickerview, true);
		mTimePicker.screenheight = screenInfo.getHeight();// 屏幕高度
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		String time = et.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// Starts the wheel at the time already in the field when it matches "yyyy-MM-dd HH:mm";
		// otherwise the wheel starts at the current time.
		if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(sdf.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and it is passed to initDateTimePicker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		mTimePicker.initDateTimePicker(year, month, day, hour, min);
		mTimePicker.setCurrentTextColor(context.getResources().getColor(
				R.color.sale_text_selected));
		mTimePicker.setOtherItemsTextColor(context.getResources().getColor(
				R.color.sale_text_unselected));
		mTimePicker.setBackGroundRes(R.color.sale_bg);
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取得当前选择的时间
						long nowTime = DateUtil.parseStringToChinaDate(mTimePicker.getTime());
						//结束时间
						if (et.getId() == R.id.plan_end_time) {
							//若没选开始时间
							if (StringUtils.isEmpty((Object) mTextStartTime.getText())) {
								ToastUtil.makeText(context,
										R.string.approve_toast_before_choose_start_time);
								return;
							} else if ((nowTime - startTime) <= 0) {  // 结束时间必须大于开始时间
								ToastUtil.makeText(context,
								R.string.business_end_time_greater_than_start_time);
								return;
							}
							// Reached only if the start field is non-empty and nowTime is strictly
							// after startTime; with startTime 1000 and nowTime 1000 the difference
							// is 0, so the choice is rejected.
							endTime = nowTime;
						} else {
							// The start is checked against the end only once an end exists
							// (endTime > 0). A start equal to or after the end is rejected.
							if (endTime > 0 && ((endTime - nowTime) <= 0)) {
								ToastUtil.makeText(context,
								R.string.business_end_time_greater_than_start_time);
								return;
							}
							startTime = nowTime;
						}
						// A rejected choice returns before this, so the field text and the stored
						// timestamp both stay unchanged.
						et.setText(mTimePicker.getTime());
						mTimePicker = null;
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTimePicker = null;
					}
				}).show();
	}

	/**
	 * 头部保存按钮点击事件
	 */
	@Override
	protected void onHeaderRightClick() {
		if (checkEmpty()) {
			getHelper().hideSoftInput(mEditCompanyResult);
			getHelper().showSimpleLoadDialog(R.string.share_save);
			HttpCallback callback = new HttpCallback() {
				@Override
				public int getRequestId() {
					// Fixed request id; it is the same for every save.
					return 0;
				}

				@Override
				public void onHttpSuccess(int requestCode,
						HttpResponseBaseInfo hrbi) {
					// A return code of 1 means success. Any other code shows the first server
					// error message, or a generic failure text if there is none.
					if (hrbi.getRetCode() == 1) {
						mEditCompanyAddress.setText("");
						mTextCompanyName.setText("");
						mEditCompanyResult.setText("");
						mEditCompanyTrip.setText("");

						Toast.makeText(context,getString(R.string.share_save_success),Toast.LENGTH_SHORT).show();
						// Gives the launching activity RESULT_OK before this screen closes.
						BusinessPlanEditActivity.this.setResult(RESULT_OK);
						BusinessPlanEditActivity.this.finish();
					} else {
						List<HttpResponseBaseInfo.Error> error = hrbi.getErrors();
						HttpResponseBaseInfo.Error error2 = (error == null || error.isEmpty()) ? null : error.get(0);
						if (error2 != null) {
							Toast.makeText(context, error2.getMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,getString(R.string.share_save_faild), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				@Override
				public void onHttpFailtrue(int requestCode, Throwable cause,
										   HttpResponseBaseInfo hrbi) {
					Toast.makeText(context,getString(R.string.share_save_faild), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFinish(int requestCode) {
					// Closes the loading dialog opened before the request.
					getHelper().dismissSimpleLoadDialog();
				}
			};
			Log.d("************-", String.valueOf(ar.getLat()));
			Log.d("************-", String.valueOf(ar.getLon()));
			//有查询企业，有值
			if(firm != null){
				// A firm picked on this screen replaces the company id that came with the plan.
				companyId = firm.id;
			}
			// Timestamps and coordinates are sent as decimal strings. The company city and name
			// are taken from the visible text fields.
			calendarScene.editBusinessPlan(thisType, id, String.valueOf(startTime),
					String.valueOf(endTime), mTextCompanyName.getText().toString().trim(), mTextCompanyCity.getText().toString().trim(), 
					mEditCompanyAddress.getText().toString().trim(),
					mEditCompanyTrip.getText().toString().trim(), mEditCompanyResult.getText().toString().trim(), 
					companyId,	String.valueOf(ar.getLat()), String.valueOf(ar.getLon()), callback);
		}
	}

	/**
	 * 检查输入信息
	 * 
	 */
	private boolean checkEmpty() {
		// Checks run in order and show only the first failing message. true is returned only when
		// both times are present, the end is strictly after the start, and the company name and
		// city are non-blank.
		if (TextUtils.isEmpty(mTextStartTime.getText().toString().trim())) {
			ToastUtil.makeText(context, R.string.business_select_start_time);
		} else if (TextUtils.isEmpty(mTextEndTime.getText().toString().trim())) {
			ToastUtil.makeText(context, R.string.business_select_end_time);
		} else if (endTime - startTime <= 0) {
			ToastUtil.makeText(context,
					R.string.business_end_time_greater_than_start_time);
		} else if (TextUtils.isEmpty(mTextCompanyName.getText().toString()
				.trim())) {
			// The missing-company message depends on the plan type.
			if (thisType) {
			    ToastUtil.makeText(context,R.string.business_fill_company_name);
			}else{
				ToastUtil.makeText(context,R.string.visit_fill_company_name);
			}
			
		} else if (TextUtils.isEmpty(mTextCompanyCity.getText().toString()
				.trim())) {
			ToastUtil.makeText(context,R.string.business_fill_company_city);
		} else {
			return true;
		}
		return false;
	}

	
	
	/**
	 * 处理选择地址、选择企业的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled picker leaves every field as it
		// was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ID_MAP:
				/* 选择地址结果返回 */
				ar = (AddressResult) data.getSerializableExtra("select_address");

				// Uses the picked address when it is non-blank, and otherwise falls back to the
				// place name.
				if (!TextUtils.isEmpty(ar.getAddress().trim())) {
					mTextCompanyCity.setText(ar.getAddress());
				} else {
					mTextCompanyCity.setText(ar.getName());
				}
				break;
			case CHOOSE_FIRM:
				// 获取打开选择企业页数据
				firm = data.getParcelableExtra("firm");
				// The firm is kept in a field so onHeaderRightClick can send its id.
				mTextCompanyName.setText(firm.getCompanyName());
				//企业地址不为空时填入详细地址
				if(!TextUtils.isEmpty(firm.getCompanyAddressDetail().trim())){
					// The detail address is overwritten only when the chosen firm has a non-blank
					// one; otherwise the user's entry stays.
					mEditCompanyAddress.setText(firm.getCompanyAddressDetail());
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * The company last returned by ChooseFirmActivity; it stays null until one is chosen, and the
	 * plan's companyId is used meanwhile.
	 */
	Firm firm;
}
