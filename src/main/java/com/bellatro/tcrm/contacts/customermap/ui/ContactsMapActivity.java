/*
 * Shows the contacts of one city as markers on a Baidu map, with a list below it sorted by
 * distance from the device. onCreate builds the adapters, views and search bar, then asks for a
 * location fix. onReceiveLocation stores the fix, centres the map and reverse-geocodes it.
 * onGetReverseGeoCodeResult then passes the detected province and city to showCustomerMap, which
 * rebuilds the markers and the list and selects one entry. The city filter, the detail screen and
 * search picks also lead back to showCustomerMap. List taps and marker taps share selectPosition,
 * selectView and height to keep the highlighted marker and the expanded row in step.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.customermap.adapter.CustomerMapAdapter;
import com.bellatro.tcrm.contacts.customermap.adapter.CustomerMapSearchAdapter;
import com.bellatro.tcrm.contacts.customermap.model.CusMapModel;
import com.bellatro.tcrm.contacts.customermap.model.CustomerGroup;
import com.bellatro.tcrm.contacts.customermap.scenes.NavigationUtil;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.ui.CustomerDetailActivity;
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
 * 联系人地图
 */
public class ContactsMapActivity extends BaseActivity implements LocationCallback,GeoCoderCallback,SugCallback{

    private MapView mapView;
    /**
     * Map entries for the current city, sorted by ascending distance once filled; the list adapter
     * and the marker-click lookup both read this same list.
     */
    private List<CusMapModel> cusMaps;
    private BaiduMap mBaiduMap;
    private AdMapUtil alu;
    /**
     * First location fix; null until onReceiveLocation succeeds, and refreshMap and
     * showCustomerMap read it for the my-location dot and distances.
     */
    private BDLocation mySelfLocation;
    private CustomerMapAdapter adapter;
    private ListView cusListView;
    private Handler handler;
    private ContactsScene contactsScene;
    private List<Customer> customers;
    private List<Customer> searchCustomers;
    private View searchBtn,searchLayout,emptyLayout;
    private TextView cancelBtn,searchEmpty;
    private TextView titleAddress;
    /**
     * Row view currently expanded; set through the adapter's SelectChange callback and replaced on
     * each list tap.
     */
    private CusMapItemView selectView;
    /**
     * Measured height of a row's bottom panel; 0 means it has not been measured yet, and
     * setbottomLayout fills it once.
     */
    private int height;
    private JTClearableEditText editSearch;
    private ListView searchList;
    private boolean isSearch = false;
    private CustomerMapSearchAdapter searchAdapter;
    private View searchLay,titleBar;
    /**
     * Request code for the city filter screen, matched in onActivityResult.
     */
    private final int SHAIXUAN_CITY = 1001;
    /**
     * Request code for the customer detail screen, whose result reselects the returned customer.
     */
    private final int CHECK_CUSTOMER = 1002;
    /**
     * Index into cusMaps of the highlighted entry, whose marker carries selectbd.
     */
    private int selectPosition;
    /**
     * Address text from reverse geocoding, handed to the filter screen.
     */
    private String selfAddress;
    NavigationUtil navUtil;
    private String currentCity;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customer_map;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scene is fetched first because initData's adapters and later queries depend on it.
        contactsScene = ContactsScene.getInstance(this);
        initData();
        initView();
        // initTopSearch must run after initView, because it registers the marker listener on
        // mBaiduMap, which initView assigns.
        initTopSearch();
    }

    private void initData(){
        handler = new Handler();
        customers = new ArrayList<Customer>();
        searchCustomers = new ArrayList<Customer>();
        cusMaps = new ArrayList<CusMapModel>();
        // The activity is passed for all four parameters, serving as context and as the location,
        // geocoder and suggestion callback.
        alu = new AdMapUtil(this, this, this, this);
        adapter = new CustomerMapAdapter(this,cusMaps, new SelectChange() {
            @Override
            public void onChange(CusMapItemView view) {
                selectView = view;
                // Rows report their view here so the panel height can be measured the first time a
                // real row exists.
                setbottomLayout();
            }
        });
        searchAdapter = new CustomerMapSearchAdapter(this,searchCustomers);
        navUtil = new NavigationUtil(this);
        // Red marks unselected customers and green the selected one; both descriptors are recycled
        // in onDestroy.
        bmpd = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red);
        selectbd = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_green);
    }

    private void initView(){
        setHeaderTitle("联系人地图");
        setHeaderLeftButtonAsBack();
        setHeaderRightButtonImg(R.drawable.contract_shaixuan);
        mapView = (MapView) findViewById(R.id.customerMapView);
        cusListView = (ListView) findViewById(R.id.cuslist);
        titleBar = findViewById(R.id.titlebar);
        titleAddress = (TextView) findViewById(R.id.cusMapCity);
        emptyLayout = findViewById(R.id.emptyLayout);
        // Listeners are attached before setAdapter so rows created from the start can use them.
        adapter.checkCusListener = checkCusListener;
        adapter.guideCusListener = guideCusListener;
        adapter.itemCusListener = itemCusListener;
        cusListView.setAdapter(adapter);
        hideZoom();
        mBaiduMap = mapView.getMap();
        // Starts the flow that ends in showCustomerMap; nothing is listed until a fix and a
        // reverse-geocode result arrive.
        alu.requestLocationInfo();

    }

    View.OnClickListener checkCusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no network, hasNetWork shows a dialog and nothing opens.
            if (hasNetWork()) {
                Customer c = (Customer)v.getTag();
                if (PermissionFunc.hasCustomerViewPermission(true)) {
                    Intent intent = new Intent(ContactsMapActivity.this,CustomerDetailActivity.class);
                    intent.putExtra("bellatro.intent.extra.CONTACT",c);
                    intent.putExtra("bellatro.intent.action.IS_DEIT", true);
                    // Uses CHECK_CUSTOMER so the customer the detail screen returns is reselected
                    // on this map.
                    startActivityForResult(intent, CHECK_CUSTOMER);
                }
            }
        }
    };
    View.OnClickListener guideCusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasNetWork()) {
                Customer c = (Customer)v.getTag();
                // Passes the stored fix as the start point, which is null if no fix has arrived
                // yet.
                navUtil.openBaiduMap(mySelfLocation, c);
            }
        }
    };

    View.OnClickListener itemCusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row tags itself with its index and item view so this one listener serves every
            // row.
            int position = (Integer)v.getTag(R.id.tag_data);
            CusMapItemView view = (CusMapItemView) v.getTag(R.id.tag_view);
            // Tapping the already selected row does nothing; otherwise the old entry loses its
            // highlight and green marker before the new one gains them.
            if(selectPosition!=position){
                adapter.getItem(selectPosition).setSelect(false);
                adapter.getItem(selectPosition).getMarker().setIcon(bmpd);
                setbottomLayout();
                selectView.startSelectAnimation(false, position);
                adapter.getItem(position).setSelect(true);
                adapter.getItem(position).getMarker().setIcon(selectbd);
                view.setBottomHeight(height);
                view.startSelectAnimation(true, position);
                // The old row's close animation and the new row's open animation run together, so
                // one row shrinks as the other grows.
                startItemClickAnimation(selectView.getCloseAnim(), view.getOpenAnim());
                selectView = view;
                selectPosition = position;
                Customer c = adapter.getItem(position).getCustomer();
                // Coordinates are stored as strings and parsed here; entries in cusMaps parsed
                // successfully in showCustomerMap.
                double lat = Double.parseDouble(c.latitude);
                double lon = Double.parseDouble(c.longitude);
                LatLng ll = new LatLng(lat, lon);
                refreshMap(ll, false);
                // The scroll waits 200 ms rather than running in the same pass as the expand
                // animation.
                handler.postDelayed(new Runnable() {
                    @Override
					public void run() {
                        cusListView.smoothScrollToPosition(position);
                    }
                },200);
            }
        }
    };

    /**
     * Selection path for marker taps: the icons swap like a list tap, but rows are redrawn through
     * notifyDataSetChanged and the list jumps without animation.
     */
    private void selectChanged(int position){
        if(selectPosition!=position){
            adapter.getItem(selectPosition).setSelect(false);
            adapter.getItem(selectPosition).getMarker().setIcon(bmpd);
            setbottomLayout();
            adapter.getItem(position).setSelect(true);
            adapter.getItem(position).getMarker().setIcon(selectbd);
            adapter.notifyDataSetChanged();
            cusListView.setSelection(position);
            selectPosition = position;
        }
    }

    boolean isFirst = true;
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// isFirst limits this to a single prompt; the network check comes before the GPS check, so
    	// with both off only the network dialog appears.
    	if(hasFocus){
            if(!HttpUtils.isNetworkAvaiable(this)&&isFirst){
                isFirst = false;
                new CantChooseCustomerPop(this, getResources().getString(R.string.network_error), new CantChooseCustomerPop.SubmitClick() {
                    @Override
					public void onClick(View v) {
                        // Confirming the network dialog closes the activity.
                        finish();
                    }
                }).showPop();
            }else if(!SystemPermissionUtil.isGPSopen(this)&&isFirst){
                isFirst = false;
                // The GPS prompt is shown 500 ms after focus instead of straight away.
                new Handler().postDelayed(new Runnable() {
                    @Override
					public void run() {
                        new CheckVersionPop(ContactsMapActivity.this, new CheckVersionPop.SubmitClick() {
                            @Override
							public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }).setContentMessage(getResources().getString(R.string.gps_open_message))
                                .setSubmitText(getResources().getString(R.string.instant_open))
                                .setTitleText(getResources().getString(R.string.gps_open_title))
                                .showPop();
                    }
                }, 500);
            }

    	}
    }

    /**
     * Measures the bottom panel once; later calls do nothing after height is non-zero, and they
     * also do nothing while selectView is null. The value is passed to both the current row and
     * the adapter.
     */
    private void setbottomLayout(){
        if(selectView!=null&&height==0){
            View bottomLayout = selectView.findViewById(R.id.bottom_layout);
            height = bottomLayout.getMeasuredHeight();
            selectView.setBottomHeight(height);
            adapter.setBottomHeight(height);
            Logger.d("kami", "height = " + height);
        }
    }

    @Override
	protected void onHeaderRightClick() {
        Intent intent = new Intent();
        intent.setClass(this, MapFilterActivity.class);
        intent.putExtra("selfAddress", selfAddress);
        intent.putExtra("city", currentCity);
        // Opens the filter in city mode; its CustomerGroup result comes back under SHAIXUAN_CITY.
        intent.putExtra("extra_is_filter_customer", false);
        startActivityForResult(intent, SHAIXUAN_CITY);
    }

    public void initTopSearch(){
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
                if(hasNetWork() && mySelfLocation != null){
                    setSearch();
                    setbottomLayout();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                searchCustomers.clear();
                setNoSearch();
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
			public void afterTextChanged(Editable s) {
                // Any non-empty text queries again on each change; clearing the box shows the
                // empty hint and hides the results.
                if(s.length()>0){
                    searchKey(s.toString());
                }else{
                    searchEmpty.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                }
            }
        });

        searchList.setOnItemClickListener(new OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Customer c = (Customer)view.getTag(R.id.tag_data);
                // A picked result reloads the map for that customer's own province and city,
                // selecting that customer.
                showCustomerMap(c,c.province, c.city);
                searchCustomers.clear();
                setNoSearch();
            }
        });

        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
			public boolean onMarkerClick(Marker marker) {
                // Markers are matched to entries by identity, so the index found is also the list
                // position.
                for(int i= 0;i<cusMaps.size();i++){
                    if(marker==cusMaps.get(i).getMarker()){
                        LatLng ll = marker.getPosition();
                        refreshMap(ll,false);
                        selectChanged(i);
                        break;
                    }
                }
                // Returning true consumes every marker tap, including markers not found in
                // cusMaps.
                return true;
            }
        });

    }

    /**
     * Returns false and shows a dialog whose button closes the activity when there is no network;
     * callers simply skip their action.
     */
    private boolean hasNetWork(){
        if(!HttpUtils.isNetworkAvaiable(this)){
            new CantChooseCustomerPop(this, getResources().getString(R.string.network_error), new CantChooseCustomerPop.SubmitClick() {
                @Override
				public void onClick(View v) {
                    finish();
                }
            }).showPop();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Enters search mode: the title bar is hidden, the search panel shown and the keyboard raised
     * on the input.
     */
    private void setSearch(){
        isSearch = true;
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.GONE);
        editSearch.requestFocus();
        editSearch.setHint("联系人名称/公司名/手机号");
        getHelper().showSoftInputs(editSearch);
    }

    /**
     * Leaves search mode; clearing the text first fires afterTextChanged with empty text, which
     * resets the result views.
     */
    private void setNoSearch(){
        isSearch = false;
        editSearch.getEditableText().clear();
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        getHelper().hideSoftInput(editSearch);
    }

    private void searchKey(String key){
        // The field is reassigned to the query's list and passed to the adapter, so the cancel
        // button clears the list the adapter is using.
        searchCustomers = contactsScene.queryMapCustomersByKey(key);
        if(searchCustomers.size()>0){
            searchEmpty.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            searchAdapter.setData(searchCustomers);
        }else{
            searchEmpty.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
        }
    }

    private BitmapDescriptor bmpd;
    BitmapDescriptor selectbd;

    /**
     * Adds a red marker centred on the point and drawn at z-index 15 with a grow animation; the
     * marker is returned so its icon can later be swapped on selection.
     */
    private Marker initOverlay(double lat,double lon){
        LatLng llC = new LatLng(lat,lon);
        OverlayOptions ooC = new MarkerOptions().position(llC).icon(bmpd)
                .perspective(false).anchor(0.5f, 0.5f).zIndex(15);
        ((MarkerOptions) ooC).animateType(MarkerOptions.MarkerAnimateType.grow);
        return (Marker) mBaiduMap.addOverlay(ooC);
    }

    public void hideZoom(){
        int childCount= mapView.getChildCount();
        View zoom = null;
        for (int i=0;i<childCount;i++){
            View child= mapView.getChildAt(i);
            if(child instanceof ZoomControls){
                zoom =child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
    }

    //定位图标
    private LocationMode mCurrentMode;
    private BitmapDescriptor mCurrentMarker;

    /**
     * Centres on ll at zoom 14 and redraws the my-location dot from mySelfLocation, so a fix must
     * exist first. The search flag asks for reverse geocoding of ll, which only the first fix
     * requests.
     */
    public void refreshMap(LatLng ll, boolean search) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(14.0f);
        //设置个人位置
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mySelfLocation.getRadius())
                .direction(100)
                .latitude(mySelfLocation.getLatitude())
                .longitude(mySelfLocation.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        mCurrentMode = LocationMode.NORMAL;
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_me);
        MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        if(search){
            alu.reverseGeoCodeResult(ll);
        }
    }


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==SHAIXUAN_CITY&&resultCode==RESULT_OK){
            // The filter returns a city group; nothing is preselected, so the nearest customer is
            // chosen.
            CustomerGroup customerGroup  = (CustomerGroup) data.getSerializableExtra("citygroup");
            showCustomerMap(null,customerGroup.getProvince(),customerGroup.getCity());
        }else if(requestCode==CHECK_CUSTOMER&&resultCode==RESULT_OK){
            // The detail screen returns the customer, which is reselected inside its own province
            // and city.
            Customer c = (Customer)data.getParcelableExtra("bellatro.intent.extra.CONTACT");
            showCustomerMap(c, c.province, c.city);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onGetSuggestionResult(SuggestionResult res) {

    }

    @Override
	public void onReceivePoi(BDLocation poiLocation) {

    }
    @Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed lookup is only logged, leaving the list and map empty.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.getPoiList() == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Logger.d("kami","--- 未能找到结果");
        } else {
            selfAddress = reverseGeoCodeResult.getAddress();
            // Loads the detected city with no preselected customer.
            showCustomerMap(null,reverseGeoCodeResult.getAddressDetail().province, reverseGeoCodeResult.getAddressDetail().city);
        }
    }

    /**
     * Rebuilds everything for one city. Old markers and entries are cleared, customers are
     * queried, each gets a marker and its distance from mySelfLocation, and the entries are sorted
     * nearest first. Then one entry is selected, the map is centred on it and the list is scrolled
     * to it.
     */
    private void showCustomerMap(Customer customer,String province, String city) {
        cusMaps.clear();
        mBaiduMap.clear();
        currentCity = city;
        String subTitle = getResources().getString(R.string.cusmap_address_title);
        subTitle = String.format(subTitle, city, "联系人");
        titleAddress.setText(subTitle);
        customers = contactsScene.queryCustomersByCity(province, city);
        for (Customer c : customers) {
            CusMapModel model = new CusMapModel(c);
            try {
                double lonC = TextUtils.isEmpty(c.longitude) ? 0 : Double.parseDouble(c.longitude);
                double latC = TextUtils.isEmpty(c.latitude) ? 0 : Double.parseDouble(c.latitude);
                double distance = MapUtil.GetLongDistance(mySelfLocation.getLongitude(), mySelfLocation.getLatitude(), lonC, latC);
                Marker mMarker = initOverlay(Double.parseDouble(c.latitude), Double.parseDouble(c.longitude));
                model.setMarker(mMarker);
                // When a customer is given, its entry is flagged as selected as it is built.
                if (customer != null && c.equals(customer)) {
                    model.setSelect(true);
                }
                model.setRange(distance);
                cusMaps.add(model);
            } catch (Exception e) {
                // customers with unparsable coordinates are left off the map
            }
        }
        //定位
		if (cusMaps.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
			cusListView.setVisibility(View.VISIBLE);
			// Sorted nearest first, e.g. ranges 900, 120 and 450 become 120, 450, 900, so index 0
			// is the closest customer.
			Collections.sort(cusMaps, new ComparatorUtil());
			if (customer == null) {
				selectPosition = 0;
				cusMaps.get(selectPosition).setSelect(true);
				customer = cusMaps.get(selectPosition).getCustomer();
			}
			// The index is searched for after sorting; e.g. if the given customer now sits third,
			// selectPosition becomes 2 and its marker turns green.
			selectPosition = -1;
			for (int i = 0; i < cusMaps.size(); i++) {
				if (cusMaps.get(i).getCustomer().equals(customer)) {
					selectPosition = i;
					break;
				}
			}
			// A given customer that is absent from this city's list falls back to the nearest
			// entry.
			if (selectPosition < 0) {
				selectPosition = 0;
				cusMaps.get(selectPosition).setSelect(true);
				customer = cusMaps.get(selectPosition).getCustomer();
			}
			cusMaps.get(selectPosition).getMarker().setIcon(selectbd);
			double lat = Double.parseDouble(customer.latitude);
			double lon = Double.parseDouble(customer.longitude);
			LatLng ll = new LatLng(lat, lon);
			refreshMap(ll, false);
			adapter.setData(cusMaps);
			// The list is set to the selected row 200 ms after setData.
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

    /**
     * Orders CusMapModel entries by ascending range; e.g. 300 against 1200 gives -1, and equal
     * ranges give 0. Items are cast to CusMapModel, so only cusMaps is sorted with it.
     */
    public class ComparatorUtil<T> implements Comparator<T> {

        @Override
		public int compare(T t1, T t2) {
            CusMapModel df1 = (CusMapModel)t1;
            CusMapModel df2 = (CusMapModel)t2;
            if(df1.getRange()<df2.getRange()){
                return -1;
            }else if(df1.getRange()>df2.getRange()){
                return 1;
            }else{
                return 0;
            }
        }
    }

    private int titleHeight;
    @SuppressLint("NewApi")
	private void startTitleAnimation(boolean show){
        ValueAnimator anim;
        if(show)
            anim = ValueAnimator.ofInt(0,titleHeight);
        else{
            anim = ValueAnimator.ofInt(titleHeight,0);
        }
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
			public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)titleBar.getLayoutParams();
                param.height = (Integer)animation.getAnimatedValue();
                Logger.d("kami", "param.height = " + param.height);
                titleBar.setLayoutParams(param);
            }
        });
        anim.start();

    }

    @SuppressLint("NewApi")
	private void startItemClickAnimation(ValueAnimator closeAnim,ValueAnimator openAnim){
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(closeAnim).with(openAnim);
        animSet.start();
    }

    /**
     * Callback from the list adapter that hands over a row view, which the activity keeps as
     * selectView and uses to measure the panel height.
     */
    public interface SelectChange{
        public void onChange(CusMapItemView view);
    }

    @Override
	public void onReceiveLocation(BDLocation location) {
        // A missing fix or map view shows a dialog that closes the activity. Clearing isFirst
        // stops the focus-change prompts from stacking on top of it.
        if (location == null || mapView == null){
            Logger.e("kami", "loacation is null or mapview is null");
            isFirst = false;
            new CantChooseCustomerPop(ContactsMapActivity.this, getResources().getString(R.string.no_result), new CantChooseCustomerPop.SubmitClick() {
                @Override
				public void onClick(View v) {
                    finish();
                }
            }).showPop();
            return;
        }
        mySelfLocation = location;
        LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
        // Passing true makes this first fix trigger reverse geocoding, which leads to the city's
        // customer list.
        refreshMap(ll, true);
        // The client stops after the first fix, so distances are measured from that one position.
        alu.stopLocationClient();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and destroys the map view before the two marker bitmaps are
        // recycled.
        alu.stopLocationClient();
        mapView.onDestroy();
        bmpd.recycle();
        selectbd.recycle();
        super.onDestroy();
    }
}
