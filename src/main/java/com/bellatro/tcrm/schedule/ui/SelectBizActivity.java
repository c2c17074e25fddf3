/*
 * Shows a selectable list that joins locally queried Biz entries with shared ones fetched over
 * HTTP, then returns the ids of the ticked entries to the caller. onCreate reads the preselected
 * ids from the starting Intent, fills the adapter from the local query and starts the shared-list
 * request. The callback appends the shared entries, and its onFinish then ticks every entry whose
 * id was passed in, so preselection covers both sources whether the request succeeded or failed.
 * The header's right button gathers the ticked ids and finishes with RESULT_OK.
 */
package com.bellatro.tcrm.schedule.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.SelectBizAdapter;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBizActivity extends BaseActivity {

    /**
     * The same key carries the preselected ids in and the final selection back out.
     */
    public static final String EXTRA_SELECT_BIZ_IDS = "extra_select_biz_ids";

    /**
     * Holds the incoming ids until onFinish has ticked the matching entries; on confirm it is
     * cleared and refilled with the final selection.
     */
    private ArrayList<String> mSelectBizIds;

    private ListView mListView;
    private EmptyView mEmptyView;
    private SelectBizAdapter mAdapter;
    private BizScene mBizScene;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_biz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectBizIds = getIntent().getStringArrayListExtra(EXTRA_SELECT_BIZ_IDS);
        // An absent extra becomes an empty list, so the loops in onFinish and onHeaderRightClick
        // never iterate over null.
        mSelectBizIds = mSelectBizIds == null ? new ArrayList<String>() : mSelectBizIds;
        mBizScene = new BizScene(this);
        initView();
        initData();
    }

    private void initView() {
        setHeaderTitle(R.string.select_biz);
        setHeaderLeftButtonAsCancel();
        setHeaderRightButton(R.string.btn_ok);
        mListView = (ListView) findViewById(R.id.list_view);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    private void initData() {
        // The load dialog is dismissed only in the callback's onFinish, after preselection has
        // been applied.
        getHelper().showSimpleLoadDialog();
        List<Biz> myBizs = mBizScene.queryBizs();
        // The placeholder carries only a name and goes at index 0 as a group heading. It is added
        // only when local entries exist, so an empty result leaves the adapter empty and the
        // EmptyView shows.
        if (!myBizs.isEmpty()) {
            //增加假实业务，用以给我的业务分组
            Biz biz = new Biz();
            biz.setName("我的业务");
            myBizs.add(0, biz);
        }
        mAdapter = new SelectBizAdapter(this, myBizs);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);
        mBizScene.getSharedBizList(new ShareBizHttpCallBack(this));
    }

    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();
        // Clearing first means the result holds only entries ticked now. For example, with [a, b]
        // passed in and only a listed and ticked, the result is [a].
        mSelectBizIds.clear();
        List<Biz> allBizs = mAdapter.getAll();
        for (Biz biz : allBizs) {
            if (biz.isSelect()) {
                mSelectBizIds.add(biz.id);
            }
        }

        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_SELECT_BIZ_IDS, mSelectBizIds);
        setResult(Activity.RESULT_OK, data);
        finishWithSlide();
    }


    private class ShareBizHttpCallBack extends BaseHttpCallBack {

        public ShareBizHttpCallBack(Context context) {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            if (data != null) {
                List<Biz> tempBizs = new ArrayList<Biz>();
                try {
                    // Elements parsed before a JSONException are kept in tempBizs, so a malformed
                    // element drops only itself and the ones after it.
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Biz biz = GsonUtil.json2obj(jsonObject.toString(), Biz.class);
                        tempBizs.add(biz);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shared entries get their own heading placeholder at index 0, and the whole group
                // is appended after the local entries.
                if (!tempBizs.isEmpty()) {
                    Biz biz = new Biz();
                    biz.setName("共享跟进");
                    tempBizs.add(0, biz);
                    mAdapter.addAll(tempBizs);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            super.onHttpFailtrue(requestId, error, responseContent);
            getHelper().toast("获取共享业务错误");
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);

            // This runs after success or failure, so ids that match local entries are ticked even
            // when the shared request fails.
            List<Biz> allBizs = mAdapter.getAll();
            for (Biz biz : allBizs) {
                for (String id : mSelectBizIds) {
                    if (id.equals(biz.id)) {
                        biz.setSelect(true);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            getHelper().dismissSimpleLoadDialog();
        }
    }

}
