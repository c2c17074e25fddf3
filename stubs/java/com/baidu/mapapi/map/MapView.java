/*
 * Stand-in for the Baidu map SDK's MapView: a plain view; the device's map renderer is not rebuilt
 * here. It holds the BaiduMap state object and, like the SDK view, a ZoomControls child (the
 * callers look it up to hide it). Touches on the view are handed to the map's touch listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ZoomControls zoom = new ZoomControls(context);
		addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMap.dispatchTouch(event);
		return true;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.clear();
	}
}
