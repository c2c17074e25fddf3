/*
 * Stand-in for the Baidu search SDK's GeoCoder: answers geocode and reverse-geocode requests from
 * the caller's input through Android's own android.location.Geocoder (see AndroidGeocoder: when
 * Geocoder.isPresent() and it answers); otherwise the result carries ERRORNO.RESULT_NOT_FOUND.
 * Answers arrive on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.AndroidGeocoder;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request starts its own thread and returns true at once; the listener is read only when the
 * answer is posted, so calling destroy first drops it. Geocode joins city and address with no
 * separator and keeps one match; reverse asks for up to ten, takes the address and its parts from
 * the first, and makes a PoiInfo from each.
 */
public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean geocode(final GeoCodeOption option) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GeoCodeResult result = new GeoCodeResult();
				String query = (option.city != null ? option.city : "") + (option.address != null ? option.address : "");
				List<Address> list = AndroidGeocoder.fromName(query, 1);
				if (list != null && !list.isEmpty() && list.get(0).hasLatitude() && list.get(0).hasLongitude()) {
					Address a = list.get(0);
					result.location = new LatLng(a.getLatitude(), a.getLongitude());
					result.address = line(a);
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				LatLng point = option.location;
				result.location = point;
				List<Address> list = point == null ? null : AndroidGeocoder.fromPoint(point.latitude, point.longitude, 10);
				if (list != null && !list.isEmpty()) {
					Address first = list.get(0);
					result.address = line(first);
					ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
					detail.province = first.getAdminArea();
					detail.city = first.getLocality();
					detail.district = first.getSubLocality();
					detail.street = first.getThoroughfare();
					detail.streetNumber = first.getSubThoroughfare();
					result.addressDetail = detail;
					List<PoiInfo> pois = new ArrayList<PoiInfo>();
					for (Address a : list) {
						PoiInfo poi = new PoiInfo();
						poi.address = line(a);
						poi.name = a.getFeatureName() != null ? a.getFeatureName() : poi.address;
						poi.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : point;
						pois.add(poi);
					}
					result.poiList = pois;
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}

	public void destroy() {
		mListener = null;
	}

	private static String line(Address a) {
		return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
	}
}
