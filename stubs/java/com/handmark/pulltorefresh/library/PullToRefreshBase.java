/*
 * Small replacement for the pull-to-refresh library's PullToRefreshBase: a vertical LinearLayout
 * holding a header and the refreshable view (in a FrameLayout, so an empty view can lie over it).
 * Pulling down while the refreshable view is at its top opens the header; released beyond the
 * threshold it enters the refreshing state and calls the OnRefreshListener, until
 * onRefreshComplete(). setRefreshing() enters that state from code. Children declared inside it in
 * XML go into the refreshable view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED,
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final FrameLayout mContainer;
	private final Header mHeader;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mScrollingWhileRefreshingEnabled;
	private boolean mBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new Header(context);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mContainer = new FrameLayout(context);
		super.addView(mContainer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mRefreshableView = createRefreshableView(context, attrs);
		mContainer.addView(mRefreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** Makes the view this widget refreshes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view is scrolled to its top, so a pull down may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** The frame around the refreshable view. */
	protected final FrameLayout getRefreshableViewWrapper() {
		return mContainer;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
		}
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		if (mode == Mode.DISABLED && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshingEnabled = enabled;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/** Enters the refreshing state, showing the header when doScroll, and calls the listener. */
	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			startRefreshing(doScroll);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		setHeaderHeight(0);
	}

	private void startRefreshing(boolean showHeader) {
		mRefreshing = true;
		mBeingDragged = false;
		mHeader.setState("正在刷新...");
		setHeaderHeight(showHeader ? mThreshold : 0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeader.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
			return true;
		}
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
					mBeingDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return !mScrollingWhileRefreshingEnabled;
		}
		if (mMode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					mInitialY = ev.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
					mBeingDragged = true;
				}
				if (mBeingDragged) {
					int height = (int) Math.max(0, (ev.getY() - mInitialY) / FRICTION);
					mHeader.setState(height >= mThreshold ? "松开刷新" : "下拉刷新");
					setHeaderHeight(height);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP
							&& mHeader.getLayoutParams().height >= mThreshold) {
						startRefreshing(true);
					} else {
						setHeaderHeight(0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/** The header shown while pulling and refreshing: a state line and the last-updated label. */
	private static class Header extends TextView implements ILoadingLayout {
		private CharSequence mState = "下拉刷新";
		private CharSequence mLabel;

		Header(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			update();
		}

		void setState(CharSequence state) {
			mState = state;
			update();
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLabel = label;
			update();
		}

		private void update() {
			setText(mLabel == null ? mState : mState + "\n" + mLabel);
		}
	}
}
