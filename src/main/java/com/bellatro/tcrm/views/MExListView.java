package com.bellatro.tcrm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with a pinned group header: the view given to setHeaderView stays at the top
 * for the group whose rows are scrolling by, and the next group's row pushes it up. The adapter
 * decides when it shows and fills it, through MExListView.HeaderAdapter; with an adapter that does
 * not implement it no header is shown. A tap on the header collapses that group.
 */
public class MExListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private int mHeaderGroup = -1;
	private static final int MAX_ALPHA = 255;
	private OnScrollListener mOuterScrollListener;

	public MExListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public MExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public MExListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	/**
	 * 设置悬停在顶部的分组头
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOuterScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			updateHeader();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderVisible && ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_UP && mHeaderGroup >= 0) {
				collapseGroup(mHeaderGroup);
				setSelectedGroup(mHeaderGroup);
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Asks the adapter how the header stands for the first visible row, then fills and places it.
	 */
	private void updateHeader() {
		if (mHeaderView == null || !(getExpandableListAdapter() instanceof HeaderAdapter) || getChildCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		HeaderAdapter adapter = (HeaderAdapter) getExpandableListAdapter();
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		int y = 0;
		int alpha = MAX_ALPHA;
		switch (adapter.getHeaderState(group, child)) {
		case HeaderAdapter.PINNED_HEADER_VISIBLE:
			break;
		case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
			int bottom = getChildAt(0).getBottom();
			if (bottom < mHeaderHeight) {
				y = bottom - mHeaderHeight;
				alpha = MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
			}
			break;
		default:
			mHeaderVisible = false;
			return;
		}
		mHeaderGroup = group;
		adapter.configureHeader(mHeaderView, group, child, alpha);
		mHeaderView.layout(0, y, mHeaderWidth, y + mHeaderHeight);
		mHeaderVisible = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mHeaderView != null) {
			updateHeader();
			invalidate();
		}
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Implemented by the adapter of an MExListView that shows a pinned header.
	 */
	public interface HeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * How the header stands when the first visible row is the given group row (childPosition
		 * -1) or child row: GONE, VISIBLE, or PUSHED_UP (the last child, about to be replaced by the
		 * next group).
		 */
		int getHeaderState(int groupPosition, int childPosition);

		/**
		 * Fills the header for the group; alpha (0-255) fades it while it is pushed up.
		 */
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);
	}
}
