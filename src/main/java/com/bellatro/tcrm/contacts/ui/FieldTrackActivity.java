/*
 * Shows one person's track points for one day on a Baidu map, with a list below it, the person
 * being named by the EXTRA_ID extra. onCreate sets the range to today, builds the map and list,
 * then loadData asks ContactsScene for the points in startTime..endTime. The points are appended
 * to mList, and showCustomerMap puts one numbered marker per point into cusMaps at the same index.
 * selectPosition is shared by the list, the markers and the adapter, and marker taps and row taps
 * both move it. Picking a date in DatePickActivity resets the range and reloads through refreshUI,
 * and location callbacks centre the map on the device when there are no points.
 */
package com.bellatro.tcrm.contacts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.google.gson.JsonParser;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.customermap.adapter.FieldAdressAdapter;
import com.bellatro.tcrm.contacts.customermap.model.FieldAddressResult;
import com.bellatro.tcrm.contacts.customermap.scenes.NavigationUtil;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.ui.DatePickActivity;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.SystemPermissionUtil;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.mapadress.AdMapUtil;
import com.bellatro.tcrm.views.mapadress.AddressResult;
import com.bellatro.tcrm.views.mapadress.callback.GeoCoderCallback;
import com.bellatro.tcrm.views.mapadress.callback.LocationCallback;
import com.bellatro.tcrm.views.mapadress.callback.SelectAddressCallback;
import com.bellatro.tcrm.views.mapadress.callback.SugCallback;
import com.bellatro.tcrm.widget.CantChooseCustomerPop;
import com.bellatro.tcrm.widget.CheckVersionPop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the location, geocoder, suggestion and address-selection callback for its AdMapUtil;
 * most of those callbacks are left empty.
 */
public class FieldTrackActivity extends BaseActivity implements SelectAddressCallback, LocationCallback,
        GeoCoderCallback, SugCallback {
    /**
     * Intent extra key for the id passed unchanged to getTrackDetail.
     */
    public static final String EXTRA_ID = "extra_id";

    /**
     * Matched in onActivityResult to tell the date picker's result apart.
     */
    public final static int REQUEST_CODE_NEXT_DATE = 0;//修改时间

    BaiduMap mBaiduMap;
    MapView mMapView;
    private ListView cusListView;
    private View emptyLayout;
    private FieldAdressAdapter mAdapter;
    private BitmapDescriptor mCurrentMarker;
    private ContactsScene contactsScene;
    private Handler handler;
    private JsonParser mParser;
    private Context context;
    /**
     * Unselected (red) and selected (green) marker icons. setNomal rebuilds both for the current
     * selectPosition, so they carry that index's number.
     */
    private BitmapDescriptor bmpd, selectbd;
    private AdMapUtil alu;
    NavigationUtil navUtil;
    LatLng refshLL;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private BDLocation mySelfLocation;
    private boolean isFirst = true;
    private String uid;
    /**
     * Track points in server order; the adapter is built over this list, and cusMaps holds their
     * markers at the same indexes.
     */
    private List<FieldAddressResult> mList = new ArrayList<FieldAddressResult>();
    private List<Marker> cusMaps = new ArrayList<Marker>();
    /**
     * Query range in milliseconds, today's start and end at first, then the picked day.
     */
    private long startTime, endTime;
    /**
     * The device's own position from the last location fix, used to centre the map when the day
     * has no points.
     */
    private LatLng nowLat;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_field_track;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        loadData();
    }

    private void initData() {
        contactsScene = ContactsScene.getInstance(this);
        uid = getIntent().getStringExtra(EXTRA_ID);
        context = this;
        handler = new Handler();
        mParser = new JsonParser();
        // The same activity is passed for every callback AdMapUtil takes.
        alu = new AdMapUtil(this, this, this, this);
        navUtil = new NavigationUtil(this);
        //获取今天的开始时间及结束时间
        startTime = DateUtil.getCurrentDayStartTime();
        endTime = DateUtil.getCurrentDayEndTime();
    }

    private void initView() {
        setHeaderTitle(R.string.txt_field_track);
        setHeaderLeftButtonAsBack();
        setHeaderRightButtonImg(R.drawable.contract_shaixuan);
        mMapView = (MapView) findViewById(R.id.AdressMapView);
        mBaiduMap = mMapView.getMap();
        // Starts locating; the result comes back through onReceiveLocation or locateAddress.
        alu.requestLocationInfo();
        hideZoom();
        emptyLayout = findViewById(R.id.emptyLayout);
        cusListView = (ListView) findViewById(R.id.cuslist);
        mAdapter = new FieldAdressAdapter(this, 0, mList);
        cusListView.setAdapter(mAdapter);
        cusListView.setOnItemClickListener(mOnItemClickListener);
        // mList is still empty here, so the empty view shows until a load finishes.
        if (mList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Finds the tapped marker's index by identity in cusMaps, which lines up with
                // mList.
                for (int i = 0; i < cusMaps.size(); i++) {
                    if (marker == cusMaps.get(i)) {
                        LatLng ll = marker.getPosition();
                        selectChanged(i);
                        // The info window is shown even when the tapped marker is already
                        // selected, while selectChanged does nothing in that case.
                        showPop(ll);
                        break;
                    }
                }
                // Returning true consumes the tap, so the map does no handling of its own.
                return true;
            }
        });

    }

    /**
     * 展示pop
     */
    private void showPop(LatLng pt) {
        View view = getLayoutInflater().inflate(R.layout.icon_map_pop, null);
        mBaiduMap.showInfoWindow(new InfoWindow(view, pt, 0));
    }

    /**
     * Turns the old marker red and the new one green. setNomal is called before each setIcon
     * because the icons carry the number of the current selectPosition. Then it highlights the row
     * and pans to the point.
     */
    private void selectChanged(int position) {
        if (selectPosition != position) {
            cusListView.setSelection(position);
            mAdapter.notifyDataSetChanged();
            setNomal();
            cusMaps.get(selectPosition).setIcon(bmpd);
            selectPosition = position;
            setNomal();
            cusMaps.get(position).setIcon(selectbd);
            mAdapter.updateCurrentSelectAddress(position);
            cusListView.setSelection(selectPosition);
            FieldAddressResult ar = mAdapter.getItem(selectPosition);
            LatLng ll = new LatLng(ar.getLat(), ar.getLon());
            refreshMap(ll, false);
        }
    }

    /**
     * 日期
     */
    @Override
    protected void onHeaderRightClick() {
        // The picked day comes back in onActivityResult under "chooseDate".
        Intent data = new Intent(this, DatePickActivity.class);
        data.putExtra("isAllShow_button", true);
        startSlideActivityResult(data, REQUEST_CODE_NEXT_DATE);
    }

    private void loadData() {
        // Posted so the request and its loading dialog start after onCreate has returned.
        handler.post(new Runnable() {

            @Override
            public void run() {
                getHelper().showSimpleLoadDialog(R.string.text_loading);
                contactsScene.getTrackDetail(startTime, endTime, uid, new HttpCallback() {

                    @Override
                    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                        HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                        // A null body shows nothing and leaves the list as it was.
                        String data = info.getData();
                        if (data != null) {
                            try {
                                JSONArray datas = new JSONArray(data);
                                if (datas == null || datas.length() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                // Rows are appended, not replaced, so a reload must clear mList
                                // first, as refreshUI does.
                                if (datas != null && datas.length() > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    for (int i = 0; i < datas.length(); i++) {
                                        mList.add(new FieldAddressResult(datas.optJSONObject(i)));
                                    }
                                }
                                // Runs for an empty array too, which then shows the empty view and
                                // centres on the device.
                                showCustomerMap();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

                    }

                    @Override
                    public void onFinish(int requestId) {
                        getHelper().dismissSimpleLoadDialog();
                    }

                    @Override
                    public int getRequestId() {
                        return 0;
                    }
                });
            }
        });
    }

    /**
     * Builds both icon variants labelled for selectPosition; callers set selectPosition first to
     * choose the number.
     */
    private void setNomal() {
        bmpd = BitmapDescriptorFactory.fromView(getNomal(false, selectPosition));
        selectbd = BitmapDescriptorFactory.fromView(getNomal(true, selectPosition));
    }

    @SuppressLint("InflateParams")
    private View getNomal(boolean isSelect, int number) {
        View view = getLayoutInflater().inflate(R.layout.icon_map_view, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv = (TextView) view.findViewById(R.id.tv_number);
        if (isSelect) {
            iv.setImageResource(R.drawable.icon_location_fill_green);
        } else {
            iv.setImageResource(R.drawable.icon_location_fill_red);
        }
        // Numbers count down from the list's size. With 5 points, index 0 is labelled 5-0-1+1 = 5
        // and index 4 is labelled 1; with an empty list the label is 1.
        tv.setText(String.valueOf((mList.size() > 0 ? mList.size() - number - 1 : 0) + 1));
        return view;
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
            // When offline, hasNetWork shows a dialog that closes the screen, and the tap is
            // ignored.
            if (hasNetWork()) {
                if (selectPosition != position) {
                    itemOnc(position);
                }
            }
        }
    };

    /**
     * Index of the highlighted point in mList and cusMaps; 0 after every load.
     */
    int selectPosition = 0;

    /**
     * Called from row taps and after each load. It relies on bmpd still holding the old index's
     * number from the last setNomal call, to restore the previous marker before moving the
     * selection.
     */
    public void itemOnc(final int position) {
        cusMaps.get(selectPosition).setIcon(bmpd);
        selectPosition = position;
        setNomal();
        cusMaps.get(position).setIcon(selectbd);
        // Raises the selected marker above overlapping ones.
        cusMaps.get(position).setToTop();
        final FieldAddressResult ar = mAdapter.getItem(position);
        mAdapter.updateCurrentSelectAddress(position);
        refshLL = new LatLng(ar.getLat(), ar.getLon());
        showPop(refshLL);
        // The 200 ms delay lets the list and info window update before the map is panned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMap(refshLL, false);
            }
        }, 200);
    }

    /**
     * 去掉缩放
     */
    public void hideZoom() {
        // Hides the first ZoomControls child the MapView holds, if it has one, leaving pinch zoom
        // as the only zoom.
        View zoom = null;
        int childCount = mMapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
    }

    /**
     * 覆盖物
     */
    private Marker initOverlay(double lattitude, double longitude) {
        LatLng llC = new LatLng(lattitude, longitude);
        setNomal();
        MarkerOptions ooC = new MarkerOptions().position(llC).icon(bmpd).perspective(false).anchor(0.5f, 0.5f)
                .zIndex(1).title("标题");
        ooC.animateType(MarkerOptions.MarkerAnimateType.grow);
        return (Marker) mBaiduMap.addOverlay(ooC);
    }

    /**
     * 在地图上展示轨迹点
     */
    private void showCustomerMap() {
        // Drops old markers and overlays so cusMaps indexes start again from 0 and match mList.
        cusMaps.clear();
        mBaiduMap.clear();
        selectPosition = 0;
        if (mList.size() > 0) {
            mList.get(0).setChecked(true);
            emptyLayout.setVisibility(View.GONE);
            cusListView.setVisibility(View.VISIBLE);
            selectPosition = 0;
            for (int i = 0; i < mList.size(); i++) {
                // Sets selectPosition to each index in turn so that each marker gets its own
                // number from setNomal.
                selectPosition = i;
                setNomal();
                cusMaps.add(initOverlay(mList.get(i).getLat(), mList.get(i).getLon()));
            }
            selectPosition = 0;
            setNomal();
            cusMaps.get(selectPosition).setIcon(selectbd);
            // getLng here gives a LatLng, not a longitude.
            refreshMap(mList.get(0).getLng(), false);
            // Posted so the list has laid out its new rows before it scrolls to the selection.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cusListView.setSelection(selectPosition);
                }
            });
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            cusListView.setVisibility(View.GONE);
            // 无数据显示自己的位置
            if (nowLat != null) {
                // Delayed 200 ms; if no fix has arrived yet, nothing is centred.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshMap(nowLat, true);
                    }
                }, 200);
            }
        }
        if (cusMaps.size() > 0) {
            // Repeats the selection of index 0 through itemOnc so that the first point also gets
            // its info window and the adapter's highlight.
            itemOnc(0);
        }
    }

    @Override
    protected void onResume() {
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped before the map view they move is destroyed.
        alu.stopLocationClient();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
        super.onDestroy();
        // 回收 bitmap 资源
        if (bmpd != null) {
            bmpd.recycle();
        }
        if (selectbd != null) {
            selectbd.recycle();
        }
        if (mCurrentMarker != null) {
            mCurrentMarker.recycle();
        }
    }

    /**
     * Animates the map to ll at zoom 14 and turns on the my-location layer.
     */
    public void refreshMap(LatLng ll, boolean autoSearch) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(14.0f);
        mBaiduMap.setMyLocationEnabled(true);
        try {
            if (mBaiduMap != null) {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Prompts at most once per screen, after a 500 ms delay, with a dialog that opens the system
     * location settings. isFirst is shared with onWindowFocusChanged and onReceiveLocation, so
     * whichever prompts first blocks the others.
     */
    private void openGpsDialog() {
        if (!SystemPermissionUtil.isGPSopen(this)) {
            if (isFirst) {
                isFirst = false;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        new CheckVersionPop(FieldTrackActivity.this, new CheckVersionPop.SubmitClick() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }).setContentMessage(getResources().getString(R.string.gps_open_message))
                                .setSubmitText(getResources().getString(R.string.instant_open))
                                .setTitleText(getResources().getString(R.string.gps_open_title)).showPop();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void locateAddress(BDLocation location) {
        // A failed fix closes any loading dialog and may offer to turn on GPS.
        if (location == null) {
            getHelper().dismissSimpleLoadDialog();
            openGpsDialog();
        }
    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {

    }

    @Override
    public void getSearchSugResult(SuggestionResult res) {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void getReverseGeoResult(ReverseGeoCodeResult result) {
        getHelper().dismissSimpleLoadDialog();
        openGpsDialog();
        // The GPS prompt above runs before the result check, whether or not a result was found.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.makeText(this, "未能找到结果");
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    }

    @Override
    public void searchSelectAddress(AddressResult result) {

    }

    @Override
    public void decideSelectAddress(AddressResult result) {

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // On a good fix, the map is centred once and locating stops, so later moves are not
        // followed.
        if (location != null && mMapView != null) {
            mySelfLocation = location;
            // 刷新地图
            nowLat = new LatLng(location.getLatitude(), location.getLongitude());
            refreshMap(nowLat, true);
            // 停止定位
            alu.stopLocationClient();
        } else {
            Logger.e("kami", "loacation is null or mapview is null");
            // Clearing isFirst suppresses the network and GPS prompts, since this dialog already
            // ends the screen.
            isFirst = false;
            new CantChooseCustomerPop(this, getResources().getString(R.string.no_result),
                    new CantChooseCustomerPop.SubmitClick() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showPop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Checked each time the window gains focus. No network wins over GPS being off, and
            // isFirst makes sure only one of these dialogs is ever shown.
            if (!HttpUtils.isNetworkAvaiable(this) && isFirst) {
                isFirst = false;
                new CantChooseCustomerPop(this, getResources().getString(R.string.network_error),
                        new CantChooseCustomerPop.SubmitClick() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).showPop();
            } else if (!SystemPermissionUtil.isGPSopen(this)) {
                if (isFirst) {
                    isFirst = false;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            new CheckVersionPop(FieldTrackActivity.this, new CheckVersionPop.SubmitClick() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setContentMessage(getResources().getString(R.string.gps_open_message))
                                    .setSubmitText(getResources().getString(R.string.instant_open))
                                    .setTitleText(getResources().getString(R.string.gps_open_title)).showPop();
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Returns false and shows a dialog that closes the screen when there is no network.
     */
    private boolean hasNetWork() {
        if (!HttpUtils.isNetworkAvaiable(this)) {
            new CantChooseCustomerPop(this, getResources().getString(R.string.network_error),
                    new CantChooseCustomerPop.SubmitClick() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showPop();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NEXT_DATE && data != null) {
            // The start of the chosen day. With no extra it is the start of 1 January 1970.
            long time = DateUtil.getDayStart(data.getLongExtra("chooseDate", 0));
            Log.d("选择的时间:", DateUtil.formatToMillDate(time) + "");
            startTime = time;
            // Makes the range the chosen day, 00:00:00 to 23:59:59. resultCode is not checked, so
            // any returned Intent reloads the track.
            endTime = time + 24 * 60 * 60 * 1000 - 1000;
            //刷新
            refreshUI();
        }
    }

    /**
     * Resets the list, markers, map overlays and selection before loadData. -1 leaves no row
     * highlighted until the load selects index 0.
     */
    private void refreshUI() {
        //刷新
        mList.clear();
        cusMaps.clear();
        mBaiduMap.clear();
        selectPosition = 0;
        mAdapter.setCurSelectPos(-1);
        mAdapter.notifyDataSetChanged();
        loadData();
    }
}
