/*
 * A LinearLayout that sees the Back key before the input method does and tells a KeyBackListener
 * about it. The event still goes on to the normal dispatch, so the keyboard and activity handle
 * Back as usual.
 */
package com.bellatro.tcrm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.bellatro.tcrm.utils.Logger;

public class WorkDailyRootLayout extends LinearLayout {

	public WorkDailyRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private KeyBackListener keyback;
	// 在输入法处理之前拦截返回键按下事件
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		Logger.e("kami", "dispatchKeyEventPreIme event = " + event.getKeyCode());
		// Only ACTION_DOWN is checked, so one press notifies once and the matching ACTION_UP does
		// not.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (keyback != null) {
				keyback.onKeyBackDown();
			}
		}
		// Calling through to super means the listener only observes and never consumes the event.
		return super.dispatchKeyEventPreIme(event);
	}

	public void setKeyBackListener(KeyBackListener keyBackListener) {
		this.keyback = keyBackListener;
	}
	
	public interface KeyBackListener{
		void onKeyBackDown();
	}
}
