/*
 * ListView that records which way the finger is dragging while passing every touch on to ListView
 * unchanged. ACTION_DOWN stores the raw Y and resets the direction to 0; each ACTION_MOVE compares
 * the raw Y with that point, giving -1 when the finger has moved up past the touch slop and 1 when
 * it has moved down past it. Callers read the value and reset it to 0 once they have acted on it.
 */
package com.bellatro.tcrm.views.mapadress.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.bellatro.tcrm.utils.Logger;

/**
 * 记录手指滑动方向的列表
 */

public class LocAdressListView extends ListView {

	float y;
	private int ScrollDir;

	public LocAdressListView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Logger.d("kami", "LocAdressListView  onTouchEvent");
				y = ev.getRawY();
				ScrollDir = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// The distance is measured from the down point, not from the last move, so within
				// the slop the direction keeps its previous value.
				if (y - ev.getRawY() > ViewConfiguration.getTouchSlop()) {
					ScrollDir = -1;
				} else if (ev.getRawY() - y > ViewConfiguration.getTouchSlop()) {
					ScrollDir = 1;
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		return super.onTouchEvent(ev);
	}

	public int getScrollDir() {
		return ScrollDir;
	}

	public void setScrollDir(int scrollDir) {
		ScrollDir = scrollDir;
	}
}
