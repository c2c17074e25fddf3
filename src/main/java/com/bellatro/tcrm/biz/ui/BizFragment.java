/*
 * Shows business records loaded from BizScene and narrows them with a FilterFactor on time range,
 * state ids, the important flag and the shared flag. A header shows a summary of the filter and
 * the visible count. mAllBizs holds the full query result, and filterBiz rebuilds mFilterBizs from
 * it, so any reload must refill mAllBizs before filterBiz runs. The filter comes from the
 * "bizState" argument, from setFilter, or from the BizFilterActivity result. Otto bus events
 * trigger reloads or removals, and the context menu deletes a record locally first, then on the
 * server.
 */
package com.bellatro.tcrm.biz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.ui.BaseFragment;
import com.bellatro.tcrm.biz.adapter.BizAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizComparator;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.ui.BizFilterActivity.FilterFactor;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 跟进业务页面
 */
public class BizFragment extends BaseFragment implements
		android.widget.AdapterView.OnItemClickListener {

	private static final String TAG = BizFragment.class.getSimpleName();
	/**
	 * Marks the context menu items added here, so onContextItemSelected can ignore items from
	 * other groups.
	 */
	private static final int CONTACTS_MENU_GROUP_ID = 101;
	/**
	 * Matched in onActivityResult to accept a new FilterFactor from BizFilterActivity.
	 */
	private static final int RESQUET_CODE_FOR_FILTER = 102;

	private BizAdapter mBizAdapter;
	private ListView mListView;
	private BizScene mScene;

	private View mEmptyLayout;
	private View mContentLayout;

	BizState state;
	private View mTvNoRelatedBizFound;
	private TextView bizGroup,shaiXuan;

	/**
	 * Slot 0 of its state-id array is a marker: -1 means any state; otherwise the ids to match are
	 * read from index 1 on.
	 */
	private FilterFactor mFilterFactor;
	/**
	 * Full result of the last query; filterBiz always starts from a copy of this.
	 */
	private List<Biz> mAllBizs = new ArrayList<Biz>();
	/**
	 * The filtered, sorted list the adapter shows; it is cleared and refilled in place, never
	 * replaced.
	 */
	private List<Biz> mFilterBizs = new ArrayList<Biz>();

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * Registers on the bus before anything else so events reach onBusEvent; getArguments() must be
	 * non-null here.
	 */
	private void init(){
		NoteApplication.bus.register(this);
		mScene = new BizScene(mActivity);
		BizState state = getArguments().getParcelable("bizState");
		createFilter(state);
	}
	
	/**
	 * A null query leaves mAllBizs empty; mFilterBizs becomes a sorted but unfiltered copy until
	 * filterBiz runs.
	 */
	private void loadBizs() {
		mAllBizs.clear();
		List<Biz> tempBizs = mScene.queryBizs();
		if (tempBizs != null) {
			mAllBizs.addAll(tempBizs);
		}

		mFilterBizs.clear();
		mFilterBizs.addAll(mAllBizs);
		Collections.sort(mFilterBizs, new BizComparator());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loads before inflating so initView can set the count and empty state from fresh data.
		loadBizs();

		View view = inflater.inflate(R.layout.biz_fragment, container, false);
		// initViews
		initView(view);
		return view;
	}

	private void initView(View v) {
		mBizAdapter = new BizAdapter(mActivity, mFilterBizs);

		mListView = (ListView) v.findViewById(R.id.bizs_list);
		bizGroup = (TextView) v.findViewById(R.id.biz_group);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mBizAdapter);
		// Regist contextMenu
		registerForContextMenu(mListView);

		// Returning true consumes the long click, so the registered context menu does not open.
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Consume the long click (no context menu) without delete permission
						if (!PermissionFunc.hasBusinessDelPermission(true)) {
							return true;
						}
						return false;
					}
				});
		// With the time range set to all, slot 0 equal to -1 and five records, this reads
		// "全部时间+全部状态(5)"; filterBiz below overwrites it with the filtered count.
		bizGroup.setText(getTopShowInfo()+"("+mFilterBizs.size()+")");
		// 根据加载的数据判断重置列表显示或空View的显示
		mEmptyLayout = v.findViewById(R.id.empty_layout);
		mContentLayout = v.findViewById(R.id.content_layout);
		mTvNoRelatedBizFound = v.findViewById(R.id.tvNoRelatedBizFound);
		shaiXuan = (TextView)v.findViewById(R.id.biz_shaixuan);
		shaiXuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BizFilterActivity.class);
				intent.putExtra("SWITCHTYPE",0);
				intent.putExtra("bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR",mFilterFactor);
				// Started on the host activity, so the result reaches the activity's
				// onActivityResult first.
				mActivity.startActivityForResult(intent,RESQUET_CODE_FOR_FILTER);
			}
		});
		v.findViewById(R.id.emt_ln1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!PermissionFunc.hasBusinessAddPermission(true)) {
                    return;
                }
				Intent intent = new Intent(mActivity, BizEditActivity.class);
				intent.putExtra("bellatro.intent.extra.IS_NEW", true);
				BizFragment.this.startSlideActivity(intent);
				MobclickAgentUtils.onEvent(getActivity(), "NewBusiness", "新建业务");
			}
		});
		// filterBiz runs only here and later, because it returns early until mBizAdapter exists
		// and it writes to views found above.
		filterBiz();
		// 判断初始化布局
		showOrHideEmptyLayout();
	}

	/**
	 * Joins a time label, then "+" with either the names of the selected states or "全部状态", then
	 * "+重点" and "+共享" for the flags. For example, month, two named states A and B and important
	 * gives "本月+A、B+重点". An unknown time range adds no label, and an empty id array adds no state
	 * part.
	 */
	private String getTopShowInfo() {
		String topInfo = "";
		int typeTime = mFilterFactor.getTimeRange();
		switch (typeTime) {
		case FilterFactor.TIME_RANGE_ALL:
			topInfo +="全部时间";
			break;
		case FilterFactor.TIME_RANGE_MONTH:
			topInfo +="本月";
			break;
		case FilterFactor.TIME_RANGE_QUARTER:
			topInfo +="本季度";
			break;
		case FilterFactor.TIME_RANGE_YEAR:
			topInfo +="本年";
			break;
		case FilterFactor.TIME_RANGE_CUSTOM:
			topInfo +="自定义时间";
			break;
		default:
			break;
		}
		int[] bizStateIds = mFilterFactor.getBizStateIds();
		
		if(bizStateIds.length>0){
			topInfo+="+";
			SparseArray<BizState> mBizState = AppConfig.getInstance(mActivity).getBizStateSparaseArray();
			
			if(bizStateIds[0]!=-1){
				for(int i=0;i<bizStateIds.length;i++){
					BizState bzs = mBizState.get(bizStateIds[i]);
					// Ids with no entry in the state map add nothing.
					if(bzs!=null){
						topInfo+=bzs.getName()+"、";
					}
				}
				// Drops the separator left after the last name; if no id had a name, the text ends
				// in "+".
				if(topInfo.endsWith("、")){
					topInfo = topInfo.substring(0, topInfo.length()-1);
				}
			}else{
				topInfo+="全部状态";
			}
		}
		if(mFilterFactor.isImportant()){
			topInfo+="+重点";
		}
		if(mFilterFactor.isShared()){
			topInfo+="+共享";
		}
		return topInfo;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			Logger.e("kami","BizFragment   onHiddenChanged");
			// The adapter is null until the view exists; when the fragment is shown again, it gets
			// the current state map.
			if(mBizAdapter!=null){
				mBizAdapter.setBizStatus(AppConfig.getInstance(getActivity()).getBizStateSparaseArray());
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Starts from the default ids. When a state is given, every slot is zeroed and the code is
	 * written back where it was found, or into slot 0 if it was not found. For example, a default
	 * of {x,3,5,7} and code 5 gives {0,0,5,0}. The time range is always reset to all.
	 */
	private void createFilter(BizState state) {
		int[] bizStateIds = FilterFactor.getDefaultBizStateIds(getActivity());
		if(state!=null){
			int code = state.getCode();
			int position=0;
			for(int i=0;i<bizStateIds.length;i++){
				if(code==bizStateIds[i]){
					position = i;
				}
				bizStateIds[i] = 0;
			}
			bizStateIds[0] = 0;
			bizStateIds[position] = code;
		}
		mFilterFactor = new FilterFactor(FilterFactor.TIME_RANGE_ALL, false,getActivity());
		mFilterFactor.setBizStateIds(bizStateIds);
	}

	/**
	 * Replaces any filter chosen on the filter screen; the list is unchanged until the view
	 * exists, since filterBiz returns early before that.
	 */
	public void setFilter(BizState state) {
		createFilter(state);
		filterBiz();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESQUET_CODE_FOR_FILTER:
			if (resultCode == Activity.RESULT_OK) {
				// data is assumed non-null whenever the result is RESULT_OK.
				mFilterFactor = (FilterFactor) data.getSerializableExtra(Intent.EXTRA_RETURN_RESULT);
				filterBiz();
			}
			break;
		}
	}

	/**
	 * 过滤
	 */
	private void filterBiz() {
		if (mBizAdapter == null) {
			return;
		}
		// Rebuilds the default filter, for example when the filter screen returned no factor.
		if (mFilterFactor==null) {
			BizState state = getArguments().getParcelable("bizState");
			createFilter(state);
		}
		mFilterBizs.clear();
		mFilterBizs.addAll(mAllBizs);
		// Iterates over a snapshot so removing from mFilterBizs cannot throw
		// ConcurrentModificationException; each stage refreshes it so the next stage walks only
		// survivors.
		List<Biz> temp = new ArrayList<Biz>(); 
		temp.addAll(mFilterBizs);
		long[] period = mFilterFactor.getPeriod();
		// A zero on either bound turns the time test off; both bounds are inclusive on updateTime.
		if (period[0] != 0 && period[1] != 0) {
			for(Biz biz:temp){
				if(!(biz.updateTime >= period[0] && biz.updateTime <= period[1])){
					mFilterBizs.remove(biz);
				}
			}
			temp.clear();
			temp.addAll(mFilterBizs);
		}
		
		SparseArray<BizState> mBizState = AppConfig.getInstance(mActivity).getBizStateSparaseArray();
		int[] bizStateIds = mFilterFactor.getBizStateIds();
		// A slot 0 of -1 keeps every state.
		if (bizStateIds[0] != -1) {
			for(Biz biz:temp){
				int bizState = biz.getBizState();
				Logger.e(TAG,bizState+"`"+mBizState.get(bizState));
				if(!containsBizStateId(bizStateIds,bizState)){
					mFilterBizs.remove(biz);
				}
			}
			temp.clear();
			temp.addAll(mFilterBizs);
		}
		boolean important = mFilterFactor.isImportant();
		boolean isShare = mFilterFactor.isShared();
		// The important and shared stages walk the same snapshot; removing an element that is
		// already gone does nothing.
		if (important) {
			for (Biz biz : temp) {
				if (!biz.isImportant()) {
					mFilterBizs.remove(biz);
				}
			}
		}
		if(isShare){
			for (Biz biz : temp) {
				if (TextUtils.isEmpty(biz.getShareUserIds())) {
					mFilterBizs.remove(biz);
				}
			}
		}
		Collections.sort(mFilterBizs, new BizComparator());
		mBizAdapter.setBizs(mFilterBizs);
		bizGroup.setText(getTopShowInfo()+"("+mFilterBizs.size()+")");
		// This message means no record matched the filter, unlike the empty layout, which depends
		// on mAllBizs.
		if (mFilterBizs.size() <= 0) {
			mTvNoRelatedBizFound.setVisibility(View.VISIBLE);
		} else {
			mTvNoRelatedBizFound.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Linear scan that skips slot 0, which holds the marker rather than an id.
	 */
	private boolean containsBizStateId(int[] container,int id){
		for(int i=1;i<container.length;i++){
			Logger.e(TAG,container[i]+"----");
			if(container[i]==id){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(CONTACTS_MENU_GROUP_ID, R.id.delete, 0, R.string.delete);
		menu.add(CONTACTS_MENU_GROUP_ID, R.id.cancel, 0, R.string.cancel);
		menu.setHeaderTitle(R.string.operation);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int groupId = item.getGroupId();
		// Returning false lets other fragments handle menu items that are not theirs.
		if (groupId != CONTACTS_MENU_GROUP_ID) {
			return false;
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.delete:
			deleteLocal(info);
			break;
		case R.id.cancel:
			return true;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * info.id is used as an index into mFilterBizs, so the adapter's item ids must equal
	 * positions. The server delete is sent only after the local delete succeeds; if the local
	 * delete fails, both lists stay unchanged.
	 */
	private void deleteLocal(AdapterView.AdapterContextMenuInfo info) {
		int menuId = (int) info.id;
		Biz biz = mFilterBizs.get(menuId);
		// 操作本地数据
		boolean success = mScene.deleteToLoacal(biz);
		if (success) {
			mFilterBizs.remove(menuId);
			mAllBizs.remove(biz);
			mFilterBizs.remove(biz);
			// Refresh ListView
			if (mBizAdapter != null) {
				mBizAdapter.setBizs(mFilterBizs);
			}
			// The empty layout follows mAllBizs, so deleting the last record shows it.
			showOrHideEmptyLayout();
			// 删除远程数据
			mScene.deleteToRemote(biz.id, new HttpCallbackAdapter() {
				@Override
				public void onHttpSuccess(int requestId,
						HttpResponseBaseInfo responseContent) {
					if (responseContent.isSuccess()) {
						mScene.deleteToRemoteSuccess(responseContent);	
					} else {
						if (!responseContent.isSuccess()) {
							// Only the first error is read, and the list is assumed non-empty; an
							// invalid token closes every activity and signs out.
							HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
							String id = e.getMessgeId();
							if ("user.token.invalid".equals(id)) {
								((NoteApplication) mActivity.getApplication())
										.closeAllActivity();
								MeScene mMeScene = new MeScene(mActivity);
								mMeScene.signOut(mActivity);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 接受跟销售机会修改或新建的通知
	 * 
	 * @param event
	 */
	@Subscribe
	public void onBusEvent(BusEvent event) {
		// Add and edit events re-query; a null result keeps the old lists. The move event reads
		// its record from data on the shared enum constant, not from the argument. The task and
		// sync events reload through loadBizs, and filterBiz then reapplies the filter.
		if (event == BusEvent.Biz_Add_Event) {
			List<Biz> bizs = mScene.queryBizs();
			if (bizs != null) {
				mAllBizs.clear();
				mAllBizs.addAll(bizs);
				filterBiz();
			}
			// Only the add branch updates the empty layout, because an edit does not change the
			// count.
			showOrHideEmptyLayout();
		} else if (event == BusEvent.Biz_Edit_Event) {
			List<Biz> bizs = mScene.queryBizs();
			if (bizs != null) {
				mAllBizs.clear();
				mAllBizs.addAll(bizs);
				filterBiz();
			}
		} else if (event == BusEvent.Biz_Move_Event) {
			Biz biz = (Biz) BusEvent.Biz_Move_Event.data;
			if (biz != null) {
				mAllBizs.remove(biz);
				mFilterBizs.remove(biz);
				mBizAdapter.setBizs(mFilterBizs);
				showOrHideEmptyLayout();
			}
		} else if (event == BusEvent.Task_Bus_Event) {
			loadBizs();
			filterBiz();
			showOrHideEmptyLayout();
		} else if (event == BusEvent.Sync_Bus_Event) {
			loadBizs();
			filterBiz();
			showOrHideEmptyLayout();
		}
	}

	@SuppressWarnings("unused")
	private <T> void addDataToList(List<T> list, T t) {
		int p = list.indexOf(t);
		if (p != -1) {
			list.remove(p);
			list.add(t);
		}
	}

	public void startBizEditActivity(BaseFragment f) {
		// Overwrites mActivity with the given fragment's activity; the result goes to f under
		// REQUEST_CODE_SHORTCUT_BIZ.
		mActivity = f.getActivity();
		JTIntent intent = new JTIntent(mActivity, BizEditActivity.class);
		intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
		intent.putExtra("bellatro.intent.extra.IS_NEW", true);
		f.startActivityForResult(intent, Constants.REQUEST_CODE_SHORTCUT_BIZ);
	}

	/**
	 * 没有跟销售机会的时候能新建一个
	 */
	private void showOrHideEmptyLayout() {
		// Based on all loaded records, not on the filtered ones.
		if (mAllBizs != null && mAllBizs.size() != 0) {
			mEmptyLayout.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.VISIBLE);
		} else {
			mEmptyLayout.setVisibility(View.VISIBLE);
			mContentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!PermissionFunc.hasBusinessViewPermission(true)) {
            return;
        }
		// The record comes from the row view's tag rather than from the position, so the adapter
		// must set R.id.tag_data.
		Biz biz = (Biz) view.getTag(R.id.tag_data);
		JTIntent intent = new JTIntent(mActivity, BizDetailActivity.class);
		intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
		startSlideActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Unregisters here to match the register call in init, so the bus stops delivering to this
		// fragment.
		unregisterForContextMenu(mListView);
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Switches between the no-match message and the list depending on whether the given list has
	 * any items.
	 */
	void showNoFoundBiz(List<Biz> list) {
		if (list != null && list.size() > 0) {
			mTvNoRelatedBizFound.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mTvNoRelatedBizFound.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
}
