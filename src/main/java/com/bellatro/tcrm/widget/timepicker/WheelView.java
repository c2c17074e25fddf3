/*
 * Draws and drives one vertical picker column. scrollOffset holds the sub-row movement. doScroll
 * adds drags, flings and settling to it, and once the offset passes half a row it moves
 * currentItem and reports the change. The Scroller produces fling and settle motion: computeScroll
 * feeds its steps into doScroll, and when a fling ends justify snaps the wheel back to offset 0.
 * onDraw renders the rows around currentItem shifted by scrollOffset.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直滚动的一列条目，中间一行为当前项（拖动、快速滑动，松手后停在最近的一项）。
 * The current item is drawn with the current text size and colour and followed by the label;
 * the other visible items use the items text size and colour and fade towards the edges. Every
 * change of the current item, by scrolling or by setCurrentItem, is reported to the changing
 * listeners. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

	/** 显示的行数（奇数，中间一行为当前项） */
	private static final int VISIBLE_ITEMS = 5;
	/** 行高是文字大小的倍数 */
	private static final float LINE_SPACING = 1.8f;
	/**
	 * Duration in milliseconds of the settling scroll and of the scroll to a tapped row.
	 */
	private static final int JUSTIFY_DURATION = 300;
	private static final int DEFAULT_TEXT_SP = 18;
	/**
	 * ARGB colours: dark current item, lighter other items, light grey divider lines.
	 */
	private static final int DEFAULT_CURRENT_COLOR = 0xFF333333;
	private static final int DEFAULT_ITEMS_COLOR = 0xFF999999;
	private static final int DIVIDER_COLOR = 0xFFCCCCCC;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;

	private final TextPaint currentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint();

	/** How far the wheel has moved past the current item, in pixels (positive: towards the next). */
	private float scrollOffset;
	private float lastTouchY;
	private float downY;
	private boolean dragging;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	/**
	 * The Scroller reports absolute positions starting at 0, and the difference from this value is
	 * the step passed to doScroll.
	 */
	private int lastScrollerY;
	/**
	 * Marks the running scroll as the final settle, so its end zeroes the offset instead of
	 * starting another justify.
	 */
	private boolean justifying;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 18sp default is converted to pixels for this display. The size setters below take
		// pixels.
		float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SP,
				getResources().getDisplayMetrics());
		currentPaint.setTextSize(defaultSize);
		currentPaint.setColor(DEFAULT_CURRENT_COLOR);
		itemsPaint.setTextSize(defaultSize);
		itemsPaint.setColor(DEFAULT_ITEMS_COLOR);
		dividerPaint.setColor(DIVIDER_COLOR);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// When a new adapter is shorter, the current index is clamped without notifying listeners.
		// Index 30 with 28 items becomes 27, and an empty adapter gives 0.
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item. Out of range it wraps on a cyclic wheel and is ignored on any
	 * other.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps negative values too: with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11, and
			// 14 becomes 2.
			index = ((index % count) + count) % count;
		}
		// Any fling or settle in progress is stopped so it cannot move the wheel away from the new
		// item.
		scroller.forceFinished(true);
		scrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** 当前项文字大小（像素）；0 或负数时不变 */
	public void setCurrentTextSize(int size) {
		if (size > 0) {
			currentPaint.setTextSize(size);
			requestLayout();
			invalidate();
		}
	}

	/** 其他项文字大小（像素）；0 或负数时不变 */
	public void setItemsTextSize(int size) {
		if (size > 0) {
			itemsPaint.setTextSize(size);
			requestLayout();
			invalidate();
		}
	}

	public void setCurrentItemTextColor(int color) {
		currentPaint.setColor(color);
		invalidate();
	}

	public void setItemsTextColor(int color) {
		itemsPaint.setColor(color);
		invalidate();
	}

	public void setBackgroudRes(int resId) {
		setBackgroundResource(resId);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		// Setting the same index again reports nothing.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterates over a copy so a listener can add listeners during its callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		// Row height follows the larger of the two text sizes: 57px text gives 102px rows.
		return (int) (Math.max(currentPaint.getTextSize(), itemsPaint.getTextSize()) * LINE_SPACING);
	}

	/** The text of the item at index, wrapped on a cyclic wheel; null when there is none. */
	private String getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height fits exactly VISIBLE_ITEMS rows plus padding.
		int wantedHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int maxLength = adapter == null ? 0 : Math.max(adapter.getMaximumLength(), 0);
		// Width allows for the longest item, at least two characters, in "0" widths. The label is
		// counted twice, and one row height is added as margin.
		float textWidth = currentPaint.measureText("0") * Math.max(maxLength, 2);
		if (label != null) {
			textWidth += currentPaint.measureText(label) * 2;
		}
		int wantedWidth = (int) textWidth + getPaddingLeft() + getPaddingRight() + getItemHeight();
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float halfHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		// Two divider lines frame the centre row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);

		// Half is 3, so rows -3 to 3 are drawn: one beyond each visible edge, so rows sliding in
		// appear as they enter.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// A positive offset moves every row up, bringing the next item towards the centre.
			float y = centerY + i * itemHeight - scrollOffset;
			float distance = Math.abs(y - centerY);
			if (distance > halfHeight + itemHeight) {
				continue;
			}
			// Only the row within half a row height of the centre uses the current paint and
			// carries the label.
			boolean isCenter = distance < itemHeight / 2f;
			TextPaint paint = isCenter ? currentPaint : itemsPaint;
			int alpha = Color.alpha(paint.getColor());
			if (!isCenter) {
				// Alpha falls from full to 30%. With halfHeight 2.5 rows, a row 2 rows away gets
				// fade 1 - 2/3 = 0.33 and keeps 53% of its alpha.
				float fade = Math.max(0f, 1f - distance / (halfHeight + itemHeight / 2f));
				paint.setAlpha((int) (alpha * (0.3f + 0.7f * fade)));
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Moves the baseline so the text's vertical centre lies on y.
			float baseline = y - (fm.ascent + fm.descent) / 2f;
			float textWidth = paint.measureText(text);
			canvas.drawText(text, centerX - textWidth / 2f, baseline, paint);
			if (isCenter && label != null) {
				canvas.drawText(label, centerX + textWidth / 2f + paint.measureText(" ") / 2f, baseline, paint);
			}
			// The paints are shared between rows, so the original alpha is restored after each
			// row.
			paint.setAlpha(alpha);
		}
	}

	/** Moves the wheel by delta pixels, changing the current item as rows pass the centre. */
	private void doScroll(float delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollOffset += delta;
		// Past half a row, the next item becomes current and one row is taken off the offset,
		// keeping it within half a row. With 100px rows, offset 40 plus delta 70 gives 110, then
		// the next item with offset 10.
		while (scrollOffset > itemHeight / 2f) {
			// A non-cyclic wheel stops at its last item and drops the rest of the movement.
			if (!cyclic && currentItem >= count - 1) {
				scrollOffset = 0;
				break;
			}
			scrollOffset -= itemHeight;
			// On a cyclic wheel the last item is followed by the first.
			changeCurrentItem(currentItem + 1 >= count ? 0 : currentItem + 1);
		}
		while (scrollOffset < -itemHeight / 2f) {
			if (!cyclic && currentItem <= 0) {
				scrollOffset = 0;
				break;
			}
			scrollOffset += itemHeight;
			changeCurrentItem(currentItem - 1 < 0 ? count - 1 : currentItem - 1);
		}
		// At either end of a non-cyclic wheel, no part-row movement beyond the end is kept.
		if (!cyclic && ((currentItem >= count - 1 && scrollOffset > 0) || (currentItem <= 0 && scrollOffset < 0))) {
			scrollOffset = 0;
		}
		invalidate();
	}

	/** Settles the wheel on the current item. */
	private void justify() {
		// Already aligned to the nearest pixel, so no animation is needed.
		if (Math.round(scrollOffset) == 0) {
			scrollOffset = 0;
			invalidate();
			return;
		}
		justifying = true;
		lastScrollerY = 0;
		// Scrolls back by the remaining offset: an offset of 30 gives a 300ms scroll of -30.
		scroller.startScroll(0, 0, 0, Math.round(-scrollOffset), JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each animation frame passes only the movement since the previous frame to doScroll.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			// The end of the scroll is handled here; otherwise another frame is requested.
			if (scroller.isFinished()) {
				onScrollerFinished();
			} else {
				postInvalidate();
			}
		} else if (!dragging && (justifying || scrollOffset != 0) && scroller.isFinished()) {
			onScrollerFinished();
		}
	}

	private void onScrollerFinished() {
		// A finished settle ends at offset 0. A finished fling or tap scroll is followed by a
		// settle to the nearest row.
		if (justifying) {
			justifying = false;
			scrollOffset = 0;
			invalidate();
		} else {
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel returns false, so the touch goes to other views.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling or settle in progress where it is.
			scroller.forceFinished(true);
			justifying = false;
			downY = lastTouchY = y;
			dragging = false;
			if (getParent() != null) {
				// Stops an enclosing scroll container from taking over vertical drags meant for
				// the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement counts as a drag only after it exceeds the touch slop, so small jitter
			// during a tap does not scroll.
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// Moving the finger up gives a positive delta, which brings the next items into
				// view.
				doScroll(lastTouchY - y);
				lastTouchY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity is measured in pixels per second and capped at the platform maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					justifying = false;
					lastScrollerY = 0;
					// The velocity is negated so the fling follows the finger, and the wide bounds
					// leave distance unlimited. An early stop at a non-cyclic end comes from
					// doScroll clamping.
					scroller.fling(0, 0, 0, (int) -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					invalidate();
				} else {
					justify();
				}
			} else {
				// A tap above or below the centre moves the wheel to the tapped row.
				int rows = Math.round((y - getHeight() / 2f) / getItemHeight());
				// Uses the distance from the view's middle in rows: a tap 210px below the centre
				// with 100px rows gives 2 rows, and the wheel scrolls 200px minus any current
				// offset.
				if (rows != 0) {
					justifying = false;
					lastScrollerY = 0;
					scroller.startScroll(0, 0, 0, rows * getItemHeight() - Math.round(scrollOffset), JUSTIFY_DURATION);
					invalidate();
				} else {
					justify();
				}
			}
			// The velocity tracker is released after each gesture and obtained again on the next
			// touch.
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles on the nearest row at once, with no fling.
			justify();
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
