package com.bellatro.tcrm.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose text may hold ClickableSpans (user names). linkHit tells the view's own click
 * listener whether the last tap landed on such a span, so a tap on a name is not also taken as a
 * tap on the whole text. A tap released on a span calls the span's onClick.
 */
public class TextViewFixTouchConsume extends TextView {

	/** 最近一次点击是否点在文字中的链接上 */
	public boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			ClickableSpan span = findSpanAt(event);
			linkHit = span != null;
			if (span != null && action == MotionEvent.ACTION_UP) {
				span.onClick(this);
			}
		}
		return super.onTouchEvent(event);
	}

	private ClickableSpan findSpanAt(MotionEvent event) {
		if (!(getText() instanceof Spanned)) {
			return null;
		}
		Layout layout = getLayout();
		if (layout == null) {
			return null;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
