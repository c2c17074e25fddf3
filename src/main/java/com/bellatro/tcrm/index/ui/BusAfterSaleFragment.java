/*
 * Shows an after-sale summary of business records in two modes: the user's own records, built from
 * local queries, and team records, fetched over HTTP for a list of member uids. A radio group
 * switches between the modes. Each mode fills one container with a row per state plus a total
 * count and money line. Personal data is reloaded when its list is empty, on pull-to-refresh and
 * on the first sync event; team data loads asynchronously and is drawn when the request finishes.
 * Tapping a row sends its state code to the host activity, and the filter button opens a member
 * picker whose result replaces the uids and reloads team data.
 */
package com.bellatro.tcrm.index.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.ui.BizMainFragment;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.index.scenes.BusAfterSale;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.permission.ui.IndexChooseActivity;
import com.bellatro.tcrm.utils.JSONUtils;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.views.CircleImageView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务 售后
 */
public class BusAfterSaleFragment extends BaseFragmentWithTitleBar {

    /**
     * Passed to startSlideActivityResult by the filter button and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE_MEMBER = 0;

    /**
     * Set by the cast in onAttach; row clicks use it to switch to the business fragment.
     */
    private MainActivity mMainActivity;
    private BizScene mBizScene;

    private LinearLayout mLlBusAfterSaleContainer;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private RadioGroup mRgMeOrTeam;
    private Button mBtnFilter;
    private TextView mTvBizCountAndMoney;

    private View mContentView;
    private View mRlSwitchLayout;

    /**
     * The filter selection, holding members and departments, is passed to the picker to prefill
     * it, read back from its result and handed on with team-mode row clicks.
     */
    private ArrayList<Member> member_list = new ArrayList<Member>();
    private ArrayList<Department> dept_list = new ArrayList<Department>();
    /**
     * Uids sent with the team request: all permission members at first, then only the members
     * picked in the filter.
     */
    private List<String> mSelectedUids = new ArrayList<String>();

    /**
     * One row per after-sale state for personal mode, reused by the radio listener while the list
     * is non-empty.
     */
    private ArrayList<BusAfterSale> mBusAfterSaleFromMe = new ArrayList<BusAfterSale>();
    /**
     * Every personal business record across all after-sale states; it supplies the total count,
     * the money sum and the percentage denominator.
     */
    private ArrayList<Biz> allAfterSaleBizsFromMe = new ArrayList<Biz>();

    private ArrayList<BusAfterSale> mBusAfterSaleFromTeam = new ArrayList<BusAfterSale>();
    /**
     * Team totals are summed from the rows of the last successful team response.
     */
    private Long mCountBusAfterSaleFromTeam = 0L;
    private Double mTotalMoneyBusAfterSaleFromTeam = 0d;

    /**
     * Set only by the radio listener; it decides which mode refresh, row clicks, sync events and
     * request completion act on.
     */
    private Boolean mIsShowingTeamData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers with the application event bus so onBusEvent receives sync events; onDestroy
        // unregisters.
        NoteApplication.bus.register(this);
        // The fragment needs a MainActivity host, and a failed cast is rethrown.
        try {
            mMainActivity = (MainActivity) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException("must implement CreateCallback.");
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_bus_after_sale;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = super.onCreateView(inflater, container, savedInstanceState);
        // Views must be bound before initData, because checking a radio button there fires the
        // listener, which uses them.
        initView();
        initData();
        return mContentView;
    }

    private void initView() {
        mRlSwitchLayout = mContentView.findViewById(R.id.rl_switch);
        mRgMeOrTeam = (RadioGroup) mContentView.findViewById(R.id.radioGroup1);
        mRgMeOrTeam.setOnCheckedChangeListener(changeListener);

        mBtnFilter = (Button) mContentView.findViewById(R.id.btn_filter);
        mBtnFilter.setOnClickListener(mOnFilterClickListener);

        mLlBusAfterSaleContainer = (LinearLayout) mContentView.findViewById(R.id.ll_bus_after_sale_container);
        mPullToRefreshScrollView = (PullToRefreshScrollView) mContentView.findViewById(R.id.pull_refresh_scrollview);
        mPullToRefreshScrollView.setOnRefreshListener(onRefreshListener);

        mTvBizCountAndMoney = (TextView) mContentView.findViewById(R.id.tv_biz_coun_and_money);
    }

    private void initData() {
        mBizScene = new BizScene(mActivity);
        mSelectedUids = PermissionScene.getInstance(mActivity).getAllPermissionMemberUids();

        // Fires changeListener, which loads personal data and draws the first chart.
        mRgMeOrTeam.check(R.id.rbtn_me);
    }

    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbtn_me:
                    mIsShowingTeamData = false;
                    // Passes whether the cache is empty, so data is queried only when there are no
                    // rows; otherwise the cached rows are just redrawn.
                    showingMeChart(mBusAfterSaleFromMe.isEmpty());
                    break;
                case R.id.rbtn_team:
                    mIsShowingTeamData = true;
                    showingTeamChart(mBusAfterSaleFromTeam.isEmpty());
                    break;
            }

            // The filter picks team members, so the button is shown only in team mode.
            mBtnFilter.setVisibility(mIsShowingTeamData ? View.VISIBLE : View.GONE);
        }

    };

    private void showingMeChart(boolean isRefreshData) {
        if (isRefreshData) {
            loadMeData();
        }
        // Clears old rows first; without this, each redraw would append duplicates.
        mLlBusAfterSaleContainer.removeAllViews();
        for (BusAfterSale busAfterSale : mBusAfterSaleFromMe) {
            addItemView(busAfterSale);
        }

        // Sums prices as text and skips empty ones; for example, prices "100", "50.5" and "" give
        // 150.5 with a count of 3.
        double money = 0;
        for (Biz biz : allAfterSaleBizsFromMe) {
            if (StringUtils.isNotEmpty(biz.getPrice())) {
                money += Double.parseDouble(biz.getPrice());
            }
        }
        mTvBizCountAndMoney.setText(mActivity.getString(R.string.bus_after_sale,
                StringUtils.toPlain(allAfterSaleBizsFromMe.size()), StringUtils.formatPrice(money)));
    }

    private void loadMeData() {
        List<BizState> bizStates = AppConfig.getInstance(mActivity).getBizStates();
        List<BizState> busAfterSaleStates = new ArrayList<BizState>();
        if (bizStates != null && !bizStates.isEmpty()) {
            for (BizState bizState : bizStates) {
                // Only state codes above 7 count as after-sale states, so codes 1 to 7 are left
                // out.
                if (bizState.getCode() > 7) {
                    busAfterSaleStates.add(bizState);
                }
            }
        }

        // Both caches are rebuilt from scratch on each load.
        mBusAfterSaleFromMe.clear();
        allAfterSaleBizsFromMe.clear();
        for (BizState bizState : busAfterSaleStates) {
            List<Biz> bizs = mBizScene.queryBizByState(bizState.getCode());
            allAfterSaleBizsFromMe.addAll(bizs);

            BusAfterSale busAfterSale = new BusAfterSale();
            busAfterSale.setStatus(bizState.getCode());
            // The color array is indexed by code minus one, so code 8 uses index 7.
            busAfterSale.setNoBgColor(Constants.bizstateNumbercolorIds[bizState.getCode() - 1]);
            busAfterSale.setStatusText(bizState.getName());
            busAfterSale.setCount(bizs.size());
            // Uses the name of the first record the query returns, or a placeholder if the state
            // has none.
            busAfterSale.setNewContent(bizs.isEmpty() ? "暂无最近更新" : bizs.get(0).getName());

            mBusAfterSaleFromMe.add(busAfterSale);
        }

        // Percentages are set in a second pass because the denominator is the total across all
        // states; for example, 2 of 8 records gives formatPercent(2, 8).
        for (BusAfterSale busAfterSale : mBusAfterSaleFromMe) {
            // 计算百分比
            busAfterSale.setPercent(StringUtils.formatPercent(busAfterSale.getCount(), allAfterSaleBizsFromMe.size()));
        }

        // The local load is synchronous, so the pull-to-refresh spinner can be stopped here.
        mPullToRefreshScrollView.onRefreshComplete();
    }

    /**
     * When refreshing, drawing is left to the request's onFinish; otherwise the cached team rows
     * are redrawn at once.
     */
    private void showingTeamChart(boolean isRefreshData) {
        if (isRefreshData) {
            loadTeamData();
        } else {
            _showingTeamChart();
        }
    }

    private void _showingTeamChart() {
        mLlBusAfterSaleContainer.removeAllViews();
        for (BusAfterSale busAfterSale : mBusAfterSaleFromTeam) {
            addItemView(busAfterSale);
        }

        mTvBizCountAndMoney.setText(mActivity.getString(R.string.bus_after_sale,
                StringUtils.toPlain(mCountBusAfterSaleFromTeam.longValue()), StringUtils
                        .formatPrice(mTotalMoneyBusAfterSaleFromTeam.doubleValue())));
    }

    private void loadTeamData() {
        mBizScene.getBizAfterSaleFromTeam(mSelectedUids, new BaseHttpCallBack(mActivity) {

            @Override
            public void onHttpSuccess(int httpRequestType, HttpResponseBaseInfo baseInfo) {
                super.onHttpSuccess(httpRequestType, baseInfo);
                HttpResponseStringInfo info = (HttpResponseStringInfo) baseInfo;
                // Cached rows and totals are reset only on a successful response, so a failed one
                // keeps the previous team data.
                if (info.isSuccess()) {
                    mBusAfterSaleFromTeam.clear();
                    mCountBusAfterSaleFromTeam = 0L;
                    mTotalMoneyBusAfterSaleFromTeam = 0d;
                    JSONArray jsonArray = info.getDataToJSONArray();
                    if (StringUtils.isNotEmpty(jsonArray)) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // A missing code defaults to 8, which keeps the color index at 7
                                // and inside after-sale states.
                                int code = JSONUtils.getInt(jsonObject, "code", 8);
                                String name = JSONUtils.getString(jsonObject, "name", "");
                                long count = JSONUtils.getLong(jsonObject, "num", 0L);
                                String bizName = JSONUtils.getString(jsonObject, "bizName", "暂无最近更新");
                                double totalMoney = JSONUtils.getDouble(jsonObject, "total", 0d);

                                BusAfterSale busAfterSale = new BusAfterSale();
                                busAfterSale.setStatus(code);
                                busAfterSale.setNoBgColor(Constants.bizstateNumbercolorIds[code - 1]);
                                busAfterSale.setStatusText(name);
                                busAfterSale.setCount(count);
                                busAfterSale.setNewContent(bizName);
                                busAfterSale.setTotalMoney(totalMoney);

                                mBusAfterSaleFromTeam.add(busAfterSale);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Totals are summed after parsing, because the percentages below divide by
                        // the full count; for example, nums 3 and 5 give a total of 8 and
                        // percentages of 3/8 and 5/8.
                        for (BusAfterSale busAfterSale : mBusAfterSaleFromTeam) {
                            mCountBusAfterSaleFromTeam += busAfterSale.getCount();
                            mTotalMoneyBusAfterSaleFromTeam += busAfterSale.getTotalMoney();
                        }

                        for (BusAfterSale busAfterSale : mBusAfterSaleFromTeam) {
                            // 计算百分比
                            busAfterSale.setPercent(StringUtils.formatPercent(busAfterSale.getCount(),
                                    mCountBusAfterSaleFromTeam.longValue()));
                        }
                    }
                }
            }

            @Override
            public void onFinish(int httpRequestType) {
                super.onFinish(httpRequestType);
                mPullToRefreshScrollView.onRefreshComplete();
                // The team chart is drawn here rather than in showingTeamChart because the request
                // is asynchronous; this runs after success and failure alike while the team tab is shown.
                if (mIsShowingTeamData) {
                    _showingTeamChart();
                }
            }

            // Only the base handling runs here; onFinish still redraws whatever team rows are
            // cached.
            @Override
            public void onHttpFailtrue(int httpRequestType, Throwable failtrue, HttpResponseBaseInfo baseInfo) {
                super.onHttpFailtrue(httpRequestType, failtrue, baseInfo);
            }

        });
    }

    /**
     * Inflates one row, fills it from the model and tags it with the state code for the click
     * listener.
     */
    private void addItemView(BusAfterSale busAfterSale) {
        View itemView = mActivity.getLayoutInflater().inflate(R.layout.item_bus_after_sale, null);
        CircleImageView imgNo = (CircleImageView) itemView.findViewById(R.id.circle_No_bg);
        TextView mTvNo = (TextView) itemView.findViewById(R.id.tv_no);
        TextView mTvStatusText = (TextView) itemView.findViewById(R.id.tv_status_text);
        TextView mTvBusCount = (TextView) itemView.findViewById(R.id.tv_bus_count);
        TextView mTvPercent = (TextView) itemView.findViewById(R.id.tv_percent);
        TextView mTvNewContent = (TextView) itemView.findViewById(R.id.tv_new_content);

        imgNo.setImageResource(busAfterSale.getNoBgColor());
        mTvNo.setText("" + busAfterSale.getStatus());
        mTvStatusText.setText(busAfterSale.getStatusText());
        mTvBusCount.setText("" + busAfterSale.getCount());
        mTvPercent.setText(busAfterSale.getPercent());
        mTvNewContent.setText(busAfterSale.getNewContent());

        mLlBusAfterSaleContainer.addView(itemView);
        // The tag is stored as an Integer and cast back in itemClickListener.
        itemView.setTag(busAfterSale.getStatus());
        itemView.setOnClickListener(itemClickListener);
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int state = (Integer) v.getTag();
            // Only the state code is set on this BizState; the business fragment receives nothing
            // else about the state.
            BizState bizState = new BizState();
            bizState.setCode(state);
            if (mIsShowingTeamData) {
                // Team mode passes the current uids and filter selection so the business list
                // matches this chart; personal mode passes nulls.
                mMainActivity.switchToBizFragment(bizState, BizMainFragment.TEAM_BIZ, (ArrayList<String>) mSelectedUids, member_list, dept_list);
            } else {
                mMainActivity.switchToBizFragment(bizState, BizMainFragment.MY_BIZ, null, null, null);
            }
        }
    };

    /**
     * Makes only the first sync event reload data; later events just update the switch visibility.
     */
    private boolean isFirst = true;

    @Subscribe
    public void onBusEvent(BusEvent busEvent) {
        if (busEvent == BusEvent.Sync_Bus_Event) {
            if (isFirst) {
                // Reads the permission uids again, since the sync may have changed them.
                mSelectedUids = PermissionScene.getInstance(mActivity).getAllPermissionMemberUids();
                if (mIsShowingTeamData) {
                    // In team mode, the personal cache is refreshed without drawing, so the team
                    // chart stays on screen.
                    loadMeData();
                } else {
                    // In personal mode, the data is reloaded and redrawn at once.
                    showingMeChart(true);
                }
            }
            isFirst = false;
            isShowSwitch();
        }
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // 显示 团队 选项
        isShowSwitch();
    }

    /**
     * 判断需不需要显示
     */
    private void isShowSwitch() {
        // Without permission, the switch is hidden and the personal tab is forced, which fires the
        // radio listener if team mode was selected.
        if (Account.getAccount(mActivity).isHasPermission()) {
            mRlSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            mRlSwitchLayout.setVisibility(View.GONE);
            mRgMeOrTeam.check(R.id.rbtn_me);
        }
    }

    /**
     * 筛选
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current selection and chart untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE_MEMBER) {
            member_list = data.getParcelableArrayListExtra("extra_member_array");
            dept_list = data.getParcelableArrayListExtra("extra_dept_array");

            // Uids are rebuilt from the picked members only; departments are kept but add no uids.
            mSelectedUids.clear();
            for (int i = 0; i < member_list.size(); i++) {
                mSelectedUids.add(member_list.get(i).id);
            }

            // Forces a fresh team request with the new uids; the chart is drawn when it finishes.
            showingTeamChart(true);
        }
    }

    private final View.OnClickListener mOnFilterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The picker receives the current selection so it opens prefilled.
            Intent intentChoose = new Intent(mActivity, IndexChooseActivity.class);
            intentChoose.putParcelableArrayListExtra("extra_member_array", member_list);
            intentChoose.putParcelableArrayListExtra("extra_dept_array", dept_list);
            ((BaseActivity) getActivity()).startSlideActivityResult(intentChoose, REQUEST_CODE_CHOOSE_MEMBER);
        }
    };

    private final PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pull-to-refresh always reloads the mode on screen instead of redrawing cached rows.
            if (mIsShowingTeamData) {
                showingTeamChart(true);
            } else {
                showingMeChart(true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onAttach so the destroyed fragment no longer gets bus
        // events.
        NoteApplication.bus.unregister(this);
    }

}
