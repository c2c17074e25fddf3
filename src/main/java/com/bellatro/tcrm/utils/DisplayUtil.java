package com.bellatro.tcrm.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp、sp 与像素的换算，按屏幕的密度
 *
 */
public class DisplayUtil {

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * dp to pixels, rounded: 10dp at density 1.5 gives 15.
	 */
	public static int dip2px(float dip) {
		return (int) (dip * metrics().density + 0.5f);
	}

	/**
	 * sp to pixels, rounded, following the font scale.
	 */
	public static int sp2px(float sp) {
		return (int) (sp * metrics().scaledDensity + 0.5f);
	}
}
