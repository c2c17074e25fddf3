/*
 * An EditText that shows a clear icon on its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. init reads the hasClearButton attribute and takes the
 * layout's right compound drawable, or ic_clear, as the icon. It then registers the view as its
 * own focus listener and text watcher, so updateClearButton runs on every focus change and edit. A
 * focus listener set from outside is only stored, and onFocusChange calls it after the icon is
 * updated.
 */
package com.bellatro.baseframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bellatro.baseframework.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除按钮，点它清空内容。
 * The attribute hasClearButton (default true) turns the button off.
 */
public class JTClearableEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;
	private boolean mHasClearButton = true;
	private OnFocusChangeListener mOuterFocusListener;

	public JTClearableEditText(Context context) {
		super(context);
		init(context, null);
	}

	public JTClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public JTClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JTClearableEditText);
			mHasClearButton = a.getBoolean(R.styleable.JTClearableEditText_hasClearButton, true);
			a.recycle();
		}
		// Index 2 of the compound drawables is the right one, so a right drawable given in the
		// layout becomes the clear icon in place of ic_clear.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.ic_clear);
		}
		// Bounds must be set here because setCompoundDrawables draws each drawable with the bounds
		// it already has.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Goes to the superclass setter directly, since the override below only stores the
		// listener and would leave the view with no real one installed.
		super.setOnFocusChangeListener(this);
		addTextChangedListener(this);
		// Applies the visibility rule once, so a right drawable from the layout stays hidden until
		// the view has focus and text.
		updateClearButton();
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// The caller's listener is chained from onFocusChange, which keeps this view's own
		// listener in place.
		mOuterFocusListener = l;
	}

	private void updateClearButton() {
		boolean visible = mHasClearButton && hasFocus() && getText() != null && getText().length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot changes; the left, top and bottom drawables are passed back as they
		// are.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps are handled only while the icon is shown, that is while the right drawable is
		// non-null.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int x = (int) event.getX();
			// The hit area runs from the icon's left edge to the view's right edge, e.g. width
			// 400, right padding 10 and icon 40 accept x from 350 to 400.
			if (x >= getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth() && x <= getWidth()) {
				// setText fires onTextChanged, which hides the icon again now that the text is
				// empty.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		updateClearButton();
		if (mOuterFocusListener != null) {
			mOuterFocusListener.onFocusChange(v, hasFocus);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Refreshes on each edit, so typing the first character shows the icon and deleting the
		// last one hides it.
		if (mClearDrawable != null) {
			updateClearButton();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
