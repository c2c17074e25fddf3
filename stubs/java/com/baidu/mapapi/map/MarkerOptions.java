/*
 * Stand-in for the Baidu map SDK's MarkerOptions: holds the options the callers set and builds a
 * Marker from them.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Chained setters collect marker settings; newOverlay builds a Marker that keeps only the
 * position, icon, z-index and title from them.
 */
public final class MarkerOptions extends OverlayOptions {
	public enum MarkerAnimateType {
		grow
	}

	LatLng position;
	BitmapDescriptor icon;
	boolean perspective;
	float anchorX = 0.5f;
	float anchorY = 1.0f;
	int zIndex;
	String title;
	MarkerAnimateType animateType;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType animateType) {
		this.animateType = animateType;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(this);
	}
}
