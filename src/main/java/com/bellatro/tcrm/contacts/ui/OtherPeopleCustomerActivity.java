/*
 * Shows another contact's customers in a sticky-header list with a side index bar. init reads that
 * contact from the launching intent, requests its customers by id with this activity as the
 * callback, shows a loading dialog and adds a floating letter overlay to the window. initView then
 * binds the adapter to the still-empty mContactList, so the empty layout shows at first. On a
 * successful response the customers are sorted, copied into that same list and the adapter is
 * notified. onDestroy removes the overlay that init added.
 */
package com.bellatro.tcrm.contacts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.adapter.OthersContactsAdapter;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OtherPeopleCustomerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener, HttpCallback {
	private StickyListHeadersListView mContactsView;
	private OthersContactsAdapter mContactsAdapter;
	private WindowManager windowManager;
	private SideBar mIndexBar;
	private TextView mDialogText;
	/**
	 * Read from the intent extra in init; its full name fills the title and its id keys the remote
	 * request.
	 */
	private Contacts mContacts;
	private String path;
	private MeScene meScence;
	private JTHttpProxy proxy;

	/**
	 * The adapter is built with this list object, so responses refill it in place rather than
	 * replacing it.
	 */
	private List<Customer> mContactList = new ArrayList<Customer>();

	private ContactsScene mScene;
	private FrameLayout contentLayout;
	private LinearLayout emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first: initView reads mContacts for the title and hands mDialogText to the
		// index bar, and both are set in init.
		init();
		initView();
	}

	private void initView() {
		setHeaderTitle(getString(R.string.somebodys_customer,
				mContacts.getFullName()));
		setHeaderLeftButtonAsBack();
		contentLayout = (FrameLayout) findViewById(R.id.other_content_layout);
		emptyLayout = (LinearLayout) findViewById(R.id.other_empty_layout);
		mContactsView = (StickyListHeadersListView) findViewById(R.id.other_contacts);
		mContactsAdapter = new OthersContactsAdapter(this, mContactList);
		// 添加事件监听器
		mContactsView.setOnStickyHeaderChangedListener(this);
		mContactsView.setOnStickyHeaderOffsetChangedListener(this);
		mContactsView.setDrawingListUnderStickyHeader(true);
		mContactsView.setAreHeadersSticky(true);
		mContactsView.setAdapter(mContactsAdapter);
		mContactsView.setOnItemClickListener(this);
		mIndexBar = (SideBar) findViewById(R.id.other_sideBar);
		mIndexBar.setTextView(mDialogText);
		mIndexBar.setListView(mContactsView.getWrappedList());
		// The cast requires the wrapped list's adapter to implement SectionIndexer, so the bar can
		// map a touched letter to a list position.
		mIndexBar
				.setSectionIndexter((SectionIndexer) mContactsView
						.getWrappedList().getAdapter());
		// mContactList is still empty here, so this shows the empty layout until a response
		// arrives.
		refreshUI(mContactList);
	}

	private void init() {
		mContacts = getIntent().getParcelableExtra(
				"bellatro.intent.extra.CONTACT");
		proxy = new JTHttpProxy(this);
		meScence = new MeScene(this);
		mScene = ContactsScene.getInstance(this);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The overlay takes no touches or focus, so taps pass through it to the list beneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mScene.getContactFromRemoteById(mContacts.id, this);
		getHelper().showSimpleLoadDialog();
		mDialogText = (TextView) View.inflate(this,
				R.layout.list_position, null);
		// Kept invisible until the index bar uses it to show the touched letter.
		mDialogText.setVisibility(View.INVISIBLE);
		windowManager.addView(mDialogText, lp);
	}

	private void refreshUI(List<Customer> contacts) {
		// Both a null list and a list of size zero count as empty.
		boolean isEmpty = contacts == null || contacts.size() <= 0;
		if (isEmpty) {
			emptyLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void showIndexBar(boolean isShow) {
		mIndexBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	@Override
	protected int getLayoutResource() {
		return R.layout.other_contacts_fragment;
	}

	
	@Override
	public int getRequestId() {
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(PermissionFunc.hasCustomerViewPermission(true)){
			// The item comes from the parent's own adapter at the clicked position.
			Customer contact = (Customer) parent.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.setClass(this, CustomerEditActivity.class);
			// Opens the customer with the edit flag false and the other-person flag true.
			intent.putExtra("bellatro.intent.action.IS_DEIT", false);
			intent.putExtra("bellatro.intent.extra.CONTACT", contact); 
			intent.putExtra("bellatro.intent.action.CUS_OTHER", true); 
			startActivityWithSlide(intent);
		}

	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStickyHeaderChanged(StickyListHeadersListView l,
			View header, int itemPosition, long headerId) {
		// A newly stuck header starts fully opaque, undoing any fade left from the previous
		// header.
		header.setAlpha(1);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
			View header, int offset) {
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Fades the header by how far it is offset; for example an offset of 20 on a 40-pixel
			// header gives 1 - 0.5 = 0.5.
			header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
		}
	}

	@Override
	public void onFinish(int requestId) {

	}

	@Override
	public void onHttpSuccess(int requestId,
			HttpResponseBaseInfo responseContent) {
		getHelper().dismissSimpleLoadDialog();
		// When the response reports failure nothing changes: the list and empty or content layout
		// stay as they were, with only the dialog closed.
		if (responseContent.isSuccess()) {
			ArrayList<Customer> customers = mScene
					.getCustomerSuccess(responseContent);
			sort(customers);
			mContactList.clear();
			mContactList.addAll(customers);
			// Visibility is recomputed from the new contents before the adapter redraws.
			refreshUI(mContactList);
			mContactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error,
			HttpResponseBaseInfo responseContent) {
		// Failure only closes the loading dialog; the empty layout stays shown.
		getHelper().dismissSimpleLoadDialog();
	}

	@Override
	protected void onDestroy() {
		// The overlay is removed only when both were set up, which init does before adding it.
		if (windowManager != null && mDialogText != null) {
			windowManager.removeView(mDialogText);
		}
		super.onDestroy();
	}
}
