/*
 * Describes one upload: its key, its listener, its SDK options and a retry counter that
 * QiniuUploadHelper increments. The options forward SDK progress to the listener and report
 * cancellation from a flag set by cancell.
 */
package com.bellatro.tcrm.frame.scenes;

import android.util.Log;

import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

public class QinniuUploadRequest {

	public QinniuUploadHandler callbackHanler;
	public UploadOptions uploadOptions;
	public int retryCount; // 上传失败重试次数
	public String key;
	
	/**
	 * Volatile, so a cancell call on one thread is seen by the signal polled on another.
	 */
	private volatile boolean cancelled = false;
	public QinniuUploadRequest(final String key, final QinniuUploadHandler callbackHanler, String mimeType) {
		this.callbackHanler = callbackHanler;
		this.key = key;
		uploadOptions = new UploadOptions(null, mimeType, false,
				new UpProgressHandler(){
			public void progress(String key, double percent) {
				Log.i("qiniu", key + ": " + percent);
				// The constructor's listener is used here, not the public field, so reassigning
				// callbackHanler later does not redirect progress.
				callbackHanler.progress(key, percent);
			}
		}, new UpCancellationSignal(){
			public boolean isCancelled() {
				return cancelled;
			}
		});
	}
	public void cancell() {
		this.cancelled = true;
	}
}
