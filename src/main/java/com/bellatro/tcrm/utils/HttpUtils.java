/*
 * Reports connectivity by asking ConnectivityManager for the active network; no service, no active
 * network or one not yet connected all give false.
 */
package com.bellatro.tcrm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 *
 */
public class HttpUtils {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvaiable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
