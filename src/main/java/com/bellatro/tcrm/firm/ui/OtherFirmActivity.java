/*
 * Lists the firms linked to one contact, taken from the Contacts parcelable in the launching
 * intent, in a sticky-header list with a letter side bar, and opens a detail screen for the tapped
 * firm. onCreate adds a floating letter overlay to the window, and initView wires the list, the
 * adapter and the side bar around the shared firmList. initData then starts the request with the
 * loading dialog up and the empty view shown. OtherFirmHttpCallback fills firmList, reorders it
 * with sort and refreshes the adapter, or keeps the empty view when nothing comes back; onDestroy
 * removes the overlay again.
 */
package com.bellatro.tcrm.firm.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.firm.adapter.ChooseFirmAdapter;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OtherFirmActivity extends BaseActivity implements
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener,
        AdapterView.OnItemClickListener {

    private StickyListHeadersListView mListView;
    private SideBar mIndexBar;
    /**
     * Floating text added straight to the WindowManager rather than to the layout; it starts
     * invisible and is handed to the side bar.
     */
    private TextView mDialogText;
    private WindowManager windowManager;

    private ChooseFirmAdapter mAdapter;
    private Context context;
    private Contacts contacts;
    private ContactsScene scene;
    /**
     * The adapter is built on this same list, so the callback changes it in place and then
     * notifies the adapter instead of replacing it.
     */
    private List<Firm> firmList = new ArrayList<>();
    private ViewGroup viewEmpty;
    private ViewGroup viewList;
    private View topSearchView;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_choose_firm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        contacts = intent.getParcelableExtra("bellatro.intent.extra.CONTACT");
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Wrap-content overlay that can be neither touched nor focused, so touches and key input
        // still reach the activity beneath it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mDialogText = (TextView) View.inflate(this, R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        // The overlay has to exist before initView, because the side bar is given it there.
        windowManager.addView(mDialogText, layoutParams);

        initView();
        initData();
    }

    private void initData() {

        viewEmpty.setVisibility(View.VISIBLE);
        viewList.setVisibility(View.GONE);
        scene = ContactsScene.getInstance(context);
        scene.getOhterFirms(contacts.id,new OtherFirmHttpCallback());
        // Closed again in the callback's onFinish.
        getHelper().showSimpleLoadDialog();
    }

    private void initView() {
        // The contact extra is required; without it this first use throws.
        setHeaderTitle(contacts.getFullName() + "的联系人");
        setHeaderLeftButtonAsBack();
        mListView = (StickyListHeadersListView) findViewById(R.id.list);
        viewEmpty = (ViewGroup) findViewById(R.id.emt_ll);
        viewList = (ViewGroup) findViewById(R.id.list_fl);
        mListView.setOnItemClickListener(this);
        mListView.setOnStickyHeaderChangedListener(this);
        mListView.setOnStickyHeaderOffsetChangedListener(this);
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mAdapter = new ChooseFirmAdapter(this, firmList);
        mListView.setAdapter(mAdapter);

        mIndexBar = (SideBar) findViewById(R.id.sideBar);
        mIndexBar.setTextView(mDialogText);
        mIndexBar.setListView(mListView.getWrappedList());
        // The cast needs the adapter set on the wrapped list to implement SectionIndexer,
        // otherwise it throws ClassCastException.
        mIndexBar.setSectionIndexter((SectionIndexer) mListView.getWrappedList().getAdapter());
        topSearchView = findViewById(R.id.top_search);
        topSearchView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent's adapter for the clicked position rather than from an
        // index into firmList.
        Firm contact = (Firm) parent.getAdapter().getItem(position);
        Intent intent = new Intent(context,OtherFirmDetailActivity.class);
        intent.putExtra("bellatro.intent.extra.CONTACT", contact);
        startActivityWithSlide(intent);
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

    }

    @Override
    protected void onDestroy() {
        // Removes the overlay added in onCreate so the window manager does not keep a view of a
        // destroyed activity.
        if (windowManager != null && mDialogText != null) {
            windowManager.removeView(mDialogText);
        }
        super.onDestroy();
    }

    private class OtherFirmHttpCallback extends BaseHttpCallBack{

        public OtherFirmHttpCallback() {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            List<Firm> firmsTemp =new Gson().fromJson(info.getData(),new TypeToken<List<Firm>>(){}.getType());

            // Gson returns null for empty data, so both null and an empty list keep the empty
            // view.
            if (firmsTemp!=null&&firmsTemp.size() > 0) {
                viewEmpty.setVisibility(View.GONE);
                viewList.setVisibility(View.VISIBLE);
                // Appends rather than replaces; only one request is made per activity, so the list
                // starts empty.
                firmList.addAll(firmsTemp);
                // Reordered before notifyDataSetChanged, so the list is only redrawn in its sorted
                // order.
                sort(firmList);
                mAdapter.notifyDataSetChanged();
            } else {
                viewEmpty.setVisibility(View.VISIBLE);
                viewList.setVisibility(View.GONE);
            }

        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            getHelper().dismissSimpleLoadDialog();
        }
    }
}
