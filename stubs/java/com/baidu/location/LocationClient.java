/*
 * Stand-in for the Baidu location SDK's LocationClient: on start() and requestLocation() it reports
 * to the registered listeners the location Android's own LocationManager gives (the newest
 * last-known fix over the enabled providers), with its address and place name from
 * android.location.Geocoder when the option asks for them. With no fix it reports a BDLocation whose
 * locType is TypeCriteriaException. Results arrive on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		locate();
	}

	public void stop() {
		mStarted = false;
	}

	/** Returns 0 when a fix was asked for, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		locate();
		return 0;
	}

	private void locate() {
		final LocationClientOption option = mOption;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation result = lastKnownLocation(option);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mStarted) {
							return;
						}
						List<BDLocationListener> listeners;
						synchronized (mListeners) {
							listeners = new ArrayList<BDLocationListener>(mListeners);
						}
						for (BDLocationListener l : listeners) {
							l.onReceiveLocation(result);
						}
					}
				});
			}
		}).start();
	}

	private BDLocation lastKnownLocation(LocationClientOption option) {
		BDLocation result = new BDLocation();
		Location best = null;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			for (String provider : lm.getProviders(true)) {
				try {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				} catch (SecurityException e) {
					// no permission for this provider
				}
			}
		}
		if (best == null) {
			return result;
		}
		int type = LocationManager.GPS_PROVIDER.equals(best.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		result.setFix(type, best.getLatitude(), best.getLongitude(), best.getAccuracy());
		if ((option.needAddress || option.needLocationDescribe) && Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					if (option.needAddress) {
						result.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
					}
					if (option.needLocationDescribe) {
						result.setLocationDescribe(a.getFeatureName());
					}
				}
			} catch (Exception e) {
				// no address: getAddrStr stays null
			}
		}
		return result;
	}
}
