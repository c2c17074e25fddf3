/*
 * Hosts a MapAdressView for picking an address, receives its results through
 * SelectAddressCallback, and returns the chosen AddressResult under SELECTADRESS when the header
 * confirm button is pressed. onCreate reads an optional "address" extra and hands it to
 * requestLocationInfo. A loading dialog stays up until location fails or a reverse-geocode result
 * arrives. Search mode swaps the search button for an edit box; each text change runs a suggestion
 * search, while empty text clears the list and shows a blank empty panel. The map view's resume,
 * pause and destroy calls are forwarded from the matching lifecycle methods.
 */
package com.bellatro.tcrm.views.mapadress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.utils.SystemPermissionUtil;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.mapadress.callback.SelectAddressCallback;
import com.bellatro.tcrm.views.mapadress.customview.MapAdressView;
import com.bellatro.tcrm.widget.CheckVersionPop;

public class MapAdressActivity extends BaseActivity implements SelectAddressCallback {

    public static final String SELECTADRESS = "select_address";
    private AddressResult ar;

    MapAdressView madView;
    View searchBtn;
    View searchLay;
    private View searchTitle;
    TextView cancelBtn;
    private JTClearableEditText editSearch;
    private Handler handler;
    /**
     * Limits the GPS prompt to one showing per activity instance, even though openGpsDialog runs
     * both on location failure and on every reverse-geocode result.
     */
    private boolean isFirst = true;
    private TextView empty_txt;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_map_adress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the caller sends no address; it is passed unchanged to
        // requestLocationInfo.
        ar = (AddressResult) getIntent().getSerializableExtra("address");
        // Carries the delayed empty-panel task from setSearch, which setNoSearchLayout cancels.
        handler = new Handler();

        initView();
    }
    private void initView(){
        setHeaderTitle(R.string.select_address);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.confirm);
        madView = (MapAdressView) findViewById(R.id.mapAdlistView);

        searchBtn = findViewById(R.id.tv_search);
        searchLay = findViewById(R.id.search_layout);
        cancelBtn = (TextView) findViewById(R.id.cancel_button);
        empty_txt = (TextView) findViewById(R.id.txt_empty_address);
        editSearch = (JTClearableEditText) findViewById(R.id.address_search);
        searchTitle = findViewById(R.id.search_title);
        // Dismissed in locateAddress when location fails, or in getReverseGeoResult.
        getHelper().showSimpleLoadDialog();

        madView.setSelectAddressCallback(this);
        madView.requestFocus();
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearch();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text first fires onTextChanged with empty text, which clears the
                // list before the normal layout returns.
                editSearch.getEditableText().clear();
                setNoSearch();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, including text cleared by cancel or by a search pick, drops the
                // results and shows the empty panel with no message.
                if (s.toString().isEmpty()) {
                    madView.clearAdressData();
                    setEmptyLayout(null);
                } else {
                    madView.SearchAddress(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Runs after the callback is registered, so location and geocode results reach this
        // activity.
        madView.requestLocationInfo(ar);
    }

    private void openGpsDialog() {
        // The prompt appears only when GPS is off and it has not been shown before.
        if (!SystemPermissionUtil.isGPSopen(this) && isFirst) {
            isFirst = false;
            // Uses a fresh Handler rather than the field, so removeCallbacksAndMessages in
            // setNoSearchLayout cannot cancel this 500 ms prompt.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    //GPS没开启显示dialog

                    new CheckVersionPop(MapAdressActivity.this,
                            new CheckVersionPop.SubmitClick() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            })
                            .setContentMessage(getResources().getString(R.string.gps_open_message))
                            .setSubmitText(getResources().getString(R.string.instant_open))
                            .setTitleText(getResources().getString(R.string.gps_open_title))
                            .showPop();
                }
            }, 500);
        }
    }

    @Override
    protected void onHeaderRightClick() {
        // A null selection shows a toast and keeps the screen open instead of returning a result.
        AddressResult ar = madView.getSelectAddress();
        if (ar == null){
            ToastUtil.makeText(this,getResources().getString(R.string.no_address_select));
        }else{
            Intent intent = new Intent();
            intent.putExtra(SELECTADRESS, madView.getSelectAddress());
            setResult(Activity.RESULT_OK, intent);                      //把选中的地址封装到一个intent，并设置回请求的一方
            finish();
        }

    }
    private void setSearch(){
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
        madView.clearAdressData();
        madView.searchAnimation(true);
        // The empty panel appears 500 ms after search starts; leaving search sooner cancels it
        // through removeCallbacksAndMessages.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setEmptyLayout(null);
            }
        }, 500);

    }

    /**
     * Restores the layout first, then animates the map back and resets it.
     */
    private void setNoSearch(){
        setNoSearchLayout();
        madView.searchAnimation(false);
        madView.recoverMap();
    }
    private void setNoSearchLayout(){
        // Drops any pending empty-panel task posted by setSearch.
        handler.removeCallbacksAndMessages(null);
        showMapAdressView();
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        getHelper().hideSoftInput(editSearch);
    }

    @Override
    public void searchSelectAddress(AddressResult bdLocation) {
        editSearch.getEditableText().clear();
        setNoSearchLayout();
    }

    @Override
    public void decideSelectAddress(AddressResult bdLocation) {
    }

    @Override
    protected void onResume() {
        // Map view lifecycle calls are forwarded before the superclass call in resume and pause.
        madView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        madView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        madView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void locateAddress(BDLocation location) {
        // A non-null location shows the search title and the map. Null dismisses the loading
        // dialog, resizes the map and may prompt to turn on GPS.
        if (location!=null){
            searchTitle.setVisibility(View.VISIBLE);
            showMapAdressView();
        }else{
            getHelper().dismissSimpleLoadDialog();
            madView.setMapSize();
            openGpsDialog();
        }
    }
    @Override
    public void getSearchSugResult(SuggestionResult suggestionResult) {
        showMapAdressView();
        // A null or empty suggestion list replaces the map view with the no-results message;
        // otherwise the map view stays visible.
        if(suggestionResult.getAllSuggestions()==null||suggestionResult.getAllSuggestions().size()==0){
            setEmptyLayout(getResources().getString(R.string.empty_search));
        }
    }
    /**
     * The map view and the empty panel are shown one at a time; showMapAdressView reverses this.
     */
    private void setEmptyLayout(String str){
        madView.setVisibility(View.GONE);
        empty_txt.setVisibility(View.VISIBLE);
        empty_txt.setText(str);
    }
    private void showMapAdressView(){
        madView.setVisibility(View.VISIBLE);
        empty_txt.setVisibility(View.GONE);
    }

    @Override
    public void getReverseGeoResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // The loading dialog is dismissed even on failure; a null result or any error other than
        // NO_ERROR shows a toast.
        getHelper().dismissSimpleLoadDialog();
        openGpsDialog();
        if (reverseGeoCodeResult == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.makeText(this, "未能找到结果");
        }
    }


}
