/*
 * Shows work plans in a pull-to-refresh list, loaded one page at a time. loadData sends the page
 * number, the selected member uids and the chosen date (-1 until one is picked) through
 * CalendarScene. WorkPlanHttpCallBack replaces mList on page 1, appends on later pages and passes
 * the list to the adapter. The fields page, noData and loadingMore tie together pull-down refresh,
 * paging at the last item and the callback: loadingMore blocks a second load-more while one is
 * pending, and noData stops paging once a later page comes back empty. Users with permission can
 * filter the list from the title, and returning from the plan editor reloads page 1.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.ui.EditablePlanActivity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.ui.WorkDailyChooseActivity;
import com.bellatro.tcrm.schedule.adapter.WorkPlanAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.WorkPlanInfo;
import com.bellatro.tcrm.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlanListActivity extends BaseActivity {

    /**
     * 选择联系人Activity Request Code
     */
    public static final int REQUEST_CODE_CHOICE_MEMBER = 1;
    public static final int REQUEST_CODE_EDIT_PLAN = 0;
    private ArrayList<Member> member_list;
    private ArrayList<Department> dept_list;
    private CalendarScene calendarScene;
    private PullToRefreshListView mPullRefreshListView;
    private WorkPlanAdapter adapter;
    /**
     * The 1-based page most recently requested; a failed load-more sets it back in onFinish.
     */
    private int page = 1;
    List<WorkPlanInfo> mList = new ArrayList<WorkPlanInfo>();
    private WorkPlanOperateListener dailyWorkOperateListener;
    private View emptyView;
    /**
     * Set when a page after the first returns an empty array; it stops further load-more requests
     * until a refresh or reload clears it.
     */
    private boolean noData;
    /**
     * True from the moment a load-more request is sent until its onFinish runs, so only one
     * load-more is pending at a time.
     */
    private boolean loadingMore;
    /**
     * The uids of the members chosen in the filter screen; null until a non-empty member list
     * comes back.
     */
    private String[] selectedUids;
    /**
     * -1 until the chooser returns a "chooseDate" extra; it is sent with every page request.
     */
    private long currentTime = -1;

    /**
     * Passes the current member and department selections to the chooser, which returns them in
     * onActivityResult under the same extra keys.
     */
    View.OnClickListener onTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(WorkPlanListActivity.this, WorkDailyChooseActivity.class);
            intent.putParcelableArrayListExtra("extra_member_array", member_list);
            intent.putParcelableArrayListExtra("extra_dept_array", dept_list);
            startSlideUpActivityResult(intent, REQUEST_CODE_CHOICE_MEMBER);
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_work_plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHelper().showSimpleLoadDialog();
        calendarScene = new CalendarScene(this);
        initView();
        loadData(1);

    }

    private void initView() {

        // Only accounts with permission get the clickable title with a down arrow for filtering;
        // the others see a fixed title.
        if (Account.getAccount(this).isHasPermission()) {
            setHeaderTitle(R.string.all);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.arrow_down_2);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            getTitleView().setCompoundDrawables(null, null, rightDrawable, null);
            getTitleView().setCompoundDrawablePadding(DisplayUtil.dip2px(5));
            getTitleView().setOnClickListener(onTitleClickListener);
        } else {
            setHeaderTitle(R.string.office_work_plan);
        }
        setHeaderRightButton(R.string.plan_write);
        setHeaderLeftButtonAsBack();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.ln_empty_plan);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always starts over from page 1 and re-enables paging; the callback
                // clears mList when page is 1.
                page = 1;
                noData = false;
                loadData(page);
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

                // Skips the request when paging has ended or a load-more is already pending;
                // otherwise page is advanced before the request goes out.
                if (!noData && !loadingMore) {
                    loadingMore = true;
                    page++;
                    loadData(page);
                }
            }
        });

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setDividerHeight(0);
        adapter = new WorkPlanAdapter(this, 3, mList);
        // The operate listener receives the adapter and the list view so that its handlers can
        // update the list directly.
        dailyWorkOperateListener = new WorkPlanOperateListener(this, adapter, mPullRefreshListView, calendarScene);
        dailyWorkOperateListener.setAllPlanClickListener();
        actualListView.setAdapter(adapter);
    }

    private void loadData(int page) {
        calendarScene.getWorkPlans(page, selectedUids, currentTime, new WorkPlanHttpCallBack(this));
    }

    @Override
    protected void onHeaderRightClick() {
        Intent intent = new Intent(this, EditablePlanActivity.class);
        intent.putExtra("extra_edit_type", EditablePlanActivity.TYPE_NEW);
        intent.putExtra("extra_time", System.currentTimeMillis());
        startSlideActivityResult(intent, REQUEST_CODE_EDIT_PLAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, as when the chooser is closed without data, is ignored. The date is
        // always replaced, but the uids and title change only when at least one member comes back.
        // With three members, selectedUids gets three ids and the title shows the first member's
        // name followed by "...". No request is sent directly here.
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && data != null) {
            member_list = data.getParcelableArrayListExtra("extra_member_array");
            dept_list = data.getParcelableArrayListExtra("extra_dept_array");
            currentTime = data.getLongExtra("chooseDate", -1);
            if (member_list != null && member_list.size() > 0) {
                selectedUids = new String[member_list.size()];
                for (int i = 0; i < member_list.size(); i++) {
                    Member m = member_list.get(i);
                    if (i == 0) {
                        setHeaderTitle(m.getFullName() + "...");
                    }
                    selectedUids[i] = m.id;
                }
                mPullRefreshListView.setRefreshing(true);
                noData = false;
            }
        } else if (requestCode == REQUEST_CODE_EDIT_PLAN) {
            page = 1;
            noData = false;
            loadData(page);
        }
    }

    private class WorkPlanHttpCallBack extends BaseHttpCallBack {

        /**
         * Set only after a response has parsed; it stays false when the data is null, the JSON
         * fails or onHttpSuccess is never called, and onFinish reads it to decide whether to roll
         * back page.
         */
        private boolean succeeded;

        public WorkPlanHttpCallBack(Context context) {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            if (data != null) {
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray datas = object.optJSONArray("datas");

                    // page is read when the response arrives, so a page-1 response clears the old
                    // rows before the new ones are added.
                    if (page == 1) {
                        mList.clear();
                        if (datas == null || datas.length() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // 加载更多
                        if (datas != null && datas.length() == 0) {
                            // Only an empty array ends paging; a missing "datas" array on a later
                            // page leaves noData false.
                            noData = true;
                        }
                    }
                    // Any non-empty page hides the empty view and appends its rows in server order
                    // after the rows already loaded.
                    if ((datas != null) && (datas.length() > 0)) {
                        emptyView.setVisibility(View.GONE);
                        // 追加本页数据
                        for (int i = 0; i < datas.length(); i++) {
                            mList.add(new WorkPlanInfo(datas.optJSONObject(i)));
                        }
                    }
                    adapter.setList(mList);
                    succeeded = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            if (loadingMore) {
                // Example: if loading page 3 fails, page goes back to 2, so the next time the last
                // item is visible page 3 is requested again. A failed page-1 load is not rolled
                // back.
                if (!succeeded && page > 1) {
                    page--;
                }
                loadingMore = false;
            }
            // Ends the pull-to-refresh indicator and closes the loading dialog for every request,
            // whether it was a refresh, a load-more or a reload.
            mPullRefreshListView.onRefreshComplete();
            getHelper().dismissSimpleLoadDialog();
        }
    }

}
