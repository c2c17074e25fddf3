/*
 * A plain subclass of the platform Switch that adds no behaviour of its own; each constructor
 * hands its arguments to the matching Switch constructor.
 */
package com.bellatro.tcrm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关控件（系统 Switch）
 */
public class MySwitch extends Switch {

	public MySwitch(Context context) {
		super(context);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
