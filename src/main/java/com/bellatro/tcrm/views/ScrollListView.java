/*
 * A ListView that acts as its own scroll listener and tells a ScrollLocListener when the list sits
 * exactly at its top or its bottom. onScroll runs on every scroll step, so the callbacks can fire
 * many times while the list stays at an edge.
 */
package com.bellatro.tcrm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.bellatro.tcrm.utils.Logger;

public class ScrollListView extends ListView implements OnScrollListener{

	private ScrollLocListener locListener;
	
	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Another call to setOnScrollListener would replace this one and stop the top and bottom
		// callbacks.
		setOnScrollListener(this);
	}

	public void setOnScrollLocListener(ScrollLocListener locListener){
		this.locListener = locListener;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			Log.d("HWGT", "SCROLL_STATE_FLING........");
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			Log.d("HWGT", "SCROLL_STATE_IDLE........");
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			Log.d("HWGT", "SCROLL_STATE_TOUCH_SCROLL........");
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// The top counts as reached only when the first item is showing and its top edge is at
		// exactly 0.
		if (firstVisibleItem == 0) {
			//检测是否滑到顶部了
			View firstView = view.getChildAt(firstVisibleItem);
			if (firstView != null) {
				Logger.d("kami", "getTop() = " + firstView.getTop());
				if (firstView.getTop() == 0) {
					Log.d("HWGT", "滑动到顶部了，卧槽！");
					if (locListener != null) {
						locListener.OnTopScroll();
					}
				}
			}
		}
		
		//判断是否滑到底部了
		if (firstVisibleItem+visibleItemCount == totalItemCount) {
			// For an empty list both sides are 0, and getChildAt(-1) returns null, so nothing
			// fires.
			View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);    
			if(lastVisibleItemView != null) {
				Logger.d("kami", "getHeight() = " + getHeight() + ",bottom = " +
						lastVisibleItemView.getBottom());
				if(getHeight()==lastVisibleItemView.getBottom()){ 
					Log.d("HWGT", getHeight()+"...滚到底部了...=.."+lastVisibleItemView.getBottom());
					if (locListener != null) {
						locListener.OnBottomScroll();
					}
				}
			}
		}
	}
	
	public interface ScrollLocListener{
		void OnTopScroll();
		
		void OnBottomScroll();
	}
}
