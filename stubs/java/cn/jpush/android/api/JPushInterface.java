/*
 * Stand-in for the JPush SDK's JPushInterface: no push service is reached, so the device is never
 * registered and getRegistrationID answers "".
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
