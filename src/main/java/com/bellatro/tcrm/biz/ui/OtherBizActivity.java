/*
 * Shows the business records of one contact, passed in the launching intent, in a sticky-header
 * list sorted by business state. onCreate registers with the application bus, requests that
 * contact's records by id with this activity as the HTTP callback, and builds the list.
 * onHttpSuccess parses the JSON array into bizs, attaches products, and copies the sorted result
 * into mFilterBizs. A time range picked in TimeScreenActivity narrows mFilterBizs, which the
 * adapter then shows, while bizs keeps the full set. Edit events from the bus swap the matching
 * record in both lists, and onDestroy unregisters from the bus.
 */
package com.bellatro.tcrm.biz.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.OtherBizAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.RequestIds;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OtherBizActivity extends BaseActivity implements AdapterView.OnItemClickListener,
	StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
	StickyListHeadersListView.OnStickyHeaderChangedListener, HttpCallback {

	protected StickyListHeadersListView mBizs;
	private OtherBizAdapter mBizAdapter;
	/**
	 * Full list from the server. The adapter is built over it, and refreshUI decides emptiness
	 * from its size rather than from the filtered list.
	 */
	private List<Biz> bizs;
	private Contacts mContacts;
	/**
	 * Set through RequestIds.setUid just before the others-business request is sent.
	 */
	private static final int REQUEST_ID_OTHER_PEOPLES_BUSINESS = 11;
	private Gson mGson;
	private JsonParser mParser;
	private List<FollowRecord> records;
	/**
	 * Request code for TimeScreenActivity, matched in onActivityResult.
	 */
	private static final int REQUEST_ID_TIME_SELECT = 78;
	private Context context;

	private Biz biz;

	/**
	 * The subset of bizs inside the chosen time range, which is handed to the adapter after
	 * filtering. It is reset to a copy of bizs after each load.
	 */
	private List<Biz> mFilterBizs = new ArrayList<Biz>();

	/**
	 * Made visible only when a time filter leaves no records.
	 */
	private View mTvNoRelatedBizFound;

	private LinearLayout contentLayout;
	private LinearLayout emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = OtherBizActivity.this;
		NoteApplication.bus.register(this);
		init();
		initView();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.orther_biz_fragment;
	}

	private void init() {
		// Precondition: the intent must carry the contact extra, or mContacts.id below throws
		// NullPointerException.
		mContacts = getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT");
		bizs = new ArrayList<Biz>();
		// Set before getOthersBizByUid because the request is issued on the next lines.
		RequestIds.setUid(REQUEST_ID_OTHER_PEOPLES_BUSINESS);
		BizScene scene = new BizScene(this);
		scene.getOthersBizByUid(mContacts.id, this);
		mGson = new Gson();
		mParser = new JsonParser();
		records = new ArrayList<FollowRecord>();
		// The dialog is dismissed in onHttpSuccess or in onHttpFailtrue.
		getHelper().showSimpleLoadDialog();
	}

	private void initView() {
		setHeaderTitle(mContacts.getFullName() + "的业务");
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.time_screen);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

		mTvNoRelatedBizFound = findViewById(R.id.tvNoRelatedBizFound);
		mBizs = (StickyListHeadersListView) findViewById(R.id.bizs_list);
		mBizAdapter = new OtherBizAdapter(this, bizs);

		mBizs.setOnItemClickListener(this);
		mBizs.setOnStickyHeaderChangedListener(this);
		mBizs.setOnStickyHeaderOffsetChangedListener(this);
		mBizs.setDrawingListUnderStickyHeader(true);
		mBizs.setAreHeadersSticky(true);
		mBizs.setAdapter(mBizAdapter);
		mBizs.setOnItemClickListener(this);
		// Runs before any data arrives, so the empty layout shows first until onHttpSuccess calls
		// refreshUI again.
		refreshUI();
	}

	/**
	 * Because this checks bizs, a filter that matches nothing still shows the content layout, and
	 * mTvNoRelatedBizFound covers that case.
	 */
	private void refreshUI() {
		if (bizs.size() > 0) {
			toggleEmptyLayout(false);
		} else {
			toggleEmptyLayout(true);
		}

		mBizAdapter.notifyDataSetChanged();
	}

	private void toggleEmptyLayout(boolean show) {
		emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onHeaderRightClick() {
		Intent intent = new Intent(this, TimeScreenActivity.class);
		startActivityForResult(intent, REQUEST_ID_TIME_SELECT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ID_TIME_SELECT:
				// A missing extra reads as 0, which filterBiz treats as no range, so every record
				// is kept.
				long startTime = data.getLongExtra("select_start_time", 0);
				long endTime = data.getLongExtra("select_end_time", 0);
				Log.d("******startTime", startTime + "");
				Log.d("******endTime", endTime + "");
				filterBiz(startTime, endTime);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 进行时间筛选
	 */
	private void filterBiz(long startTime, long endTime) {
		if (mBizAdapter != null) {
			mFilterBizs.clear();
			mFilterBizs.addAll(bizs);
			// Both bounds must be nonzero, and the range is inclusive. For example, with start
			// 1000 and end 2000, updateTime 2000 is kept and 2001 is removed.
			if (startTime != 0 && endTime != 0) {
				// Iterates bizs while removing from the separate copy mFilterBizs, so the removals
				// do not disturb the loop.
				for (Biz biz : bizs) {
					if (biz.updateTime < startTime || biz.updateTime > endTime) {
						mFilterBizs.remove(biz);
					}
				}
			}
			// Re-sorts by state because the filtered copy is then handed straight to the adapter.
			Collections.sort(mFilterBizs, new BizComparator());
			mBizAdapter.setBizs(mFilterBizs);
			if (mFilterBizs.size() <= 0) {
				mTvNoRelatedBizFound.setVisibility(View.VISIBLE);
			} else {
				mTvNoRelatedBizFound.setVisibility(View.GONE);
			}
			refreshUI();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (PermissionFunc.hasBusinessViewPermission(true)) {
			biz = (Biz) parent.getAdapter().getItem(position);
			Intent intent = new Intent(this, BizDetailActivity.class);
			intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
			intent.putExtra("isOneSelf", false);
			intent.putExtra("extra_ortherbiz_chagername", mContacts.getFullName());
			intent.putExtra("isShare", true);
			startActivityWithSlide(intent);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
		// Restores full opacity when a new header sticks, undoing any fade set by the offset
		// listener.
		header.setAlpha(1);
	}

	@Override
	@SuppressLint("NewApi")
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
		// setAlpha needs API 11. The header fades as it is pushed: an offset of 10 on a 40 px
		// header gives an alpha of 1 - 10/40 = 0.75.
		if (Build.VERSION.SDK_INT >= 11) {
			header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
		}
	}

	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		// Unsuccessful responses go to onHttpFailtrue with a null error, so the dialog is still
		// dismissed there.
		if (responseContent.isSuccess()) {
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			String data = info.getData();
			Logger.d("kami", "bizs = " + data);
			Gson gson = new Gson();
			// The data must be a JSON array, and each element becomes one Biz.
			JsonArray jsonArray = mParser.parse(data).getAsJsonArray();

			for (JsonElement element : jsonArray) {
				Biz biz = mGson.fromJson(element, Biz.class);
				// The charger is the contact's full name. The sync state is marked synced because
				// the record comes straight from the server.
				biz.setCharger(mContacts.getFullName());
				addBizProducts(element, biz);
				biz.syncState = SyncState.Synced.getRemark();
				// Appends to bizs, so records from an earlier response are not cleared.
				bizs.add(biz);
			}
			Collections.sort(bizs, new BizComparator());
			mFilterBizs.clear();
			mFilterBizs.addAll(bizs);
			refreshUI();
			getHelper().dismissSimpleLoadDialog();
		} else {
			onHttpFailtrue(requestId, null, responseContent);
		}
	}

	/**
	 * productIds, productNums and productNames are parallel comma-separated strings matched by
	 * index. For example, "a,b" with "2,5" and "X,Y" gives product a of size 2 named X and product
	 * b of size 5 named Y. A missing or unparseable count leaves the size unset, and all products
	 * share one syncTime.
	 */
	private void addBizProducts(JsonElement element, Biz biz) {
		// Ids and counts must both be present, while names are optional.
		if (element.getAsJsonObject().get("productIds") != null
				&& element.getAsJsonObject().get("productNums") != null) {
			String productIds_json = element.getAsJsonObject().get("productIds").getAsString();
			String productNums_json = element.getAsJsonObject().get("productNums").getAsString();
			JsonElement productNames = element.getAsJsonObject().get("productNames");
			String productName_json = productNames != null ? productNames.getAsString() : null;
			Logger.d("kami", "productIds_json = " + productIds_json + ",productNums_json = " + productNums_json);
			long syncTime = System.currentTimeMillis();
			// With an empty id string, setProducts is not called.
			if (!TextUtils.isEmpty(productIds_json)) {
				String[] cIdArray = productIds_json.split(",");
				String[] cNumArray = productNums_json.split(",");
				String[] cNameArray = productName_json != null ? productName_json.split(",") : null;

				ArrayList<Product> products = new ArrayList<Product>();
				for (int i = 0; i < cIdArray.length; i++) {
					Product product = new Product();
					product.id = cIdArray[i];
					// The counts array may be shorter than the ids, and products beyond it get no
					// size.
					if (i < cNumArray.length) {
						try {
							product.setSize(Integer.parseInt(cNumArray[i]));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (cNameArray != null) {
						product.setName(cNameArray[i]);
					}
					product.syncTime = syncTime;
					products.add(product);
				}
				biz.setProducts(products);

			}
		}
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
		getHelper().dismissSimpleLoadDialog();
		// Only unsuccessful responses are inspected, and the first error's message id decides the
		// outcome. An invalid token closes all activities and signs out.
		if (!responseContent.isSuccess()) {
			HttpResponseBaseInfo.Error errorInfo = responseContent.getErrors().get(0);
			String id = errorInfo.getMessgeId();
			if ("user.token.invalid".equals(id)) {
				Toast.makeText(this, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
				getNoteApplication().closeAllActivity();
				MeScene mMeScene = new MeScene(this);
				mMeScene.signOut(this);
			}
		}
	}

	@Override
	public void onFinish(int requestId) {
	}

	@Override
	public int getRequestId() {
		return 0;
	}

	/**
	 * 监听业务更新事件
	 */
	@Subscribe
	public void onBusEvent(BusEvent event) {
		// Replaces the edited biz, matched by id, in the full list and in the displayed list, the
		// latter while iterating over a copy.
		if (event == BusEvent.Biz_Edit_Event) {
			Object obj = event.getData();
			if (obj != null && obj instanceof Biz) {
				Biz newBiz = (Biz) obj;
				// Stops at the first id match. Stored ids are compared with equals, so each must
				// be non-null.
				for (int i = 0; i < bizs.size(); i++) {
					if (bizs.get(i).id.equals(newBiz.id)) {
						bizs.set(i, newBiz);
						break;
					}
				}
				ArrayList<Biz> tempBizs = new ArrayList<Biz>(mFilterBizs);
				for (int i = 0; i < tempBizs.size(); i++) {
					if (tempBizs.get(i).id.equals(newBiz.id)) {
						mFilterBizs.set(i, newBiz);
						// The adapter is refreshed only when the edited biz is in the filtered
						// list.
						mBizAdapter.setBizs(mFilterBizs);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus stops delivering events to this
		// activity.
		NoteApplication.bus.unregister(this);
	};

	/**
	 * 按业务状态排列业务
	 */
	private class BizComparator<T> implements Comparator<T> {

		@Override
		public int compare(T t1, T t2) {
			Biz biz1 = (Biz) t1;
			Biz biz2 = (Biz) t2;
			int status1 = biz1.getBizState();
			int status2 = biz2.getBizState();
			// Ascending by getBizState: states 1 and 3 give -1, so state 1 comes first. Equal
			// states keep their order because Collections.sort is stable.
			return (status1 < status2 ? -1 : (status1 == status2 ? 0 : 1));
		}
	}

}
