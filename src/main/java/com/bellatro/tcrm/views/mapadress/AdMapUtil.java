/*
 * Wraps three map services behind callbacks. Location fixes are filtered and passed to
 * LocationCallback. Forward and reverse geocoding results go to GeoCoderCallback, and each reverse
 * result with a city also updates mCity. sugSearchResult then scopes keyword suggestions to that
 * remembered city. Call requestLocationInfo to start or refresh location, and stopLocationClient
 * to stop it.
 */
package com.bellatro.tcrm.views.mapadress;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.bellatro.tcrm.views.mapadress.callback.GeoCoderCallback;
import com.bellatro.tcrm.views.mapadress.callback.LocationCallback;
import com.bellatro.tcrm.views.mapadress.callback.SugCallback;

/**
 * 地图页用的定位与检索：定位结果交给 LocationCallback，反地理编码结果交给 GeoCoderCallback，
 * 关键字联想结果交给 SugCallback。Keyword suggestions are looked up in the city of the last
 * reverse-geocoded place.
 */
public class AdMapUtil {

	private final LocationClient mLocationClient;
	private final GeoCoder mGeoCoder;
	private final SuggestionSearch mSuggestionSearch;
	/**
	 * True between start and stop, so that a second request asks for a new fix instead of starting
	 * the client again.
	 */
	private boolean mStarted;
	/**
	 * Null until a reverse geocode returns a city, so suggestions requested earlier carry no city.
	 */
	private String mCity;

	public AdMapUtil(Context context, final LocationCallback locationCallback, final GeoCoderCallback geoCoderCallback,
			final SugCallback sugCallback) {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		// GPS may be used, coordinates come back in Baidu's bd09ll system, and the fix includes a
		// street address.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (locationCallback != null) {
					// A failed fix reaches the screens as null, which is what they check for.
					int type = location.getLocType();
					// Only these four location types count as a fix. Any other type, for example
					// an error code, is reported as null.
					boolean fixed = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
							|| type == BDLocation.TypeOffLineLocation || type == BDLocation.TypeCacheLocation;
					locationCallback.onReceiveLocation(fixed ? location : null);
				}
			}
		});

		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (geoCoderCallback != null) {
					geoCoderCallback.onGetGeoCodeResult(result);
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// A result without a city leaves the previous city in place, and the callback
				// still receives the result.
				if (result != null && result.getAddressDetail() != null && result.getAddressDetail().city != null) {
					mCity = result.getAddressDetail().city;
				}
				if (geoCoderCallback != null) {
					geoCoderCallback.onGetReverseGeoCodeResult(result);
				}
			}
		});

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult result) {
				if (sugCallback != null) {
					sugCallback.onGetSuggestionResult(result);
				}
			}
		});
	}

	/**
	 * 开始定位（已开始时再请求一次）
	 */
	public void requestLocationInfo() {
		// The first call starts the client, and later calls request a fresh fix from the running
		// client.
		if (!mStarted) {
			mStarted = true;
			mLocationClient.start();
		} else {
			mLocationClient.requestLocation();
		}
	}

	public void stopLocationClient() {
		// The flag is cleared so that the next requestLocationInfo starts the client again.
		mStarted = false;
		mLocationClient.stop();
	}

	/**
	 * 反地理编码：查该点的地址与附近地点
	 */
	public void reverseGeoCodeResult(LatLng latLng) {
		// The answer arrives asynchronously through onGetReverseGeoCodeResult, which also updates
		// mCity.
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	/**
	 * 关键字联想检索
	 */
	public void sugSearchResult(String keyword) {
		// Uses whatever city the last reverse geocode set; results arrive through the SugCallback
		// listener.
		mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(mCity));
	}
}
