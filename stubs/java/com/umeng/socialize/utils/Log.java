/*
 * Stand-in for the Umeng social SDK's Log utility: debug logging through android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {
	public static void d(String message) {
		android.util.Log.d("umengsocial", message);
	}

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}
}
