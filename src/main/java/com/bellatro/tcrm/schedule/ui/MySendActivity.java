/*
 * Shows a paged list of approval records fetched from the "approve/getApproveList" endpoint, with
 * pull-to-refresh and automatic loading of the next page. Every load goes through loadData, which
 * records the requested page in a shared field before calling the scene. The callback then reads
 * that field to decide whether to replace the list or append to it. The page counter only advances
 * after a page arrives with rows. Both resume and pull-to-refresh restart at page 1. Reaching the
 * last item asks for the following page until an empty page clears hasMore.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.MySendLvAdapter;
import com.bellatro.tcrm.schedule.scenes.ApproveInfo;
import com.bellatro.tcrm.schedule.scenes.ApproveInfoWapper;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <dl>
 * <dd>description:我的发起</dd>
 * </dl>
 */
public class MySendActivity extends BaseActivity{

    private Context context;
    private CalendarScene scene;

    private TextView empty_tv;
    private PullToRefreshListView mPullRefreshListView;
    private List<ApproveInfo> list = new ArrayList<ApproveInfo>();
    private MySendLvAdapter adapter;
    private Integer pageNo = 1;//当前加载页数
    /**
     * Page number of the most recent request, read by the callback. It can run ahead of pageNo
     * while a next-page request is in flight, or after that request returns no rows.
     */
    private Integer requestedPage = 1;
    /**
     * Cleared only when a later page comes back empty. Reset to true whenever page 1 arrives,
     * which re-enables next-page loading after a refresh.
     */
    private boolean hasMore = true;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_office_approve_my_send;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // All list requests go through this scene, created once per activity instance.
        scene = new CalendarScene(context);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, and reloads from page 1 so
        // the rows are replaced rather than appended again.
        pageNo = 1;
        loadData(pageNo);
    }

    private void initView() {
        setHeaderTitle(R.string.office_approve_my_send);
        setHeaderLeftButtonAsBack();
        empty_tv = (TextView) findViewById(R.id.empty_tv);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Records the current date and time as the pull-to-refresh "last updated" text
                // before reloading.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNo = 1;
                loadData(pageNo);
            }
        });
        // 设置滑动到底监听，加载下一页
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The counter advances only when the next page arrives with rows, and no request
                // is made once the end of the data has been reached.
                if (!hasMore) {
                    return;
                }
                loadData(pageNo + 1);
            }
        });
        // The adapter is set on the inner ListView that the pull-to-refresh wrapper holds, not on
        // the wrapper itself.
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        //适配器初始化
        adapter = new MySendLvAdapter(context, list);
        actualListView.setAdapter(adapter);
    }

    /**
    * <dl>
    * <dd>description:加载数据</dd>
    * </dl>
    */
    private void loadData(Integer pageNo){
        // Must be set before the request starts, because the callback has no other way to know
        // which page it is handling.
        requestedPage = pageNo;
        // The dialog opened here is dismissed in onFinish.
        getHelper().showSimpleLoadDialog();
        // Uses the parameter, which shadows the field, so next-page requests pass pageNo + 1
        // without changing the field itself.
        scene.getApproveList(pageNo, "approve/getApproveList", new MySendApproveHttpCallBack(context));
    }

    private class MySendApproveHttpCallBack extends BaseHttpCallBack {

        public MySendApproveHttpCallBack(Context context) {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            // The cast assumes the scene delivers a string response whose data is JSON for an
            // ApproveInfoWapper.
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            ApproveInfoWapper wapper = GsonUtil.json2obj(info.getData(), ApproveInfoWapper.class);
            List<ApproveInfo> pageList = wapper.getDatas();
            //第一页
            if(requestedPage == 1){
                // This checks the page that was last requested, so page 1 replaces the list and
                // later pages append to it.
                list.clear();
                // The adapter is notified right after clearing, so the view never shows the
                // cleared rows before the new ones are added.
                adapter.notifyDataSetChanged();
                hasMore = true;
                if (pageList != null && pageList.size() == 0) {
                    empty_tv.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                } else {
                    empty_tv.setVisibility(View.GONE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                }
            }else{
                // Example: with page 2 shown, the last-item event requests page 3. If page 3 is
                // empty, hasMore becomes false, a toast appears and pageNo stays 2. Further
                // scrolling then makes no requests.
                hasMore = pageList != null && pageList.size() > 0;
                if (pageList != null && pageList.size() == 0) {
                    Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
            }
            if (pageList != null && pageList.size() > 0) {//有数据时
                list.addAll(wapper.getDatas());
                adapter.notifyDataSetChanged();
                // Only a page that returned rows becomes the current page.
                pageNo = requestedPage;
            }
        }

        @Override
        public void onFinish(int requestId) {
            // Runs after the request finishes, ending both the pull indicator and the loading
            // dialog.
            mPullRefreshListView.onRefreshComplete();
            getHelper().dismissSimpleLoadDialog();
        }
    }

}
