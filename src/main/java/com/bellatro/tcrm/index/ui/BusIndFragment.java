/*
 * Shows the target and completed amounts for the current user or for a set of team members: text
 * figures, a completion ring and a twelve-month chart. onCreateView builds a chart of zero values.
 * Each onResume asks CalendarScene for both the personal and the team records, and each callback
 * parses the JSON "datas" array into its own list. When the callback for the list now on show
 * finishes, refreshUI picks the current month's record, fills the texts and ring, then moves every
 * bar and point toward that year's amounts. isMeBusInd, set by the person radio group, decides
 * which list every lookup reads.
 */
package com.bellatro.tcrm.index.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.permission.ui.IndexChooseActivity;
import com.bellatro.tcrm.schedule.scenes.BussinessTarget;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.ui.BusinessIndicatorsActivity;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.views.ColorfulRingProgressView;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.utils.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 首页业绩指标
 *
 */
public class BusIndFragment extends BaseFragmentWithTitleBar {

	/**
	 * Chooses whether getMonth, the rate lookups and chart preparation read mMeData or mTeamData.
	 * Set to true by the "me" radio button and to false by the "team" one.
	 */
	private boolean isMeBusInd = true;
	/**
	 * Rebuilt by MeBussinessIndicatorsHttpCallBack on each response that carries data. mTeamData
	 * is filled the same way by the team callback.
	 */
	private List<BussinessTarget> mMeData = new ArrayList<BussinessTarget>();
	private List<BussinessTarget> mTeamData = new ArrayList<BussinessTarget>();
	private RadioGroup mRadioGroupPerson, mRadioGroupChart;
	private Button mBtnFilter;
	private TextView mTextAnnualindex, mTextCompletionsituation, mTextTopIndex, mTextSameIndex, mTextCurrentRing,
			mTextCurrentAn, mTextCompletionRate;
	private ColorfulRingProgressView cray;
	private ObjectAnimator anim;
	private ComboLineColumnChartView mComboView;
	private ComboLineColumnChartData mComboData;
	private View mContentView, mRlSwitchLayout;
	/**
	 * Sent with the chooser Intent and matched in onActivityResult to take the selected members
	 * back.
	 */
	public static final int REQUEST_CODE_CHOOSE_BUS_IND = 124;

	private CalendarScene calendarScene;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	private Handler handler;

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_bus_ind;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoteApplication.bus.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NoteApplication.bus.unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = super.onCreateView(inflater, container, savedInstanceState);
		// chartData needs mComboView and the resources read here and in initView, so these calls
		// must keep this order.
		init();
		initView();
		chartData();
		// The team defaults to every member PermissionScene grants. A chooser result or a sync
		// event with no chooser selection replaces it.
		teamUids = permissMemberArray();
		return mContentView;
	}

	private void init() {
		calendarScene = new CalendarScene(mActivity);
		handler = new Handler();
		unit = getResources().getString(R.string.biz_price_yuan);
	}

	private void initView() {
		mRlSwitchLayout = mContentView.findViewById(R.id.rl_switch);
		mRadioGroupPerson = (RadioGroup) mContentView.findViewById(R.id.radioGroup1);
		mRadioGroupChart = (RadioGroup) mContentView.findViewById(R.id.radioGroup2);
		mRadioGroupChart.setVisibility(View.GONE);
		mTextAnnualindex = (TextView) mContentView.findViewById(R.id.tv_Annualindex);
		mTextCompletionsituation = (TextView) mContentView.findViewById(R.id.tv_Completionsituation);
		mTextTopIndex = (TextView) mContentView.findViewById(R.id.tv_top_index);
		mTextSameIndex = (TextView) mContentView.findViewById(R.id.tv_same_index);
		mTextCurrentRing = (TextView) mContentView.findViewById(R.id.tv_Current_ring);
		mTextCurrentAn = (TextView) mContentView.findViewById(R.id.tv_CurrentAn);
		mTextCompletionRate = (TextView) mContentView.findViewById(R.id.tv_CompletionRate);
		cray = (ColorfulRingProgressView) mContentView.findViewById(R.id.crpv);
		mComboView = (ComboLineColumnChartView) mContentView.findViewById(R.id.comboLine_main);
		mBtnFilter = (Button) mContentView.findViewById(R.id.btn_filter);
		// The filter only narrows the team, so it shows only in team mode. The radio listener
		// keeps this in step later.
		mBtnFilter.setVisibility(isMeBusInd ? View.GONE : View.VISIBLE);
		mBtnFilter.setOnClickListener(mOnFilterClickListener);
		mPullToRefreshScrollView = (PullToRefreshScrollView) mContentView.findViewById(R.id.pull_refresh_scrollview);
		mPullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
		if (mActivity instanceof BusinessIndicatorsActivity) {
			mPullToRefreshScrollView.setBackgroundResource(R.color.app_bgcolor);
		}

		// With automatic calculation off, the chart keeps the viewport set by
		// resetViewportComboView and does not fit it to the data.
		mComboView.setViewportCalculationEnabled(false);

		mRadioGroupPerson.setOnCheckedChangeListener(changeListener);
		mRadioGroupChart.setOnCheckedChangeListener(changeListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshData();
	}

	private void refreshData() {
		// Without permission the switch bar is hidden and "me" is forced. check() fires
		// changeListener when the checked button changes, which refreshes the UI in personal mode.
		if (Account.getAccount(mActivity).isHasPermission()) { // 有权限
			mRlSwitchLayout.setVisibility(View.VISIBLE);
		} else
			// 没权限
			// 不显示选择条
			{
			mRlSwitchLayout.setVisibility(View.GONE);
			// 只显示我的
			mRadioGroupPerson.check(R.id.rbtn_me);
		}

		// Both lists are fetched each time, whatever the mode, so switching radio buttons can show
		// data already loaded. Each callback only redraws when its own mode is active.
		loadMeData();
		loadTeamData();
	}

	/**
	 * 同步事件，重新加载数据。
	 * 
	 * @param event
	 */
	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.Sync_Bus_Event) {
			// Team uids are rebuilt from permissions only when the chooser has set no members or
			// departments. This keeps a user's filter across sync events.
			if (dept_list.isEmpty() && member_list.isEmpty())
				teamUids = permissMemberArray();
			refreshData();
		}
	}

	private void chartData() {
		// Builds the column and line models with zero values. The real amounts arrive later as
		// animation targets, so the chart grows from zero.
		setColumnData();

		setLineData();

		initComboData();

	}

	private ColumnChartData columnData;

	private int numSubcolumns = 2;
	private int numColumns = 12;
	private int[] lineColor = { Color.parseColor("#4FC332"), Color.parseColor("#FFBC21") };

	private boolean isHasColumnLabels = false;
	private boolean isColumnsHasSelected = false;

	private void setColumnData() {

		// One column per month (12), each with two subcolumns: index 0 for the target, coloured
		// lineColor[0], and index 1 for the completed amount.
		List<Column> columns = new ArrayList<Column>();
		for (int i = 0; i < numColumns; ++i) {

			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();

			for (int j = 0; j < numSubcolumns; ++j) {
				values.add(new SubcolumnValue((float) Math.random() * 0 + 0, lineColor[j]));
			}

			Column column = new Column(values);
			column.setHasLabels(isHasColumnLabels);
			column.setHasLabelsOnlyForSelected(isColumnsHasSelected);

			// These calls override the pair above. With false and true, a column shows labels only
			// while it is selected.
			column.setHasLabels(isCoumnHasLabels);
			column.setHasLabelsOnlyForSelected(isCoumnHasLabelsOnlyForSelected);

			columns.add(column);
		}

		columnData = new ColumnChartData(columns);

	}

	// Line
	private LineChartData lineData;

	// 折线
	private int numberOfLines = 2;
	// 最大条数
	private int maxNumberOfLines = 4;

	private int numberOfPoints = 12;
	/**
	 * Four rows of twelve values, all zero. setLineData reads it before setPointsDatas runs, which
	 * relies on Java's zero-filled arrays.
	 */
	float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

	private int pointRadius = 2;
	private int strokeWidth = 1;

	private boolean isHasAxes = true;
	private boolean isHasAxesNames = false;
	private boolean isHasLines = true;
	private boolean isHasPoints = true;
	private boolean isFilled = false;
	private boolean isHasPointsLabels = false;
	private boolean isPointsHasSelected = true;

	private boolean isCubic = true;
	private boolean isPointsHaveDifferentColor;

	private boolean isCoumnHasLabels = false;
	private boolean isCoumnHasLabelsOnlyForSelected = true;

	private ValueShape pointsShape = ValueShape.CIRCLE;

	private void setLineData() {

		List<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < numberOfLines; ++i) {

			List<PointValue> values = new ArrayList<PointValue>();
			for (int j = 0; j < numberOfPoints; ++j) {
				// X runs 0..11 so each point sits over its month's column and axis label.
				values.add(new PointValue(j, randomNumbersTab[i][j]));
			}

			Line line = new Line(values);
			line.setColor(lineColor[i]);
			line.setShape(pointsShape);
			line.setHasLines(isHasLines);
			line.setHasPoints(isHasPoints);
			line.setCubic(isCubic);
			line.setFilled(isFilled);
			line.setHasLabels(isHasPointsLabels);
			line.setStrokeWidth(strokeWidth);
			line.setPointRadius(pointRadius);
			line.setHasLabelsOnlyForSelected(isPointsHasSelected);

			if (isPointsHaveDifferentColor) {
				line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
			}

			lines.add(line);
		}

		lineData = new LineChartData(lines);
	}

	private void initComboData() {

		setPointsDatas();

		setComboDatas();

		// A top of zero is a placeholder until prepare*DataAnimation rescales to the loaded
		// amounts.
		resetViewportComboView(0);

	}

	private void setPointsDatas() {
		for (int i = 0; i < maxNumberOfLines; ++i) {
			for (int j = 0; j < numberOfPoints; ++j) {
				randomNumbersTab[i][j] = (float) Math.random() * 0 + 0;
			}
		}

	}

	private void setComboDatas() {
		// Only columns are attached at first. Line data is shown only when the chart radio group
		// picks the curve option, and that group is hidden in initView.
		mComboData = new ComboLineColumnChartData(columnData, null);

		if (isHasAxes) {
			// Labels 0..11 read "1"…"12" plus the month string, matching the month+1 lookups in
			// the prepare methods.
			Axis axisX = new Axis().setValues(getXLable());
			Axis axisY = new Axis().setHasLines(true);
			axisX.setTextColor(Color.GRAY);
			axisY.setTextColor(Color.GRAY);
			// Leaves room for Y labels up to nine characters, since amounts can run to many
			// digits.
			axisY.setMaxLabelChars(9);

			if (isHasAxesNames) {
				axisX.setName("Axis X");
				axisY.setName("Axis Y");
			}
			mComboData.setAxisXBottom(axisX);
			mComboData.setAxisYLeft(axisY);
		} else {
			mComboData.setAxisXBottom(null);
			mComboData.setAxisYLeft(null);
		}

		mComboView.setComboLineColumnChartData(mComboData);
		mComboView.setZoomEnabled(false);
		mComboView.setValueSelectionEnabled(true);

	}

	private void resetViewportComboView(int top) {
		// left -1 and right 12 leave half a slot on each side of columns 0..11. The same viewport
		// is used as both maximum and current, so the chart never scrolls.
		final Viewport v = new Viewport(mComboView.getMaximumViewport());
		v.left = -1; // X轴的最小值
		v.bottom = 0;
		v.top = top;
		v.right = numberOfPoints; // X轴的最大值

		mComboView.setMaximumViewport(v);
		mComboView.setCurrentViewport(v);

	}

	/**
	 * 我的业绩，下载数据
	 */
	private void loadMeData() {
		// Personal figures are requested with a one-element uid array holding the signed-in user.
		String[] uid = { getHelper().getCurrentUser().getUid() };
		calendarScene.getBusinessTarget(uid, new MeBussinessIndicatorsHttpCallBack(mActivity));

	}

	/**
	 * 团队业绩，下载数据
	 */
	private void loadTeamData() {
		// Uses teamUids as set by permissions or the chooser. onCreateView sets it before onResume
		// can get here.
		calendarScene.getBusinessTarget(teamUids, new TeamBussinessIndicatorsHttpCallBack(mActivity));
	}

	@Override
	public void refreshUI() {
		// Redraws from whichever list isMeBusInd selects. A null result when no current-month
		// record exists makes refreshData show zeros.
		refreshData(getMonth());
	}

	private String[] teamUids;
	private int nowYear = DateUtil.getNowYear();
	/**
	 * Year and month are taken once, when the fragment is built. One is added so the month
	 * compares with the 1–12 months the data lookups use.
	 */
	private int nowMonth = DateUtil.getNowMonth() + 1;
	private ArrayList<Member> member_list = new ArrayList<Member>();
	private ArrayList<Department> dept_list = new ArrayList<Department>();

	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Person buttons switch the list and reload the figures. Chart buttons swap which
			// model the combo chart draws and only replay the animation.
			switch (checkedId) {

			case R.id.rbtn_me:
				isMeBusInd = true;
				mBtnFilter.setVisibility(View.GONE);
				refreshUI();
				break;
			case R.id.rbtn_team:
				isMeBusInd = false;
				mBtnFilter.setVisibility(View.VISIBLE);
				refreshUI();
				break;
			case R.id.column_rb:// 柱形图
				mComboData.setColumnChartData(columnData);
				mComboData.setLineChartData(null);
				refreshChartUI();
				break;
			case R.id.discount_rb:// 曲线图
				mComboData.setLineChartData(lineData);
				mComboData.setColumnChartData(null);
				refreshChartUI();
				break;
			default:
				break;
			}

		}
	};

	private void refreshData(BussinessTarget bussinessTarget) {

		// For example, a target of 1200 with last month's target 1000 gives a ring ratio of
		// 1200/1000 − 1 = 0.2, shown as "20.00%". A missing or zero comparison leaves the ratio at
		// 0.
		if (bussinessTarget != null) {
			double theIndex, sameIndex;
			theIndex = this.getTopMonthRate(bussinessTarget);
			sameIndex = this.getTopYearRate(bussinessTarget);

			// Going through String and BigDecimal prints large amounts without exponents: 1.0E7
			// shows as "10000000".
			BigDecimal bd = new BigDecimal(String.valueOf(bussinessTarget.getTargetMoney()));
			mTextAnnualindex.setText(bd.toPlainString() + unit);
			BigDecimal bd2 = new BigDecimal(String.valueOf(bussinessTarget.getCompleteMoney()));
			mTextCompletionsituation.setText(bd2.toPlainString() + unit);

			mTextTopIndex.setText(theIndex + unit);
			mTextSameIndex.setText(sameIndex + unit);

			double theIndexD = 0, sameIndexD = 0;

			if (theIndex > 0) {
				theIndexD = bussinessTarget.getTargetMoney() / theIndex - 1;
			}

			if (sameIndex > 0 ){
				sameIndexD = bussinessTarget.getTargetMoney() / sameIndex - 1;
			}

			mTextCurrentRing.setText(df.format(theIndexD * 100) + "%");
			mTextCurrentAn.setText(df.format(sameIndexD * 100) + "%");
			crayAnimator(bussinessTarget.getCompletionRate());
			mTextCompletionRate.setText(df.format(bussinessTarget.getCompletionRate()) + "%");
		} else {
			// With no current-month record every text reads zero and the ring animates back to 0.
			mTextAnnualindex.setText(0.0 + unit);
			mTextCompletionsituation.setText(0.0 + unit);
			mTextTopIndex.setText(0.0 + unit);
			mTextSameIndex.setText(0.0 + unit);

			mTextCurrentRing.setText("0.0" + "%");
			mTextCurrentAn.setText("0.0" + "%");
			crayAnimator(0);
			mTextCompletionRate.setText("0.0" + "%");

		}

		// Runs on both branches, so the chart is reset even when the current month has no record.
		refreshChartData();
	}

	/**
	 * Line targets are computed first, then column targets. Both set the viewport from the same
	 * maximum, so the visible scale comes out the same.
	 */
	private boolean refreshChartData() {
		prepareLineDataAnimation();
		prepareColumnDataAnimation();
		refreshChartUI();
		return true;
	}

	/**
	 * 获取当前月的数据
	 * 
	 * @return
	 */
	private BussinessTarget getMonth() {
		// Returns the first record whose year and month equal the values taken at construction, or
		// null when none match or the list is empty.
		List<BussinessTarget> data = isMeBusInd ? mMeData : mTeamData;
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getYear() == nowYear && data.get(i).getMonth() == nowMonth) {
					Log.d("nowMonth-nowYear:" + nowYear);
					Log.d("nowMonth:" + nowMonth);
					return data.get(i);
				}
			}
		}
		return null;
	}

	private void refreshChartUI() {
		// Clears any selected value before animating, so a label from old data does not stay on
		// screen.
		mComboView.getChartRenderer().clearTouch();
		mComboView.startDataAnimation();
	}

	/**
	 * 完成率环形图动画
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void crayAnimator(float value) {
		// Animates the view's "percent" property from its current value to the new rate over one
		// second. ObjectAnimator finds the setter for that property by reflection.
		anim = ObjectAnimator.ofFloat(cray, "percent", new float[] { cray.getPercent(), value });
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1000);
		anim.start();
	}

	/**
	 * 上月
	 */
	private double getTopMonthRate(BussinessTarget bean) {
		List<BussinessTarget> data = isMeBusInd ? mMeData : mTeamData;
		if (data != null && data.size() > 0) {
			int needYear, needMonth;
			// The month before January wraps to December of the year before: year Y month 1 looks
			// up year Y−1 month 12. Any other month just subtracts one.
			needYear = bean.getMonth() == 1 ? bean.getYear() - 1 : bean.getYear();
			needMonth = bean.getMonth() == 1 ? 12 : bean.getMonth() - 1;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getYear() == needYear && data.get(i).getMonth() == needMonth) {
					// Returns that month's target money, not its completed amount. It returns 0
					// when the month is absent, and refreshData treats that as "no ratio".
					return data.get(i).getTargetMoney();
				}
			}
		}
		return 0;
	}

	/**
	 * 同期
	 */
	private double getTopYearRate(BussinessTarget bean) {
		List<BussinessTarget> data = isMeBusInd ? mMeData : mTeamData;
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				// Same month one year earlier. It returns 0 when that month is absent.
				if (data.get(i).getYear() == bean.getYear() - 1 && bean.getMonth() == data.get(i).getMonth()) {
					return data.get(i).getTargetMoney();
				}
			}
		}
		return 0;
	}

	private List<AxisValue> getXLable() {
		List<AxisValue> axisXValues = new ArrayList<AxisValue>();
		for (int i = 0; i < 12; i++) {
			axisXValues.add(new AxisValue(i).setLabel((i + 1) + getResources().getString(R.string.month)));
		}

		return axisXValues;
	}

	/**
	 * Largest amount seen, truncated to int. Shared by both prepare methods, and each resets it
	 * before use.
	 */
	int max = 0;

	private void prepareLineDataAnimation() {
		max = 0;

		int i = 0;
		boolean isFirst = false;

		float targetMoney = 0;
		float completeMoney = 0;
		// The first line gets each month's target and the second its completed amount. isFirst
		// flips after each line and i restarts at 0, so point i maps to month i+1 of nowYear.
		for (Line line : lineData.getLines()) {

			for (PointValue value : line.getValues()) {
				targetMoney = 0;
				completeMoney = 0;
				List<BussinessTarget> data = isMeBusInd ? mMeData : mTeamData;
				for (int j = 0; j < data.size(); j++) {
					if (data.get(j).getYear() == nowYear && i + 1 == data.get(j).getMonth()) {
						targetMoney = (float) data.get(j).getTargetMoney();
						completeMoney = (float) data.get(j).getCompleteMoney();
						break;
					}
				}

				if (isFirst) {
					value.setTarget(value.getX(), completeMoney);
				} else {
					value.setTarget(value.getX(), targetMoney);
				}

				i++;
				// Months with no record add 0, so they never raise the maximum.
				max = (int) (completeMoney > max ? completeMoney : max);
				max = (int) (targetMoney > max ? targetMoney : max);
			}
			i = 0;
			if (isFirst)
				isFirst = false;
			else
				isFirst = true;
		}

		// Adds 20% headroom above the largest amount, e.g. 5000 gives a top of 6000. With no data
		// the top is 10000, so zero bars still have a scale.
		resetViewportComboView(max > 0 ? (int) (max + max * 0.2) : 10000);
	}

	private void prepareColumnDataAnimation() {
		max = 0;

		int i = 0;
		boolean isFirst = false;

		float targetMoney = 0;
		float completeMoney = 0;
		// i counts columns, so column i reads month i+1 of nowYear. Months with no record animate
		// to zero.
		for (Column column : columnData.getColumns()) {
			targetMoney = 0;
			completeMoney = 0;

			List<BussinessTarget> data = isMeBusInd ? mMeData : mTeamData;
			for (int j = 0; j < data.size(); j++) {
				data.get(j).getYear();
				data.get(j).getMonth();
				if (data.get(j).getYear() == nowYear && i + 1 == data.get(j).getMonth()) {
					targetMoney = (float) data.get(j).getTargetMoney();
					completeMoney = (float) data.get(j).getCompleteMoney();
					break;
				}
			}
			i++;
			isFirst = false;
			// isFirst resets per column and flips per subcolumn: subcolumn 0 gets the target and
			// subcolumn 1 the completed amount.
			for (SubcolumnValue value : column.getValues()) {
				if (isFirst)
					value.setTarget(completeMoney);
				else {
					value.setTarget(targetMoney);
				}

				max = (int) (completeMoney > max ? completeMoney : max);
				max = (int) (targetMoney > max ? targetMoney : max);

				if (isFirst)
					isFirst = false;
				else
					isFirst = true;
			}
		}

		resetViewportComboView(max > 0 ? (int) (max + max * 0.2) : 10000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHOOSE_BUS_IND:
				// The department list is not used for the query. It is kept only to send back to
				// the chooser, so it can show the last selection.
				member_list = data.getParcelableArrayListExtra("extra_member_array");
				dept_list = data.getParcelableArrayListExtra("extra_dept_array");

				String[] members = new String[member_list.size()];
				for (int i = 0; i < member_list.size(); i++) {
					members[i] = member_list.get(i).id;
				}

				// Only member ids become uids. An empty member selection sends an empty array to
				// loadTeamData.
				teamUids = members;
				loadTeamData();
				break;
			}
		}
	}

	/**
	 * Builds the default team from every permitted member's id, in query order.
	 */
	private String[] permissMemberArray() {
		List<Member> ms = PermissionScene.getInstance(mActivity).queryAllPermMembers();
		String[] array = new String[ms.size()];
		for (int i = 0; i < ms.size(); i++) {
			array[i] = ms.get(i).id;
		}
		return array;
	}

	private static boolean IS_NEGATIVE = false;
	String unit = "元";
	/**
	 * Always two decimals with at least one integer digit: 20 → "20.00", 0.5 → "0.50".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");

	/**
	 * 我的业绩数据回调
	 */
	private class MeBussinessIndicatorsHttpCallBack extends BaseHttpCallBack {
		public MeBussinessIndicatorsHttpCallBack(Context context) {
			super(context);
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			String dat = info.getData();
			if (dat != null) {
				mMeData.clear();
				JSONArray datas;
				try {
					datas = new JSONObject(dat).optJSONArray("datas");
					if (datas != null) {
						for (int i = 0; i < datas.length(); i++) {
							mMeData.add(new BussinessTarget(datas.optJSONObject(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onFinish(int requestId) {
			// Ends the pull-to-refresh spinner whether or not the request succeeded. The redraw
			// happens only in personal mode, so a personal response never redraws the team view.
			mPullToRefreshScrollView.onRefreshComplete();
			if (isMeBusInd) {
				refreshUI();
			}
			super.onFinish(requestId);
		}

	}

	/**
	 * 团队业绩数据回调
	 */
	private class TeamBussinessIndicatorsHttpCallBack extends BaseHttpCallBack {
		public TeamBussinessIndicatorsHttpCallBack(Context context) {
			super(context);
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			String dat = info.getData();
			if (dat != null) {
				mTeamData.clear();
				JSONArray datas;
				try {
					datas = new JSONObject(dat).optJSONArray("datas");
					if (datas != null) {
						for (int i = 0; i < datas.length(); i++) {
							mTeamData.add(new BussinessTarget(datas.optJSONObject(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onFinish(int requestId) {
			mPullToRefreshScrollView.onRefreshComplete();
			// Team responses redraw only in team mode, which mirrors the personal callback.
			if (!isMeBusInd) {
				refreshUI();
			}
			super.onFinish(requestId);
		}

	}

	private final PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

			// A pull reloads only the list now on show. Its callback's onFinish stops the spinner.
			if (isMeBusInd) {
				loadMeData();
			} else {
				loadTeamData();
			}

		}
	};

	private final View.OnClickListener mOnFilterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The current selection goes to the chooser so it can start from it. The result
			// returns through onActivityResult with REQUEST_CODE_CHOOSE_BUS_IND.
			Intent intentChoose = new Intent(mActivity, IndexChooseActivity.class);
			intentChoose.putParcelableArrayListExtra("extra_member_array", member_list);
			intentChoose.putParcelableArrayListExtra("extra_dept_array", dept_list);
			((BaseActivity) getActivity()).startSlideActivityResult(intentChoose, REQUEST_CODE_CHOOSE_BUS_IND);
		}
	};
}
