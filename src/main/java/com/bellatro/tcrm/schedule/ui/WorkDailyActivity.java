/*
 * Lists work reports page by page in a pull-to-refresh list and lets the user start a new day,
 * week or month report. Accounts with permission can also filter the list by chosen members and a
 * date. Every load goes through loadData, which passes the page, the selected uids and currentDate
 * to CalendarScene.getWorkDaily with a callback tagged with its page and the current
 * loadGeneration. Pull-to-refresh, a saved report and a new member choice restart at page 1, which
 * bumps loadGeneration so late answers from earlier loads are dropped. Reaching the last item asks
 * for the next page until an empty page sets noData. The callback replaces or extends mList and
 * switches the empty-state views; onFinish steps page back when a later page never loaded.
 */
package com.bellatro.tcrm.schedule.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.permission.ui.WorkDailyChooseActivity;
import com.bellatro.tcrm.schedule.adapter.WordDailyGradeAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.views.WorkDailySelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDailyActivity extends BaseActivity {

    /**
     * Both request codes are told apart in onActivityResult, and only RESULT_OK answers are acted
     * on.
     */
    public static final int REQUEST_CODE_EDIT_DAILY = 0;
    public static final int REQUEST_CODE_CHOICE_MEMBER = 1;

    private PullToRefreshListView mPullRefreshListView;
    WordDailyGradeAdapter adapter;
    DailyWorkOperateListener dailyWorkOperateListener;
    CalendarScene calendarScene;
    /**
     * Stored as the title view's tag when the title acts as the member-filter button.
     */
    private int level;
    private FrameLayout fm_layout;

    private LinearLayout ln_empty;
    private LinearLayout ln_empty_other;

    private LinearLayout ln_emt_day;
    private LinearLayout ln_emt_week;
    private LinearLayout ln_emt_month;

    private Context context;

    private Account maccount;
    WorkDailySelectDialog dialog;

    /**
     * The 1-based page of the latest request; it is raised before asking for more and lowered in
     * onFinish if that request did not load.
     */
    int page = 1;
    /**
     * The adapter receives this same list at construction and again through setList after each
     * response.
     */
    List<ReportInfo> mList = new ArrayList<ReportInfo>();

    // Incremented on every page-1 load, so responses from earlier loads can be told apart.
    private int loadGeneration;

    private ArrayList<Member> member_list;
    private ArrayList<Department> dept_list;

    /**
     * Null until members are chosen; it is then passed with every request to filter by those uids.
     */
    String[] selectedUids;

    // 是否还有更多数据
    private boolean noData = false;

    private int windowHeight;

    /**
     * name is the SharedPreferences file, and DayKey is joined with the uid and today's date to
     * form a flag key for each user and day.
     */
    public static final String name = "__temp_flag";
    public static final String DayKey = "daykey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setWindowDisplay();
        context = this;
        calendarScene = new CalendarScene(this);
        maccount = Account.getAccount(this);
        level = maccount.getLevel();  //当前账号的权限等级
        initView();
        // The dialog is dismissed in the callback's onFinish, whatever the outcome.
        getHelper().showSimpleLoadDialog();
        loadData(page);
        initDialog();
    }

    /**
     * 获取窗口高度
     */
    public void setWindowDisplay() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowHeight = wm.getDefaultDisplay().getHeight();
        Log.e("rowan","windowHeight = "+windowHeight);
    }

    private void initView() {
        // With permission the title gets a down arrow and opens the member and date chooser;
        // without it the title is static text.
        if (Account.getAccount(context).isHasPermission()) {
            setHeaderTitle(R.string.all);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.arrow_down_2);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            getTitleView().setCompoundDrawables(null, null, rightDrawable, null);
            getTitleView().setCompoundDrawablePadding(DisplayUtil.dip2px(5));
            getTitleView().setTag(level);
            getTitleView().setOnClickListener(onTitleClickListener);
        } else {
            setHeaderTitle(R.string.office_work_end);
        }

        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.conclusion_write);

        // Get the PullToRefreshListView
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // A refresh resets paging and clears noData, so scrolling can again ask for later
                // pages once the first one reloads.
                page = 1;
                noData = false;
                loadData(page);
            }
        });
        // 滚动监听
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 加载下一页数据
                if (!noData) {
                    page++;
                    loadData(page);
                }
            }
        });
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setDividerHeight(0);
        adapter = new WordDailyGradeAdapter(context, 3, mList);

        // The listener receives the adapter, the list view and the scene, and registers its own
        // click handlers on them.
        dailyWorkOperateListener = new DailyWorkOperateListener(context, adapter, mPullRefreshListView, calendarScene);
        dailyWorkOperateListener.setAllClickListener();
        actualListView.setAdapter(adapter);

        ln_empty = (LinearLayout) findViewById(R.id.ln_empty);
        ln_empty_other = (LinearLayout) findViewById(R.id.ln_empty_other);

        fm_layout = (FrameLayout) findViewById(R.id.fm_layout);
        ln_emt_day = (LinearLayout) findViewById(R.id.ln_emt_day);
        ln_emt_week = (LinearLayout) findViewById(R.id.ln_emt_week);
        ln_emt_month = (LinearLayout) findViewById(R.id.ln_emt_month);

        ln_emt_day.setOnClickListener(popOncClickListener);
        ln_emt_week.setOnClickListener(popOncClickListener);
        ln_emt_month.setOnClickListener(popOncClickListener);

    }

    public void initDialog() {
        dialog = new WorkDailySelectDialog(context);
        dialog.setClick(popOncClickListener);
    }

    /**
     * The parameter shadows the field; callers pass the field's current value.
     */
    private void loadData(int page) {
        // Only a first-page load starts a new generation; next-page requests share the current
        // one, so they are accepted while the same listing is in effect.
        if (page == 1) {
            loadGeneration++;
        }

        // currentDate stays -1 until a date comes back from the chooser.
        calendarScene.getWorkDaily(page, selectedUids, currentDate, new WorkDailyHttpCallBack(context, page, loadGeneration));
    }

    View.OnClickListener popOncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The defaults stay in place for an unknown view id; key is built only for the day
            // type, since only that path checks it.
            int type = 0;
            String key = "";
            switch (v.getId()) {
                case R.id.tx_day:
                case R.id.ln_emt_day:
                    type = EditWorkDailyActivity.TYPE_DAY;
                    key = Account.getAccount(context).getUid() + DayKey + DateUtil.formatToChinaDate(System.currentTimeMillis());
                    break;
                case R.id.tx_week:
                case R.id.ln_emt_week:
                    type = EditWorkDailyActivity.TYPE_WEEK;
                    break;
                case R.id.tx_month:
                case R.id.ln_emt_month:
                    type = EditWorkDailyActivity.TYPE_MONTH;
                    break;
                default:
                    break;
            }

            // A daily report is blocked if today's flag is already true for this user; week and
            // month reports always open the editor.
            if (type == EditWorkDailyActivity.TYPE_DAY) {
                // 今天的日报已写过则不再新建
                SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);
                if (sp.getBoolean(key, false)) {
                    Toast.makeText(context, getString(R.string.is_write_work_daily), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(WorkDailyActivity.this, EditWorkDailyActivity.class);
                intent.putExtra("extra_edit_type", EditWorkDailyActivity.TYPE_NEW);
                intent.putExtra("extra_type", type);
                startSlideActivityResult(intent, REQUEST_CODE_EDIT_DAILY);
                dialog.dismiss();
            }
            else {
                Intent intent = new Intent();
                intent.setClass(WorkDailyActivity.this, EditWorkDailyActivity.class);
                intent.putExtra("extra_edit_type", EditWorkDailyActivity.TYPE_NEW);
                intent.putExtra("extra_type", type);
                startSlideActivityResult(intent, REQUEST_CODE_EDIT_DAILY);
                dialog.dismiss();
            }
        }
    };

    /**
     * The earlier member and department choices are passed to the chooser so it can show them
     * again.
     */
    View.OnClickListener onTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Integer) v.getTag()).intValue();
            Intent intent = new Intent(WorkDailyActivity.this, WorkDailyChooseActivity.class);
            intent.putParcelableArrayListExtra("extra_member_array",
                    member_list);
            intent.putParcelableArrayListExtra("extra_dept_array",
                    dept_list);

            startSlideUpActivityResult(intent, REQUEST_CODE_CHOICE_MEMBER);
        }
    };

    @Override
    protected void onHeaderRightClick() {
        // The type dialog opens only with add permission, and only when it is not already showing.
        if (PermissionFunc.hasWorkdailyAddPermission(true) && null != dialog && !dialog.isShowing())
            dialog.show();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.work_daily_activity;
    }


    private class WorkDailyHttpCallBack extends BaseHttpCallBack {

        /**
         * requestPage and generation identify the request this callback answers; loaded records
         * whether its data was parsed and applied.
         */
        private int requestPage;
        private int generation;
        private boolean loaded;

        /**
         * This constructor leaves requestPage and generation at 0.
         */
        public WorkDailyHttpCallBack(Context context) {
            super(context);
        }

        WorkDailyHttpCallBack(Context context, int requestPage, int generation) {
            super(context);
            this.requestPage = requestPage;
            this.generation = generation;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            // Stale answers are ignored. For example, if a page-1 load with generation 3 is in
            // flight and the user refreshes, generation becomes 4, and the late generation-3
            // answer is dropped without touching mList.
            if (generation != loadGeneration) {
                return;
            }
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray datas = jsonObject.optJSONArray("datas");
                    // On the first page the list is cleared before appending, so a reload replaces
                    // the items instead of duplicating them.
                    if (page == 1) {
                        mList.clear();
                        // An empty first page hides the list container and shows one of two empty
                        // panels, chosen by permission. A missing datas array takes the else
                        // branch and leaves the list container visible.
                        if (datas != null && datas.length() == 0) {
                            if (Account.getAccount(context).isHasPermission()) {
                                ln_empty.setVisibility(View.GONE);
                                ln_empty_other.setVisibility(View.VISIBLE);
                            } else {
                                ln_empty.setVisibility(View.VISIBLE);
                                ln_empty_other.setVisibility(View.GONE);
                            }
                            fm_layout.setVisibility(View.GONE);
                        } else {
                            ln_empty.setVisibility(View.GONE);
                            ln_empty_other.setVisibility(View.GONE);
                            fm_layout.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(datas != null && datas.length() == 0){
                        noData = true;
                        Toast.makeText(context,  getString(R.string.no_data),Toast.LENGTH_SHORT).show();
                    }

                    if (null != datas && datas.length() > 0) {
                        for (int i = 0; i < datas.length(); i++) {
                            mList.add(new ReportInfo(datas.optJSONObject(i)));
                        }
                    }

                    // loaded becomes true only after parsing succeeds; null data or a
                    // JSONException leaves it false for onFinish.
                    adapter.setList(mList);
                    loaded = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            // This rolls back a failed next-page request so the next scroll retries it. For
            // example, page 2 is loaded, a scroll raises page to 3, and that request fails: loaded
            // is false, the generation matches, requestPage is 3 and page is 3, so page returns to
            // 2. If a refresh had since reset page to 1, the checks fail and page stays.
            if (!loaded && generation == loadGeneration && requestPage > 1 && page == requestPage) {
                page--;
            }
            // This runs for every outcome, so the pull header and the load dialog never stay
            // visible.
            mPullRefreshListView.onRefreshComplete();
            getHelper().dismissSimpleLoadDialog();
        }
    }

    /**
     * -1 means no date was chosen; it is also the default when the chooser sends none.
     */
    private long currentDate = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_EDIT_DAILY) {
                // After a report is saved, the listing reloads from the first page.
                page = 1;
                noData = false;
                loadData(page);
            } else if (requestCode == REQUEST_CODE_CHOICE_MEMBER) {
                member_list = data
                        .getParcelableArrayListExtra("extra_member_array");
                dept_list = data
                        .getParcelableArrayListExtra("extra_dept_array");

                currentDate = data.getLongExtra("chooseDate", -1);

                // With an empty or absent member list, the uids, title and listing stay as they
                // were, while the department list and date are still replaced.
                if (null != member_list && member_list.size() > 0) {
                    selectedUids = new String[member_list.size()];
                    for (int i = 0; i < member_list.size(); i++) {
                        Member m = member_list.get(i);
                        if (i == 0)
                            setHeaderTitle(m.getFullName() + "...");
                        selectedUids[i] = m.id;
                    }

                    // No loadData call is made here; the refresh started here is relied on to
                    // reach onRefresh, which resets page and reloads with the new uids and date.
                    mPullRefreshListView.setRefreshing(true);
                    noData = false;
                }
            }
        }
    }
}
