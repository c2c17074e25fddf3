/*
 * Exposes Android's DateUtils helpers under this class name without adding methods.
 */
package com.bellatro.tcrm.utils;

import android.text.format.DateUtils;

/**
 * 时间工具类
 *
 */
public class JTDateUtils extends DateUtils {

	private static final String TAG = JTDateUtils.class.getSimpleName();
}
