/*
 * Shows a list of contracts and lets the user search, filter, open and create them. In one mode
 * the list comes ready-made from the launching intent and search filters it in memory. Otherwise
 * contracts are fetched page by page through ContractScenes, scoped to the passed business
 * opportunity or to the member uids chosen in ContractChooseActivity. Normal list and search
 * results are kept apart, each with its own page counter and end flag, and isSearch decides which
 * pair loadData, the scroll listeners, the HTTP callback and onActivityResult use.
 */
package com.bellatro.tcrm.schedule.contract.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.permission.ui.ContractChooseActivity;
import com.bellatro.tcrm.schedule.contract.adapter.ContractAdapter;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.schedule.contract.scenes.ContractScenes;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.MobclickAgentUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同列表页
 */
public class ContractActivity extends BaseActivity {

    /**
     * Request code shared by opening and creating a contract; onActivityResult tells the two apart
     * by the result code.
     */
    public static final int CONTRACT_DETAIL_REQUEST = 1;

    public static final String EXTRA_BIZ = "extra_biz";

    //是否是仅限查看权限
    public static final String EXTRA_IS_ONLY_LOOk = "extra_is_only_look";

    //是否是仅允许改变状态的权限
    public static final String EXTRA_IS_ONLY_EDIT_STATUS = "extra_is_only_edit_status";

    //是否是由分享商机列表进入
    public static final String EXTRA_IS_FROM_SHARE_BIZ_LIST = "extra_is_from_share_biz_list";

    private ContractAdapter adapter;
    private JTClearableEditText editSearch;
    private View titleBar;
    private PullToRefreshListView mPullRefreshListView;
    private ContractScenes contractScenes;
    /**
     * Next page of the normal list to request. It is reset to 1 on refresh, on a filter change or
     * after a new contract, and raised by one each time the last row becomes visible.
     */
    private int page = 1;
    /**
     * Page counter for search results, kept apart from page so searching does not disturb the
     * normal list's paging.
     */
    private int searchPage = 1;
    private View emptyView;
    private TextView mTvEmpty;
    private Button mBtnEmpty;
    private TextView cancelBtn;
    private List<Contract> contracts;
    private List<Contract> searchContracts;
    private View searchLay;
    private View searchEmpty;
    /**
     * Set when a later page of the normal list comes back empty; while it is true, reaching the
     * last row requests nothing more.
     */
    private boolean noData;
    private boolean searchNoData;
    private View searchLayout;
    private View searchBtn;
    private boolean isFromFirm;//合同列表是否由Intent直接传入，不走网络
    /**
     * Chooses which list, page counter and end flag the shared listeners and the HTTP callback
     * work on.
     */
    private boolean isSearch = false;
    //搜索字段
    private String searchKey = null;

    public boolean mIsOnlyLook;
    private boolean mIsOnlyEditStatus;
    private boolean mIsFromShareBizList;

    private Biz mBiz;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_contract_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBiz = getIntent().getParcelableExtra(EXTRA_BIZ);

        mIsOnlyLook = getIntent().getBooleanExtra(EXTRA_IS_ONLY_LOOk, false);

        mIsOnlyEditStatus = getIntent().getBooleanExtra(EXTRA_IS_ONLY_EDIT_STATUS, false);

        // The two overrides that follow run in order and the second wins, so with no business
        // opportunity edit-status-only ends up on even under only-look (only-look true, biz null:
        // false, then true).
        mIsFromShareBizList = getIntent().getBooleanExtra(EXTRA_IS_FROM_SHARE_BIZ_LIST, false);

        //仅查看权限时不允许修改状态
        if (mIsOnlyLook) mIsOnlyEditStatus = false;

        //如果无商机，则仅修改状态
        if (mBiz == null) mIsOnlyEditStatus = true;

        contractScenes = new ContractScenes(this);
        contracts = new ArrayList<Contract>();
        searchContracts = new ArrayList<Contract>();
        // Must be read before loadData, which uses it to choose between the intent's list and a
        // network request.
        isFromFirm = getIntent().getBooleanExtra("fromFirm", false);
        page = 1;
        // Runs before initView so that in the intent-list mode contracts already holds the passed
        // list when initView wraps it in the adapter.
        loadData(page);
        initView();
    }

    /**
     * 初始化搜索
     */
    public void initTopSearch() {
        searchBtn = findViewById(R.id.tv_search);
        searchLay = findViewById(R.id.search_layout);
        cancelBtn = (TextView) findViewById(R.id.cancel_button);
        searchEmpty = findViewById(R.id.search_empty);
        searchLayout = findViewById(R.id.searchLayout);
        editSearch = (JTClearableEditText) findViewById(R.id.address_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSearch();
                MobclickAgentUtils.onEvent(ContractActivity.this, "ContractSearch", "合同搜索");
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which shows
                // searchEmpty; setNoSearch runs after it and hides it again. searchKey is nulled
                // so later normal-list requests are not filtered by the old term.
                editSearch.getEditableText().clear();
                searchKey = null;
                adapter.setContracts(contracts);
                setNoSearch();

            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In the intent-list mode each keystroke filters in memory; in network mode the
                // search restarts at page 1 with the new key. Empty text only shows the empty
                // overlay and leaves searchKey and the results as they were.
                if (s.length() > 0) {
                    searchKey = editSearch.getText().toString();
                    if (isFromFirm) {
                        searchLoacl(searchKey);
                    } else {
                        getHelper().showSimpleLoadDialog();
                        searchPage = 1;
                        searchNoData = false;
                        loadData(searchPage);
                    }
                } else {
                    searchEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Enters search mode: title bar and search button hide, the search bar and empty overlay show
     * until results arrive, and the field gets focus and the keyboard. Counter and end flag are
     * reset so a new search starts fresh.
     */
    private void setSearch() {
        isSearch = true;
        searchPage = 1;//重置页码
        searchNoData = false;//重置是否还有数据
        searchBtn.setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
    }

    /**
     * Leaves search mode and restores the title bar; it does not reload, so the caller puts the
     * adapter back on the normal list.
     */
    private void setNoSearch() {
        isSearch = false;
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchEmpty.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.VISIBLE);
        getHelper().hideSoftInput(editSearch);
    }

    /**
     * 本地搜索
     *
     * @param searchKey
     */
    private void searchLoacl(String searchKey) {
        // Builds searchContracts from contracts by case-sensitive substring match on the name,
        // e.g. key "Lease" keeps "Office Lease" but not "lease renewal". Each contract needs a
        // non-null name. The matches replace what the adapter shows, and the empty overlay appears
        // when nothing matches.
        if (searchContracts == null) {
            searchContracts = new ArrayList<Contract>();
        }
        searchContracts.clear();
        for (Contract c : contracts) {
            if (c.getContractName().contains(searchKey)) {
                searchContracts.add(c);
            }
        }
        if (searchContracts.size() > 0) {
            searchEmpty.setVisibility(View.GONE);
        } else {
            searchEmpty.setVisibility(View.VISIBLE);
        }
        adapter.setContracts(searchContracts);
    }

    private void initView() {
        TextView tvBack = (TextView) findViewById(R.id.contract_back);
        ImageView add = (ImageView) findViewById(R.id.contract_add);
        ImageView shuaixuan = (ImageView) findViewById(R.id.contract_shuaixuan);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        emptyView = findViewById(R.id.ln_empty_plan);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        mBtnEmpty = (Button) findViewById(R.id.btn_empty);
        mBtnEmpty.setOnClickListener(createContractListener);
        // Only the owner of the passed business opportunity (uid equal to the logged-in account's)
        // gets the add and empty-state create buttons; with no business opportunity their layout
        // visibility is left as is.
        if (mBiz != null) {
            if (mBiz.uid.equals(Account.getAccount(this).getUid())) {
                add.setVisibility(View.VISIBLE);
                mBtnEmpty.setVisibility(View.VISIBLE);
            } else {
                add.setVisibility(View.GONE);
                mBtnEmpty.setVisibility(View.GONE);
            }
        }

        titleBar = findViewById(R.id.titlebar);

        //商机只能通过商机相关的合同列表筛选
        if (mBiz != null) {
            shuaixuan.setVisibility(View.GONE);
        }

        // The intent-list mode has no server to page from, so it gets no pull-to-refresh or
        // load-more listeners and no member filter.
        if (isFromFirm) {
            shuaixuan.setVisibility(View.GONE);
        } else {
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // Refresh restarts whichever list is showing at page 1 and clears its end
                    // flag.
                    if (isSearch) {
                        searchPage = 1;
                        searchNoData = false;
                        loadData(searchPage);
                    } else {
                        page = 1;
                        noData = false;
                        loadData(page);
                    }
                }
            });
            mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Load-more requests the next page of the current list unless its end flag is
                    // set. The counter is raised before the request, and the callback reads the
                    // field to decide between replacing and appending.
                    if (isSearch) {
                        if (!searchNoData) {
                            searchPage++;
                            loadData(searchPage);
                        }
                    } else {
                        if (!noData) {
                            page++;
                            loadData(page);
                        }
                    }
                }
            });
        }

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are treated as one ahead of adapter indices, so position 1 opens
                // item 0; position 0 stays 0.
                if (position > 0) {
                    position--;
                }

                if (PermissionFunc.hasContractViewPermission(true)) {
                    Intent intent = new Intent();
                    Contract contract = adapter.getItem(position);
                    intent.setClass(ContractActivity.this, ContractDetailActivity.class);
                    intent.putExtra(EXTRA_IS_ONLY_EDIT_STATUS, mIsOnlyEditStatus);
                    intent.putExtra(EXTRA_IS_FROM_SHARE_BIZ_LIST, mIsFromShareBizList);
                    intent.putExtra(ContractDetailActivity.CONTRACT_KEY, contract);
                    // The index goes to the detail screen so an edited contract can be written
                    // back into the same slot in onActivityResult.
                    intent.putExtra(ContractDetailActivity.CONTRACT_POSITION, position);
                    intent.putExtra(ContractDetailActivity.CONTRACT_STATE, ContractDetailActivity.CONTRACT_NOEDIT);

                    if (mBiz != null) intent.putExtra(EXTRA_BIZ, mBiz);

                    startSlideActivityResult(intent, CONTRACT_DETAIL_REQUEST);
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContractActivity.this.onBackPressed();
            }
        });

        add.setOnClickListener(createContractListener);

        shuaixuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContractActivity.this, ContractChooseActivity.class);
                // The previous member and department choices are sent so the chooser can start
                // from them; both are null before the first choice.
                intent.putParcelableArrayListExtra("extra_member_array", member_list);
                intent.putParcelableArrayListExtra("extra_dept_array", dept_list);
                startSlideUpActivityResult(intent, REQUEST_CODE_CHOICE_MEMBER);
                MobclickAgentUtils.onEvent(ContractActivity.this, "ContractFliter", "合同筛选");
            }
        });

        // Built after loadData, so in the intent-list mode it starts with the passed list.
        adapter = new ContractAdapter(this, contracts);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setDividerHeight(DisplayUtil.dip2px(5));
        actualListView.setAdapter(adapter);
        initTopSearch();
        // The search bar shows here only if contracts already holds rows; otherwise the HTTP
        // callback shows it once a page with rows arrives.
        if (contracts != null && contracts.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Initialised at construction, before onCreate, so initView can attach it to both the add icon
     * and the empty-state button. Opens the detail screen in new-contract mode, carrying the
     * business opportunity when there is one.
     */
    private final View.OnClickListener createContractListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (PermissionFunc.hasContractAddPermission(true)) {
                Intent intent = new Intent();
                intent.setClass(ContractActivity.this, ContractDetailActivity.class);
                intent.putExtra(ContractDetailActivity.CONTRACT_STATE, ContractDetailActivity.CONTRACT_NEW);

                if (mBiz != null) {
                    intent.putExtra(EXTRA_BIZ, mBiz);
                }

                startSlideActivityResult(intent, CONTRACT_DETAIL_REQUEST);
                MobclickAgentUtils.onEvent(ContractActivity.this, "NewContract", "新建合同");
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Hides the search keyboard before the normal back handling.
        getHelper().hideSoftInput(editSearch);
        super.onBackPressed();
    }

    /**
     * In the intent-list mode contracts is reassigned from the intent and the page is ignored.
     * Otherwise it shows the load dialog and requests the page with the current searchKey: by
     * business opportunity id when one was passed, else by selectedUids, null until a filter is
     * chosen. Responses land in ContractHttpCallBack.
     */
    private void loadData(int page) {
        if (isFromFirm) {
            contracts = getIntent().getParcelableArrayListExtra("contracts");
        } else {
            getHelper().showSimpleLoadDialog();

            if (mBiz != null) {
                contractScenes.getBizContractList(page, mBiz.id, searchKey, new ContractHttpCallBack(this));
            } else {
                contractScenes.getContractList(page, selectedUids, searchKey, new ContractHttpCallBack(this));
            }
        }
    }

    private ArrayList<Member> member_list;
    private ArrayList<Department> dept_list;
    /**
     * Member ids from the last filter choice, passed to getContractList.
     */
    private String[] selectedUids;

    public static final int REQUEST_CODE_CHOICE_MEMBER = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONTRACT_DETAIL_REQUEST:
                // A created contract reloads the normal list from page 1. An edited one comes back
                // with its index and replaces that slot in whichever list is showing, so data must
                // carry both. Other result codes change nothing.
                if (resultCode == ContractDetailActivity.CONTRACT_NEW) {
                    page = 1;
                    loadData(page);
                } else if (resultCode == ContractDetailActivity.CONTRACT_EDIT) {
                    Contract contract = data.getParcelableExtra(ContractDetailActivity.CONTRACT_KEY);
                    int position = data.getIntExtra(ContractDetailActivity.CONTRACT_POSITION, 0);
                    if (isSearch) {
                        searchContracts.set(position, contract);
                        adapter.setContracts(searchContracts);
                    } else {
                        contracts.set(position, contract);
                        adapter.setContracts(contracts);
                    }
                }
                break;
            case REQUEST_CODE_CHOICE_MEMBER:
                if (data != null) {
                    member_list = data.getParcelableArrayListExtra("extra_member_array");
                    dept_list = data.getParcelableArrayListExtra("extra_dept_array");
                    // Builds selectedUids from the chosen members' ids in order, e.g. two members
                    // give a two-element array, then reloads page 1 with the filter. Without data
                    // the previous filter stays.
                    selectedUids = new String[member_list.size()];// 定义数组
                    for (int i = 0; i < member_list.size(); i++) {
                        selectedUids[i] = member_list.get(i).id;
                    }
                    page = 1;
                    loadData(page);
                }
                break;
        }
    }

    /**
     * Handles responses for both normal and search requests; which list it fills depends on
     * isSearch when the response arrives, not when it was sent.
     */
    private class ContractHttpCallBack extends BaseHttpCallBack {

        public ContractHttpCallBack(Context context) {
            super(context);
        }

        @Override
        public void onHttpSuccess(final int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);

            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();

            if (data != null) {
                mPullRefreshListView.setVisibility(View.VISIBLE);

                try {
                    // Page 1 replaces the current list and later pages append. An empty later page
                    // sets the end flag: if page 3 returns an empty array, load-more stops until a
                    // refresh resets page to 1. An empty first page of the normal list swaps the
                    // list for the empty view.
                    JSONArray datas = new JSONObject(data).optJSONArray("datas");
                    if (isSearch) {
                        searchEmpty.setVisibility(View.GONE);
                        getHelper().hideSoftInput(editSearch);
                        if (searchPage == 1) {
                            searchContracts.clear();
                        } else {
                            if (datas != null && datas.length() == 0) {
                                searchNoData = true;
                            }
                        }

                    } else {
                        if (page == 1) {
                            contracts.clear();
                            if (datas == null || datas.length() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.GONE);
                                mPullRefreshListView.setVisibility(View.GONE);
                            }
                        } else {
                            if (datas != null && datas.length() == 0) {
                                noData = true;
                            }
                        }
                    }
                    // Any rows hide the empty view and show the search bar; each object is
                    // converted to Contract through Gson and appended to the current list.
                    if (datas != null && datas.length() > 0) {
                        emptyView.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);

                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject jsonb = datas.optJSONObject(i);
                            Contract contract = GsonUtil.json2obj(jsonb.toString(), Contract.class);
                            if (isSearch) {
                                searchContracts.add(contract);
                            } else {
                                contracts.add(contract);
                            }
                        }
                    }

                    if (isSearch) {
                        adapter.setContracts(searchContracts);
                    } else {
                        adapter.setContracts(contracts);
                    }
                } catch (JSONException e) {
                    // A JSON parse error is only logged.
                    e.printStackTrace();
                }

            }

        }

        @Override
        public void onFinish(final int requestId) {
            super.onFinish(requestId);

            // Stops the pull-to-refresh indicator and closes the load dialog opened by loadData or
            // by typing a search term.
            mPullRefreshListView.onRefreshComplete();
            getHelper().dismissSimpleLoadDialog();
        }
    }
}
