/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is sent; events are only written to
 * the debug log when debug mode is on.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static boolean sDebug;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		if (sDebug) {
			Log.d("MobclickAgent", eventId);
		}
	}

	public static void onEvent(Context context, String eventId, String label) {
		if (sDebug) {
			Log.d("MobclickAgent", eventId + " " + label);
		}
	}
}
