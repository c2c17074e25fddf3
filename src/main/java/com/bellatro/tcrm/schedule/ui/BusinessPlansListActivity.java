/*
 * Shows a paged list of business plans, or visit plans when the intent's boolean extra is false,
 * fetched through CalendarScene and filtered by the members and date picked in
 * WorkDailyChooseActivity. Pulling down resets to page 1, and reaching the last row requests the
 * next page until a later page comes back empty. Each request gets a fresh
 * BussinessPlanHttpCallBack, which fills the shared mList behind BusinessPlanAdapter, shows the
 * empty view, and steps page back when a later page does not load. Returning from the create or
 * edit screen goes through onActivityResult, which reloads from page 1.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.ui.WorkDailyChooseActivity;
import com.bellatro.tcrm.schedule.adapter.BusinessPlanAdapter;
import com.bellatro.tcrm.schedule.scenes.BussinessPlanInfo;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPlansListActivity extends BaseActivity {

    private PullToRefreshListView mPullRefreshListView;
    private BusinessPlanAdapter adapter;
    private CalendarScene calendarScene;

    /**
     * Page the next request asks for; starts at 1 and is set back to 1 by every full reload.
     */
    private int page = 1;
    /**
     * Set once a later page returns an empty array, which stops the last-row listener from asking
     * for more until a refresh or a new selection clears it.
     */
    private boolean noData;
    /**
     * Backing list shared with the adapter; a page 1 response clears it and each page appends its
     * rows.
     */
    List<BussinessPlanInfo> mList = new ArrayList<BussinessPlanInfo>();
    private View emptyView;
    public static final String BUSSINESS_PLAN_BEAN = "bussiness_plan_bean";
    public static final int REQUEST_CODE_EDIT_PLAN = 0;
    public static final int REQUEST_CODE_CHOICE_MEMBER = 1;
    public static final int REQUEST_CODE_EDIT_BACK = 2;
    /**
     * Member ids from the chooser; null until a selection with at least one member comes back.
     */
    private String[] selectedUids;
    /**
     * Date picked in the chooser, or -1 when none was given.
     */
    private long currentTime = -1;

    public static final String BUSINESS_PLAN_TYPE = "bussiness_plan_type";
    /**
     * True for business plans (the default when the extra is absent), false for visit plans;
     * passed to the adapter, to every request and to the edit and create screens.
     */
    private boolean thisType;
    List<Firm> lis;
    /**
     * Kept so the chooser opens with the previous selection.
     */
    private ArrayList<Member> member_list;
    private ArrayList<Department> dept_list;
    ContactsScene mContactsScene;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_business_plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisType = getIntent().getBooleanExtra(BUSINESS_PLAN_TYPE, true);
        calendarScene = new CalendarScene(this);
        mContactsScene = ContactsScene.getInstance(this);
        lis = mContactsScene.queryAllFirm();
        initView();
        // The first load runs with no member filter and currentTime -1.
        loadData(page);
    }

    private void setTitle() {
        TextView tvNoData = (TextView) findViewById(R.id.tv_no_data);
        // Only the visit type changes the empty-state text; the business type keeps the layout's
        // own text.
        if (thisType) {
            setHeaderTitle(R.string.office_work_business_plan);
        } else {
            setHeaderTitle(R.string.office_work_visit_plan);
            tvNoData.setText(R.string.no_visit_plan);
        }
    }

    private void initView() {
        setTitle();
        Account account = Account.getAccount(this);
        // Users with the permission get "all" as the title, with a down arrow, and tapping the
        // title opens the member chooser; this replaces the title set just above.
        if (account.isHasPermission()) {
            setHeaderTitle(R.string.all);
            Drawable rightDrawable = getResources()
                    .getDrawable(R.drawable.arrow_down_2);
            // Bounds must be set before setCompoundDrawables, which draws the drawable with the
            // bounds it already has.
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());
            getTitleView().setCompoundDrawables(null, null, rightDrawable, null);
            getTitleView().setCompoundDrawablePadding(DisplayUtil.dip2px(5));
            getTitleView().setOnClickListener(onTitleClickListener);
        }
        setHeaderRightButton(R.string.new_button);
        setHeaderLeftButtonAsBack();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.ln_empty_plan);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // A manual pull clears paging so the response replaces the list instead of
                        // appending to it.
                        page = 1;
                        noData = false;
                        loadData(page);
                    }
                });
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        if (!noData) {
                            // Incremented before the request; onFinish undoes it if that page did
                            // not load.
                            page++;
                            loadData(page);
                        }
                    }
                });

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setDividerHeight(0);
        adapter = new BusinessPlanAdapter(this, 1, mList);
        adapter.setThisType(thisType);
        actualListView.setAdapter(adapter);

        mPullRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Positions past 0 are shifted down by one to index mList; position 0
                        // stays 0, so positions 0 and 1 both map to the first entry.
                        if (position > 0) {
                            position -= 1;
                        }
                        // Only plans whose uid equals the signed-in account's uid open for
                        // editing; clicks on other plans do nothing.
                        if (mList
                                .get(position)
                                .getUid()
                                .equals(Account.getAccount(
                                        BusinessPlansListActivity.this)
                                        .getUid()))
                        {
                            Intent intent = new Intent();
                            intent.setClass(BusinessPlansListActivity.this,
                                    BusinessPlanEditActivity.class);
                            intent.putExtra(BUSINESS_PLAN_TYPE, thisType);
                            intent.putExtra(BUSSINESS_PLAN_BEAN,
                                    mList.get(position));
                            // Coming back with REQUEST_CODE_EDIT_BACK reloads page 1 whatever the
                            // result code.
                            startSlideActivityResult(intent, REQUEST_CODE_EDIT_BACK);
                        }
                    }
                });
    }

    private void loadData(int pageNo) {
        getHelper().showSimpleLoadDialog(R.string.text_loading);

        // The request reads the page field rather than pageNo, together with the current member
        // and date filters, so callers set page before calling.
        calendarScene.getBusinessPlans(page, selectedUids, currentTime,
                thisType, new BussinessPlanHttpCallBack(this));
    }

    private class BussinessPlanHttpCallBack extends BaseHttpCallBack {

        /**
         * True only after a response was parsed without a JSON error; each request has its own
         * callback, so it starts false every time.
         */
        private boolean loaded;

        public BussinessPlanHttpCallBack(Context context) {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId,
                HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            // A null data string leaves the list unchanged and loaded false.
            if (data != null) {
                try {
                    JSONArray datas = new JSONObject(data).optJSONArray("datas");
                    // Page 1 replaces the list: it is cleared first, and the empty view shows when
                    // there are no rows, e.g. for {"datas":[]} or a body without a "datas" key.
                    if (page == 1) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        if (datas == null || datas.length() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On later pages only an empty array sets noData; a missing "datas" key
                        // does not.
                        if (datas != null && datas.length() == 0) {
                            noData = true;
                        }
                    }

                    // Any rows hide the empty view and are appended in the order the server sent
                    // them.
                    if (datas != null && datas.length() > 0) {
                        emptyView.setVisibility(View.GONE);
                        for (int i = 0; i < datas.length(); i++) {
                            mList.add(new BussinessPlanInfo(thisType,
                                    datas.optJSONObject(i)));
                        }
                    }
                    adapter.setList(mList);
                    loaded = true;

                } catch (JSONException e) {
                    // A parse failure leaves loaded false, so onFinish steps page back.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            // A later page that did not load is requested again on the next scroll.
            if (!loaded && page > 1) {
                page--;
            }
            // Ends the pull animation and closes the dialog opened in loadData.
            mPullRefreshListView.onRefreshComplete();
            getHelper().dismissSimpleLoadDialog();
        }
    }

    View.OnClickListener onTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(BusinessPlansListActivity.this,
                    WorkDailyChooseActivity.class);
            // Both lists are null before the first selection comes back.
            intent.putParcelableArrayListExtra(
                    "extra_member_array", member_list);
            intent.putParcelableArrayListExtra(
                    "extra_dept_array", dept_list);
            startSlideUpActivityResult(intent, REQUEST_CODE_CHOICE_MEMBER);
        }
    };

    @Override
    protected void onHeaderRightClick() {
        Intent intent = new Intent(this, BusinessPlanNewlyBuildActivity.class);
        intent.putExtra(BUSINESS_PLAN_TYPE, thisType);
        // Any return from the create screen reloads page 1, regardless of the result code.
        startSlideActivityResult(intent, REQUEST_CODE_EDIT_PLAN);
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取选择联系人返回信息
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && data != null) {
            // The lists and date are stored even when no member was picked, but only a non-empty
            // member list triggers a reload.
            member_list = data
                    .getParcelableArrayListExtra("extra_member_array");
            dept_list = data
                    .getParcelableArrayListExtra("extra_dept_array");
            currentTime = data.getLongExtra("chooseDate", -1);
            if (member_list != null && member_list.size() > 0) {
                selectedUids = new String[member_list.size()];
                for (int i = 0; i < member_list.size(); i++) {
                    Member m = member_list.get(i);
                    // Picking members A and B, for example, gives selectedUids {A.id, B.id} and
                    // the title "A...".
                    if (i == 0) {
                        setHeaderTitle(m.getFullName() + "...");
                    }
                    selectedUids[i] = m.id;
                }
                // In this pull-to-refresh library, setRefreshing(true) runs the refresh listener,
                // which resets page and loads with the new filter.
                mPullRefreshListView.setRefreshing(true);
                noData = false;
            }
        } else if (requestCode == REQUEST_CODE_EDIT_PLAN) {
            page = 1;
            noData = false;
            loadData(page);
        } else if (requestCode == REQUEST_CODE_EDIT_BACK) {
            page = 1;
            noData = false;
            loadData(page);
        }
    };

}
