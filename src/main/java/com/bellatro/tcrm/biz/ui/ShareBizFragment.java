/*
 * Shows the business opportunities shared with the user as a filterable pull-to-refresh list.
 * onCreate registers on the event bus and builds the scenes and a default filter. onCreateView
 * starts loadBizs and then initView. The HTTP callback parses each record into a Biz, attaches its
 * products and appends it to mAllBizs. filterBiz then rebuilds mFilterBizs from mAllBizs, sorts
 * it, hands it to the adapter and refreshes the header. The filter screen's result and edit events
 * on the bus feed back into the same lists.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseFragment;
import com.bellatro.tcrm.biz.adapter.ShareBizAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizComparator;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.ui.BizFilterActivity.FilterFactor;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.product.scenes.ProductScene;
import com.bellatro.tcrm.utils.GsonUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareBizFragment extends BaseFragment implements OnItemClickListener {

	private TextView shaiXuan;

	private FilterFactor mFilterFactor;
	
	/**
	 * Request code for the filter screen; onActivityResult matches on it to pick up the returned
	 * FilterFactor.
	 */
	private static final int RESQUET_CODE_FOR_FILTER = 102;
	@SuppressWarnings("unused")
	private static final int CONTACTS_MENU_GROUP_ID = 101;
	
	private ShareBizAdapter mBizAdapter;

	private PullToRefreshListView mListView;

	/**
	 * Unfiltered result of the last load; loadBizs clears it and the HTTP callback refills it.
	 */
	private ArrayList<Biz> mAllBizs = new ArrayList<Biz>(); // 全部商机

	/**
	 * The list the adapter displays, always rebuilt by filterBiz from mAllBizs.
	 */
	private ArrayList<Biz> mFilterBizs = new ArrayList<Biz>();

	private ProductScene productScene; // 产品

	private TextView bizGroup; // 筛选条件显示

	private BizScene mScene;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The bus registration here is undone in onDestroy, so the fragment receives events for its
	 * whole lifetime.
	 */
	private void init() {
		// 注册fragment的订阅者
		NoteApplication.bus.register(this);
		mScene = new BizScene(mActivity);
		productScene = new ProductScene(mActivity);
		mFilterFactor = new FilterFactor(FilterFactor.TIME_RANGE_ALL, false, getActivity());
	}

	private void loadBizs() {
		mAllBizs.clear();
		mScene.getSharedBizList(new ShareBizHttpCallBack(mActivity));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// loadBizs runs before initView, but the response callback writes to bizGroup, mBizAdapter
		// and mListView, so it relies on initView having set them by the time it arrives.
		View view = inflater.inflate(R.layout.share_bizfragment, container, false);
		loadBizs();
		initView(view);
		return view;
	}

	private void initView(View view) {
		mBizAdapter = new ShareBizAdapter(mActivity, mFilterBizs);
		mListView = (PullToRefreshListView) view.findViewById(R.id.bizs_share_list);
		bizGroup = (TextView) view.findViewById(R.id.share_biz_group);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mBizAdapter);
		// The context menu registered here only opens when the long-click listener below returns
		// false.
		registerForContextMenu(mListView);
		ListView actualListView = mListView.getRefreshableView();
        actualListView.setAdapter(mBizAdapter);
		// Returning true consumes the long click, so a user without delete permission never
		// reaches the context menu.
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(!PermissionFunc.hasBusinessDelPermission(true))
					return true;
				return false;
			}
		});
		
		// The header is the filter description plus the visible count, for example "全部时间+全部状态(0)"
		// before any data arrives.
		bizGroup.setText(getTopShowInfo() + "(" + mFilterBizs.size() + ")");
		
		shaiXuan = (TextView) view.findViewById(R.id.biz_shaixuan);
		shaiXuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BizFilterActivity.class);
				intent.putExtra("bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR",mFilterFactor);
				intent.putExtra("SWITCHTYPE", 1);
				mActivity.startActivityForResult(intent, RESQUET_CODE_FOR_FILTER);
			}
		});
		
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadBizs();
			}
		});
		
		TextView tv = new TextView(mActivity);
		tv.setText(getString(R.string.no_sharebiz_yet));
		tv.setTextColor(getResources().getColor(R.color.gray));
		tv.setGravity(Gravity.CENTER);

		mListView.setEmptyView(tv);
	}
	
	/**
	 * A non-null state replaces the filter with "all time" and that single state; null keeps the
	 * current time and importance settings but restores the default state ids.
	 */
	public void setFilter(BizState state){
		int[] bizStateIds = FilterFactor.getDefaultBizStateIds(getActivity());
		if(state != null){
			int code = state.getCode();
			// Zeroing every entry, including the flag at index 0, switches off "all states"
			// because filterBiz only treats -1 there as "all". Then only the slot equal to the
			// code is filled, so code 3 gives [0,0,0,3,...]. The code must be smaller than the
			// array length.
			for(int i =0 ; i <bizStateIds.length;i++){
				bizStateIds[i] = 0;
			}
			bizStateIds[0] = 0;
			bizStateIds[code] = code;
			mFilterFactor = new FilterFactor(FilterFactor.TIME_RANGE_ALL, false, getActivity());
			mFilterFactor.setBizStateIds(bizStateIds);
		}else{
			mFilterFactor.setBizStateIds(bizStateIds);
		}
		filterBiz();
	}

	/**
	 * Each filter removes entries from mFilterBizs while iterating over the temp snapshot, so the
	 * list being iterated is never changed. After each step the snapshot is re-synced.
	 */
	private void filterBiz() {
		mFilterBizs.clear();
		mFilterBizs.addAll(mAllBizs);
		List<Biz> temp = new ArrayList<Biz>();
		temp.addAll(mFilterBizs);
		// 获取时间过滤范围
		long[] period = mFilterFactor.getPeriod();
		// The time filter only applies when both bounds are non-zero. The range is inclusive, so a
		// Biz updated exactly at period[1] is kept.
		if (period[0] != 0 && period[1] != 0) {
			for (Biz biz : temp) {
				if (biz.updateTime < period[0] || biz.updateTime > period[1]) {
					mFilterBizs.remove(biz);
				}
			}
			temp.clear();
			temp.addAll(mFilterBizs);
		}
		// 获取商机状态过滤
		AppConfig appConfig = AppConfig.getInstance(mActivity);
		SparseArray<BizState> mBizStates = appConfig.getBizStateSparaseArray();
		int[] bizStates = mFilterFactor.getBizStateIds();
		// A flag of -1 at index 0 means every state is allowed and this step is skipped.
		if (bizStates[0] != -1) { // 非全部状态
			for (Biz biz : temp) {
				int bizStateId = biz.getBizState();
				if (!containsBizStateId(bizStates, bizStateId)) {
					mFilterBizs.remove(biz);
				}
			}
			temp.clear();
			temp.addAll(mFilterBizs);
		}
		// 获取重要商机过滤
		boolean isImportant = mFilterFactor.isImportant();
		if (isImportant) {
			for (Biz biz : temp) {
				if (!biz.isImportant()) {
					mFilterBizs.remove(biz);
				}
			}
		}

		// Sorting after filtering means the adapter always receives the list in BizComparator
		// order.
		Collections.sort(mFilterBizs, new BizComparator());

		mBizAdapter.setBizs(mFilterBizs);

		bizGroup.setText(getTopShowInfo() + "(" + mFilterBizs.size() + ")");
	}

	/**
	 * Builds labels such as "本月+A、B+重点" from the time range, the names of the selected states, and
	 * the important and shared flags.
	 */
	private String getTopShowInfo() {
		String topInfo = "";
		int typeTime = mFilterFactor.getTimeRange();
		switch (typeTime) {
		case FilterFactor.TIME_RANGE_ALL:
			topInfo += "全部时间";
			break;
		case FilterFactor.TIME_RANGE_MONTH:
			topInfo += "本月";
			break;
		case FilterFactor.TIME_RANGE_QUARTER:
			topInfo += "本季度";
			break;
		case FilterFactor.TIME_RANGE_YEAR:
			topInfo += "本年";
			break;
		case FilterFactor.TIME_RANGE_CUSTOM:
			topInfo += "自定义时间";
			break;
		default:
			break;
		}
		int[] bizStates = mFilterFactor.getBizStateIds();
		if (bizStates.length > 0) {
			topInfo += "+";
			AppConfig appConfig = AppConfig.getInstance(mActivity);
			SparseArray<BizState> mBizState = appConfig.getBizStateSparaseArray();
			if (bizStates[0] != -1) {
				// Ids with no entry in the state table are skipped silently. The trailing "、" left
				// by the last name is trimmed afterwards.
				for (int i = 0; i < bizStates.length; i++) {
					BizState bzs = mBizState.get(bizStates[i]);
					if (bzs != null) {
						topInfo += bzs.getName() + "、";
					}
				}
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
		if(mFilterFactor.isShared()){
			topInfo += "+共享";
		}

		return topInfo;
	}

	/**
	 * Index 0 holds the "all states" flag, not a state id, so the search starts at 1.
	 */
	private boolean containsBizStateId(int[] container, int value) {
		for (int i = 1; i < container.length; i++) { // 第一项为标记位，跳过
			if (container[i] == value)
				return true;
		}
		return false;
	}

	/**
	 * The whole FilterFactor is replaced by the returned one, and the list is re-filtered from
	 * mAllBizs without a new request.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESQUET_CODE_FOR_FILTER:
			if (resultCode == Activity.RESULT_OK) {
				mFilterFactor = (FilterFactor) data.getSerializableExtra(Intent.EXTRA_RETURN_RESULT);
				filterBiz();
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(PermissionFunc.hasBusinessViewPermission(true)){
			// The Biz is read from the row view's tag rather than looked up by position, so it
			// matches the row that was tapped.
			Biz biz = (Biz) view.getTag(R.id.tag_data);
			JTIntent intent = new JTIntent(mActivity, BizDetailActivity.class);
			intent.putExtra("extra_is_from_share_biz_list", true);
			intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
			intent.putExtra("isOneSelf", false);
			intent.putExtra("isShare", true);
			startSlideActivity(intent);
		}
	}
	
	/**
	 * Returns the live field, not a copy, so callers see later reloads and can change the list.
	 */
	public ArrayList<Biz> getShareBizs(){
		return mAllBizs;
	}
	
	/**
	 * Pairs the comma-separated productIds and productNums by index. For example, "p1,p2" with "3"
	 * sets p1's size to 3 and leaves p2's size unchanged. Ids that queryProduct cannot find are
	 * dropped.
	 */
	private void addBizProducts(JSONObject jsonObj, Biz biz) {
		if (jsonObj.optString("productIds")==null||jsonObj.optString("productNums")==null) {
			return;
		}
		String productIds_json = jsonObj.optString("productIds");

		String productNums_json = jsonObj.optString("productNums");
		long syncTime = System.currentTimeMillis();
		if (!TextUtils.isEmpty(productIds_json)) {
			String[] cIdArray = productIds_json.split(",");
			String[] cNumArray = productNums_json.split(",");
			ArrayList<Product> products = new ArrayList<Product>();
			for (int i = 0; i < cIdArray.length; i++) {
				Product product = productScene.queryProduct(cIdArray[i]);
				if (product != null) {
					if (i < cNumArray.length) {
						try {
							// A malformed count is logged and the product is still added with its
							// previous size.
							product.setSize(Integer.parseInt(cNumArray[i])); // 产品数量
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// Every product from one record gets the same sync timestamp.
					product.syncTime = syncTime;
					products.add(product);
				}
			}
			biz.setProducts(products);
		}
	}
	
	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.Biz_Edit_Event) {
			Object obj = event.getData();
			// Only mFilterBizs is updated, and only its first entry with a matching id. mAllBizs
			// keeps the old object, so the next filterBiz call shows the old object again.
			if (obj != null && obj instanceof Biz) {
				Biz newBiz = (Biz) obj;
				// 更新当前列表
				ArrayList<Biz> tempBizs = new ArrayList<Biz>(mFilterBizs);
				for (int i = 0; i < tempBizs.size(); i++) {
					if (tempBizs.get(i).id.equals(newBiz.id)) {
						mFilterBizs.set(i, newBiz);
						mBizAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			return;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		NoteApplication.bus.unregister(this);
	}
	
	private class ShareBizHttpCallBack extends BaseHttpCallBack {

		public ShareBizHttpCallBack(Context context) {
			super(context);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			String data = info.getData();
			if(data != null){
				List<Biz> tempBizs = new ArrayList<Biz>();
				JSONArray jsonArray;
				try {
					// If a JSONException occurs part way through, the records parsed before it are
					// still appended below.
					jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Biz biz = GsonUtil.json2obj(jsonObject.toString(), Biz.class);
						addBizProducts(jsonObject,biz);
						tempBizs.add(biz);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Appends rather than replaces; loadBizs has already cleared mAllBizs before the
				// request.
				if (tempBizs != null)
					mAllBizs.addAll(tempBizs);
				
				// This sets the header with the old count; filterBiz sets it again right after
				// with the new count.
				bizGroup.setText(getTopShowInfo() + "(" + mFilterBizs.size() + ")");
				filterBiz();
				
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent){
			super.onHttpFailtrue(requestId, error, responseContent);
		}
		
		@Override
		public void onFinish(int requestId) {
			
			// Closes the loading dialog and stops the pull-to-refresh spinner once the request
			// finishes.
			getHelper().dismissSimpleLoadDialog();
			
			// 刷新控件
			mListView.onRefreshComplete();
			
			super.onFinish(requestId);
		}
	}
	
}
