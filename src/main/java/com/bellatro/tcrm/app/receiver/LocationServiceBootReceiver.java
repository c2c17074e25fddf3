/*
 * Starts the location service whenever this receiver gets a broadcast, after logging the action
 * and asking Utils whether the app's process and the service are already running.
 */
package com.bellatro.tcrm.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellatro.tcrm.location.service.LocationService;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.Utils;

/**
 * 启动位置服务的广播接收者
 */
public class LocationServiceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("启动LocationService的广播", intent.getAction());

		boolean isProessRunning = Utils.isProessRunning(context,
				context.getPackageName());
		boolean isServiceRunning = Utils.isServiceRunning(context,
				LocationService.class.getName());

		// The service is started only when both Utils checks report false; if either one reports
		// running, the broadcast is just logged.
		if (!isProessRunning && !isServiceRunning) {
			Intent in = new Intent(context, LocationService.class);
			context.startService(in);
		}
	}

}
