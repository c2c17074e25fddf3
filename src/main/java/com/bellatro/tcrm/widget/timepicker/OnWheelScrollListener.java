package com.bellatro.tcrm.widget.timepicker;

/**
 * Wheel scrolled listener interface. {@link #onScrollingStarted(WheelView)} and
 * {@link #onScrollingFinished(WheelView)} should be used to notify
 * WheelView when wheel was started to be scrolled and finished.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
