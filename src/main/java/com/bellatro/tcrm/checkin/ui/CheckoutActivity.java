/*
 * Signs out of an earlier check-in, reusing the check-in location flow. The CheckinInfo passed
 * under "checkinfo" shows its sign time and address, and a single location fix fills its sign-out
 * fields. The header button sends the record through scene.signoutCheckin. The sign-out address
 * may be replaced by a typed one, but submit still needs a fix and a non-empty sign-out address.
 * On a successful reply the screen finishes with RESULT_OK and no data.
 */
package com.bellatro.tcrm.checkin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.checkin.scenes.CheckinInfo;
import com.bellatro.tcrm.checkin.scenes.CheckinScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.StringUtils;

/**
 * 签退：对列表中传入的签到（"checkinfo"）定位当前位置并提交签退地址与备注
 */
public class CheckoutActivity extends MapBaseActivity implements View.OnClickListener {

    /**
     * The only child screen opened for a result here.
     */
    private static final int REQUEST_INPUT_ADDRESS = 1;

    private TextView addressTv;
    private TextView addressDetailTv;
    private EditText detailEt;

    private CheckinScene scene;
    private LocationClient locationClient;
    private CheckinInfo checkinInfo;
    /**
     * Set by a usable fix and cleared on relocate; it gates the submit.
     */
    private boolean located;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_checkout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = new CheckinScene(this);
        // Must be present, since initView reads its signTime and address straight away.
        checkinInfo = getIntent().getParcelableExtra("checkinfo");
        initView();
        initLocation();
    }

    private void initView() {
        setHeaderTitle(R.string.checkout);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.checkout);

        ((TextView) findViewById(R.id.signTime)).setText(DateUtil.convertDateToFormat(checkinInfo.signTime));
        ((TextView) findViewById(R.id.signAddress)).setText(checkinInfo.address);
        addressTv = (TextView) findViewById(R.id.signOutAddress);
        addressDetailTv = (TextView) findViewById(R.id.signOutAddressDetail);
        detailEt = (EditText) findViewById(R.id.signOutDetail);

        addressTv.setText(R.string.checkin_locating);
        findViewById(R.id.checkout_address_ll).setOnClickListener(this);
        findViewById(R.id.checkin_custom_address_ll).setOnClickListener(this);
    }

    private void initLocation() {
        // Same client settings as check-in; this listener writes only the sign-out fields and
        // leaves the original check-in location untouched.
        locationClient = CheckinActivity.newLocationClient(this, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // 只取一次定位结果
                locationClient.stop();
                // Fixes that are neither GPS nor network count as failures and leave located
                // false.
                if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
                    addressTv.setText(R.string.checkin_locate_failure);
                    return;
                }
                located = true;
                checkinInfo.signOutLatitude = location.getLatitude();
                checkinInfo.signOutLongitude = location.getLongitude();
                checkinInfo.signOutAddress = location.getAddrStr();
                checkinInfo.signOutAddressDetail = location.getLocationDescribe();
                if (StringUtils.isEmpty(checkinInfo.signOutAddress)) {
                    addressTv.setText(R.string.checkin_locate_failure);
                } else {
                    addressTv.setText(checkinInfo.signOutAddress);
                }
                addressDetailTv.setText(checkinInfo.signOutAddressDetail);
            }
        });
        locationClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkout_address_ll:
                // 重新定位
                located = false;
                addressTv.setText(R.string.checkin_locating);
                // Stopping first makes start begin a new single fix.
                locationClient.stop();
                locationClient.start();
                break;
            case R.id.checkin_custom_address_ll:
                startSlideActivityResult(new Intent(this, InputAddressActivity.class), REQUEST_INPUT_ADDRESS);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_INPUT_ADDRESS) {
            // A typed address replaces only the text; the coordinates stay those of the last fix.
            checkinInfo.signOutAddress = data.getStringExtra(JTIntent.EXTRA_CHECKIN_DATA);
            addressTv.setText(checkinInfo.signOutAddress);
        }
    }

    @Override
    protected void onHeaderRightClick() {
        if (!located || StringUtils.isEmpty(checkinInfo.signOutAddress)) {
            Toast.makeText(this, R.string.checkin_locate_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        getHelper().hideSoftInput(detailEt);
        // The dialog is closed in the callback's onFinish once the request ends.
        getHelper().showSimpleLoadDialog();
        checkinInfo.signOutDetail = detailEt.getText().toString().trim();
        // The sign-out time is the moment of submit, unlike the check-in's sign time.
        checkinInfo.signOutTime = System.currentTimeMillis();
        scene.signoutCheckin(checkinInfo, new BaseHttpCallBack(this) {
            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                super.onHttpSuccess(requestId, responseContent);
                // A reply that is not a success leaves the screen open; the failure toast comes
                // only from onHttpFailtrue.
                if (responseContent.isSuccess()) {
                    Toast.makeText(CheckoutActivity.this, R.string.checkout_success, Toast.LENGTH_SHORT).show();
                    // No data is returned; the caller only learns that the sign-out succeeded.
                    setResult(RESULT_OK);
                    finishWithSlide();
                }
            }

            @Override
            public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                super.onHttpFailtrue(requestId, error, responseContent);
                Toast.makeText(CheckoutActivity.this, R.string.checkout_failture, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish(int requestId) {
                super.onFinish(requestId);
                getHelper().dismissSimpleLoadDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops location requests so a late fix does not reach a finished screen.
        locationClient.stop();
        super.onDestroy();
    }
}
