/*
 * Shows the notes of one business record, read from BizScene by the record id. Tapping a row or a
 * "new" button opens the editor, and a long-press menu deletes a note through BizScene. The
 * activity subscribes to the app event bus: on Biz_Remark_Event it queries the notes again and
 * refreshes, and when it is destroyed it posts that event for other subscribers. refreshUI
 * switches between the list and the empty view from the adapter count.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.BizRemarkAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizRemark;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.squareup.otto.Subscribe;

import java.util.List;

public class BizRemarkListActivity extends BaseActivity implements HttpCallback, AdapterView.OnItemClickListener {

	public static final String EXTRA_BIZ_DATA = "extra_biz_data";
	
	private Biz mBiz;
	
	private BizScene mBizScene;
	private BizRemarkAdapter mBizRemarkAdapter;

	/*业务备注数据*/
	private List<BizRemark> mBizRemarkSet;
	/**业务备注列表*/
	private ListView mRemarkListView;
	/**空业务备注列表显示*/
	private RelativeLayout mEmptyTaskView;
	
	/**长按列表弹出菜单 分组 id*/
	private static final int BIZ_REAMARK_MENU_GROUP_ID = 0;
	
	@Override
	protected int getLayoutResource() {
		return R.layout.biz_remark_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is paired with unregister in onDestroy, so the instance stops getting bus
		// events once destroyed.
		NoteApplication.bus.register(this);
		mBizScene = new BizScene(this);
		setHeaderTitle(R.string.remark);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.new_button);
		mBiz = (Biz) getIntent().getParcelableExtra(EXTRA_BIZ_DATA);
		// The Biz extra is required, since its id is read here without a null check.
		mBizRemarkSet = mBizScene.queryBizRemarksByBizId(mBiz.id);
		mRemarkListView = (ListView) findViewById(R.id.remarks);
		mBizRemarkAdapter = new BizRemarkAdapter(this, mBizRemarkSet);
		mRemarkListView.setAdapter(mBizRemarkAdapter);
		registerForContextMenu(mRemarkListView);
		mRemarkListView.setOnItemClickListener(this);
		mEmptyTaskView = (RelativeLayout) findViewById(R.id.no_task_container);
		// The in-page "new" button and the header button share one path, opening an empty editor.
		findViewById(R.id.new_biz_remark).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onHeaderRightClick();
			}
		});
		refreshUI();
	}
	
	@Override
	protected void onHeaderRightClick() {
		startBizRemarkEdit(null);
	}
	
	/**
	 * 刷新界面
	 */
	private void refreshUI() {
		// A count of 0 shows the empty view and hides the list, and any other count does the
		// reverse.
		final boolean isEmpty = mBizRemarkAdapter.getCount() <= 0;
		mEmptyTaskView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		mRemarkListView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
		mBizRemarkAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Both items use group 0, which is the only group onContextItemSelected acts on.
		menu.add(BIZ_REAMARK_MENU_GROUP_ID, R.id.delete, 0, R.string.delete);
		menu.add(BIZ_REAMARK_MENU_GROUP_ID, R.id.cancel, 0,
				R.string.cancel);
		menu.setHeaderTitle(R.string.operation);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getGroupId() == BIZ_REAMARK_MENU_GROUP_ID) {
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			switch (item.getItemId()) {
			case R.id.delete:
				deleteBizRemark(menuInfo);
				break;
			case R.id.cancel:
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			// Items from other groups return false, leaving them to other handlers.
			result = false;
		}
		return result;
	}
	
	/**
	 * 删除业务备注
	 */
	private void deleteBizRemark(AdapterView.AdapterContextMenuInfo menuInfo) {
		// The row id from the menu info is used as the adapter index, so this relies on the
		// adapter's item ids being row positions.
		int position = (int) menuInfo.id;
		BizRemark bizRemark = mBizRemarkAdapter.getItem(position);
		boolean success = mBizScene.deleteBizRemark(bizRemark.id, this);
		// The row is dropped from the list only when BizScene reports the delete succeeded; on
		// failure the list stays unchanged.
		if (success) {
			mBizRemarkAdapter.reMove(bizRemark);
			refreshUI();
		}
	}
	

	/**
	 * 业务备注操作事件
	 */
	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.Biz_Remark_Event) {
			// The list is read fresh from BizScene instead of being patched, so edits made in the
			// editor appear once it posts this event.
			List<BizRemark> bizRemarks = mBizScene.queryBizRemarksByBizId(mBiz.id);
			mBizRemarkAdapter.addAll(bizRemarks);
			refreshUI();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering comes before the post below, so this closing instance does not handle its
		// own event.
		NoteApplication.bus.unregister(this);
		if (mRemarkListView != null) {
			unregisterForContextMenu(mRemarkListView);
		}
		NoteApplication.bus.post(BusEvent.Biz_Remark_Event);
	}

	@Override
	public void onHttpSuccess(int requestId,
			HttpResponseBaseInfo responseContent) {
		// Any HTTP success is treated as a delete result, because deletes are the only calls here
		// that pass this activity as callback.
		mBizScene.deleteBizRemarkSuccess(responseContent);
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error,
			HttpResponseBaseInfo responseContent) {
		
	}

	@Override
	public void onFinish(int requestId) {
		
	}

	@Override
	public int getRequestId() {
		return 0;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		BizRemark bizRemark = (BizRemark) adapterView.getAdapter().getItem(
				position);
		startBizRemarkEdit(bizRemark);
	}
	
	/**
	 * 启动编辑页面
	 */
	public void startBizRemarkEdit(BizRemark bizRemark) {
		Intent intent = new Intent();
		intent.setClass(this, BizRemarkEditActivity.class);
		// A null remark means create mode, because the editor builds a new remark when this extra
		// is absent.
		if (bizRemark != null) {
			intent.putExtra(BizRemarkEditActivity.EXTRA_BIZ_REMARK_DATA,
					bizRemark);
		}
		// The Biz is always passed, so a new remark can be linked to its record.
		intent.putExtra(BizRemarkEditActivity.EXTRA_BIZ_DATA, mBiz);
		startActivityWithSlide(intent);
	}
}
