/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the state the callers set (overlays added, the
 * map status, the my-location layer) and reports status changes to the listener; nothing is drawn.
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapStatus mStatus;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	private MyLocationConfiguration mMyLocationConfiguration;
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapTouchListener mMapTouchListener;
	private OnMapStatusChangeListener mMapStatusChangeListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	public void clear() {
		mOverlays.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mMapTouchListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mMapStatusChangeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mMyLocationConfiguration = configuration;
	}

	/** Keeps the one info window the map shows; a new one takes the place of the last. */
	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	/** Stores the new status and reports the change to the status listener once the view runs it. */
	public void animateMapStatus(MapStatusUpdate update) {
		final MapStatus status = update.status;
		mStatus = status;
		mView.post(new Runnable() {
			@Override
			public void run() {
				if (mMapStatusChangeListener != null) {
					mMapStatusChangeListener.onMapStatusChangeStart(status);
					mMapStatusChangeListener.onMapStatusChange(status);
					mMapStatusChangeListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	void dispatchTouch(MotionEvent event) {
		if (mMapTouchListener != null) {
			mMapTouchListener.onTouch(event);
		}
	}
}
