/*
 * Stand-in for the Baidu map SDK's Marker: a point overlay keeping its position, icon and options.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private final LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;
	private final String mTitle;

	Marker(MarkerOptions options) {
		mPosition = options.position;
		mIcon = options.icon;
		mZIndex = options.zIndex;
		mTitle = options.title;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	public void setToTop() {
		mZIndex = Integer.MAX_VALUE;
	}
}
