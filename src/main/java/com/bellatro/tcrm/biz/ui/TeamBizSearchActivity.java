/*
 * Searches team business opportunities by keyword and shows the results in a list that pages
 * further when the last row comes into view. Each keystroke resets to page 1 and starts a new
 * request through BizScene.searchTeamBiz. Every request is stamped with mRequestSeq, and
 * SearchBizHttpCallBack ignores responses and finish calls from requests a newer one has
 * superseded. Only the latest search therefore fills the list and clears the loading state.
 * Tapping a result opens the detail screen as a shared item.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.TeamBizAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamBizSearchActivity extends BaseActivity {
    private JTClearableEditText mEditKey;
    private TextView mTvCancel;
    private PullToRefreshListView mListView;
    private BizScene mScene;
    private ArrayList<Biz> mBizs = new ArrayList<>();
    private TeamBizAdapter mBizAdapter;

    /**
     * Null until the first text change, so the first request at startup carries no key.
     */
    private String mKey;

    private boolean mNoData = false;
    private boolean mIsLoading = false;
    /**
     * True only for a next-page request; it decides whether a failure rolls the page back and
     * whether onFinish notifies the adapter or sets it again.
     */
    private boolean isLoadMore;

    private int mPageNo = 1;

    /**
     * Raised once per request; each callback stores the value current at its creation. Typing two
     * letters quickly sends requests 1 and 2, and if request 1 answers last, its mSeq is 1 while
     * mRequestSeq is 2, so its data is dropped.
     */
    private int mRequestSeq = 0;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_team_biz_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mEditKey = (JTClearableEditText) findViewById(R.id.checkin_search);
        mTvCancel = (TextView) findViewById(R.id.cancel_button);
        mListView = (PullToRefreshListView) findViewById(R.id.list_search);

        setHeaderTitle(R.string.search);
        setHeaderLeftButtonAsBack();

        mEditKey.addTextChangedListener(mkeyWatcher);
        mTvCancel.setOnClickListener(mCancelListener);
        getHelper().hideSoftInput(mEditKey);

        mScene = new BizScene(this);
        mBizAdapter = new TeamBizAdapter(this,mBizs);

        mListView.setOnItemClickListener(itemClickListener);
        mListView.setAdapter(mBizAdapter);
        // Pull gestures are off; the only paging is through the last-item listener.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!mNoData && !mIsLoading) {
                    mPageNo++;
                    isLoadMore = true;
                    loadBizs();
                }
            }
        });
        loadBizs();
    }

    /**
     * 请求数据
     */
    private void loadBizs() {
        mIsLoading = true;
        // Raised before the callback is built below, so that its mSeq equals this request's
        // number.
        mRequestSeq++;
        getHelper().showSimpleLoadDialog();
        mScene.searchTeamBiz(mPageNo, mKey, new SearchBizHttpCallBack(TeamBizSearchActivity.this));
    }

    private class SearchBizHttpCallBack extends BaseHttpCallBack {
        /**
         * Initialized when loadBizs constructs the callback, right after mRequestSeq is raised.
         */
        private final int mSeq = mRequestSeq;

        public SearchBizHttpCallBack(Context context) {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            if (mSeq != mRequestSeq) {
                return;
            }
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            JSONArray jsonArray = info.getDataToJSONArray();
            List<Biz> tempBizs = new ArrayList<>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Biz biz = GsonUtil.json2obj(jsonObject.toString(), Biz.class);
                    tempBizs.add(biz);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Page 1 replaces earlier results; later pages append.
            if (mPageNo == 1) {
                mBizs.clear();
            }
            mBizs.addAll(tempBizs);

            if (tempBizs.isEmpty()) {
                mNoData = true;
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            super.onHttpFailtrue(requestId, error, responseContent);
            // Only the current next-page request rolls the page back, so the same page is tried
            // again on the next scroll to the end.
            if (mSeq == mRequestSeq && isLoadMore) {
                mPageNo--;
            }
        }

        @Override
        public void onFinish(int requestId) {
            // A stale callback leaves mIsLoading and the dialog to the newer request still
            // running.
            if (mSeq != mRequestSeq) {
                return;
            }
            mIsLoading = false;
            getHelper().dismissSimpleLoadDialog();
            mListView.onRefreshComplete();
            if (isLoadMore) {
                mBizAdapter.notifyDataSetChanged();
            } else {
                // A new search sets the adapter again so the list shows its results from the top.
                mListView.setAdapter(mBizAdapter);
            }
            isLoadMore = false;
        }
    }

    /**
     * 获取查询文本 - 并请求最新数据
     */
    private final TextWatcher mkeyWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change starts a fresh search from page 1; any request still running becomes
            // stale through mRequestSeq.
            mKey = s.toString();
            mPageNo = 1;
            mNoData = false;
            isLoadMore = false;
            loadBizs();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (PermissionFunc.hasBusinessViewPermission(true)) {
                Biz biz = (Biz) view.getTag(R.id.tag_data);
                JTIntent intent = new JTIntent(TeamBizSearchActivity.this, BizDetailActivity.class);
                intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
                // Always opened as another user's shared item, without comparing the owner uid.
                intent.putExtra("isOneSelf", false);
                intent.putExtra("isShare", true);
                startActivityWithSlide(intent);
            }
        }
    };

    /**
     * 取消事件 - 取消当前搜索Activity(带动画)
     */
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard before the slide-out finish.
            getHelper().hideSoftInput(mEditKey);
            finishWithSlide();
        }
    };
}
