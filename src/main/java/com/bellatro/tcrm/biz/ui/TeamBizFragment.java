/*
 * Shows a paged, pull-to-refresh list of team business opportunities loaded through
 * BizScene.getTeamBizList, with a header line that sums up the active filter and the server's
 * total count. Query parameters live in fields: loadFilterBiz derives them from mFilterFactor and
 * loadBizs sends them. TeamBizHttpCallBack then replaces or extends mBizs according to mPageNo and
 * clears the loading state in onFinish. A filter arrives either through setFilter from outside or
 * as the result of IndexChooseActivity, and both paths end in setRefreshing so the refresh
 * listener reloads from page 1. Between onCreate and onDestroy the fragment listens on the
 * application bus to swap edited items in place.
 */
package com.bellatro.tcrm.biz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.base.ui.BaseFragment;
import com.bellatro.tcrm.biz.adapter.TeamBizAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.permission.ui.IndexChooseActivity;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.product.scenes.ProductScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.JSONUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamBizFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /*团队商机筛选*/
    protected static final int REQUEST_CODE_TEAM_BIZ_CHOOSE_MEMBER = 0;
    public static final int RESQUET_CODE_FOR_FILTER = 102;
    private View mContentView;
    private PullToRefreshListView mListView;
    private ArrayList<Biz> mBizs = new ArrayList<Biz>();
    private ArrayList<Member> mMemBers = new ArrayList<Member>();
    private ArrayList<Department> mDepts = new ArrayList<Department>();
    private TeamBizAdapter mBizAdapter;
    private BizScene mScene;
    private ProductScene productScene;
    private TextView bizGroup;
    //查询参数
    private List<String> mSelectedUids = new ArrayList<String>();
    /**
     * Stays 0 until a filter is applied; loadFilterBiz then sets it to 1 for every later request.
     */
    private int mType = 0;
    /**
     * One-based page sent with each request. It is reset to 1 on refresh, raised by one on
     * reaching the last row, and lowered again when a later page fails.
     */
    private int mPageNo = 1;
    private int mTimeFrame = 0;
    /**
     * Start and end of the filter's period as formatted by DateUtil, or both empty when either
     * bound of the period is 0.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    /**
     * 1 or 0, copied from the filter's important and shared flags.
     */
    private int mIsImport = 0;
    private int mIsShare = 0;
    /**
     * State codes as strings, built from the filter's state ids.
     */
    private ArrayList<String> mBizStates = new ArrayList<String>();
    private TextView mTvFilter;
    /**
     * Current filter: read by getTopShowInfo and loadFilterBiz, sent to IndexChooseActivity and
     * replaced by the one it returns.
     */
    private BizFilterActivity.FilterFactor mFilterFactor;
    /**
     * Set when a page comes back empty; blocks further next-page loads until a refresh clears it.
     */
    private boolean mNoData = false;
    /**
     * True from loadBizs until onFinish, so scrolling to the end cannot start a second page
     * request while one is running.
     */
    private boolean mIsLoading = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        NoteApplication.bus.register(this);
        mScene = new BizScene(mActivity);
        productScene = new ProductScene(mActivity);
        mFilterFactor = new BizFilterActivity.FilterFactor(BizFilterActivity.FilterFactor.TIME_RANGE_ALL, false, getActivity());
        // The uid filter starts as every member uid the permission scene reports, so the first
        // load covers all permitted members.
        mSelectedUids = PermissionScene.getInstance(mActivity).getAllPermissionMemberUids();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.team_bizfragment, container, false);
        initView(mContentView);
        return mContentView;
    }

    private void initView(View view) {
        mBizAdapter = new TeamBizAdapter(mActivity, mBizs);
        mListView = (PullToRefreshListView) view.findViewById(R.id.bizs_share_list);
        bizGroup = (TextView) view.findViewById(R.id.share_biz_group);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mBizAdapter);
        registerForContextMenu(mListView);
        ListView actualListView = mListView.getRefreshableView();
        actualListView.setAdapter(mBizAdapter);
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning true consumes the long press, so the context menu registered above
                // only appears for users with delete permission.
                return !PermissionFunc.hasBusinessDelPermission(true);
            }
        });
        // The count stays 0 until the first response replaces this text.
        bizGroup.setText(getTopShowInfo() + "(0)");

        mTvFilter = (TextView) view.findViewById(R.id.biz_shaixuan);

        mTvFilter.setOnClickListener(mFilterTeamBizListener);

        //下拉刷新
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Pull-down restarts from page 1 and lifts the end-of-data stop; no dialog is
                // shown because the list shows its own refresh indicator.
                mPageNo = 1;
                mNoData = false;
                loadBizs(false);
            }
        });
        //上拉刷新
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page only when the last page was not empty and no request is
                // running. The page is raised before loading and rolled back in onHttpFailtrue if
                // the request fails.
                if (!mNoData && !mIsLoading) {
                    mPageNo++;
                    loadBizs(true);
                }
            }
        });

        TextView tv = new TextView(mActivity);
        tv.setText(getString(R.string.no_team_biz_yet));
        tv.setTextColor(getResources().getColor(R.color.gray));
        tv.setGravity(Gravity.CENTER);
        mListView.setEmptyView(tv);
        // The dialog shown here is dismissed in onFinish after the delayed first load.
        getHelper().showSimpleLoadDialog();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageNo = 1;
                mNoData = false;
                loadBizs(false);
            }
        }, 350);
    }

    /**
     * 设置筛选条件
     */
    public void setFilter(BizState state, ArrayList<String> selectedUid, ArrayList<Member> memBers, ArrayList<Department> depts) {
        // Ends any refresh in progress, because the pull-to-refresh library's setRefreshing,
        // called in loadFilterBiz, does nothing while the list is already refreshing.
        mListView.onRefreshComplete();
        // A null uid list keeps the current selection.
        if (selectedUid != null) {
            mSelectedUids.clear();
            mSelectedUids.addAll(selectedUid);
        }
        mMemBers = memBers;
        mDepts = depts;
        int[] ids = BizFilterActivity.FilterFactor.getDefaultBizStateIds(getActivity());
        // With a state given, every default id is zeroed and only the matching slot keeps the
        // state's code. For ids {3, 5, 7} and code 5, position is 1 and ids become {0, 5, 0}; with
        // no match, position stays 0, giving {code, 0, 0}. Without a state the default ids are
        // kept.
        if (state != null) {
            int code = state.getCode();
            int position = 0;
            for (int i = 0; i < ids.length; i++) {
                if (code == ids[i]) {
                    position = i;
                }
                ids[i] = 0;
            }
            ids[0] = 0;
            ids[position] = code;
        }
        // The filter is rebuilt with the whole time range, so any time range chosen earlier is
        // dropped.
        mFilterFactor = new BizFilterActivity.FilterFactor(BizFilterActivity.FilterFactor.TIME_RANGE_ALL, false, getActivity());
        mFilterFactor.setBizStateIds(ids);
        loadFilterBiz();
    }

    private void loadBizs(boolean isShowLoadDaialog) {
        mIsLoading = true;
        if (isShowLoadDaialog) {
            getHelper().showSimpleLoadDialog();
        }
        mScene.getTeamBizList(mType, mSelectedUids, mPageNo, mTimeFrame, mStartTime, mEndTime, mBizStates, mIsImport, mIsShare,
                new TeamBizHttpCallBack(mActivity));
    }

    /**
     * 顶部TextView显示信息
     *
     * @return
     */
    private String getTopShowInfo() {
        // Builds the header text from the time-range label, then "+" and the state names joined by
        // "、" (or "全部状态" when the first id is -1), then "+重点" and "+共享" for the flags. For the
        // month range with ids whose only configured entry is named X, the result is "本月+X". Ids
        // with no configured entry add nothing, and an empty id array adds no "+" at all.
        String topInfo = "";
        int typeTime = mFilterFactor.getTimeRange();
        switch (typeTime) {
            case BizFilterActivity.FilterFactor.TIME_RANGE_ALL:
                topInfo += "全部时间";
                break;
            case BizFilterActivity.FilterFactor.TIME_RANGE_MONTH:
                topInfo += "本月";
                break;
            case BizFilterActivity.FilterFactor.TIME_RANGE_QUARTER:
                topInfo += "本季度";
                break;
            case BizFilterActivity.FilterFactor.TIME_RANGE_YEAR:
                topInfo += "本年";
                break;
            case BizFilterActivity.FilterFactor.TIME_RANGE_CUSTOM:
                topInfo += "自定义时间";
                break;
            default:
                break;
        }

        int[] bizStateIds = mFilterFactor.getBizStateIds();
        if (bizStateIds.length > 0) {
            topInfo += "+";
            SparseArray<BizState> mBizState = AppConfig.getInstance(mActivity).getBizStateSparaseArray();
            if (bizStateIds[0] != -1) {
                for (int i = 0; i < bizStateIds.length; i++) {
                    BizState bzs = mBizState.get(bizStateIds[i]);
                    if (bzs != null) {
                        topInfo += bzs.getName() + "、";
                    }
                }
                // Drops the separator left after the last name.
                if (topInfo.endsWith("、")) {
                    topInfo = topInfo.substring(0, topInfo.length() - 1);
                }
            } else {
                topInfo += "全部状态";
            }
        }
        if (mFilterFactor.isImportant()) {
            topInfo += "+重点";
        }
        if (mFilterFactor.isShared()) {
            topInfo += "+共享";
        }
        return topInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the current filter and list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TEAM_BIZ_CHOOSE_MEMBER:
                    mMemBers = data.getParcelableArrayListExtra("extra_member_array");
                    mDepts = data.getParcelableArrayListExtra("extra_dept_array");
                    mFilterFactor = (BizFilterActivity.FilterFactor) data.getSerializableExtra(Intent.EXTRA_RETURN_RESULT);
                    // The uid filter is rebuilt from the returned members, so it holds exactly
                    // their ids; an empty member list sends an empty uid list.
                    mSelectedUids.clear();
                    for (Member m : mMemBers) {
                        mSelectedUids.add(m.id);
                    }
                    loadFilterBiz();
                    break;
            }
        }
    }

    private void loadFilterBiz() {
        //数据类型设置,商机筛选都是需要传递筛选uid参数(默认为权限默认uid)
        mType = 1;
        mTimeFrame = mFilterFactor.getTimeRange();
        // Both period bounds must be non-zero; if either is 0 the request carries no start or end
        // time.
        if (mFilterFactor.getPeriod()[0] != 0 && mFilterFactor.getPeriod()[1] != 0) {
            mStartTime = DateUtil.formatToMillDate(mFilterFactor.getPeriod()[0]);
            mEndTime = DateUtil.formatToMillDate(mFilterFactor.getPeriod()[1]);
        } else {
            mStartTime = "";
            mEndTime = "";
        }
        int[] bizStateIds = mFilterFactor.getBizStateIds();

        SparseArray<BizState> mBizState = AppConfig.getInstance(mActivity).getBizStateSparaseArray();
        mBizStates.clear();
        // Ids without an entry in the configured state array are skipped, so the request only
        // carries codes known to AppConfig.
        for (int i = 0; i < bizStateIds.length; i++) {
            BizState bzs = mBizState.get(bizStateIds[i]);
            if (bzs != null) {
                mBizStates.add(bzs.getCode() +"");
            }
        }
        mIsImport = mFilterFactor.isImportant() ? 1 : 0;
        mIsShare = mFilterFactor.isShared() ? 1 : 0;
        // Puts the list into refreshing state; the refresh listener from initView then resets to
        // page 1 and calls loadBizs with these parameters.
        mListView.setRefreshing();
    }

    /**
     * 筛选条件点击事件
     */
    private final View.OnClickListener mFilterTeamBizListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends the current filter, members and departments so the chooser can show them. The
            // member and department keys match those read back in onActivityResult, while the
            // filter comes back under Intent.EXTRA_RETURN_RESULT.
            Intent intentChoose = new Intent(mActivity, IndexChooseActivity.class);
            intentChoose.putExtra("extra_boolean_team_biz_filter", true);
            intentChoose.putExtra("bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR", mFilterFactor);
            intentChoose.putParcelableArrayListExtra("extra_member_array", mMemBers);
            intentChoose.putParcelableArrayListExtra("extra_dept_array", mDepts);
            ((BaseActivity) getActivity()).startSlideActivityResult(intentChoose, REQUEST_CODE_TEAM_BIZ_CHOOSE_MEMBER);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The Biz comes from the row view's tag, not from position. The detail screen is told the
        // item is the user's own when its owner uid equals the current user's uid, and shared
        // otherwise, so isShare is always the inverse of isOneSelf.
        if (PermissionFunc.hasBusinessViewPermission(true)) {
            Biz biz = (Biz) view.getTag(R.id.tag_data);
            Intent intent = new JTIntent(mActivity, BizDetailActivity.class);
            intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
            final String ownerUid = biz.uid;
            boolean isOneSelf = ownerUid.equals(getHelper().getCurrentUser().getUid());
            intent.putExtra("isOneSelf", isOneSelf);
            intent.putExtra("isShare", isOneSelf ? false : true);
            startSlideActivity(intent);
        }
    }

    /**
     * Returns the live list behind the adapter, so callers see later reloads and appends.
     */
    public ArrayList<Biz> getTeamBizs() {
        return mBizs;
    }

    /**
     * Handles one page response. Success parses "businessTeamList" into Biz objects with products
     * attached and sets the header count from "businessTeamTotal", defaulting to 0; a
     * JSONException stops parsing but keeps the items read so far. mPageNo is read when the
     * response arrives, so page 1 replaces the list and later pages append to it. onFinish clears
     * the loading flag, closes the dialog and refresh indicator, and redraws the list.
     */
    private class TeamBizHttpCallBack extends BaseHttpCallBack {
        public TeamBizHttpCallBack(Context context) {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            JSONObject dataObj = info.getDataToJSONObject();
            List<Biz> tempBizs = new ArrayList<Biz>();
            bizGroup.setText(getTopShowInfo() + "(" + JSONUtils.getLong(dataObj, "businessTeamTotal", 0L) + ")");
            JSONArray jsonArray = JSONUtils.getJSONArray(dataObj, "businessTeamList", JSONUtils.EMPTY_JSONARRAY);
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Biz biz = GsonUtil.json2obj(jsonObject.toString(), Biz.class);
                    addBizProducts(jsonObject, biz);
                    tempBizs.add(biz);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mPageNo == 1) {
                mBizs.clear();
            }
            mBizs.addAll(tempBizs);

            // An empty page marks the end of data, stopping next-page loads until a refresh.
            if (tempBizs.isEmpty()) {
                mNoData = true;
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            super.onHttpFailtrue(requestId, error, responseContent);
            // A failed next page is requested again on the next scroll to the end.
            if (mPageNo > 1) {
                mPageNo--;
            }
        }

        @Override
        public void onFinish(int requestId) {
            mIsLoading = false;
            getHelper().dismissSimpleLoadDialog();
            mListView.onRefreshComplete();
            mBizAdapter.notifyDataSetChanged();
        }
    }

    private void addBizProducts(JSONObject jsonObj, Biz biz) {
        // productIds and productNums are comma lists paired by index. A missing or unparseable
        // count leaves that product's size as stored.
        if (jsonObj.optString("productIds") != null && jsonObj.optString("productNums") != null) {
            String productIds_json = jsonObj.optString("productIds");
            String productNums_json = jsonObj.optString("productNums");
            long syncTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(productIds_json)) {
                String[] cIdArray = productIds_json.split(",");
                String[] cNumArray = productNums_json.split(",");
                ArrayList<Product> products = new ArrayList<Product>();
                for (int i = 0; i < cIdArray.length; i++) {
                    // Ids unknown to the local product store are skipped, but the index still
                    // pairs each id with the count at the same position; every kept product gets
                    // the same syncTime.
                    Product product = productScene.queryProduct(cIdArray[i]);
                    if (product != null) {
                        if (i < cNumArray.length) {
                            try {
                                product.setSize(Integer.parseInt(cNumArray[i]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        product.syncTime = syncTime;
                        products.add(product);
                    }
                }
                // Only reached when productIds is non-empty; otherwise biz is left as Gson built
                // it.
                biz.setProducts(products);
                return;
            }
        }
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Replaces the first item whose id matches the edited Biz and redraws; an edit to an item
        // not in the list changes nothing.
        if (event == BusEvent.Biz_Edit_Event) {
            Object obj = event.getData();
            if (obj != null && obj instanceof Biz) {
                Biz newBiz = (Biz) obj;
                ArrayList<Biz> tempBizs = new ArrayList<Biz>(mBizs);
                for (int i = 0; i < tempBizs.size(); i++) {
                    if (tempBizs.get(i).id.equals(newBiz.id)) {
                        mBizs.set(i, newBiz);
                        mBizAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init, so the bus stops delivering events to a destroyed
        // fragment.
        NoteApplication.bus.unregister(this);
    }
}
