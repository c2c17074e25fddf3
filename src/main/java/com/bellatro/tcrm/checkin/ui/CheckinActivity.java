/*
 * Builds one CheckinInfo in onCreate, fills its location from a single Baidu location fix, and
 * fills type, customer and a typed address from child screens whose results land in
 * onActivityResult. The header button refuses to submit until a fix has arrived and an address is
 * set. It asks for confirmation when scene.recheckinValidate returns a positive number of minutes.
 * submitCheckin then either saves at once or first uploads the photo to Qiniu and saves with the
 * returned key. CheckinHttpCallback reports the outcome, returns the check-in address to the
 * caller on success and closes the loading dialog.
 */
package com.bellatro.tcrm.checkin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.checkin.scenes.CheckinInfo;
import com.bellatro.tcrm.checkin.scenes.CheckinScene;
import com.bellatro.tcrm.checkin.scenes.CheckinType;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.ChooseFirmActivity;
import com.bellatro.tcrm.frame.scenes.QinniuUploadHandler;
import com.bellatro.tcrm.frame.scenes.QinniuUploadRequest;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;

/**
 * 新建签到：定位当前位置，可选签到类型、关联客户、地址描述、备注和现场照片。
 * 从商机详情进入时带入商机（EXTRA_BIZ_FOLLOW_CHECKIN_DATA），成功后把签到地址返回给调用者。
 */
public class CheckinActivity extends MapBaseActivity implements View.OnClickListener {

    /**
     * Request codes for the child screens; they only need to differ from one another within this
     * activity.
     */
    private static final int REQUEST_CHECKIN_TYPE = 1;
    private static final int REQUEST_CHOOSE_FIRM = 2;
    private static final int REQUEST_INPUT_ADDRESS = 3;
    private static final int REQUEST_TAKE_PHOTO = 4;

    private TextView timeTv;
    private TextView addressTv;
    private TextView addressDetailTv;
    private TextView typeTv;
    private TextView firmTv;
    private TextView bizTv;
    private EditText detailEt;
    private ImageView photoIv;

    private CheckinScene scene;
    private LocationClient locationClient;
    private CheckinInfo checkinInfo;
    private Biz biz;
    /**
     * Set only by a usable location fix and cleared when the user relocates; submitting needs it
     * true.
     */
    private boolean located;
    /**
     * 拍照保存路径，拍照成功后才作为签到照片上传
     */
    private String photoPath;
    /**
     * True once the camera returned and the file at photoPath exists; it decides whether
     * submitCheckin uploads before saving.
     */
    private boolean hasPhoto;

    @Override
    protected int getLayoutResource() {
        return R.layout.checkin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = new CheckinScene(this);
        biz = getIntent().getParcelableExtra(JTIntent.EXTRA_BIZ_FOLLOW_CHECKIN_DATA);

        Account account = Account.getAccount(this);
        checkinInfo = new CheckinInfo();
        // The id stays fixed for the screen's life and also names the photo file, so a retaken
        // photo overwrites the same file.
        checkinInfo.id = StringUtils.getUUID();
        checkinInfo.uid = account.getUid();
        checkinInfo.companyId = account.getCompanyId();
        // The sign time is taken when the screen opens; createTime and updateTime are set later,
        // at submit.
        checkinInfo.signTime = System.currentTimeMillis();
        // 从商机进入时签到关联该商机及其所属客户
        if (biz != null) {
            checkinInfo.businessId = biz.id;
            checkinInfo.bizName = biz.getName();
            checkinInfo.firmId = biz.getFirmId();
            checkinInfo.firmName = biz.getFirmName();
        }
        // The file name is the check-in id plus .jpg, under a folder keyed by "checkin" and the
        // user's uid.
        photoPath = ImageManager.getPhotoPath(this, "checkin", account.getUid(), checkinInfo.id + ".jpg");

        initView();
        initLocation();
    }

    private void initView() {
        setHeaderTitle(R.string.checkin);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.checkin_btn);

        timeTv = (TextView) findViewById(R.id.checkin_time_tv);
        addressTv = (TextView) findViewById(R.id.checkin_address_tv);
        addressDetailTv = (TextView) findViewById(R.id.checkin_address_detail_tv);
        typeTv = (TextView) findViewById(R.id.checkin_type_tv);
        firmTv = (TextView) findViewById(R.id.checkin_firm_tv);
        bizTv = (TextView) findViewById(R.id.checkin_biz_tv);
        detailEt = (EditText) findViewById(R.id.checkin_detail_et);
        photoIv = (ImageView) findViewById(R.id.checkin_photo_iv);

        timeTv.setText(DateUtil.convertDateToFormat(checkinInfo.signTime));
        addressTv.setText(R.string.checkin_locating);
        // Shows the business's customer when one was passed, otherwise the still empty customer
        // name.
        firmTv.setText(checkinInfo.firmName);
        if (biz != null) {
            bizTv.setText(checkinInfo.bizName);
            findViewById(R.id.checkin_biz_ll).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.checkin_biz_ll).setVisibility(View.GONE);
            // 商机带入的客户不可更换
            findViewById(R.id.checkin_firm_ll).setOnClickListener(this);
        }
        findViewById(R.id.checkin_address_ll).setOnClickListener(this);
        findViewById(R.id.checkin_custom_address_ll).setOnClickListener(this);
        findViewById(R.id.checkin_type_ll).setOnClickListener(this);
        photoIv.setOnClickListener(this);
    }

    /** 打开GPS、带地址和位置描述的定位，签到与签退共用 */
    static LocationClient newLocationClient(Context context, BDLocationListener listener) {
        // Built on the application context, so the client does not hold on to the activity.
        LocationClient client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll asks for latitude and longitude in Baidu coordinates, which getLatitude and
        // getLongitude then return.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        client.setLocOption(option);
        // The listener is registered before the client is returned, so callers only need to call
        // start.
        client.registerLocationListener(listener);
        return client;
    }

    private void initLocation() {
        // locationClient is assigned before start runs, so the callback can use it to stop further
        // fixes.
        locationClient = newLocationClient(this, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // 只取一次定位结果
                locationClient.stop();
                // Only GPS and network fixes count; a null location or any other type leaves
                // located false and shows the failure text.
                if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
                    addressTv.setText(R.string.checkin_locate_failure);
                    return;
                }
                // located turns true even when the fix has no address string; submit checks the
                // address on its own.
                located = true;
                checkinInfo.latitude = location.getLatitude();
                checkinInfo.longitude = location.getLongitude();
                checkinInfo.address = location.getAddrStr();
                checkinInfo.addressDetail = location.getLocationDescribe();
                // 无地址时可点“自定义地址”手动填写
                if (StringUtils.isEmpty(checkinInfo.address)) {
                    addressTv.setText(R.string.checkin_locate_failure);
                } else {
                    addressTv.setText(checkinInfo.address);
                }
                addressDetailTv.setText(checkinInfo.addressDetail);
            }
        });
        locationClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkin_address_ll:
                // 重新定位
                located = false;
                addressTv.setText(R.string.checkin_locating);
                // Stopping first makes start begin a fresh single request even if one is still
                // running.
                locationClient.stop();
                locationClient.start();
                break;
            case R.id.checkin_custom_address_ll:
                startSlideActivityResult(new Intent(this, InputAddressActivity.class), REQUEST_INPUT_ADDRESS);
                break;
            case R.id.checkin_type_ll:
                startSlideActivityResult(new Intent(this, CheckinTypeActivity.class), REQUEST_CHECKIN_TYPE);
                break;
            case R.id.checkin_firm_ll:
                Intent firmIntent = new Intent(this, ChooseFirmActivity.class);
                firmIntent.putExtra(ChooseFirmActivity.IS_NO_ADD, true);
                startSlideActivityResult(firmIntent, REQUEST_CHOOSE_FIRM);
                break;
            case R.id.checkin_photo_iv:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size picture to photoPath; the result Intent is not
                // read for this request.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves checkinInfo and the views as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHECKIN_TYPE:
                // The type screen returns its pick as a Serializable extra named "type".
                CheckinType type = (CheckinType) data.getSerializableExtra("type");
                checkinInfo.typeId = type.getId();
                checkinInfo.typeName = type.getName();
                typeTv.setText(type.getName());
                break;
            case REQUEST_CHOOSE_FIRM:
                Firm firm = data.getParcelableExtra("firm");
                checkinInfo.firmId = firm.id;
                checkinInfo.firmName = firm.getCompanyName();
                firmTv.setText(checkinInfo.firmName);
                break;
            case REQUEST_INPUT_ADDRESS:
                // A typed address replaces the located text but keeps the located coordinates, and
                // submit still needs located to be true.
                checkinInfo.address = data.getStringExtra(JTIntent.EXTRA_CHECKIN_DATA);
                addressTv.setText(checkinInfo.address);
                break;
            case REQUEST_TAKE_PHOTO:
                // The file is checked rather than the Intent, since the camera wrote to the
                // EXTRA_OUTPUT file.
                if (new File(photoPath).exists()) {
                    hasPhoto = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Sample size 8 keeps one pixel in 8 each way, e.g. a 4000x3000 photo decodes
                    // as 500x375, enough for the preview at a sixty-fourth of the memory.
                    options.inSampleSize = 8;
                    photoIv.setImageBitmap(BitmapFactory.decodeFile(photoPath, options));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHeaderRightClick() {
        // Needs both a fix and a non-empty address, whether that address came from the fix or was
        // typed in.
        if (!located || StringUtils.isEmpty(checkinInfo.address)) {
            Toast.makeText(this, R.string.checkin_locate_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        // 30分钟内重复签到时先确认
        int min = scene.recheckinValidate();
        // A positive value goes into the confirmation message as minutes; zero or less submits
        // straight away.
        if (min > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.checkin_once_more, min))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitCheckin();
                        }
                    }).show();
        } else {
            submitCheckin();
        }
    }

    private void submitCheckin() {
        // The loading dialog shown here is closed by CheckinHttpCallback.onFinish, or by the
        // upload handler when the upload fails.
        getHelper().hideSoftInput(detailEt);
        getHelper().showSimpleLoadDialog(R.string.checkining);
        checkinInfo.detail = detailEt.getText().toString().trim();
        // Creation and update times are set at submit, unlike signTime, which was taken when the
        // screen opened.
        checkinInfo.createTime = checkinInfo.updateTime = System.currentTimeMillis();
        if (!hasPhoto) {
            scene.saveCheckin(checkinInfo, new CheckinHttpCallback());
            return;
        }
        // 先上传照片，以返回的 key 作为签到图片
        QinniuUploadRequest request = new QinniuUploadRequest(StringUtils.getUUID(), new QinniuUploadHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A failed upload closes the dialog here, since no HTTP request is sent and no
                // onFinish will run.
                if (!info.isOK()) {
                    getHelper().dismissSimpleLoadDialog();
                    Toast.makeText(CheckinActivity.this, R.string.checkin_failure, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The save starts only from this callback, so imageUrl is filled before
                // saveCheckin sends the record; optString gives an empty string when the reply has
                // no key.
                checkinInfo.imageUrl = response.optString("key");
                scene.saveCheckin(checkinInfo, new CheckinHttpCallback());
            }

            @Override
            public void progress(String key, double percent) {
            }
        }, "image");
        // Uploads the file at photoPath; the upload result arrives in the handler's complete
        // method.
        getHelper().getQiniuUploadHelper().uploadData(photoPath, request);
    }

    /**
     * Used by both save paths, so success and failure are handled alike with or without a photo.
     */
    private class CheckinHttpCallback extends BaseHttpCallBack {

        public CheckinHttpCallback() {
            super(CheckinActivity.this);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            // A reply that is not a success leaves the screen open, and onFinish still closes the
            // dialog.
            if (responseContent.isSuccess()) {
                Toast.makeText(CheckinActivity.this, R.string.checkin_success, Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                // The caller receives the address used for this check-in under
                // EXTRA_BIZ_FOLLOW_CHECKIN.
                data.putExtra(JTIntent.EXTRA_BIZ_FOLLOW_CHECKIN, checkinInfo.address);
                setResult(RESULT_OK, data);
                finishWithSlide();
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            super.onHttpFailtrue(requestId, error, responseContent);
            Toast.makeText(CheckinActivity.this, R.string.checkin_failure, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            // Runs once the request ends, whether it succeeded or failed, so the dialog from
            // submitCheckin is closed either way.
            getHelper().dismissSimpleLoadDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location requests so a late fix does not reach a destroyed screen.
        locationClient.stop();
        super.onDestroy();
    }
}
