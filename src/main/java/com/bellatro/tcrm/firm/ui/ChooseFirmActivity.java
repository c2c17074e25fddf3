/*
 * Lets the user pick a firm from all firms stored locally, shown under sticky headers with a side
 * letter bar and a search box. onCreate adds a floating letter view to the window and reads the
 * launch extras. It then loads and sorts the firms into firmList through initData, and wires up
 * the search box and the list. onResume reloads the data whenever the screen returns, and
 * onDestroy removes the floating view. A search puts the firms whose company name matches into the
 * adapter, and a tap either opens the customer editor with that firm and the business card or
 * returns the firm to the caller as the result.
 */
package com.bellatro.tcrm.firm.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.firm.adapter.ChooseFirmAdapter;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @ClassName: ChooseFirmActivity
 * @Description: 选择公司页
 */
public class ChooseFirmActivity extends BaseActivity implements StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener, OnItemClickListener {
    public static final String IS_FROM_CARD = "IS_FROM_CARD";
    public static final String IS_NO_ADD    = "IS_NO_ADD";    //添加客户调用不需要添加公司

    private boolean isFromCard; //true:名片夹跳转过来的  否则是添加客户跳转而来的
    private boolean isNoAdd;   //是否需要跳转到添加公司页面

    private StickyListHeadersListView mListView;
    private ChooseFirmAdapter mAdapter;
    private SideBar mIndexBar;
    /**
     * Floating letter shown by the side bar while indexing; it lives in the window manager, not in
     * the activity layout.
     */
    private TextView mDialogText;
    private WindowManager windowManager;
    private Context context;
    private ContactsScene scene;
    /**
     * Full list from ContactsScene, sorted by company name; every initData clears and refills it,
     * and initView hands it to the adapter.
     */
    private List<Firm> firmList = new ArrayList<Firm>();
    private BizCard bizcard;
    private LinearLayout emtLl;
    private FrameLayout listFl;


    /**
     * 查询
     */
    private View searchBtn;
    private View searchLay;
    private View searchEmpty;
    private TextView cancelBtn;
    private JTClearableEditText editSearch;

    /**
     * Matches of the latest search; the same list is reused and cleared at the start of each
     * search.
     */
    private List<Firm> searchLocalData = new ArrayList<Firm>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_choose_firm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Not focusable and not touchable, so the floating letter never takes input from the list
        // under it; translucent so it can be drawn over that list.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mDialogText = (TextView) View.inflate(this, R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        // Added straight to the window manager rather than to the layout, so onDestroy must remove
        // it.
        windowManager.addView(mDialogText, lp);

        isFromCard = getIntent().getBooleanExtra(IS_FROM_CARD, false);
        isNoAdd = getIntent().getBooleanExtra(IS_NO_ADD, false);
        bizcard = getIntent().getParcelableExtra("bellatro.intent.extra.BIZCARD_DATA");
        // initData must run before initView, because initView hands firmList to the adapter and
        // checks its size for the empty view.
        initData();
        initTopSearch();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads firmList from ContactsScene on every return, then refreshes the list and chooses
        // between the empty view and the list by the new size.
        initData();
        mAdapter.notifyDataSetChanged();
        if (firmList == null || firmList.size() == 0) {
            emtLl.setVisibility(View.VISIBLE);
            listFl.setVisibility(View.GONE);
        } else {
            listFl.setVisibility(View.VISIBLE);
            emtLl.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the overlay does not outlive the activity's window.
        windowManager.removeViewImmediate(mDialogText);
        super.onDestroy();
    }

    //初始化顶部查询布局
    public void initTopSearch() {
        searchBtn = (View) findViewById(R.id.tv_search);
        searchLay = (View) findViewById(R.id.search_layout);
        searchEmpty = (View) findViewById(R.id.search_empty);
        cancelBtn = (TextView) findViewById(R.id.cancel_button);
        editSearch = (JTClearableEditText) findViewById(R.id.address_search);


        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSearch();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearch.getEditableText().clear();
                setNoSearch();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no firms loaded, typing changes nothing at all.
                if (!firmList.isEmpty()) {
                    if (s.length() > 0) {
                        searchEmpty.setVisibility(View.GONE);
                        // Trimmed and lower-cased to match the lower-cased names in search; a key
                        // of only spaces becomes empty, and an empty key is contained in every
                        // non-null name, so all of them match.
                        String key = String.valueOf(s).trim().toLowerCase();
                        search(key);
                    } else {
                        // An emptied box puts the full list back into the adapter, then reloads it
                        // from ContactsScene and resets the empty-view state, as onResume does.
                        mAdapter.clear();
                        mAdapter.addAll(firmList);
                        mAdapter.notifyDataSetChanged();
                        searchEmpty.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);

                        initData();
                        mAdapter.notifyDataSetChanged();
                        if (firmList == null || firmList.size() == 0) {
                            emtLl.setVisibility(View.VISIBLE);
                            listFl.setVisibility(View.GONE);
                        } else {
                            listFl.setVisibility(View.VISIBLE);
                            emtLl.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Closes the search bar and hides the keyboard; the cancel button calls it after clearing the
     * text.
     */
    private void setNoSearch() {
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.GONE);
        getHelper().hideSoftInput(editSearch);
    }

    /**
     * Opens the search bar, focuses the box and shows the keyboard; setNoSearch undoes each of
     * these steps.
     */
    private void setSearch() {
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
    }


    /**
     * 本地搜索
     *
     * @param key
     */
    private void search(String key) {
        // Case-insensitive substring match on company name, and firms without a name never match.
        // Example: key "tech" matches "Northtech Ltd", because "northtech ltd" contains "tech".
        searchLocalData.clear();
        for (Firm f : firmList) {
            String name = f.getCompanyName();
            if (name != null && name.toLowerCase().contains(key)) {
                searchLocalData.add(f);
            }
        }
        if (searchLocalData.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mAdapter.clear();
            mAdapter.addAll(searchLocalData);
            mAdapter.notifyDataSetChanged();
        } else {
            // With no matches only the list view is hidden; the adapter keeps its previous rows
            // until the next match or reset.
            mListView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        setHeaderLeftButtonAsBack();
        setHeaderTitle(R.string.choose_firm);
        //增加+
        if(!isFromCard && !isNoAdd) {
            setHeaderRightButtonImg(R.drawable.contract_add);
        }
        scene = ContactsScene.getInstance(context);

        // Clearing and refilling keeps the same list object that initView gave to the adapter.
        firmList.clear();
        firmList.addAll(scene.queryAllFirm());

        sort(firmList);
    }

    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();
        // Opens FirmEditActivity in edit mode with the shortcut source.
        Intent intent = new Intent(context, FirmEditActivity.class);
        intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
        intent.putExtra("bellatro.intent.action.IS_DEIT", true);
        startActivity(intent);
    }

    private void initView() {
        mListView = (StickyListHeadersListView) findViewById(R.id.list);
        mAdapter = new ChooseFirmAdapter(this, firmList);
        mListView.setOnItemClickListener(this);
        mListView.setOnStickyHeaderChangedListener(this);
        mListView.setOnStickyHeaderOffsetChangedListener(this);
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mListView.setAdapter(mAdapter);

        // The side bar jumps within the wrapped ListView and looks up sections through its
        // adapter; the cast requires that adapter to implement SectionIndexer.
        mIndexBar = (SideBar) findViewById(R.id.sideBar);
        mIndexBar.setTextView(mDialogText);
        mIndexBar.setListView(mListView.getWrappedList());
        mIndexBar.setSectionIndexter((SectionIndexer) mListView.getWrappedList().getAdapter());

        emtLl = (LinearLayout) this.findViewById(R.id.emt_ll);
        listFl = (FrameLayout) this.findViewById(R.id.list_fl);

        if (firmList == null || firmList.size() == 0) {
            emtLl.setVisibility(View.VISIBLE);
            listFl.setVisibility(View.GONE);
        } else {
            listFl.setVisibility(View.VISIBLE);
            emtLl.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the adapter rather than firmList, so a tap during a search yields
        // the filtered firm at that position.
        Firm firm = ((Firm) parent.getAdapter().getItem(position));
        if (isFromCard) {
            //跳转到添加客户页面
            Intent intent = new Intent(context, CustomerEditActivity.class);
            intent.putExtra("firmId", firm.id);
            intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
            intent.putExtra("bellatro.intent.action.IS_DEIT", true);
            intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
            startActivity(intent);
            setResult(RESULT_OK);

        } else {
            //返回数据 跳转客户的时候需要
            Intent data = new Intent();
            data.putExtra("firm", firm);
            setResult(RESULT_OK, data);
        }
        // The keyboard is hidden before finish so it does not stay open over the previous screen.
        getHelper().hideSoftInput(editSearch);
        finish();
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView listView, View header, int itemPosition, long headerId) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView listView, View header, int offset) {

    }


    /**
     * Sorts the given list in place with NameComparator; initData calls it on firmList.
     */
    @Override
    protected <T> void sort(List<T> ts) {
        Collections.sort(ts, new NameComparator());
    }

    /**
     * Orders items by the first two characters of their name, converted through PinyinUtil and
     * upper-cased, so later characters never count. Only t1's type is checked and t2 is cast the
     * same way, so both items must be of one class. Other classes compare equal and keep their
     * order, because Collections.sort is stable.
     */
    private class NameComparator<T> implements Comparator<T> {
        @Override
        public int compare(T t1, T t2) {
            String name1 = null, name2 = null;
            if (t1 instanceof Contacts) {
                Contacts c1 = (Contacts) t1;
                Contacts c2 = (Contacts) t2;
                name1 = c1.getFullName();
                name2 = c2.getFullName();
            } else if (t1 instanceof BizCard) {
                BizCard bc1 = (BizCard) t1;
                BizCard bc2 = (BizCard) t2;
                name1 = bc1.getFullName();
                name2 = bc2.getFullName();
            } else if (t1 instanceof Opportunity) {
                Opportunity op1 = (Opportunity) t1;
                Opportunity op2 = (Opportunity) t2;
                name1 = op1.getFullName();
                name2 = op2.getFullName();
            } else if (t1 instanceof Firm) {
                Firm op1 = (Firm) t1;
                Firm op2 = (Firm) t2;
                name1 = op1.getCompanyName();
                name2 = op2.getCompanyName();
            } else {
                return 0;
            }
            // Null names become empty strings, so the length checks and substring calls below
            // cannot throw.
            if (name1 == null) {
                name1 = "";
            }
            if (name2 == null) {
                name2 = "";
            }
            // Caps each name at two characters and leaves lengths 0 and 1 as they are. Example:
            // "ab1" and "ab2" both become "ab" before conversion and compare equal.
            int name1Length = name1.length();
            int name2Length = name2.length();
            if (name1Length > 1) {
                name1Length = 2;
            }
            name1 = name1.substring(0, name1Length);
            if (name2Length > 1) {
                name2Length = 2;
            }
            name2 = name2.substring(0, name2Length);
            // Locale.US keeps the upper-casing independent of the device locale.
            name1 = PinyinUtil.getPinyin(name1).toUpperCase(Locale.US);
            name2 = PinyinUtil.getPinyin(name2).toUpperCase(Locale.US);
            return name1.compareTo(name2);
        }

    }

}
