/*
 * Thin static wrappers that pass event, resume and pause calls unchanged to the Umeng
 * MobclickAgent analytics API, so callers need not use the SDK directly.
 */
package com.bellatro.tcrm.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class MobclickAgentUtils {

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}
	
	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
}
