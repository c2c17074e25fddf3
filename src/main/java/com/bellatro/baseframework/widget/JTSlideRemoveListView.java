/*
 * A ListView whose rows can be dragged sideways and, after release, either snap back or animate
 * off-screen and get reported for removal. dispatchTouchEvent records the pressed row and its
 * child view on DOWN and sets isSlide on MOVE when the horizontal drag or x speed is large enough.
 * While isSlide is set, onTouchEvent scrolls that child's content by each move's x delta and, on
 * UP, picks an animated exit or a snap-back. A Scroller drives the exit in computeScroll, which
 * reports the row's direction and position to the listener when the animation ends.
 */
package com.bellatro.baseframework.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 列表项滑动删除
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class JTSlideRemoveListView extends ListView {

	private static final String TAG = JTSlideRemoveListView.class
			.getSimpleName();

	/**
	 * Adapter position under the DOWN event, or INVALID_POSITION when the press hit no row; it
	 * gates sliding and is the position handed to the remove listener.
	 */
	private int mTouchPosition;
	
	/**
	 * Child view of the pressed row; only its content is scrolled, the view itself stays in place.
	 */
	private View mScrollingView;

	/**
	 * Set by scroll() and read by computeScroll when the exit animation finishes.
	 */
	private SlideDirection mDirection;

	private int mTouchSlop;
	/**
	 * mDownX starts at the DOWN x and then advances on each sliding MOVE, so every delta is
	 * measured from the previous event; mDownY stays at the DOWN y.
	 */
	private float mDownX, mDownY;
	private Scroller mScroller;
	private VelocityTracker mVeloctityTracker;
	/**
	 * Pixels per second, matching computeCurrentVelocity(1000); an x speed above this counts as a
	 * fling.
	 */
	private static final int MAX_VELOCITY = 400;

	// 获取屏幕的宽度值
	private int mScreenWidth;
	private SlideRemoveListener mRemoveListener;
	/**
	 * Set once a MOVE qualifies as a horizontal slide and cleared on the UP that ends it;
	 * onTouchEvent only takes over while it is true.
	 */
	private boolean isSlide = false;

	public JTSlideRemoveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JTSlideRemoveListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public JTSlideRemoveListView(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// getSize is used from API 13 on; older versions fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point mPoint = new Point();
			display.getSize(mPoint);
			mScreenWidth = mPoint.x;
		} else {
			mScreenWidth = display.getWidth();
		}

		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			trackMotionVeloctity(ev);
			// While an exit animation is still running, the press is passed on without choosing a
			// new row, so mTouchPosition and mScrollingView keep pointing at the animating row.
			if (!mScroller.isFinished()) {
				return super.dispatchTouchEvent(ev);
			}

			mDownX = ev.getX();
			mDownY = ev.getY();

			// 获得手指按下的位置，该位置相对于listview
			mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
			if (mTouchPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}

			int firstPosition = getFirstVisiblePosition();
			Log.d(TAG, "mTouchPosition:" + mTouchPosition + ", firstPosition:" + firstPosition);
			
			// Positions count over the whole adapter but getChildAt counts visible children, e.g.
			// position 12 with first visible 10 gives child 2.
			mScrollingView = getChildAt(mTouchPosition - firstPosition);
			
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			float velocity = getScrollVelocity();
			Log.d(TAG, "velocity:" + velocity + ", mTouchSlop:" + mTouchSlop + ", x:" + x + ", y:" + y);

			// A slide starts on a fast x fling, or when x has passed the touch slop while y stays
			// within it; with slop 16, dx 20 and dy 5 qualifies, dx 20 and dy 18 does not.
			if (mTouchPosition != AdapterView.INVALID_POSITION
					&& (Math.abs(velocity) > MAX_VELOCITY
					|| (Math.abs(x - mDownX) > mTouchSlop
					&& Math.abs(y - mDownY) < mTouchSlop))) {
				isSlide = true;
			}

			break;

		case MotionEvent.ACTION_UP:
			// UP is dispatched before recycling so onTouchEvent can still read the velocity; the
			// second recycle is harmless because recycleVelocityTracker checks for null.
			boolean handled = super.dispatchTouchEvent(ev);
			recycleVelocityTracker();
			return handled;

		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isSlide && mTouchPosition != AdapterView.INVALID_POSITION) {
			// Keeps parent views from intercepting the rest of the gesture once the row is
			// sliding.
			requestDisallowInterceptTouchEvent(true);

			trackMotionVeloctity(ev);

			float x = ev.getX();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				performClick();
				break;

			case MotionEvent.ACTION_MOVE:
				// deltaX is positive when the finger moves left, and a positive scrollBy moves the
				// content left too; e.g. mDownX 300 and x 280 scrolls by 20.
				float deltaX = mDownX - x;
				mDownX = x;
				mScrollingView.scrollBy((int) deltaX, 0);
				break;

			case MotionEvent.ACTION_UP:
				float velocity = getScrollVelocity();
				
				int scrollX = mScrollingView.getScrollX();
				
				System.out.println("velocity:" + velocity);

				// A fling always ends in the exit animation; a slow release depends on how far the
				// row was dragged.
				if (Math.abs(velocity) > MAX_VELOCITY) {
					scroll(scrollX);
				} else {
					scrollByDistanceX(scrollX);
				}

				recycleVelocityTracker();
				isSlide = false;
				break;
			default:
				break;
			}
		}

		// The event still reaches ListView, so its own list handling runs alongside the slide.
		return super.onTouchEvent(ev);
	}

	/**
	 * Called during drawing; while the Scroller runs, each frame copies its current x into the row
	 * and requests another frame. When it finishes, a listener must be set (otherwise a
	 * NullPointerException is thrown); it receives direction and position, and the row's scroll is
	 * then reset to 0.
	 */
	@Override
	public void computeScroll() {
		// 若返回true, 那么说明滑动还没有结束
		if (mScroller.computeScrollOffset()) {
			mScrollingView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();

			if (mScroller.isFinished()) {
				if (mRemoveListener == null) {
					throw new NullPointerException(
							"RemoveListener is null, we should called setRemoveListener()");
				}

				// 移除item
				mRemoveListener.remove(mDirection, mTouchPosition);
				mScrollingView.scrollTo(0, 0);
			}
		}
	}

	/**
	 * Animates from the current offset to a full screen width in the slide's direction, taking as
	 * many ms as pixels remain; width 1080 and scrollX 400 gives LEFT, dx 680 over 680 ms, while
	 * scrollX -400 gives RIGHT and dx -680.
	 */
	private void scroll(int scrollX) {
		mDirection = getDirection(scrollX);
		int dx = mScreenWidth - Math.abs(scrollX);
		dx = mDirection == SlideDirection.LEFT ? dx : dx * -1;
		mScroller.startScroll(scrollX, 0, dx, 0, Math.abs(dx));
		postInvalidate(); // 刷新itemView
	}

	/**
	 * Within a third of the screen width either way the row snaps back at once, with no animation
	 * and no removal; width 1080 gives 360, so scrollX 300 resets and 400 animates off.
	 */
	private void scrollByDistanceX(int scrollX) {
		Log.d(TAG, "scrollX:" + scrollX);
		// 如果滚动的距离大于屏幕的三分之一，就让其删除
		if (scrollX < mScreenWidth / 3 && scrollX > -mScreenWidth / 3) {
			mScrollingView.scrollTo(0, 0);
		} else {
			scroll(scrollX);
		}
	}

	/**
	 * Creates the tracker lazily; the same tracker collects DOWN and sliding events until
	 * recycled.
	 */
	private void trackMotionVeloctity(MotionEvent motion) {
		if (mVeloctityTracker == null) {
			mVeloctityTracker = VelocityTracker.obtain();
		}
		mVeloctityTracker.addMovement(motion);
	}

	private void recycleVelocityTracker() {
		if (mVeloctityTracker != null) {
			mVeloctityTracker.recycle();
			mVeloctityTracker = null;
		}
	}

	/**
	 * Speed in pixels per second along x, positive when moving right; it reads the tracker
	 * obtained on an earlier DOWN.
	 */
	private float getScrollVelocity() {
		mVeloctityTracker.computeCurrentVelocity(1000);
		float velocity = mVeloctityTracker.getXVelocity();
		System.out.println("velocity:" + velocity);
		return velocity;
	}

	/**
	 * A positive scroll means the content moved left, hence LEFT; zero gives NO_MOVE.
	 */
	private SlideDirection getDirection(int scrollX) {
		return scrollX > 0 ? SlideDirection.LEFT : (scrollX < 0 ? SlideDirection.RIGHT
				: SlideDirection.NO_MOVE);
	}

	/**
	 * Must be called before any row finishes its exit animation, or computeScroll throws.
	 */
	public void setSlideRemoveListner(SlideRemoveListener listener) {
		mRemoveListener = listener;
	}

	/**
	 * 侦听滑动后删除item
	 */
	public interface SlideRemoveListener {
		/**
		 * Remove the specified position
		 * 
		 * @param direction
		 * @param postition
		 */
		void remove(SlideDirection direction, int postition);
	}

	/** Item's slide direction that we support */
	public enum SlideDirection {
		LEFT, NO_MOVE, RIGHT
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
