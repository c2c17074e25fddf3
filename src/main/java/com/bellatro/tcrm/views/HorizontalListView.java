/*
 * Lays out every adapter item in one row and scrolls by shifting all children left by mCurrentX,
 * which stays between 0 and mMaxX. An adapter change sets mDataChanged, which makes the next
 * measure or layout discard and recreate all child views; onLayout then recomputes mMaxX, applies
 * any pending setSelection and places the children. A drag moves mCurrentX directly, a fling hands
 * it to the Scroller and computeScroll copies it back each frame, and a tap without a drag is
 * hit-tested against the children.
 */
package com.bellatro.tcrm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.bellatro.tcrm.R;

/**
 * A list laid out left to right that scrolls horizontally (drag and fling). It builds a view for
 * every item of the adapter (meant for short lists: breadcrumbs, chosen members), draws
 * android:divider between items with the width dividerWidth, and reports taps on an item to the
 * OnItemClickListener. Items may have their own click listeners.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so that the first measure builds the children; the observer sets it again, and
	 * only rebuildChildren clears it.
	 */
	private boolean mDataChanged = true;
	/**
	 * Scroll offset in pixels, clamped to 0..mMaxX in onLayout and in scrollByX.
	 */
	private int mCurrentX;
	private int mMaxX;
	/**
	 * Position asked for by setSelection and consumed by the next onLayout; -1 means none.
	 */
	private int mPendingSelection = -1;
	private Drawable mDivider;
	private int mDividerWidth;
	private final Rect mDividerRect = new Rect();
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMaxFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The change is applied at the next measure or layout, which rebuilds every child.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
			Drawable divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
			if (divider != null) {
				mDivider = divider;
				mDividerWidth = divider.getIntrinsicWidth() > 0 ? divider.getIntrinsicWidth() : 0;
			}
			// The dividerWidth attribute overrides the divider's intrinsic width; with neither set
			// the width is 0 and no divider is drawn.
			mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, mDividerWidth);
			int fadingEdgeLength = a.getDimensionPixelSize(R.styleable.HorizontalListView_android_fadingEdgeLength, -1);
			if (fadingEdgeLength >= 0) {
				setHorizontalFadingEdgeEnabled(true);
				setFadingEdgeLength(fadingEdgeLength);
			}
			if (a.getInt(R.styleable.HorizontalListView_android_requiresFadingEdge, 0) != 0) {
				setHorizontalFadingEdgeEnabled(true);
			}
			a.recycle();
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts scrolled to the beginning, with any running fling stopped.
		mCurrentX = 0;
		mScroller.forceFinished(true);
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position is in view (at the left edge when the list allows).
	 */
	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			rebuildChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxChildHeight = 0;
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Only a positive fixed width is imposed; MATCH_PARENT and WRAP_CONTENT are negative,
			// so those children are measured at their content width.
			int childWidthSpec = lp != null && lp.width > 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
			// Three items of 50 px with a 4 px divider give 150 + 2 * 4 = 158.
			totalWidth += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = totalWidth + getPaddingLeft() + getPaddingRight();
			// AT_MOST caps the wanted width at the offered size, while UNSPECIFIED takes the full
			// content width.
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
		}
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			int wanted = maxChildHeight + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, heightSize) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	private void rebuildChildren() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// -1 appends the child, and true stops the add from requesting yet another layout
				// pass.
				addViewInLayout(child, -1, lp, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mDataChanged) {
			rebuildChildren();
			// Children built here have no measured size yet, so they are measured at the current
			// bounds before being placed.
			measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		}
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
		}
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// 500 px of content in a 300 px view gives 200; content narrower than the view gives 0.
		mMaxX = Math.max(0, contentWidth - visibleWidth);
		if (mPendingSelection >= 0) {
			int x = 0;
			// The target is the sum of widths and dividers before the item; a position past the
			// last child sums all of them, and the clamp below limits the result to mMaxX.
			for (int i = 0; i < Math.min(mPendingSelection, getChildCount()); i++) {
				x += getChildAt(i).getMeasuredWidth() + mDividerWidth;
			}
			mScroller.forceFinished(true);
			mCurrentX = x;
			mPendingSelection = -1;
		}
		mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
		// Children start at the left padding minus the offset, so items scrolled out of view get
		// negative coordinates.
		int left = getPaddingLeft() - mCurrentX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mDividerWidth;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider == null || mDividerWidth <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			// Each divider fills the gap to the right of a child over the padded height, so none
			// is drawn after the last child.
			mDividerRect.set(child.getRight(), getPaddingTop(), child.getRight() + mDividerWidth, getHeight() - getPaddingBottom());
			mDivider.setBounds(mDividerRect);
			mDivider.draw(canvas);
		}
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		int length = getHorizontalFadingEdgeLength();
		// The edge fades fully once the list is at least one fading-edge length from that end; the
		// right edge uses the distance still left to scroll.
		return length == 0 ? 0 : Math.min(1f, mCurrentX / (float) length);
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		int length = getHorizontalFadingEdgeLength();
		return length == 0 ? 0 : Math.min(1f, (mMaxX - mCurrentX) / (float) length);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame copies the Scroller's position into mCurrentX and requests a layout and
			// draw, which calls this method again until the fling ends.
			mCurrentX = mScroller.getCurrX();
			requestLayout();
			postInvalidate();
		}
	}

	private void scrollByX(int dx) {
		int x = Math.max(0, Math.min(mCurrentX + dx, mMaxX));
		if (x != mCurrentX) {
			mCurrentX = x;
			requestLayout();
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mScroller.forceFinished(true);
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				// Past the touch slop the list takes the gesture and stops ancestors from
				// intercepting; before that, children still receive taps.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mScroller.forceFinished(true);
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				scrollByX((int) (mLastX - x));
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				// The velocity is negated because a leftward swipe is negative but has to increase
				// the offset, and the fling is bounded to 0..mMaxX.
				mScroller.fling(mCurrentX, 0, (int) -mVelocityTracker.getXVelocity(), 0, 0, mMaxX, 0, 0);
				invalidate();
			} else {
				performTap(x, ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// Consuming every event keeps the rest of the gesture coming here.
		return true;
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void performTap(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child bounds are already shifted by the scroll offset, so they compare directly with
			// the touch point.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				// A child's index is its adapter position, because rebuildChildren adds one child
				// per item in order.
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
