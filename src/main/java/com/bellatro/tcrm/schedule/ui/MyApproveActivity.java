/*
 * Shows two pull-to-refresh lists of approval items, those waiting for the user's approval and
 * those already handled, as the two pages of a ViewPager kept in step with a two-button
 * RadioGroup. onCreate builds both pages and the pager, and onResume resets both page counters to
 * 1 and requests both lists through CalendarScene. Each request carries an ApproveListCallBack
 * tagged with the list it fills. Pulling down resets a list's page to 1, and reaching its last
 * item increments the page. The callback parses the JSON, then either replaces or appends rows
 * depending on the page counter, and onFinish steps a failed page back and closes the refresh
 * indicators and loading dialog.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.MyApproveLvAdapter;
import com.bellatro.tcrm.schedule.scenes.ApproveInfo;
import com.bellatro.tcrm.schedule.scenes.ApproveInfoWapper;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核页面
 */
public class MyApproveActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the activity itself, set in onCreate; adapters, callbacks and toasts use it.
     */
    private Context context;

    private PagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private RadioGroup rg;

    private RadioButton rb1, rb2;

    /**
     * The two tab pages in order, index 0 pending and index 1 finished; MyPagerAdapter receives
     * this same list, so its order decides which page each radio button shows.
     */
    private List<View> views = new ArrayList<View>();

    private View waitMeView;

    private View finishMeView;

    private PullToRefreshListView waitMePullRefreshListView;

    private PullToRefreshListView finishMePullRefreshListView;

    private TextView waitEmptyTv;

    private TextView finishEmptyTv;

    /**
     * Rows of the pending tab, handed to waitMeAdapter at construction; the callback clears and
     * appends to this list and then notifies that adapter.
     */
    private List<ApproveInfo> waitMeList = new ArrayList<ApproveInfo>();

    private List<ApproveInfo> finishMeList = new ArrayList<ApproveInfo>();

    private MyApproveLvAdapter waitMeAdapter;

    private MyApproveLvAdapter finishMeAdapter;

    private CalendarScene scene;

    /**
     * Page of the pending list most recently requested, starting at 1; the callback reads it when
     * a response arrives to choose between replacing and appending.
     */
    private Integer waitMePageNo = 1;

    private Integer finishMePageNo = 1;

    /**
     * Tags passed to ApproveListCallBack: MY_SEND selects the pending list and MY_FINISH the
     * finished list.
     */
    private static final int MY_SEND = 0;

    private static final int MY_FINISH = 1;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_office_approve_my_approve;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Issues every list request, so it must exist before onResume makes the first loads.
        scene = new CalendarScene(context);

        // initView must run first because it inflates the two pages that initViewpager puts into
        // views.
        initView();
        initViewpager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both tabs reload on every resume from page 1, so the callback replaces the old rows.
        waitMePageNo = 1;
        finishMePageNo = 1;
        loadWaitMeData(waitMePageNo);
        loadFinishMeData(finishMePageNo);
    }

    /**
     * 加载已审核的
     */
    private void loadFinishMeData(Integer pageNo) {
        // Shows the loading dialog that the callback's onFinish dismisses; onResume starts two
        // loads, so two show and dismiss calls go to the same helper.
        getHelper().showSimpleLoadDialog();
        // The endpoint path selects the already-approved list, and the MY_FINISH tag routes the
        // result into finishMeList.
        scene.getApproveList(pageNo, "approve/getApprovedList", new ApproveListCallBack(MY_FINISH));
    }

    /**
     * 加载待我审核的
     */
    private void loadWaitMeData(Integer pageNo) {
        getHelper().showSimpleLoadDialog();
        scene.getApproveList(pageNo, "approve/getNeedApproveList", new ApproveListCallBack(MY_SEND));
    }

    private void initView() {
        setHeaderTitle(R.string.office_approve_my_approve);
        setHeaderLeftButtonAsBack();

        waitMeView = View.inflate(this, R.layout.approve_wait_me, null);
        finishMeView = View.inflate(this, R.layout.approve_finish_me, null);

        initWaitMeView();
        initFinishMe();

    }

    private void initWaitMeView(){
        waitEmptyTv = (TextView) waitMeView.findViewById(R.id.empty_tv);
        waitMePullRefreshListView = (PullToRefreshListView) waitMeView.findViewById(R.id.pull_refresh_list);

        waitMePullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Abbreviated date and time of this pull, shown as the last-updated label under
                // the refresh header.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A pull-down restarts from the first page, so the callback clears the old rows
                // before adding new ones.
                waitMePageNo = 1;

                loadWaitMeData(waitMePageNo);

            }
        });

        waitMePullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

                // Reaching the bottom asks for the next page: after page 1 the counter becomes 2
                // and the callback appends; if that request fails, onFinish sets it back to 1.
                waitMePageNo += 1;

                loadWaitMeData(waitMePageNo);
            }
        });

        ListView actualListView = waitMePullRefreshListView.getRefreshableView();

        // The pending tab passes false as the third argument, and the finished tab passes true.
        waitMeAdapter = new MyApproveLvAdapter(context, waitMeList, false);

        actualListView.setAdapter(waitMeAdapter);
    }

    private void initFinishMe(){
        finishEmptyTv = (TextView) finishMeView.findViewById(R.id.empty_tv);
        finishMePullRefreshListView = (PullToRefreshListView) finishMeView.findViewById(R.id.pull_refresh_list);

        finishMePullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                finishMePageNo = 1;

                loadFinishMeData(finishMePageNo);

            }
        });

        finishMePullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

                finishMePageNo += 1;

                loadFinishMeData(finishMePageNo);
            }
        });

        ListView actualListView = finishMePullRefreshListView.getRefreshableView();

        finishMeAdapter = new MyApproveLvAdapter(context, finishMeList, true);

        actualListView.setAdapter(finishMeAdapter);

    }

    /**
     * Fills views after MyPagerAdapter already holds the same list, so the adapter reports two
     * pages once it is set on the pager.
     */
    private void initViewpagerView(){
        views.add(waitMeView);
        views.add(finishMeView);

        viewPager.setAdapter(pagerAdapter);
    }

    private void initViewpager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        rg = (RadioGroup) findViewById(R.id.radioGroup1);
        rb1 = (RadioButton) findViewById(R.id.radio0);
        rb2 = (RadioButton) findViewById(R.id.radio1);
        // Initial text colours for the two buttons, with the pager starting on page 0.
        rb2.setTextColor(getResources().getColor(R.color.text_green_color));
        rg.setOnCheckedChangeListener(this);

        pagerAdapter = new MyPagerAdapter(views);

        initViewpagerView();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Swiping keeps the radio group in step; checking a button also fires
                // onCheckedChanged, which asks the pager for the page it already shows.
                switch (arg0) {
                    case 0:
                        setRadioBtnChecked(R.id.radio0);
                        break;
                    case 1:
                        setRadioBtnChecked(R.id.radio1);
                        break;
                }
            }
        });

        // Opens on the pending tab.
        viewPager.setCurrentItem(0);

    }

    /**
     * Unchecks both buttons, then checks only the one matching checkId and gives the checked
     * button the dark colour and the other the green colour; any other id leaves both unchecked.
     */
    private void setRadioBtnChecked(int checkId) {
        rb1.setChecked(false);
        rb2.setChecked(false);
        switch (checkId) {
            case R.id.radio0:
                rb1.setTextColor(getResources().getColor(R.color.text_dark_color));
                rb2.setTextColor(getResources().getColor(R.color.text_green_color));
                rb1.setChecked(true);
                break;
            case R.id.radio1:
                rb1.setTextColor(getResources().getColor(R.color.text_green_color));
                rb2.setTextColor(getResources().getColor(R.color.text_dark_color));
                rb2.setChecked(true);
                break;
            default:
                break;
        }
    }


    /**
     * Serves the two pre-inflated pages from the shared list; the pager adds and removes these
     * same view objects and never builds new ones.
     */
    private final class MyPagerAdapter extends PagerAdapter {

        private List<View> views = null;

        public MyPagerAdapter(List<View> data) {
            views = data;
        }

        /**
         * Removes the page view at position from the pager when it leaves the pager's kept range;
         * the size check ignores positions past the list.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            //按照position位置删除指定界面
            if (views.size() > position) {
                ((ViewPager) container).removeView(views.get(position));

            }
        }


        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Adds the stored view at index 0 of the container and returns that view as the page key;
         * a position past the list returns null.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            //把position位置的界面添加到viewpager的第0位
            if (views.size() > position) {
                ((ViewPager) container).addView(views.get(position), 0);
                return views.get(position);
            }
            return null;

        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // key.
            return arg0 == (arg1);
        }


        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * No pager state is saved; the pages always come from the views list.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }


    /**
     * Tapping a button moves the pager to the matching page and sets the same colours that
     * setRadioBtnChecked uses.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio0:
                rb1.setTextColor(getResources().getColor(R.color.text_dark_color));
                rb2.setTextColor(getResources().getColor(R.color.text_green_color));

                viewPager.setCurrentItem(0);
                break;
            case R.id.radio1:
                rb1.setTextColor(getResources().getColor(R.color.text_green_color));
                rb2.setTextColor(getResources().getColor(R.color.text_dark_color));

                viewPager.setCurrentItem(1);
                break;
        }
    }


    /**
     * One instance per request, bound through whitchList to the pending or the finished list; it
     * keeps its own succeeded flag for that single request.
     */
    private class ApproveListCallBack extends BaseHttpCallBack {

        private int whitchList;

        /**
         * Stays false unless onHttpSuccess parses a non-null wrapper, so a response whose data
         * parses to null is treated by onFinish as a failure.
         */
        private boolean succeeded = false;

        public ApproveListCallBack(int whitchList) {
            super(context);

            this.whitchList = whitchList;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo info) {
            super.onHttpSuccess(requestId, info);

            HttpResponseStringInfo responseInfo = (HttpResponseStringInfo) info;

            // The response's data string is parsed into the wrapper that holds the page of rows.
            ApproveInfoWapper approveInfoWapper = GsonUtil.json2obj(responseInfo.getData(), ApproveInfoWapper.class);

            if (approveInfoWapper != null) {

                succeeded = true;

                List<ApproveInfo> approveInfoList = approveInfoWapper.getDatas();

                switch (whitchList){
                    case MY_SEND:

                        // Decides by the page counter as it stands when the response arrives: page
                        // 1 replaces the rows, any later page appends.
                        if (waitMePageNo == 1) {

                            waitMeList.clear();

                            // Only a non-null empty list shows the empty text; a null list takes
                            // the else branch, which shows the list view with no rows added.
                            if (approveInfoList != null && approveInfoList.size() == 0) {

                                waitEmptyTv.setVisibility(View.VISIBLE);
                                waitMePullRefreshListView.setVisibility(View.GONE);
                            }else {
                                waitEmptyTv.setVisibility(View.GONE);
                                waitMePullRefreshListView.setVisibility(View.VISIBLE);
                            }
                        }else {

                            // An empty later page only shows a toast; succeeded is true, so the
                            // counter keeps its incremented value, and after an empty page 3 the
                            // next scroll asks for page 4.
                            if (approveInfoList != null && approveInfoList.size() == 0) {

                                Toast.makeText(context,getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                        }


                        // Rows are added and the adapter notified only when the page holds at
                        // least one item.
                        if (approveInfoList != null && approveInfoList.size() > 0) {
                            waitMeList.addAll(approveInfoWapper.getDatas());
                            waitMeAdapter.notifyDataSetChanged();
                        }

                        break;

                    case MY_FINISH:

                        // Same rules as the pending branch, applied to the finished list, its
                        // counter and its views.
                        if (finishMePageNo == 1) {

                            finishMeList.clear();

                            if (approveInfoList != null && approveInfoList.size() == 0) {

                                finishEmptyTv.setVisibility(View.VISIBLE);
                                finishMePullRefreshListView.setVisibility(View.GONE);
                            }else {

                                finishEmptyTv.setVisibility(View.GONE);
                                finishMePullRefreshListView.setVisibility(View.VISIBLE);
                            }
                        }else {

                            if (approveInfoList != null && approveInfoList.size() == 0) {

                                Toast.makeText(context,getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                        }


                        if (approveInfoList != null && approveInfoList.size() > 0) {
                            finishMeList.addAll(approveInfoWapper.getDatas());
                            finishMeAdapter.notifyDataSetChanged();
                        }

                        break;
                }
            }

        }

        /**
         * Runs after each request, whether it succeeded or failed.
         */
        @Override
        public void onFinish(int requestId) {

            // A failed next-page request steps the page number back so the same page is asked for again.
            if (!succeeded) {
                // The counter is only stepped back above 1, so a failed page 2 returns to 1 and a
                // failed page 1 stays at 1.
                if (whitchList == MY_SEND && waitMePageNo > 1) {
                    waitMePageNo -= 1;
                } else if (whitchList == MY_FINISH && finishMePageNo > 1) {
                    finishMePageNo -= 1;
                }
            }

            // Both lists' refresh indicators are completed whichever request finished.
            waitMePullRefreshListView.onRefreshComplete();

            finishMePullRefreshListView.onRefreshComplete();

            // Closes the loading dialog opened when the request was made.
            getHelper().dismissSimpleLoadDialog();
        }
    }
}
