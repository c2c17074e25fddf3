/*
 * While Logger.debug is on, the service runs a logcat child process that writes this process's
 * log, with timestamps, to log/tcrm_log.txt under the cache path, and onDestroy kills that
 * process. With debugging off, each start command stops the service again.
 */
package com.bellatro.tcrm.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bellatro.tcrm.app.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 日志服务：调试开关（Logger.debug）打开时把本应用的logcat写到缓存目录下的log/tcrm_log.txt，
 * 服务结束时停止记录。开关关闭时启动后即停止。
 */
public class LogService extends Service {

	private Process mLogcatProcess;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!Logger.debug) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Repeated start commands reuse the running process instead of launching a second logcat.
		if (mLogcatProcess == null) {
			File dir = new File(Constants.TEAM_NOTE_CACHE_PATH, "log");
			dir.mkdirs();
			try {
				mLogcatProcess = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time", "-f",
						new File(dir, "tcrm_log.txt").getAbsolutePath(),
						"--pid=" + android.os.Process.myPid() });
			} catch (IOException e) {
				e.printStackTrace();
				stopSelf();
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLogcatProcess != null) {
			mLogcatProcess.destroy();
			mLogcatProcess = null;
		}
	}
}
