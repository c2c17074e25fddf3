/*
 * Address picker that combines a Baidu map, a pin fixed over the map center and a list of places
 * below it. Location fixes and map drags send the map center to reverse geocoding through
 * AdMapUtil; the answer rebuilds the list, checks its first entry and makes the pin bounce. In
 * search mode the map slides up out of view and keyword suggestions fill the list; picking one
 * leaves search mode and recenters the map. The split between map and list lives in currentY and
 * searchAnimDy, which onLayout and setMapSize read, and drags on the list move the split between
 * half and a quarter of the view height.
 */
package com.bellatro.tcrm.views.mapadress.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.views.mapadress.AdMapUtil;
import com.bellatro.tcrm.views.mapadress.AddressResult;
import com.bellatro.tcrm.views.mapadress.LocAdressAdapter;
import com.bellatro.tcrm.views.mapadress.callback.GeoCoderCallback;
import com.bellatro.tcrm.views.mapadress.callback.LocationCallback;
import com.bellatro.tcrm.views.mapadress.callback.SelectAddressCallback;
import com.bellatro.tcrm.views.mapadress.callback.SugCallback;

import java.util.ArrayList;

/**
 * 地址检索与获取控件
 */

@SuppressLint("ClickableViewAccessibility")
public class MapAdressView extends LinearLayout implements LocationCallback, GeoCoderCallback, SugCallback {


	private Context context;
	/**
	 * This view is passed as all three callbacks, so location fixes, geocoding answers and
	 * suggestions come back to onReceiveLocation, onGetReverseGeoCodeResult and
	 * onGetSuggestionResult.
	 */
	private AdMapUtil alu;
	private LocAdressAdapter adapter;
	private MapView mapView;
	private ImageView pin;
	private ImageView self;
	private LocAdressListView listAdress;
	private SelectAddressCallback selectAddressCallback;

	/**
	 * Lets onMeasure set up the split geometry only on the first measure pass, so later passes
	 * keep the animated values.
	 */
	private boolean isFirst = true;

	/**
	 * 竖直方向固定位置变量
	 */
	private int maxY;//热区竖直方向最大移动距离
	private int minY;//热区竖直方向最小移动距离
	private int currentY;//热区竖直方向当前移动距离
	private int pinH;//fix图标的高
	private int selfH;//定位按钮的高
	private int slefMargin;//定位按钮距离左边和下边的宽
	private int hCenter;//fix按钮竖直方向的中心位置
	private int h;//fix按钮竖直方向的实时位置
	private int wCenter;//fix按钮水平方向的位置
	private int mapW;//mapView的宽
	private int pinW;//fix控件的宽

	/**
	 * 竖直方向变动位置变量
	 */
	private int searchAnimDy;//搜索动画下来热区竖直方向的dy值

	//百度地图相关
	private BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	private Handler handler;
	/**
	 * True while the list shows keyword suggestions; reverse-geocoding answers are ignored in this
	 * mode and suggestion answers are ignored outside it.
	 */
	private boolean isSearch;
	/**
	 * Decides whether the end of the next map move starts reverse geocoding; a drag sets it to
	 * true and refreshMap sets it from its auto argument.
	 */
	private boolean autoSearch = true;
	/**
	 * Last center sent to the map or reported by the geocoder; recoverMap returns to it, and
	 * onReceiveLocation skips a fix with exactly these coordinates.
	 */
	private LatLng lastLatlng;
	/**
	 * Preset center given to requestLocationInfo; while it is set, a location fix moves the map
	 * here instead of to the fix.
	 */
	private LatLng firstLatlng;
	private BDLocation mySelfLocation;


	/**
	 * Address picked from the search results; the next reverse-geocoding list puts it first, and a
	 * map drag or the locate button clears it.
	 */
	private AddressResult currentAddress;
	private ArrayList<AddressResult> results;

	public MapAdressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		alu = new AdMapUtil(context, this, this, this);
		results = new ArrayList<AddressResult>();
		handler = new Handler();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mapView = (MapView) findViewById(R.id.AdressMapView);
		listAdress = (LocAdressListView) findViewById(R.id.AdressListview);
		adapter = new LocAdressAdapter(context, this);

		listAdress.setOverScrollMode(OVER_SCROLL_NEVER);
		pin = (ImageView) findViewById(R.id.pin);
		self = (ImageView) findViewById(R.id.self_loc);
		// The pin and the locate button stay hidden until the first reverse-geocoding answer
		// arrives.
		pin.setVisibility(INVISIBLE);
		self.setVisibility(INVISIBLE);

		listAdress.setAdapter(adapter);

		mBaiduMap = mapView.getMap();
		hideZoom();
		setViewListener();
	}

	/**
	 * 隐藏百度地图的缩放控件
	 */
	public void hideZoom() {
		int childCount = mapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mapW = mapView.getMeasuredWidth();
		pinW = pin.getMeasuredWidth();
		pinH = pin.getMeasuredHeight();
		selfH = self.getMeasuredHeight();
		if (isFirst) {
			isFirst = false;
			Logger.d("kami", "Height = " + getMeasuredHeight());
			// Map and list each start at half the measured height; pulling the list up can shrink
			// the map to a quarter. For example, a height of 1600 gives maxY 800 and minY 400.
			maxY = currentY = getMeasuredHeight() / 2;
			minY = getMeasuredHeight() / 4;

			wCenter = (mapW - pinW) / 2;
			// Puts the pin's bottom edge on the vertical center of the visible map: with
			// searchAnimDy 0, currentY 800 and pinH 60, h = 400 - 60 = 340, so the pin spans 340
			// to 400.
			h = hCenter = (searchAnimDy + currentY) / 2 - pinH;
			slefMargin = DisplayUtil.dip2px(10);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The children are placed by hand after the LinearLayout pass: the list runs from the
		// map's bottom edge down to the first measured height (maxY * 2), and the locate button is
		// a selfH square in the map's bottom-left corner, slefMargin in from both edges.
		listAdress.layout(l, searchAnimDy + currentY, r, maxY * 2);
		pin.layout(wCenter, h, wCenter + pinW, h + pinH);
		self.layout(slefMargin, currentY + searchAnimDy - slefMargin - selfH, slefMargin + selfH, currentY + searchAnimDy - slefMargin);
	}

	public void requestLocationInfo(AddressResult addressResult) {
		// A null argument clears the preset center, so the next fix centers the map on the device
		// location.
		if (addressResult != null) {
			firstLatlng = addressResult.getLng();
		} else {
			firstLatlng = null;
		}
		alu.requestLocationInfo();
	}


	public void setMapSize() {
		// Posted to the handler's queue, so the new params are applied after the caller returns.
		// The map height follows currentY, and a negative searchAnimDy becomes a negative top
		// margin that slides the map upward.
		handler.post(new Runnable() {

			@Override
			public void run() {
				LayoutParams params = (LayoutParams) mapView.getLayoutParams();
				Logger.d("kami", "currentY = " + currentY);
				params.height = currentY;
				params.topMargin = searchAnimDy;
				mapView.setLayoutParams(params);
			}
		});
	}

	public void clearAdressData() {
		adapter.clearAddress();
	}

	public void setSelectAddressCallback(SelectAddressCallback selectAddressCallback) {
		this.selectAddressCallback = selectAddressCallback;
	}

	public AddressResult getSelectAddress() {
		return adapter.getCurSelectAddress();
	}

	public void SearchAddress(String mKeyWord) {
		alu.sugSearchResult(mKeyWord);
	}

	private void setViewListener() {
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				// Only a drag clears the searched address and turns auto search back on; a map
				// move started in code keeps both.
				if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
					currentAddress = null;
					autoSearch = true;
				}
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Moves started by refreshMap(..., false) after a list tap do not geocode again,
				// so the list the user tapped stays in place.
				if (autoSearch) {
					alu.reverseGeoCodeResult(mapStatus.target);
				}
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}
		});
		listAdress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClicked(view, position);
			}
		});
		listAdress.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						// The split only changes outside search mode, during a touch scroll, while
						// the list is at its top, with the first row scrolled off by less than a
						// third of its height.
						if (!isSearch && listAdress.getFirstVisiblePosition() == 0) {
							View v = listAdress.getChildAt(0);
							if (v != null) {
								if (Math.abs(v.getTop()) < v.getHeight() / 3) {
									// If the finger moves down while the map is at its small size
									// (within the touch slop of minY), the map grows back to half
									// the height.
									if (listAdress.getScrollDir() == 1) {
										if (Math.abs(currentY - minY) <= ViewConfiguration.getTouchSlop()) {
											Logger.d("kami", "down");
											changeSizeMap(maxY);
											// The direction is reset so the same drag does not
											// start another resize on a later state change.
											listAdress.setScrollDir(0);
										}
									} else if (listAdress.getScrollDir() == -1) {
										if (Math.abs(currentY - maxY) <= ViewConfiguration.getTouchSlop()) {
											Logger.d("kami", "up");
											// Sends a cancel to the list before shrinking the map,
											// so the list stops scrolling and the drag only drives
											// the resize.
											listAdress.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
											changeSizeMap(minY);
											listAdress.setScrollDir(0);
										}
									}
								}
							}
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		self.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the searched address and the preset center, then asks for a fresh fix.
				currentAddress = null;
				requestLocationInfo(null);
			}
		});
	}

	/**
	 * Each row stores its AddressResult under the item_layout tag. Picking a search result leaves
	 * search mode and recenters the map with geocoding; a normal pick only marks the row and pans
	 * the map without geocoding, so the current list stays.
	 */
	public void itemClicked(View view, int position) {
		AddressResult itemResult = (AddressResult) view.getTag(R.id.item_layout);
		if (isSearch) {
			currentAddress = itemResult;
			setMapAddress(itemResult);
			if (selectAddressCallback != null) {
				selectAddressCallback.searchSelectAddress(itemResult);
			}
		} else {
			if (selectAddressCallback != null) {
				selectAddressCallback.decideSelectAddress(itemResult);
			}
			adapter.updateCurrentSelectAddress(position);
			refreshMap(itemResult.getLng(), false);
		}
	}

	public void setMapAddress(AddressResult itemResult) {
		// Leaving search mode slides the map back and bounces the pin, and geocoding then rebuilds
		// the list around the chosen place.
		searchAnimation(false);
		refreshMap(itemResult.getLng(), true);
	}

	public void recoverMap() {
		refreshMap(lastLatlng, true);
	}

	public void refreshMap(LatLng lng, boolean auto) {
		setMapSize();
		autoSearch = auto;
		MapStatus.Builder builder = new MapStatus.Builder();
		// Every recenter also zooms to level 18.
		builder.target(lng).zoom(18.0f);
		mBaiduMap.setMyLocationEnabled(true);
		// The location layer shows the last fix, if there is one, with a fixed direction of 100.
		if (mySelfLocation != null) {
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(mySelfLocation.getRadius())
					.direction(100).latitude(mySelfLocation.getLatitude())
					.longitude(mySelfLocation.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
		}
		// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_location_l);
		MyLocationConfiguration config = new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker);
		mBaiduMap.setMyLocationConfigeration(config);
		// 移动到当前位置
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		// Set before geocoding replies; onGetReverseGeoCodeResult later overwrites it with the
		// location the geocoder reports.
		lastLatlng = lng;
		if (auto) {
			alu.reverseGeoCodeResult(lng);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		if (bdLocation == null || mapView == null) {
			Logger.e("kami", "loacation is null or mapview is null");
			// A failed fix still reaches the screen, which then stops loading and offers the GPS prompt.
			if (mapView != null && selectAddressCallback != null) selectAddressCallback.locateAddress(null);
			return;
		}

		// A fix with exactly the same coordinates as the last center is dropped before any map
		// move or callback.
		if (lastLatlng != null && lastLatlng.latitude == bdLocation.getLatitude() && lastLatlng.longitude == bdLocation.getLongitude()) {
			Logger.d("kami", "same location, skip refresh");
			return;
		}
		mySelfLocation = bdLocation;
		LatLng ll = new LatLng(bdLocation.getLatitude(),
				bdLocation.getLongitude());

		// A preset address decides the map center, but the callback still receives the real fix.
		if (firstLatlng != null) {
			refreshMap(firstLatlng, true);
		} else {
			refreshMap(ll, true);
		}
		if (selectAddressCallback != null) {
			selectAddressCallback.locateAddress(bdLocation);
		}
		// Each request handles one fix: the client stops here, and the locate button or
		// requestLocationInfo starts it again.
		alu.stopLocationClient();
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {

	}

	public void onPause() {
		mapView.onPause();
	}

	public void onResume() {
		mapView.onResume();
	}

	public void onDestroy() {
		alu.stopLocationClient();
		mBaiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		// Clearing mapView makes any later location callback take the early return in
		// onReceiveLocation.
		mapView = null;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Logger.d("kami", "--- 未能找到结果");
		} else {
			String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
			Logger.d("kami", strInfo);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The callback receives every answer, including a failed one, before the error check, but
		// only outside search mode.
		if (!isSearch) {
			if (selectAddressCallback != null) {
				selectAddressCallback.getReverseGeoResult(result);
			}
			if (result == null || result.getPoiList() == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Logger.d("kami", "--- 未能找到结果");
				return;
			}
			// The list is rebuilt from the POIs near the center. A POI whose name matches the
			// searched address moves to the front; if none matches, the searched address itself
			// goes first. For example, POIs A, B and C with currentAddress named B give B, A, C.
			results.clear();
			boolean isAdded = false;
			for (PoiInfo poiInfo : result.getPoiList()) {
				AddressResult item = new AddressResult();
				item.setAddress(poiInfo.address);
				item.setName(poiInfo.name);
				item.setLng(poiInfo.location);
				item.setCity(result.getAddressDetail().city);
				item.setProvince(result.getAddressDetail().province);
				if (currentAddress != null && poiInfo.name.equals(currentAddress.getName())) {
					results.add(0, item);
					isAdded = true;
				} else {
					results.add(item);
				}
			}
			if (!isAdded && currentAddress != null) {
				results.add(0, currentAddress);
			}
			// Records the geocoded point so that recoverMap returns to it.
			lastLatlng = result.getLocation();
			// The first entry is preselected, and the adapter is told position 0 is the current
			// choice.
			if (!results.isEmpty() && results.get(0) != null) {
				results.get(0).setChecked(true);
				adapter.setCurSelectPos(0);
			}
			adapter.setAddressResults(results);
			// The first successful answer reveals the pin and the locate button, and each answer
			// bounces the pin.
			pin.setVisibility(VISIBLE);
			self.setVisibility(VISIBLE);
			pinFinishAnimation();
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		if (isSearch) {
			if (selectAddressCallback != null) {
				selectAddressCallback.getSearchSugResult(result);
			}
			// An empty suggestion set empties the list and leaves the old results untouched.
			if (result.getAllSuggestions() == null || result.getAllSuggestions().size() == 0) {
				adapter.clearAddress();
				return;
			}
			results.clear();
			for (SuggestionResult.SuggestionInfo sug : result.getAllSuggestions()) {
				// Suggestions without a key or a point are dropped, because a row needs a name and
				// a map position.
				if (sug.key != null && sug.pt != null) {
					AddressResult address = new AddressResult();
					address.setAddress(sug.city + "" + sug.district);
					address.setName(sug.key);
					address.setCity(sug.city);
					address.setLng(sug.pt);
					results.add(address);
				}
			}
			adapter.setAddressResults(results);
		}
	}

	public boolean isSearch() {
		return isSearch;
	}

	/**
	 * initAnim rebuilds these before each use, because their ranges depend on the current values
	 * of currentY and hCenter.
	 */
	private ValueAnimator animSearch;
	private ValueAnimator animNoSearch;
	private ValueAnimator animPin;

	@SuppressLint("NewApi")
	public void initAnim() {
		// Moves searchAnimDy from 0 to -currentY; with currentY 800 it ends at -800, which pushes
		// the map fully above the view and brings the list to the top.
		animSearch = ValueAnimator.ofInt(0, -currentY);
		animSearch.setDuration(500);
		animSearch
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						searchAnimDy = (Integer) animation
								.getAnimatedValue();
						setMapSize();
					}
				});

		animNoSearch = ValueAnimator.ofInt(-currentY, 0);
		animNoSearch.setDuration(500);
		animNoSearch
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						searchAnimDy = (Integer) animation
								.getAnimatedValue();
						setMapSize();
					}
				});
		// The pin rises by a quarter of its height and drops back: hCenter 340 and pinH 60 give
		// 340, 325, 340.
		animPin = ValueAnimator.ofInt(hCenter, hCenter - pinH / 4, hCenter);
		animPin.setDuration(500);
		animPin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				h = (Integer) animation
						.getAnimatedValue();
				requestLayout();
			}
		});

	}

	/**
	 * True while a resize animation runs, so this view claims every touch and the map and list get
	 * none.
	 */
	boolean isIntercept = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isIntercept) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("NewApi")
	private void changeSizeMap(int distance) {
		// Animates currentY toward the target; the overshoot interpolator carries it briefly past
		// the target before it settles, for example a little below 400 when shrinking from 800.
		// Each frame resizes the map and moves the pin center with it.
		ValueAnimator anim = ValueAnimator.
				ofInt(currentY, distance);
		anim.setDuration(500);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				currentY = (Integer) animation
						.getAnimatedValue();
				setMapSize();
				h = hCenter = (searchAnimDy + currentY) / 2 - pinH;
			}
		});
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				isIntercept = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isIntercept = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isIntercept = false;
			}
		});
		anim.setInterpolator(new OvershootInterpolator());
		anim.start();
	}

	/**
	 * 针尖动画
	 */
	@SuppressLint("NewApi")
	private void pinFinishAnimation() {
		initAnim();
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(animPin);
		animSet.start();
	}

	/**
	 * 搜索动画
	 */
	@SuppressLint("NewApi")
	public void searchAnimation(boolean isSearch) {
		initAnim();
		this.isSearch = isSearch;
		AnimatorSet animSet = new AnimatorSet();
		if (isSearch) {
			// The pin and locate button hide while the map is off screen; the next
			// reverse-geocoding answer shows them again.
			pin.setVisibility(INVISIBLE);
			self.setVisibility(INVISIBLE);
			animSet.play(animSearch);
			animSet.start();
		} else {
			// When leaving search, the map slides back down first and the pin bounces after it.
			animSet.play(animPin).after(animNoSearch);
			animSet.start();
		}
	}
}
