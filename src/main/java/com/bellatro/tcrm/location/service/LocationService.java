/*
 * Runs unbound in the background. On creation it schedules a wake-up alarm that delivers its own
 * action to it every five minutes, registers an EventRemind receiver for six reminder and location
 * broadcast actions, and asks RemindManager to start reminder repeats one minute later.
 * onStartCommand returns START_STICKY so the system restarts it after a kill. On create, destroy,
 * low memory and trim memory it calls keepService2, which starts ListenerLocationService whenever
 * that service is not running.
 */
package com.bellatro.tcrm.location.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.bellatro.tcrm.schedule.scenes.EventRemind;
import com.bellatro.tcrm.schedule.scenes.RemindManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.Utils;

@SuppressLint("HandlerLeak")
public class LocationService extends Service {
	public static final String TAG = LocationService.class.getSimpleName();
	public static final String ACTION = "com.bellatro.tcrm.service.LocationService";
	// 离线记录变化 ;
	public static final String ACTION_CHECKIN = "com.bellatro.tcrm.checkIn";
	public static final String ACTION_CALENDEAR_CONIFG_CHANGED = "com.bellatro.bnote.calender.config";
	public static final String ACTION_CALENDER_EVENT = "com.bellatro.bnote.calender.event";
	static public String useraction = "com.bellatro.tcrm.USER_REMIND_ACTION";
	static public String bizaction = "com.bellatro.tcrm.BIZ_REMIND_ACTION"; 
	static public String birthdayaction = "com.bellatro.tcrm.BIRTHDAY_REMIND_ACTION"; 
	static public String taskaction = "com.bellatro.tcrm.TASK_REMIND_ACTION";
	static public String contractaction = "com.bellatro.tcrm.CONTRACT_REMIND_ACTION";
	//位置推送
	static public String locaction = "com.bellatro.tcrm.LOCATION_ACTION"; 
	
	/**
	 * Registered in setRemind and kept so onDestroy can unregister the same instance.
	 */
	EventRemind remind;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		keepService2();
		Logger.e(TAG,"LocationService  onCreate" );
		Logger.e(TAG, "位置服务启动！");
		Intent intent = new Intent(this, LocationService.class);
		intent.setAction(LocationService.ACTION);
		// Request code 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on each onCreate,
		// so the new alarm replaces the earlier one instead of stacking.
		PendingIntent sender = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// First fire is immediate; 5 * 60 * 1000 = 300000 ms between fires, waking the device if
		// it sleeps and recreating the service if it has stopped.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 5 * 60 * 1000, sender); // 5分钟定时
		setRemind();
		// Uses wall-clock time, unlike the elapsed-realtime alarm above.
		RemindManager.remindEventRepeatService(this, System.currentTimeMillis()+ 60*1000); // 1分钟后开始
	}

	private void setRemind() {
		IntentFilter  eventfilter = new IntentFilter();
		eventfilter.addAction(useraction);
		eventfilter.addAction(bizaction);
		eventfilter.addAction(birthdayaction);
		eventfilter.addAction(taskaction);
		eventfilter.addAction(contractaction);
		eventfilter.addAction(locaction);
		remind = new EventRemind();
		registerReceiver(remind, eventfilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.e(TAG,"LocationService  onStartCommand" );
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs before the receiver is unregistered, so the companion service is restarted even as
		// this one goes down.
		keepService2();
		unregisterReceiver(remind);
		Logger.e(TAG,"LocationService  onDestroy" );
	}

	@Override
	public void onLowMemory() { // 系统内存吃紧时
		keepService2(); // 重启保活服务
	}

	@Override
	public void onTrimMemory(int level) {
		keepService2();
	}

	private void keepService2() {
		// Compared by fully qualified class name; if it is not running, it is started with a plain
		// explicit intent.
		boolean isRun = Utils.isServiceRunning(this, ListenerLocationService.class.getName());
		Logger.e(TAG,this.getPackageName()+"-----getPackageName()" );
		Logger.e(TAG,isRun+"-----isRun" );
		if (!isRun) {
			Intent i = new Intent(getBaseContext(), ListenerLocationService.class);
			startService(i);
		}
	}
}
