/*
 * Stand-in for the Baidu search SDK's SuggestionSearch: answers a keyword (within a city) with the
 * places Android's own android.location.Geocoder finds for it (see AndroidGeocoder: when
 * Geocoder.isPresent() and it answers); otherwise the result has no suggestions and
 * ERRORNO.RESULT_NOT_FOUND. Answers arrive on the main thread.
 */
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.AndroidGeocoder;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener mListener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(final SuggestionSearchOption option) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final SuggestionResult result = new SuggestionResult();
				List<Address> list = option.keyword == null ? null
						: AndroidGeocoder.fromName((option.city != null ? option.city : "") + option.keyword, 10);
				if (list != null && !list.isEmpty()) {
					List<SuggestionResult.SuggestionInfo> infos = new ArrayList<SuggestionResult.SuggestionInfo>();
					for (Address a : list) {
						SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
						info.key = a.getFeatureName() != null ? a.getFeatureName() : option.keyword;
						info.city = a.getLocality();
						info.district = a.getSubLocality();
						if (a.hasLatitude() && a.hasLongitude()) {
							info.pt = new LatLng(a.getLatitude(), a.getLongitude());
						}
						infos.add(info);
					}
					result.suggestions = infos;
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetSuggestionResult(result);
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
}
