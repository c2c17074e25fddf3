/*
 * Runs keepService1 in onCreate, onDestroy, onLowMemory and onTrimMemory. LocationService is
 * therefore started, if found not running, whenever this service is created or destroyed and
 * whenever the system reports memory pressure.
 */
package com.bellatro.tcrm.location.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.Utils;

/**
 * LocationService的守护服务：与LocationService互相检查，对方不在运行时把它重新启动。
 */
public class ListenerLocationService extends Service {
	public static final String TAG = ListenerLocationService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		keepService1();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and the check again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		keepService1();
	}

	@Override
	public void onLowMemory() {
		keepService1();
	}

	@Override
	public void onTrimMemory(int level) {
		keepService1();
	}

	/**
	 * Starts LocationService only when it is not running.
	 */
	private void keepService1() {
		boolean isRun = Utils.isServiceRunning(this, LocationService.class.getName());
		// Logs the result of every check at error level under TAG.
		Logger.e(TAG, isRun + "-----isRun");
		if (!isRun) {
			startService(new Intent(getBaseContext(), LocationService.class));
		}
	}
}
