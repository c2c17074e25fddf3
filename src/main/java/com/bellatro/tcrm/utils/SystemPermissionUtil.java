/*
 * Reports whether location is switched on, counting it as on when either the GPS or the network
 * provider is enabled, and false when no LocationManager is available.
 */
package com.bellatro.tcrm.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 系统设置检查
 *
 */
public class SystemPermissionUtil {

	/**
	 * 定位服务是否打开（GPS 或网络定位任一打开即可）
	 */
	public static boolean isGPSopen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
