/*
 * Lists the firms that belong to the user's team through getTeamFirms, loads them in pages as the
 * user scrolls, and opens a firm's detail on tap. onCreate places a letter overlay in the window,
 * takes the permitted member ids from PermissionScene as the first filter and requests page 1.
 * Each TeamFirmsHttpCallback appends its page to firmList, which TeamFirmAdapter shares, switches
 * between the list and empty views, and clears the loading state in onFinish. The filter button
 * opens IndexChooseActivity, and its OK result swaps in the chosen member ids and reloads from
 * page 1.
 */
package com.bellatro.tcrm.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.adapter.TeamFirmAdapter;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.OtherFirmDetailActivity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.permission.ui.IndexChooseActivity;
import com.bellatro.tcrm.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TeamFirmActivity extends BaseActivity implements StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener, AdapterView.OnItemClickListener {

    private TextView mTvEmpty;
    private ViewGroup viewEmpty, viewList;

    private View v;
    private Context context;
    /**
     * Request code used when opening the filter screen and checked when its result arrives.
     */
    private final int REQUEST_CODE_TEAM_CONTACTS_CHOOSE_MEMBER = 0;
    /**
     * Backing list of TeamFirmAdapter; callbacks change it in place and then notify the adapter.
     */
    private List<Firm> firmList = new ArrayList<Firm>();

    private TeamFirmAdapter mAdapter;
    private StickyListHeadersListView mListView;
    private TextView mDialogText;
    private WindowManager windowManager;
    private SideBar mIndexBar;

    private ContactsScene mContactsScene;
    /**
     * Last filter picks, passed back to IndexChooseActivity so it opens with them selected.
     */
    private ArrayList<Member> mMemBers = new ArrayList<Member>();
    private ArrayList<Department> mDepts = new ArrayList<Department>();
    /**
     * Member ids sent with every page request; onActivityResult clears and refills this same list.
     */
    private List<String> mSelectUids;

    /**
     * Next page to ask for, 1-based; the scroll listener raises it and a failed callback may lower
     * it.
     */
    private int mPageNo = 1;
    private static final int PAGE_SIZE = 20;

    /**
     * True while the bottom row is visible, kept up to date by onScroll.
     */
    private boolean mIsLastRow = false;
    /**
     * Blocks a second page request while one is still running; cleared in onFinish.
     */
    private boolean mIsLoading = false;
    /**
     * Becomes true on an empty page and stops paging until the filter resets it.
     */
    private boolean mNoData = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_choose_firm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The overlay ignores touch and focus so the list underneath still gets them, and is drawn
        // with a translucent pixel format.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mDialogText = (TextView) View.inflate(this, R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        windowManager.addView(mDialogText, lp);
        // Starting filter is every member id the user has permission for.
        mSelectUids = PermissionScene.getInstance(this).getAllPermissionMemberUids();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Checks both for null before removing the overlay that onCreate added to the window.
        if (windowManager != null && mDialogText != null) {
            windowManager.removeView(mDialogText);
        }
        super.onDestroy();
    }

    private void initView() {
        this.setHeaderTitle(R.string.team_firm);
        this.setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.filter_btn);
        mListView = (StickyListHeadersListView) this.findViewById(R.id.list);
        viewEmpty = (ViewGroup) this.findViewById(R.id.emt_ll);
        mTvEmpty = (TextView) this.findViewById(R.id.textView1);
        mTvEmpty.setText(R.string.no_team_contacts);
        viewList = (ViewGroup) this.findViewById(R.id.list_fl);
        mListView.setOnItemClickListener(this);
        mListView.setOnStickyHeaderChangedListener(this);
        mListView.setOnStickyHeaderOffsetChangedListener(this);
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mListView.setOnScrollListener(onScrollListener);

        mAdapter = new TeamFirmAdapter(this, firmList);
        mListView.setAdapter(mAdapter);

        mIndexBar = (SideBar) this.findViewById(R.id.sideBar);
        // The side index and search box are hidden, though the index is still linked to the
        // wrapped list and its adapter as a SectionIndexer.
        mIndexBar.setVisibility(View.GONE);
        mIndexBar.setTextView(mDialogText);
        mIndexBar.setListView(mListView.getWrappedList());
        mIndexBar.setSectionIndexter((SectionIndexer) mListView.getWrappedList().getAdapter());
        v = this.findViewById(R.id.top_search);
        v.setVisibility(View.GONE);
    }

    private void loadData() {
        if (mContactsScene == null) {
            mContactsScene = ContactsScene.getInstance(context);
        }
        // Paired with the dismiss in onFinish, which runs for this request whatever its outcome.
        getHelper().showSimpleLoadDialog();
        mIsLoading = true;
        mContactsScene.getTeamFirms(mSelectUids, mPageNo, new TeamFirmsHttpCallback());
    }

    private class TeamFirmsHttpCallback extends BaseHttpCallBack {

        /**
         * Captures the page this callback asked for when it was built, because mPageNo can change
         * before the reply arrives, e.g. when a filter result resets it to 1.
         */
        private final int mRequestPageNo = mPageNo;
        private boolean mSucceeded = false;

        public TeamFirmsHttpCallback() {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            mSucceeded = true;
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            // A null or empty parse is treated the same as an empty page.
            List<Firm> fs = new Gson().fromJson(info.getData(), new TypeToken<List<Firm>>() {
            }.getType());

            // When page 1 is current the whole list is replaced; later pages add to its end.
            if (mPageNo == 1) {
                firmList.clear();
            }
            if (fs != null && fs.size() > 0) {
                viewEmpty.setVisibility(View.GONE);
                viewList.setVisibility(View.VISIBLE);
                firmList.addAll(fs);
                mAdapter.notifyDataSetChanged();
            } else {
                // No rows ends paging; the empty view appears only if firmList has nothing from
                // earlier pages.
                mNoData = true;
                if (firmList.isEmpty()) {
                    viewEmpty.setVisibility(View.VISIBLE);
                    viewList.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            getHelper().dismissSimpleLoadDialog();
            // Lowers mPageNo only when this request failed, was above page 1, and mPageNo still
            // equals it; e.g. page 3 fails while mPageNo is 3 gives 2, but if a filter reset
            // mPageNo to 1 meanwhile it stays 1.
            if (!mSucceeded && mRequestPageNo > 1 && mPageNo == mRequestPageNo) {
                mPageNo--;
            }
            mIsLoading = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Firm firm = (Firm) parent.getAdapter().getItem(position);
        Intent intent = new Intent(context, OtherFirmDetailActivity.class);
        intent.putExtra("bellatro.intent.extra.CONTACT", firm);
        startActivityWithSlide(intent);
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK keeps the current filter and rows.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == REQUEST_CODE_TEAM_CONTACTS_CHOOSE_MEMBER) {
                    mMemBers = data.getParcelableArrayListExtra("extra_member_array");
                    mDepts = data.getParcelableArrayListExtra("extra_dept_array");
                    // The chosen members' ids replace the old filter in place; departments are
                    // stored only to reopen the filter screen with them.
                    mSelectUids.clear();
                    for (Member m : mMemBers) {
                        mSelectUids.add(m.id);
                    }
                    // Back to page 1 with paging allowed again, so the reload's success clears
                    // firmList before adding rows.
                    mPageNo = 1;
                    mNoData = false;
                    loadData();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onHeaderRightClick() {
        Intent intentChoose = new Intent(this, IndexChooseActivity.class);
        intentChoose.putParcelableArrayListExtra("extra_member_array", mMemBers);
        intentChoose.putParcelableArrayListExtra("extra_dept_array", mDepts);
        startSlideActivityResult(intentChoose, REQUEST_CODE_TEAM_CONTACTS_CHOOSE_MEMBER);
    }

    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fetches the next page when scrolling comes to rest at the bottom, nothing is loading
            // and no empty page has been seen.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mIsLastRow && !mIsLoading && !mNoData) {
                mPageNo++;
                loadData();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // E.g. 10 + 8 >= 18 rows marks the bottom as reached; with 0 rows it stays false, so
            // an empty list never pages.
            if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
                mIsLastRow = true;
            } else {
                mIsLastRow = false;
            }
        }
    };
}
