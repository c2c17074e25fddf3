/*
 * Shows the customers of one city as markers on a Baidu map, with a matching list sorted by
 * distance from the user's own position. The chain starts in initView, which asks AdMapUtil for a
 * location fix. onReceiveLocation stores the fix, centers the map and asks for a reverse geocode,
 * whose result calls showCustomerMap for that province and city. showCustomerMap rebuilds the
 * markers and the list, and the filter screen, the detail screen and the search list all return
 * through it too. Marker clicks and list clicks share selectPosition and selectView, and swap the
 * two marker icons to keep one selection. Both refreshMap and showCustomerMap read mySelfLocation,
 * so they need the first fix before they run.
 */
package com.bellatro.tcrm.contacts.customermap.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.customermap.adapter.CustomerMapAdapter;
import com.bellatro.tcrm.contacts.customermap.adapter.FirmMapSearchAdapter;
import com.bellatro.tcrm.contacts.customermap.model.CusMapModel;
import com.bellatro.tcrm.contacts.customermap.model.CustomerGroup;
import com.bellatro.tcrm.contacts.customermap.scenes.NavigationUtil;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmDetailActivity;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MapUtil;
import com.bellatro.tcrm.utils.SystemPermissionUtil;
import com.bellatro.tcrm.views.mapadress.AdMapUtil;
import com.bellatro.tcrm.views.mapadress.callback.GeoCoderCallback;
import com.bellatro.tcrm.views.mapadress.callback.LocationCallback;
import com.bellatro.tcrm.views.mapadress.callback.SugCallback;
import com.bellatro.tcrm.widget.CantChooseCustomerPop;
import com.bellatro.tcrm.widget.CheckVersionPop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 客户地图
 */
public class FirmMapActivity extends BaseActivity implements LocationCallback,GeoCoderCallback,SugCallback {

	/**
	 * Taken from mapView in initView; initTopSearch registers the marker listener on it, so
	 * onCreate must call initView before initTopSearch.
	 */
	private BaiduMap mBaiduMap;
	private MapView mapView;
	private AdMapUtil alu;
	private LatLng selfLatLng;
	/**
	 * The first location fix; null until onReceiveLocation, and read by refreshMap,
	 * showCustomerMap, navigation and the search button guard.
	 */
	private BDLocation mySelfLocation;
	private ContactsScene contactsScene;
	private List<Firm> firms;
	/**
	 * searchKey replaces this reference with each query result and hands the new list to the
	 * adapter through setData, so cancel and item clicks clear whichever list is current.
	 */
	private List<Firm> searchFirm;
	/**
	 * The reverse-geocoded address of the user's position, passed to the filter screen.
	 */
	private String selfAddress;

	private ListView searchList;
	private View searchBtn,searchLay;
	private View searchLayout;
	private View titleBar;
	private TextView cancelBtn;
	private TextView searchEmpty;
	private JTClearableEditText editSearch;
	private String currentCity;
	private boolean isSearch=false;

	private View emptyLayout;
	private TextView mResultEmpty;
	private TextView titleAddress;
	private ListView cusListView;
	/**
	 * One model per customer in the shown city, holding its marker and distance; the same instance
	 * is cleared and refilled, so an index here is both a list row and selectPosition.
	 */
	private List<CusMapModel> cusMaps;
	private CustomerMapAdapter adapter;
	private FirmMapSearchAdapter searchAdapter;
	/**
	 * Icon for unselected markers; selectbd marks the selected one. Both are recycled in
	 * onDestroy.
	 */
	private BitmapDescriptor bmpd;
	BitmapDescriptor selectbd;
	/**
	 * Created anew on each refreshMap call; onDestroy recycles the one held at that time.
	 */
	private BitmapDescriptor mCurrentMarker;
	// 定位相关
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private Handler handler;

	/**
	 * Request codes for the filter screen and the customer detail screen, matched in
	 * onActivityResult.
	 */
	private final int SHAIXUAN_CITY = 1001;
	private final int CHECK_CUSTOMER = 1002;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_customer_map;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Data must exist before the views, because initView hands the adapter's listener fields
		// to the adapter and sets it on the list.
		super.onCreate(savedInstanceState);
		 contactsScene = ContactsScene.getInstance(this);
		initData();
		initView();
		initTopSearch();
	}

	private void initData() {
		handler = new Handler();
		firms = new ArrayList<Firm>();
		searchFirm = new ArrayList<Firm>();
		cusMaps = new ArrayList<CusMapModel>();
		// The activity receives its own location, geocode and suggestion callbacks through this
		// helper.
		alu = new AdMapUtil(this, this, this, this);
		adapter = new CustomerMapAdapter(this, cusMaps,new SelectChange() {
			@Override
			public void onChange(CusMapItemView view) {
				// The adapter reports the row view of the selected item here, so the bottom panel
				// height can be measured from a real laid-out row.
				selectView = view;
				setbottomLayout();
			}
		});
		searchAdapter = new FirmMapSearchAdapter(this, searchFirm);
		navUtil = new NavigationUtil(this);
		bmpd = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red);
		selectbd=BitmapDescriptorFactory.fromResource(R.drawable.icon_location_green);
	}

	private void initView() {
		setHeaderTitle("客户地图");
		setHeaderLeftButtonAsBack();
		setHeaderRightButtonImg(R.drawable.contract_shaixuan);
		mapView = (MapView) findViewById(R.id.customerMapView);
		mResultEmpty = (TextView) findViewById(R.id.result_empty);
		mResultEmpty.setText("暂无客户地址信息");
		cusListView = (ListView) findViewById(R.id.cuslist);
		titleBar=findViewById(R.id.titlebar);
		titleAddress = (TextView) findViewById(R.id.cusMapCity);
		emptyLayout = findViewById(R.id.emptyLayout);
		// The three click listeners are set on the adapter before it is attached, so every row it
		// builds can use them.
		adapter.checkCusListener=checkCusListener;
		adapter.guideCusListener=guideCusListener;
		adapter.itemCusListener=itemCusListener;
		cusListView.setAdapter(adapter);
		// 隐藏放大缩小按钮，视情况
		hideZoom();
		mBaiduMap = mapView.getMap();
		// Starts the location request whose callback triggers the first map load.
		alu.requestLocationInfo();
	}
	
	/**
	 * 列表选中变化
	 * @param position
	 */
	private void selectChanged(int position) {
		if(selectPosition!=position){
			adapter.getItem(selectPosition).setSelect(false);
			adapter.getItem(selectPosition).getMarker().setIcon(bmpd);
			setbottomLayout();
			adapter.getItem(position).setSelect(true);
			adapter.getItem(position).getMarker().setIcon(selectbd);
			
			adapter.notifyDataSetChanged();
			cusListView.setSelection(position);
			selectPosition=position;
		}
	}
	
	/**
	 * Measured height of a selected row's bottom panel; stays 0 until setbottomLayout gets a
	 * non-zero measurement.
	 */
	private int height;
	private CusMapItemView selectView;
	/**
	 * Index into cusMaps of the selected customer; 0 after each load without a chosen firm.
	 */
	private int selectPosition;
	public interface SelectChange {
		void onChange(CusMapItemView view);
	}
	
	/**
	 * 同时播放两个动画
	 * @param closeAnim
	 * @param openAnim
	 */
	@SuppressLint("NewApi")
	private void startItemClickAnimation(ValueAnimator closeAnim,ValueAnimator openAnim){
		AnimatorSet animSet=new AnimatorSet();
		animSet.play(closeAnim).with(openAnim);
		animSet.start();
	}
	
	/**
	 * Makes the network or GPS prompt appear at most once; it is also cleared when the location
	 * fails, so that error popup is not followed by another prompt.
	 */
	private boolean isFirst = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The network check wins: the GPS prompt is only considered when the network is
			// available.
			if (!HttpUtils.isNetworkAvaiable(this)&&isFirst) {
				isFirst=false;
				new CantChooseCustomerPop(this, getResources().getString(
						R.string.network_error), new CantChooseCustomerPop.SubmitClick() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}).showPop();
			} else if (!SystemPermissionUtil.isGPSopen(this)&&isFirst) {
				isFirst=false;
				// The GPS prompt is posted 500 ms later, not shown at once during the focus
				// change.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						new CheckVersionPop(FirmMapActivity.this, new CheckVersionPop.SubmitClick() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent); 
							}
						})
						.setContentMessage(getResources().getString(R.string.gps_open_message))
						.setSubmitText(getResources().getString(R.string.instant_open))
						.setTitleText(getResources().getString(R.string.gps_open_title)).showPop();
					}
				}, 500);
			} 
		}
	}
	
	private void setbottomLayout(){
		// Measures only once; if the row is not laid out yet and measures 0, the next call tries
		// again.
		if(selectView!=null&&height==0){
			View bottomLayout=selectView.findViewById(R.id.bottom_layout);
			height=bottomLayout.getMeasuredHeight();
			selectView.setBottomHeight(height);
			adapter.setBottomHeight(height);
			Logger.d("kami", "height = "+height);
		}
	}

	@Override
	protected void onHeaderRightClick() {
		// Opens the filter screen for a city; its result comes back as a CustomerGroup under
		// "citygroup" and reloads the map.
		Intent intent = new Intent();
		intent.setClass(this, MapFilterActivity.class);
		intent.putExtra("selfAddress", selfAddress);
		intent.putExtra("city", currentCity);
		intent.putExtra("extra_is_filter_customer", true);
		startActivityForResult(intent, SHAIXUAN_CITY);
	}

	// 初始化顶部搜索框的状态

	public void initTopSearch() {
		searchBtn = findViewById(R.id.tv_search);
		searchLay = findViewById(R.id.search_layout);
		cancelBtn = (TextView) findViewById(R.id.cancel_button);

		searchLayout = findViewById(R.id.searchLayout);
		searchEmpty = (TextView) findViewById(R.id.search_empty);
		searchList = (ListView) findViewById(R.id.searchlist);
		searchList.setAdapter(searchAdapter);

		editSearch = (JTClearableEditText) findViewById(R.id.address_search);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A picked result is placed by its distance from the first fix, so search waits for it.
				if (hasNetWork() && mySelfLocation != null) {
					setSearch();
					setbottomLayout();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the list before setNoSearch drops the old results from the search list;
				// the cleared text then shows the empty label.
				searchFirm.clear();
				setNoSearch();
			}
		});

		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit runs a fresh query against the contacts scene; an empty box just shows
				// the empty label.
				if (s.length() > 0) {
					searchKey(s.toString());
				} else {
					searchEmpty.setVisibility(View.VISIBLE);
					searchList.setVisibility(View.GONE);
				}
			}
		});

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's Firm is read from its view tag, then its own city is loaded with that
				// firm selected.
				Object obj = view.getTag(R.id.tag_data);
				if (obj != null && obj instanceof Firm) {
					Firm firm = (Firm) obj;
					showCustomerMap(firm, firm.getProvince(), firm.getCity());
					searchFirm.clear();
					setNoSearch();
				}
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Finds the model owning the clicked marker by reference; returning true consumes
				// the click even when no model matches.
				for(int i = 0;i < cusMaps.size();i++){
					if(marker == cusMaps.get(i).getMarker()){
						LatLng ll = marker.getPosition();
						refreshMap(ll, false);
						selectChanged(i);
						break;
					}
				}
				return true;
			}
		});
	}

	private boolean hasNetWork() {
		// On no network it shows a popup whose button closes the activity, and the caller's action
		// is skipped.
		if (!HttpUtils.isNetworkAvaiable(this)) {
			new CantChooseCustomerPop(this, getResources().getString(
					R.string.network_error), new CantChooseCustomerPop.SubmitClick() {

				@Override
				public void onClick(View v) {
					finish();
				}
			}).showPop();
			return false;
		}
		return true;
	}

	private void setSearch() {
		isSearch=true;
		searchBtn.setVisibility(View.GONE);
		searchLay.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.GONE);
		editSearch.requestFocus();
		editSearch.setHint("客户名称");
		// Hides the title bar and shows the search panel with the keyboard; setNoSearch undoes
		// each of these steps.
		getHelper().showSoftInputs(editSearch);
	}

	private void setNoSearch() {
		isSearch=false;
		// Clearing the text fires afterTextChanged with an empty string, which resets the search
		// list and empty label.
		editSearch.getEditableText().clear();
		cancelBtn.setVisibility(View.GONE);
		searchLay.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchBtn.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.VISIBLE);
		getHelper().hideSoftInput(editSearch);
	}

	// 根据关键字进行查询
	private void searchKey(String key) {
		searchFirm = contactsScene.queryMapFirmByKey(key);
		if (searchFirm.size() > 0) {
			searchEmpty.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
			searchAdapter.setData(searchFirm);
		} else {
			searchEmpty.setVisibility(View.VISIBLE);
			searchList.setVisibility(View.GONE);
		}
	}


	/**
	 * 显示覆盖物（标记物）
	 * @param latitude
	 * @param longitude
	 */
	private Marker initOverlay(double latitude,double longitude) {
		// Anchor 0.5, 0.5 centers the icon on the point; every marker starts with the unselected
		// icon and a grow animation.
		LatLng llC = new LatLng(latitude, longitude);
		MarkerOptions ooC = new MarkerOptions().position(llC)
				.icon(bmpd).perspective(false).anchor(0.5f, 0.5f)
				.zIndex(15);
		ooC.animateType(MarkerOptions.MarkerAnimateType.grow);
		return (Marker) mBaiduMap.addOverlay(ooC);
	}

	/**
	 * 隐藏放大缩小按钮，视情况
	 */
	public  void hideZoom() {
		// Scans the map view's children for the first ZoomControls and hides it.
		int childCount = mapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}
	/**
	 * 刷新地图上的定位到当前地图位置
	 * @param ll
	 * @param isLocated 是否同时反向地理编码该位置
	 */
	public void refreshMap(LatLng ll,boolean isLocated) {
		// Always zooms to 14 around ll, but the my-location dot is drawn from mySelfLocation, with
		// a fixed direction of 100.
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(ll).zoom(14.0f);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(mySelfLocation.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(mySelfLocation.getLatitude())
				.longitude(mySelfLocation.getLongitude()).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_location_me);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker
						));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus((builder.build())));
		// Only the location callback passes true, so only the first fix leads to a reverse geocode
		// and from there to a city load.
		if (isLocated){
			alu.reverseGeoCodeResult(ll);
		}
	}

	NavigationUtil navUtil;
	
	/**
	 * 检查客户资料  查看客户详情
	 */
	View.OnClickListener checkCusListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The row's view tag holds its Firm; a save on the detail screen returns through
			// CHECK_CUSTOMER and reloads that firm's city.
			if (hasNetWork()) {
				// 查看客户资料
				Firm f=(Firm)v.getTag();
				Intent intent = new Intent(FirmMapActivity.this, FirmDetailActivity.class);
				intent.putExtra("bellatro.intent.extra.CONTACT", f);
				intent.putExtra(FirmDetailActivity.IS_MYSELF, true);
				startActivityForResult(intent,CHECK_CUSTOMER);
				PermissionFunc.hasCustomerViewPermission(true);
			}
		}
	};
	/**
	 * 到这去
	 */
	View.OnClickListener guideCusListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (hasNetWork()) {
				// 到这去
				Firm firm=(Firm) v.getTag();
				navUtil.openBaiduMap(mySelfLocation, firm);
			}
		}
	};
	
	/**
	 * 点击地图列表的item
	 */
	View.OnClickListener itemCusListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Rows carry their position under tag_data and their own view under tag_view.
			final int position=(Integer)v.getTag(R.id.tag_data);
			CusMapItemView view=(CusMapItemView)v.getTag(R.id.tag_view);
			if(selectPosition!=position){
				adapter.getItem(selectPosition).setSelect(false);
				adapter.getItem(selectPosition).getMarker().setIcon(bmpd);
				setbottomLayout();
				// Relies on selectView already being set by the adapter's SelectChange callback,
				// so the previous row can play its collapse.
				selectView.startSelectAnimation(false,position);
				adapter.getItem(position).setSelect(true);
				adapter.getItem(position).getMarker().setIcon(selectbd);
				view.setBottomHeight(height);
				view.startSelectAnimation(true,position);
				startItemClickAnimation(selectView.getCloseAnim(), view.getOpenAnim());
				selectView=view;
				selectPosition=position;
				Firm firm=adapter.getItem(position).getFirm();
				// Coordinates are stored as strings; Double.parseDouble throws
				// NumberFormatException on text that is not a number.
				double lat=Double.parseDouble(firm.getLatitude());
				double lon=Double.parseDouble(firm.getLongitude());
				LatLng ll=new LatLng(lat,lon);
				refreshMap(ll, false);
				// The smooth scroll waits 200 ms, giving the expand animation and the list time to
				// settle first.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cusListView.smoothScrollToPosition(position);
					}
				}, 200);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SHAIXUAN_CITY && resultCode == RESULT_OK) {
			// 得到城市信息
			CustomerGroup customerGroup = (CustomerGroup) data
					.getSerializableExtra("citygroup");
			// No firm is given, so the nearest customer of the chosen city becomes selected.
			showCustomerMap(null, customerGroup.getProvince(), customerGroup.getCity());
		}else if (requestCode==CHECK_CUSTOMER&&resultCode==RESULT_OK) {
			// 修改信息后返回
			Firm firm = (Firm) data
					.getParcelableExtra("bellatro.intent.extra.CONTACT");
			// Reloads the edited firm's city with that firm selected, so changes to its address
			// are shown.
			showCustomerMap(firm, firm.getProvince(), firm.getCity());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or empty lookup is only logged, leaving the map without a customer list.
		if (result == null || result.getPoiList() == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Logger.d("kami", "--- 未能找到结果");
			return;
		}
		// 如果不为空 则显示选择的地址
		selfAddress = result.getAddress();
		showCustomerMap(null,result.getAddressDetail().province,result.getAddressDetail().city);
	}
	
	/**
	 * 显示城市
	 * @param f
	 * @param province
	 * @param city
	 */
	private void showCustomerMap(Firm f,String province,String city) {
		cusMaps.clear();
		// Removes every overlay, including the markers held by the models just cleared.
		mBaiduMap.clear();
		currentCity = city;
		String subTitle = getResources().getString(R.string.cusmap_address_title);
		subTitle = String.format(subTitle, city, "客户");
		titleAddress.setText(subTitle);
		firms = contactsScene.queryFirmByCity(province,city);
		for (Firm item : firms) {
			CusMapModel model=new CusMapModel(item);
			// GetLongDistance takes longitude before latitude for both points.
			double distance = MapUtil.GetLongDistance(mySelfLocation.getLongitude(), mySelfLocation.getLatitude(),
					Double.parseDouble(item.getLongitude()), Double.parseDouble(item.getLatitude()));
			Marker mMarker=initOverlay(Double.parseDouble(item.getLatitude()),
					Double.parseDouble(item.getLongitude()));
			model.setMarker(mMarker);
			if(f!=null&&item.equals(f)){
				model.setSelect(true);
			}
			model.setRange(distance);
			cusMaps.add(model);
		}
		if (cusMaps.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
			cusListView.setVisibility(View.VISIBLE);
			// Sorts ascending by distance, so the nearest customer comes first in the list.
			Collections.sort(cusMaps, new ComparatorUtil());
			if(f==null){
				selectPosition=0;
				cusMaps.get(selectPosition).setSelect(true);
				f=cusMaps.get(selectPosition).getFirm();
			}
			for(int i=0;i<cusMaps.size();i++){
				if(cusMaps.get(i).getFirm().equals(f)){
					selectPosition=i;
					break;
				}
			}
			// Only the selected model gets the selected icon; the others keep the default from
			// initOverlay.
			cusMaps.get(selectPosition).getMarker().setIcon(selectbd);
			double lat=Double.parseDouble(f.getLatitude());
			double lon=Double.parseDouble(f.getLongitude());
			LatLng ll=new LatLng(lat,lon);
			refreshMap(ll, false);
			adapter.setData(cusMaps);
			// setSelection is posted 200 ms after setData, so the list has rebuilt its rows first.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					cusListView.setSelection(selectPosition);
				}
			}, 200);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			cusListView.setVisibility(View.GONE);
		}
	}
	
	private int titleHeight;
	/**
	 * 标题的线性动画
	 * true 滑出
	 * false 滑入
	 */
	@SuppressLint("NewApi")
	private void startTitleAnimation(boolean show){
		// Grows or shrinks the title bar between 0 and titleHeight over 200 ms by rewriting its
		// LinearLayout height on each frame.
		ValueAnimator anim;
		if(show)
			anim=ValueAnimator.ofInt(0, titleHeight);
		else
			anim=ValueAnimator.ofInt(titleHeight, 0);
		anim.setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)titleBar.getLayoutParams();
				param.height=(Integer) animation.getAnimatedValue();
				Logger.d("kami", "param.height = "+param.height);
				titleBar.setLayoutParams(param);
			}
		});
		anim.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Without a fix or a map view there is nothing to measure from, so a popup closes the
		// activity; isFirst is cleared so the focus prompts do not also appear.
		if (location == null || mapView == null){
			Logger.e("kami", "loacation is null or mapview is null");
			isFirst=false;
			new CantChooseCustomerPop(this, getResources().getString(
					R.string.no_result), new CantChooseCustomerPop.SubmitClick() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			}).showPop();
			return;
		}
		mySelfLocation = location;
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		refreshMap(ll, true);
		// The client is stopped after one good fix, so all later distances use this single
		// position.
		alu.stopLocationClient();
	}
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and releases the map view and bitmaps before the activity goes
		// away.
		alu.stopLocationClient();
		if (mapView != null) {
			mapView.onDestroy();
		}
		bmpd.recycle();
		selectbd.recycle();
		if (mCurrentMarker != null) {
			mCurrentMarker.recycle();
		}
		super.onDestroy();
	}


	/**
	 * Sorts CusMapModel items by range in ascending order using explicit comparisons, not a cast
	 * of the difference; for example 0.3 and 0.1 would give (int) 0.2 = 0 and wrongly count as
	 * equal.
	 */
	public class ComparatorUtil<T> implements Comparator<T>{
		@Override
		public int compare(T t1, T t2) {
			CusMapModel df1 = (CusMapModel) t1;
			CusMapModel df2 = (CusMapModel) t2;
            return df1.getRange() < df2.getRange() ? -1 : (df1.getRange() > df2.getRange() ? 1 : 0);
		}
	}
	
}
