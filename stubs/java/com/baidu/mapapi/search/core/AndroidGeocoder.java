/*
 * Helper of the Baidu search stand-ins (GeoCoder, SuggestionSearch), not a class of the SDK: asks
 * Android's own android.location.Geocoder with the context SDKInitializer keeps. It answers null
 * when there is no Geocoder or it gives no answer. Call it off the main thread.
 */
package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AndroidGeocoder {
	private static final long TIMEOUT_SECONDS = 10;

	private AndroidGeocoder() {
	}

	public static List<Address> fromName(String name, int max) {
		return ask(name, 0, 0, max);
	}

	public static List<Address> fromPoint(double latitude, double longitude, int max) {
		return ask(null, latitude, longitude, max);
	}

	@SuppressWarnings("deprecation")
	private static List<Address> ask(String name, double latitude, double longitude, int max) {
		Context context = SDKInitializer.getContext();
		if (context == null || !Geocoder.isPresent() || (name != null && name.length() == 0)) {
			return null;
		}
		Geocoder geocoder = new Geocoder(context);
		try {
			if (Build.VERSION.SDK_INT < 33) {
				return name != null ? geocoder.getFromLocationName(name, max)
						: geocoder.getFromLocation(latitude, longitude, max);
			}
			final CountDownLatch done = new CountDownLatch(1);
			final Object[] answer = new Object[1];
			Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					answer[0] = addresses;
					done.countDown();
				}

				@Override
				public void onError(String errorMessage) {
					done.countDown();
				}
			};
			if (name != null) {
				geocoder.getFromLocationName(name, max, listener);
			} else {
				geocoder.getFromLocation(latitude, longitude, max, listener);
			}
			done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			@SuppressWarnings("unchecked")
			List<Address> list = (List<Address>) answer[0];
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
