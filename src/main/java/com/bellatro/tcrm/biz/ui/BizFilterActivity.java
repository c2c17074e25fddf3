/*
 * Lets the user narrow a list of business needs by time range, state, importance and sharing, then
 * hands the edited filter back. onCreate reads the FilterFactor from the launching intent and sets
 * up both lists, both switches and the custom date row from it. Each listener writes straight into
 * that object, and the state list edits the factor's own id array, which the activity holds by
 * reference. The custom dates live in two static fields that the picker updates and
 * FilterFactor.calculatePeriod reads, so they must be set before the range switches to custom.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.BizFilterAdapter;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.MySwitch;
import com.bellatro.tcrm.widget.timepicker.LimitTimePickPop;
import com.bellatro.tcrm.widget.timepicker.TimeListener;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Filter screen for business needs. It edits the FilterFactor passed in under
 * "bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR" and hands it back under
 * Intent.EXTRA_RETURN_RESULT with RESULT_OK.
 */
public class BizFilterActivity extends BaseActivity {

    /**
     * When true, the header's left button becomes a back button instead of a cancel button; no
     * other behaviour in this screen depends on it.
     */
    public static final String                 EXTRA_BOOLEAN_TEAM_BIZ_FILTER  = "extra_boolean_team_biz_filter";

    /**
     * 需求状态筛选因子
     */
    public static class FilterFactor implements Serializable{

        private static final long   serialVersionUID   = 1L;

        /**
         * 全部时间段
         */
        public static final int TIME_RANGE_ALL     = 0;

        /**
         * 本月
         */
        public static final int TIME_RANGE_MONTH   = 1;

        /**
         * 本季度
         */
        public static final int TIME_RANGE_QUARTER = 2;

        /**
         * 本年度
         */
        public static final int TIME_RANGE_YEAR    = 3;

        /**
         * 自定义时间段
         */
        public static final int TIME_RANGE_CUSTOM  = 4;


        /**
         * setTimeRange runs here, so a custom range copies whatever the outer static startTime and
         * endTime hold at construction time. The state ids start as the full default set, with
         * every state selected.
         */
        public FilterFactor(int timeRange,boolean important,Context context){
            setTimeRange(timeRange);
            this.important = important;
            mBizStateIds = getDefaultBizStateIds(context);
        }

        /**
         * 获取开始时间-结束时间组，开始时间-index 0,结束时间-index 1
         * 
         * @return
         */
        public long[] getPeriod(){
            // Returns the internal two-slot array itself, so a caller sees every later
            // recalculation.
            return mPeriod;
        }

        /**
         * 设置时间段
         * 
         * @param timeRange
         *            参数为 {@link #TIME_RANGE_ALL}, {@link #TIME_RANGE_MONTH}, {@link #TIME_RANGE_QUARTER},
         *            {@link #TIME_RANGE_YEAR}, {@link #TIME_RANGE_CUSTOM}
         */
        public void setTimeRange(int timeRange){
            this.mTimeRange = timeRange;
            // The period is recomputed on every set, so it always matches the range most recently
            // chosen.
            calculatePeriod();
        }

        /**
         * 返回时间区间常量
         * 
         * @return
         * @see TIME_RANGE_ALL
         * @see TIME_RANGE_MONTH
         * @see TIME_RANGE_QUARTER
         * @see TIME_RANGE_YEAR
         */
        public int getTimeRange(){
            return mTimeRange;
        }

        /**
         * 返回“只显示重要”过滤开关
         * 
         * @return
         */
        public boolean isImportant(){
            return important;
        }

        /**
         * 设置“只显示重要”过滤开关
         * 
         * @param important
         */
        public void setImportant(boolean important){
            this.important = important;
        }

        public int[] getBizStateIds(){
            return mBizStateIds;
        }

        /**
         * 设置需求状态id，如果某个位置的id == -1 代表所有Biz状态
         * 
         * @param bizStateIds
         */
        public void setBizStateIds(int[] bizStateIds){
            // The array is stored by reference; the screen's state listener later edits this same
            // array in place.
            this.mBizStateIds = bizStateIds;
        }
        
        /**
         * 返回“共享给我的”的选项
         * @return
         */
        public boolean isShared() {
            return isShared;
        }

        
        /**
         * 设置“共享给我的”的选项
         * @param isShared
         */
        public void setShared(boolean isShared) {
            this.isShared = isShared;
        }
        
        /**
         * 返回默认的需求状态id的int[]，长度为biz状态的长度＋1（mBizState[0]存放-1）
         * 
         * @return
         */
        public static int[] getDefaultBizStateIds(Context context){
            // Slot 0 holds -1 for "all" and slot i+1 holds the i-th key of the state SparseArray;
            // for example, keys 3 and 5 give [-1, 3, 5]. The list rows in the activity use the
            // same order.
            SparseArray<BizState> mBizState = AppConfig.getInstance(context).getBizStateSparaseArray();
            int[] bizStateIds = new int[mBizState.size() + 1];
            bizStateIds[0] = -1;
            for (int i = 0; i < mBizState.size(); i++) {
                bizStateIds[i + 1] = mBizState.keyAt(i);
            }
            return bizStateIds;
        }

        @Override
        public String toString() {
            return "FilterFactor [mTimeRange=" + mTimeRange + ", important=" + important + ", mBizStateIds="
                    + Arrays.toString(mBizStateIds) + ", mPeriod=" + Arrays.toString(mPeriod) + "]";
        }

        /**
         * Month, quarter and year bounds come from DateUtil for the current date. Custom copies
         * the activity's static startTime and endTime, and any other value, including
         * TIME_RANGE_ALL, gives 0 to 0.
         */
        private void calculatePeriod(){
            if (mTimeRange == TIME_RANGE_MONTH) {
                mPeriod[0] = DateUtil.getCurrentMonthStartTime();
                mPeriod[1] = DateUtil.getCurrentMonthEndTime();
            } else if (mTimeRange == TIME_RANGE_QUARTER) {
                mPeriod[0] = DateUtil.getCurrentQuarterStartTime();
                mPeriod[1] = DateUtil.getCurrentQuarterEndTime();
            } else if (mTimeRange == TIME_RANGE_YEAR) {
                mPeriod[0] = DateUtil.getCurrentYearStartTime();
                mPeriod[1] = DateUtil.getCurrentYearEndTime();
            } else if (mTimeRange == TIME_RANGE_CUSTOM) {
                mPeriod[0] = startTime;
                mPeriod[1] = endTime;
            } else {
                mPeriod[0] = 0;
                mPeriod[1] = 0;
            }
        }

        /**
         * Index 0 is the start and index 1 is the end, both in milliseconds.
         */
        private long[]              mPeriod = new long[2];
        private int                 mTimeRange;

        /**
         * Slot 0 is the "all" flag and later slots are state keys. A zero in a slot means that
         * state is not selected.
         */
        private int[]               mBizStateIds;        //为-1代表所有Biz状态
        private boolean             important;
        private boolean             isShared;
    }

    /**
     * This is the same array object as mFilterFactor's ids, so editing it edits the result that is
     * returned.
     */
    private int[]               mBizStateIds;
    private SparseArray<BizState> mBizState;
    private ListView              mTimeFilter;
    private ListView              mStateFilter;
    private MySwitch              mImportantSwitch;
    private View                  shareLayout;
    private MySwitch              shareSwitch;
    private FilterFactor          mFilterFactor;

    private boolean mIsTeamBizFilter; // 是否团队需求筛选界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsTeamBizFilter = getIntent().getBooleanExtra(EXTRA_BOOLEAN_TEAM_BIZ_FILTER, false);
        // 初始化顶部布局
        setHeaderTitle(R.string.biz_filter_title);
        if (mIsTeamBizFilter) {
            setHeaderLeftButtonAsBack();
        }else {
            setHeaderLeftButtonAsCancel();
        }
        setHeaderRightButton(R.string.confirm);


        initView();

        // 取得选择过滤条件
        mFilterFactor = (FilterFactor) getIntent().getSerializableExtra("bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR");
        // A value of 1 hides the shared switch, and 0 or 2 shows and wires it. Any other value
        // leaves the layout's own visibility and keeps shareSwitch null.
        int swtichType = getIntent().getIntExtra("SWITCHTYPE", 0);
        mBizStateIds = mFilterFactor.getBizStateIds();
        for (int m : mBizStateIds) {
            Logger.e("~", m + "```");
        }

        // ListView的时间段选择
        mTimeFilter = (ListView) findViewById(R.id.filter_by_time);
        
        mTimeFilter.setItemsCanFocus(false);
        // The string array's order must match the TIME_RANGE constants, because the range value is
        // used directly as the row position, both here and in onTimeFilter.
        String[] times = getResources().getStringArray(R.array.biz_filter_time);
        BizFilterAdapter timeAdapter = new BizFilterAdapter(this, times);
        mTimeFilter.setAdapter(timeAdapter);
        mTimeFilter.setItemChecked(mFilterFactor.getTimeRange(), true);
        mTimeFilter.setOnItemClickListener(onTimeFilter);

                
        // ListView的需求状态筛选项目
        mStateFilter = (ListView) findViewById(R.id.filter_by_state);
        mStateFilter.setItemsCanFocus(false);
        mBizState = AppConfig.getInstance(this).getBizStateSparaseArray();
        // There is one extra row at position 0 for "all", so row i maps to state key keyAt(i - 1),
        // matching getDefaultBizStateIds.
        String[] stateNames = new String[mBizState.size() + 1];
        stateNames[0] = "全部";
        for (int i = 0; i < mBizState.size(); i++) {
            int key = mBizState.keyAt(i);
            BizState bizState = mBizState.get(key);
            // A null state leaves its row's label null, but the row position still lines up with
            // the id array.
            if (bizState != null) {
                stateNames[i + 1] = bizState.getName();
            }
        }
        BizFilterAdapter stateAdapter = new BizFilterAdapter(this, stateNames, R.drawable.checked_box_selector);
        mStateFilter.setAdapter(stateAdapter);

        int[] bizStateIds = mFilterFactor.getBizStateIds();
        // Row 0 is checked only for -1. After a user clears it, slot 0 is reset to 0, so it stays
        // unchecked.
        if (bizStateIds[0] == -1) {
            mStateFilter.setItemChecked(0, true);
        }
        for (int i = 1; i < bizStateIds.length; i++) {
            int id = bizStateIds[i];
            // Any nonzero id marks the row as selected, so rows are restored from the previous
            // filter by position alone.
            if (id != 0) {
                mStateFilter.setItemChecked(i, true);
            }
        }
        mStateFilter.setOnItemClickListener(onStateFilter);

        
        // 开关选择项目
        mImportantSwitch = (MySwitch) findViewById(R.id.important_switch);
        // The listener is attached before setChecked, so the initial check also writes the same
        // value back into the factor.
        mImportantSwitch.setOnCheckedChangeListener(onImportantFilter);
        mImportantSwitch.setChecked(mFilterFactor.isImportant());
        
        shareLayout = findViewById(R.id.share_layout);
        
        if (swtichType ==1) {
            shareLayout.setVisibility(View.GONE);
        }else if (swtichType == 0 || swtichType == 2) {
            shareLayout.setVisibility(View.VISIBLE);
            shareSwitch = (MySwitch) findViewById(R.id.share_switch);
            shareSwitch.setOnCheckedChangeListener(onSharedFilter);
            shareSwitch.setChecked(mFilterFactor.isShared());
        }

        
        // The default custom window is the past seven days including today. The start is moved
        // back 6 × 86,400,000 = 518,400,000 ms from today's start.
        endTime = DateUtil.getCurrentDayEndTime();
        startTime = DateUtil.getCurrentDayStartTime()-6 * 24 * 60 * 60 * 1000L;

        // Only a filter that is already custom overrides the default window with its stored
        // period; otherwise the date row starts hidden.
        if (mFilterFactor != null && mFilterFactor.getTimeRange() == FilterFactor.TIME_RANGE_CUSTOM) {
            layoutTime.setVisibility(View.VISIBLE);
            startTime = mFilterFactor.getPeriod()[0];
            endTime = mFilterFactor.getPeriod()[1];
        }else {
            layoutTime.setVisibility(View.GONE);
        }
        
        mTextStartTime.setText(DateUtil.formatToChinaDate(startTime));
        mTextEndTime.setText(DateUtil.formatToChinaDate(endTime));
    }

    /**
     * Both date fields open the same picker, and nowSelect tells the shared callback which bound
     * to update.
     */
    private void initView() {
        layoutTime = (ViewGroup) findViewById(R.id.layout_time);
        mTextStartTime = (TextView) findViewById(R.id.plan_start_time);
        mTextEndTime = (TextView) findViewById(R.id.plan_end_time);
        mTextStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowSelect = false;
                showTimerPick();
            }
        });
        mTextEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowSelect = true;
                showTimerPick();
            }
        });
    }

    /** 起始时间*/
    static long startTime;
    
    /** 结束时间*/
    static long endTime;
    
    /**
     * 计划开始时间
     */
    private TextView mTextStartTime;
    
    private ViewGroup layoutTime;

    /**
     * 计划结束时间
     */
    private TextView mTextEndTime;

    // 当前选取的是开始还是结束时间，默认为开始时间
    private boolean          nowSelect      = false;

    /** 限制时间日期弹出选择器 */
    private LimitTimePickPop showTimerPop;
    private AdapterView.OnItemClickListener onTimeFilter = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 4 equals TIME_RANGE_CUSTOM, the only row that shows the date fields. The
            // other positions hide them but keep the static dates.
            if (position == FilterFactor.TIME_RANGE_CUSTOM) {
                layoutTime.setVisibility(View.VISIBLE);
            } else {
                layoutTime.setVisibility(View.GONE);
            }
            // Choosing custom here takes the period from the static dates currently shown in the
            // two fields.
            mFilterFactor.setTimeRange(position);
        }

    };
    private AdapterView.OnItemClickListener onStateFilter = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's checked state after the tap decides whether its id is inserted or cleared.
            CheckedTextView checedTextView = (CheckedTextView) view;
            if (checedTextView.isChecked()) {
                if (position == 0) {
                    mBizStateIds[position] = -1;
                } else {
                    mBizStateIds[position] = mBizState.keyAt(position - 1);
                }
            } else {
                if (position == 0) {
                    // -2 is a temporary marker meaning "all" was just unchecked. The block below
                    // clears every row and then resets slot 0 to 0.
                    mBizStateIds[0] = -2;
                } else {
                    // Unchecking a single state also drops the "all" flag, so the else branch
                    // below unchecks row 0.
                    mBizStateIds[0] = 0;
                    mBizStateIds[position] = 0;
                }
            }

            // Checking "all" fills every slot with its key and checks every row. For example, with
            // keys 3 and 5 the array becomes [-1, 3, 5].
            if (mBizStateIds[0] == -1) {
                for (int i = 1; i < mBizStateIds.length; i++) {
                    mBizStateIds[i] = mBizState.keyAt(i - 1);
                    mStateFilter.setItemChecked(i, true);
                }
            } else if (mBizStateIds[0] == -2) {
                for (int i = 1; i < mBizStateIds.length; i++) {
                    mBizStateIds[i] = 0;
                    mStateFilter.setItemChecked(i, false);
                }
                mBizStateIds[0] = 0;
            } else {
                // Reached for a single-row change. Checking every row one at a time does not
                // re-check "all".
                mStateFilter.setItemChecked(0, false);
            }
        }
    };

    /**
     * Writes the importance flag straight into the factor that will be returned.
     */
    private CompoundButton.OnCheckedChangeListener onImportantFilter = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mFilterFactor.setImportant(isChecked);
        }
    };
    /**
     * Only attached when the share row is shown, so otherwise isShared keeps its incoming value.
     */
    private CompoundButton.OnCheckedChangeListener onSharedFilter = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mFilterFactor.setShared(isChecked);
        }
    };
    /** 显示时间选择控件,用于选择商机计划开始时间或结束时间 */
    private void showTimerPick(){

        // The popup is built once and reused. nowSelect is read when a date is delivered, not when
        // the popup is created.
        if (showTimerPop == null) {
            showTimerPop = new LimitTimePickPop(BizFilterActivity.this, new TimeListener() {

                @Override
                public void onShowTime(String date) {
                    Logger.d("kami", "date = " + date);
                    if (nowSelect) {
                        // An end date is moved to the last second of its day by adding 86,400,000
                        // − 1,000 = 86,399,000 ms. A date before the current start is rejected
                        // with a toast, and the fields stay unchanged.
                        long tempTime = DateUtil.parseToChinaDate(date)+24*60*60*1000L-1000L;
                        if (tempTime < startTime) {
                            ToastUtil.makeText(BizFilterActivity.this, R.string.approve_toast_before_start_time);
                            return;
                        }
                        mTextEndTime.setText(date);
                        endTime = tempTime;
                    }else {
                        long tempTime = DateUtil.parseToChinaDate(date);
                        // A start after the current end is rejected, so the start never passes the
                        // end.
                        if (tempTime > endTime) {
                            ToastUtil.makeText(BizFilterActivity.this, R.string.approve_toast_before_start_time);
                            return;
                        }
                        startTime = tempTime;
                        mTextStartTime.setText(date);
                    }
                    // The statics are updated first because setTimeRange recomputes the period
                    // from them. Any accepted pick also forces the range to custom, even if
                    // another time row was selected.
                    mFilterFactor.setTimeRange(FilterFactor.TIME_RANGE_CUSTOM);
                }

                @Override
                public void showDate(int year, int month, int day) {
                }
            }, 2, true, System.currentTimeMillis());
        }
        showTimerPop.show();
    }

    @Override
    protected void onHeaderRightClick() {
        // 检查是否有状态选择，如果全部未选，提示至少选择一个
        boolean isNull = true;
        // Only slots 1 and up are checked; slot 0 is just the "all" flag and does not count as a
        // selection.
        for (int i = 1; i < mFilterFactor.mBizStateIds.length; i++) {
            int id = mFilterFactor.mBizStateIds[i];
            if (id != 0) {
                isNull = false;
                break;
            }
        }

        if (isNull) {
            ToastUtil.makeText(getBaseContext(), "至少选择一个筛选条件");
        } else {
            // The launching intent is reused, so the original extras go back together with the
            // edited factor.
            Intent intent = getIntent();
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, mFilterFactor);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.biz_filter_activity;
    }
}
