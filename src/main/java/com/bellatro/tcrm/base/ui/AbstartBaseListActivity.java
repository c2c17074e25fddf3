/*
 * Base screen for paged lists: it finds the pull-to-refresh list with id pull_refresh_list, wires
 * its pull and last-item events, and turns them into loadData calls with a page number. A pull
 * sets the page back to 1 and clears the end flag. Reaching the last item moves to the next page
 * unless the subclass has said there is no more data by calling complete(true). Optional subclass
 * listeners are called before paging acts. The subclass layout, set by BaseActivity.onCreate, must
 * contain that list view.
 */
package com.bellatro.tcrm.base.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;

public abstract class AbstartBaseListActivity extends BaseActivity {

	/**
	 * Optional hook set through setMyOnRefreshListener; it runs after the last-updated label is
	 * set and before the page is reset.
	 */
	public interface MyOnRefreshListener extends OnRefreshListener<ListView>{
		/**
		 * Called when the user has released the Pull to Refresh View and the Refreshable View is in the
		 * 'Releasing to Refresh' state.
		 */
		@Override
		void onRefresh(PullToRefreshBase<ListView> refreshView);
	}
	
	public interface MyOnLastItemVisibleListener extends OnLastItemVisibleListener{
		/**
		 * Called when the Refreshable View is at the last fully visible item
		 * position.
		 */
		@Override
		void onLastItemVisible();
	}	
	private MyOnRefreshListener mMyOnRefreshListener;
	private MyOnLastItemVisibleListener mMyOnLastItemVisibleListener;
	
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Number of the last page requested; it starts at 1 so the first load and each pull use page
	 * 1.
	 */
	private int mPage = 1;
	/**
	 * When true, last-item events do not load more pages; only a pull resets it to false.
	 */
	private boolean mIsEnd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which calls setContentView; before that, findViewById cannot
		// find the list.
		init();
	}
	
	private void init(){
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListView.setOnRefreshListener(pullRefreshListener);
		mPullToRefreshListView.setOnLastItemVisibleListener(lastItemRefreshListener);
	}

	/**
	 * Subclasses call this when a load ends; passing true stops further page loads until the next
	 * pull.
	 */
	protected void complete(boolean isEnd) {
		mPullToRefreshListView.onRefreshComplete();
		this.mIsEnd = isEnd;
	}

	protected void refresh() {
		mPullToRefreshListView.setRefreshing();
	}
	
	protected PullToRefreshListView getPullToRefreshListView(){
		return mPullToRefreshListView;
	}
	
	protected ListView getListView() {
		return mPullToRefreshListView.getRefreshableView();
	}
	
	protected void setMyOnRefreshListener(MyOnRefreshListener myOnRefreshListener){
		this.mMyOnRefreshListener = myOnRefreshListener;
	}
	
	protected void setMyOnLastItemVisibleListener(MyOnLastItemVisibleListener myOnLastItemVisibleListener){
		this.mMyOnLastItemVisibleListener = myOnLastItemVisibleListener;
	}

	/**
	 * isRefresh is true only for the pull path, where page is always 1; the last-item path passes
	 * false and the next page.
	 */
	protected abstract void loadData(boolean isRefresh, int page);
	
	private final OnRefreshListener<ListView> pullRefreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			if(mMyOnRefreshListener!=null){
				mMyOnRefreshListener.onRefresh(refreshView);
			}
			// Reset before loadData so a list that had reached its end pages again after a pull.
			mPage = 1;
			mIsEnd = false;
			loadData(true, mPage);
		}
	};

	private final OnLastItemVisibleListener lastItemRefreshListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if(mMyOnLastItemVisibleListener!=null){
				mMyOnLastItemVisibleListener.onLastItemVisible();
			}
			// Example: with pages 1 and 2 loaded and complete(false) called, mPage becomes 3 and
			// loadData(false, 3) runs.
			if(!mIsEnd) {
				mPage++;
				loadData(false, mPage);
			}
		}
	};
}
