/*
 * Lists the business opportunities (Biz) of the firm named by the "firmId" extra, with an in-page
 * search, a button to create a new one and a tap to open its detail. Two lists are kept: list
 * holds every loaded Biz and searchList holds the latest search hits, and the adapter is pointed
 * at one or the other through setBizs. A Biz created through the header button comes back in
 * onActivityResult and is appended to list. Edits announced on the application bus replace the
 * matching entry in both lists. The activity is registered on the bus from onCreate until
 * onDestroy.
 */
package com.bellatro.tcrm.firm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.BizAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.ui.BizDetailActivity;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FirmBizListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private BizAdapter adapter;
    private Context context;
    private BizScene scene;
    private List<Biz> list = new ArrayList<Biz>(); //商机数据
    private ListView lv;
    private String firmId;

    // 搜索模块
    private List<Biz> searchList = new ArrayList<Biz>();
    private JTClearableEditText editSearch;
    private View searchLay; // 搜索布局
    private View searchBtn; // 搜索按钮
    private TextView cancelBtn; // 取消按钮
    private View titleBar;
    private View searchEmpty; // 没有搜索到数据时候的背景图
    private boolean isSearch = false;
    private boolean searchNoData;
    private String searchKey = null;
    private View searchLayout;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_firm_biz_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onBusEvent receive edit events; onDestroy unregisters, so the
        // subscription lasts the activity's lifetime.
        NoteApplication.bus.register(this);
        context = this;
        scene = new BizScene(context);
        firmId = getIntent().getStringExtra("firmId");
        initData();
        initView();
        initTopSearch();
    }
    
    private void initData() {
        List<Biz> temps = scene.queryBizsByFirm(firmId);
        // A null result from the scene leaves list empty rather than failing.
        if (temps != null) {
            list.addAll(temps);
        }
    }
    
    private void initView() {
        setHeaderTitle(R.string.biz);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.new_button);
        lv = (ListView) findViewById(R.id.biz_lv);
        adapter = new BizAdapter(context, list);
        adapter.setImprotantNoEnable(true);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        titleBar = findViewById(R.id.include_titlebar);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
        if (PermissionFunc.hasBusinessViewPermission(true)) {
            // The Biz is read from the row view's tag rather than looked up by position, so the
            // tap works whether the adapter shows list or searchList.
            Biz biz = (Biz) v.getTag(R.id.tag_data);
            JTIntent intent = new JTIntent(context,BizDetailActivity.class);
            intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
            startActivity(intent);
        }
    }
    
    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();
        JTIntent intent = new JTIntent(context,BizEditActivity.class);
        intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
        intent.putExtra("bellatro.intent.extra.IS_NEW", true);
        intent.putExtra("firmId", firmId);
        // This request code must match the case in onActivityResult.
        startActivityForResult(intent, Constants.REQUEST_CODE_SHORTCUT_BIZ);
    }
    
    /**
     * 搜索方法
     */
    private void refreshData(String key) {
        List<Biz> searchBizList = scene.queryBizsByKeyAndFirmId(key, firmId);
        // With no hits, only the empty background is shown; searchList and the adapter keep the
        // previous results, so a key that finds two rows followed by one that finds none leaves
        // those two rows under the empty image.
        if (searchBizList != null && searchBizList.size() > 0) {
            searchEmpty.setVisibility(View.GONE);
            this.searchList.clear();
            this.searchList.addAll(searchBizList);
            // The search hits go to the adapter through searchList, so list itself is never
            // changed by searching.
            this.adapter.setBizs(this.searchList);
        } else {
            this.searchEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化搜索模块
     */
    public void initTopSearch() {
        searchBtn = findViewById(R.id.tv_search);
        searchLay = findViewById(R.id.search_layout);
        cancelBtn = (TextView) findViewById(R.id.cancel_button);
        searchEmpty = findViewById(R.id.search_empty);
        searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);
        editSearch = (JTClearableEditText) findViewById(R.id.address_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearch();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with empty text, which shows
                // searchEmpty; setNoSearch runs after it and hides it again, so this order must be
                // kept.
                editSearch.getEditableText().clear();
                // A null key makes onBusEvent rebind the adapter to list instead of searchList.
                searchKey = null;
                searchList.clear();
                adapter.setBizs(list);
                setNoSearch();
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field by hand does not bring back the full list; it only shows the
                // empty background over the last results.
                if (s.length() > 0) {
                    searchKey = editSearch.getText().toString();
                    refreshData(searchKey);
                } else {
                    searchEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置搜索状态
     */
    private void setSearch() {
        // Entering search mode swaps the title bar and search button for the search field and
        // cancel button, with the empty background shown until a typed key finds matches.
        this.isSearch = true;
        this.searchNoData = false;
        this.searchBtn.setVisibility(View.GONE);
        this.titleBar.setVisibility(View.GONE);
        this.searchLay.setVisibility(View.VISIBLE);
        this.cancelBtn.setVisibility(View.VISIBLE);
        this.searchEmpty.setVisibility(View.VISIBLE);
        this.editSearch.requestFocus();
        // The field gets focus before the soft keyboard is requested for it.
        getHelper().showSoftInputs(editSearch);
    }

    /**
     * 取消搜索状态
     */
    private void setNoSearch() {
        this.isSearch = false;
        this.cancelBtn.setVisibility(View.GONE);
        this.searchLay.setVisibility(View.GONE);
        this.searchEmpty.setVisibility(View.GONE);
        this.titleBar.setVisibility(View.VISIBLE);
        this.searchBtn.setVisibility(View.VISIBLE);
        getHelper().hideSoftInput(editSearch);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled editor leaves the lists as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_CODE_SHORTCUT_BIZ:
                    Biz biz = data.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");
                    // The new Biz is appended to the end of the full list.
                    list.add(biz);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
    
    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Any other bus event is ignored.
        if (event == BusEvent.Biz_Edit_Event) {
            Object obj = event.getData();
            if (obj != null && obj instanceof Biz) {
                Biz biz = (Biz) obj;
                // Entries are matched by id and only the first match is replaced; a Biz found in
                // neither list changes nothing.
                ArrayList<Biz> bizList = new ArrayList<Biz>(list);
                for (int i = 0; i < bizList.size(); i++) {
                    if (bizList.get(i).id.equals(biz.id)) {
                        list.set(i, biz);
                        break;
                    }
                }
                // The same replacement is applied to the search results so that they stay in step
                // with list.
                bizList = new ArrayList<Biz>(searchList);
                for (int i = 0; i < bizList.size(); i++) {
                    if (bizList.get(i).id.equals(biz.id)) {
                        searchList.set(i, biz);
                        break;
                    }
                }
                // Rebinding to whichever list is on screen makes the edit visible in either mode;
                // search results are on screen only once a key has been typed.
                adapter.setBizs(isSearch && searchKey != null ? searchList : list);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate, so the bus stops delivering events
        // to this activity once it is destroyed.
        NoteApplication.bus.unregister(this);
    }
}
