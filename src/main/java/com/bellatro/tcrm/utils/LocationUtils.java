/*
 * Wraps a location client. onCreate configures it and registers the listener, requestLocationInfo
 * starts it on the first call and asks for a fresh fix after that, and each result goes to the
 * Handler as Message.obj. stopLocationClient stops it and clears the started flag.
 */
package com.bellatro.tcrm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位工具：每次定位结果（带地址）作为 Message.obj 发给 onCreate 传入的 Handler
 *
 */
public class LocationUtils {

	private LocationClient mLocationClient;
	private Handler mHandler;
	/**
	 * Tells requestLocationInfo whether start() has already run; stopLocationClient resets it, so
	 * the next request starts the client again.
	 */
	private boolean mStarted;

	private BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// With no handler set, the result is dropped.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.obj = location;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * @param openGps 是否打开 GPS
	 * @param handler 接收定位结果
	 */
	public void onCreate(Context context, boolean openGps, Handler handler) {
		mHandler = handler;
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		option.setCoorType("bd09ll");
		// Addresses are requested so that each delivered location carries one.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(mListener);
	}

	/**
	 * 开始定位（已开始时再请求一次）
	 */
	public void requestLocationInfo() {
		if (!mStarted) {
			mStarted = true;
			mLocationClient.start();
		} else {
			mLocationClient.requestLocation();
		}
	}

	public void stopLocationClient() {
		if (mLocationClient != null) {
			mStarted = false;
			mLocationClient.stop();
		}
	}
}
