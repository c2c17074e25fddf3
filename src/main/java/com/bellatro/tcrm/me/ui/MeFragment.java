/*
 * Shows the signed-in member's name, avatar, app version, local cache size and service phone, and
 * turns taps into navigation, avatar replacement, cache clearing, update download or logout. The
 * fragment is its own HttpCallback for the logout and version-check requests: mRequestId is set
 * just before each request, getRequestId reports it, and onFinish resets it to -1. Avatar
 * replacement runs as a chain: the photo dialog calls onCamera or onGallery, onActivityResult
 * sends the picture to a crop activity, and saveUserPhoto uploads the cropped bitmap to Qiniu,
 * then stores the returned key through MeScene and the contacts store. The fragment registers on
 * the application bus in onCreate and unregisters in onDestroy, and refreshes its user fields on
 * sync events. Cache size is measured off the main thread into cacheSize, which decides whether
 * clearing is offered.
 */
package com.bellatro.tcrm.me.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.frame.scenes.QinniuUploadHandler;
import com.bellatro.tcrm.frame.scenes.QinniuUploadRequest;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.schedule.ui.MyDocumentActivity;
import com.bellatro.tcrm.schedule.ui.WorkDailyActivity;
import com.bellatro.tcrm.sign.ui.LoginActivity;
import com.bellatro.tcrm.utils.FileUtils;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.CircleImageView;
import com.bellatro.tcrm.views.JTSelectPhotoDialog;
import com.bellatro.tcrm.widget.CheckCustomerPop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心的主页
 * 
 */
public class MeFragment extends BaseFragmentWithTitleBar implements View.OnClickListener,
        JTSelectPhotoDialog.SelectPhotoAction, HttpCallback {

    /**
     * Request ids for this fragment's own HTTP calls, matched in onHttpSuccess, onHttpFailtrue and
     * onFinish.
     */
    private static final int REQUEST_ID_LOGOUT = 1;

    private static final int REQUEST_ID_UPLOAD_AVATAR = 2;

    private static final int REQUEST_ID_DETECT_VERSION = 3;

    /**
     * Request codes for startActivityForResult, matched only in onActivityResult; they reuse the
     * values 1 to 3 of the REQUEST_ID constants but travel through a different callback, so the
     * two sets never meet.
     */
    private static final int TAKE_CAPTURE_FROM_CAMERA = 1;

    private static final int TAKE_CAPTURE_FROM_GALLERY = 2;

    private static final int TAKE_CAPTURE_FROM_CORP = 3;

    private static final String TAG = MeFragment.class.getSimpleName();

    /**
     * 拍照 启动摄像头动画
     */
    private static final int[] START_ANIM = new int[] {
            R.anim.in_from_right, R.anim.out_to_left
    };

    /**
     * Created in onAttach, so it exists before onCreateView reads the user info from it.
     */
    private MeScene mMeScene;

    private Member mUserInfo;

    /**
     * Holds the id of the request in flight, or -1 once onFinish has run.
     */
    private int mRequestId;

    private JTSelectPhotoDialog mPhotoDialog;

    /**
     * Per-account, per-member avatar file path from ImageManager, recomputed in updateView when
     * the user info is reloaded.
     */
    private String avatarPath;

    /**
     * The camera writes its full picture to this path through EXTRA_OUTPUT, and onActivityResult
     * reads the same file back for cropping.
     */
    private String tempPath;

    private CircleImageView userAvatar;
    private TextView service_tel_txt;
    private View layout_service_tel;

    /**
     * Set only after the version check returns a download URL; the version row opens that URL only
     * while this is true.
     */
    private boolean hasNew = false;

    TextView userName;

    private TextView data_size;

    /**
     * Documents folder under external storage; together with image_path it is summed for the cache
     * size and deleted when the cache is cleared.
     */
    private String file_path = Environment.getExternalStorageDirectory().getPath()
            + "/MyDocument/File/";

    private String image_path = Constants.SD_CARD_PATH
            + "/9tong";

    private TextView version;

    private ImageView versionTag;

    /**
     * Download URL returned by MeScene.parseVersion, opened from the version row.
     */
    private String mSoftUrl;

    private String versionName;

    /**
     * Written by the background threads of caluateFileSize and deleteCache, read on the clear-data
     * tap; zero means nothing to clear.
     */
    private long cacheSize;

    /**
     * Avatar display options: the user_photo drawable is shown for an empty URI or a failed load,
     * and loaded images are kept in memory.
     */
    DisplayImageOptions options;
    /**
     * Service phone from the account; an empty value hides the row, and dashes are stripped before
     * dialing.
     */
    String serviceNum = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both scenes are built here because onCreateView and the avatar update both depend on
        // them.
        mMeScene = new MeScene(activity);
        contactsScene = ContactsScene.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onBusEvent receive sync events; it is balanced by the unregister in
        // onDestroy.
        NoteApplication.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mPhotoDialog = new JTSelectPhotoDialog(mActivity);
        mPhotoDialog.setAction(this);
        // User info is read once here; updateView reads it again after a sync event.
        mUserInfo = mMeScene.getUseryInfo();
        setHeaderTitle(R.string.me);
        userName = (TextView)view.findViewById(R.id.user_name);
        userName.setText(mUserInfo.getFullName());
        avatarPath = ImageManager.getPhotoPath(mActivity,
                "memberAvatar", Account.getAccount(mActivity).getUid(),
                mUserInfo.id);
        tempPath = ImageManager.getPhotoPath(mActivity, "temp",
                Account.getAccount(mActivity).getUid(), mUserInfo.id);
        version = (TextView)view.findViewById(R.id.new_version_txt);
        data_size = (TextView)view.findViewById(R.id.data_size_txt);
        service_tel_txt = (TextView)view.findViewById(R.id.service_tel_txt);
        layout_service_tel = view.findViewById(R.id.layout_service_tel);
        versionTag = (ImageView)view.findViewById(R.id.new_version_tag);
        userAvatar = (CircleImageView)view.findViewById(R.id.user_icon);
        serviceNum = Account.getAccount(mActivity).getServiceTel();
        // A null or empty service number hides the whole row, so the dial tap is never offered
        // without a number.
        if(TextUtils.isEmpty(serviceNum)){
            layout_service_tel.setVisibility(View.GONE);
        }else{
        	layout_service_tel.setVisibility(View.VISIBLE);
        	service_tel_txt.setText(serviceNum);
        }
        
        
        Log.e("cxs", "mUserInfo.getAvatarUrl()="+mUserInfo.getAvatarUrl());
        // Built before the posted Runnable runs, since that Runnable and later redisplays all pass
        // these options.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo).cacheInMemory(true)
                .build();
        // Loading is deferred through the base-class handler; the URL is the Qiniu host prefix
        // followed by the stored avatar key.
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(QiniuUploadHelper.QINIU_URL+mUserInfo.getAvatarUrl(),userAvatar,options);
            }
        });
        view.findViewById(R.id.me_top_rl).setOnClickListener(this);
        view.findViewById(R.id.logout_btn).setOnClickListener(this);
        view.findViewById(R.id.detect_version).setOnClickListener(this);
        view.findViewById(R.id.my_daily_container).setOnClickListener(this);
        view.findViewById(R.id.my_plan_container).setOnClickListener(this);
        view.findViewById(R.id.my_documet_container).setOnClickListener(this);
        view.findViewById(R.id.clear_data).setOnClickListener(this);
        view.findViewById(R.id.service_tel_container).setOnClickListener(this);
        
        
        // Starts the background size measurement, then shows the version as "V" plus the name,
        // e.g. "V2.1".
        caluateFileSize();
        versionName = mMeScene.getVersion();
        String appVersion = "V" + versionName;
        version.setText(appVersion);
        // mRequestId is set before detectVersion so getRequestId already matches when the response
        // arrives.
        mRequestId = REQUEST_ID_DETECT_VERSION;
        mMeScene.detectVersion(this, versionName);
        return view;
    }

    /**
     * Repeats the user-dependent part of onCreateView: name, avatar paths and avatar image, using
     * the freshly read user info.
     */
    public void updateView() {
        mUserInfo = mMeScene.getUseryInfo();
        userName.setText(mUserInfo.getFullName());
        avatarPath = ImageManager.getPhotoPath(mActivity, "memberAvatar",
                Account.getAccount(mActivity).getUid(), mUserInfo.id);
        tempPath = ImageManager.getPhotoPath(mActivity, "temp",
                Account.getAccount(mActivity).getUid(), mUserInfo.id);
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(QiniuUploadHelper.QINIU_URL+mUserInfo.getAvatarUrl(),userAvatar,options);
            }
        });
    }

    /**
     * Sums the sizes of the two cache folders on a background thread, stores the total in
     * cacheSize and shows it formatted on the main thread; it runs on view creation and each time
     * the fragment is shown again.
     */
    public void caluateFileSize() {
        new AsyncTask<Void, Integer, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                long chat_size = FileUtils.getFileSize(file_path);
                long image_size = FileUtils.getFileSize(image_path);
                cacheSize = chat_size + image_size;
                return cacheSize;
            }

            @Override
            protected void onPostExecute(Long result) {
                data_size.setText(FileUtils.FormatFileSize(result));
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Shows a loading dialog, deletes both folders in the background, then measures them again so
     * the displayed size and cacheSize reflect whatever is left, and finally dismisses the dialog
     * and toasts.
     */
    public void deleteCache() {
        new AsyncTask<Void, Integer, Long>() {
            @Override
            protected void onPreExecute() {
                getHelper().showSimpleLoadDialog();
                super.onPreExecute();
            }

            @Override
            protected Long doInBackground(Void... params) {
                FileUtils.deleteFolder(file_path);
                FileUtils.deleteFolder(image_path);
                // Re-measuring instead of assuming zero keeps cacheSize accurate if some files
                // could not be deleted.
                long folderSize = FileUtils.getFileSize(file_path);
                long image_size = FileUtils.getFileSize(image_path);
                cacheSize = folderSize + image_size;
                return cacheSize;

            }

            @Override
            protected void onPostExecute(Long result) {
                getHelper().dismissSimpleLoadDialog();
                ToastUtil.makeText(getActivity(), getResources().getString(R.string.toast_clear_data_ok));
                data_size.setText(FileUtils.FormatFileSize(result));
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Only Sync_Bus_Event reloads the user fields; other bus events are ignored here.
     */
    @Subscribe
    public void onBusEvent(BusEvent event) {
        if (event == BusEvent.Sync_Bus_Event) {
            updateView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_icon:
            case R.id.me_top_rl:
                // Marks the avatar upload as the current request before the photo dialog calls
                // back into onCamera or onGallery.
                mRequestId = REQUEST_ID_UPLOAD_AVATAR;
                mPhotoDialog.show();
                MobclickAgentUtils.onEvent(getActivity(), "Replacingtheimage", "更换图像");
                break;
            case R.id.my_plan_container:
                Intent planIntent = new Intent(mActivity, MyPlanActivity.class);
                startSlideActivity(planIntent);
                MobclickAgentUtils.onEvent(getActivity(), "Myworkplan", "我的工作计划");
                break;
            case R.id.my_daily_container:
                startSlideActivity(new Intent(mActivity, WorkDailyActivity.class));
                break;
            case R.id.my_documet_container:
                Intent documentIntent = new Intent(mActivity,
                        MyDocumentActivity.class);
                startSlideActivity(documentIntent);
                MobclickAgentUtils.onEvent(getActivity(), "Myworkdocuments", "我的工作文档");
                break;

            case R.id.detect_version:
                MobclickAgentUtils.onEvent(getActivity(), "Currentversion", "当前版本");
                // Without a found update the tap only logs the analytics event; with one, the URL
                // opens in a viewer, the stored update tag is cleared and the badge is hidden, so
                // the next tap does nothing until another check finds an update.
                if(hasNew) {
                    Uri uri = Uri.parse(mSoftUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    mMeScene.clearUpdateTag();
                    versionTag.setVisibility(View.GONE);
                    hasNew = false;
                }
                break;
            case R.id.clear_data:
                // A zero total toasts that there is nothing to clear; otherwise a confirmation
                // popup calls deleteCache on submit and does nothing on cancel.
                if(cacheSize == 0){
                    ToastUtil.makeText(mActivity, getResources().getString(R.string.no_clear_data));
                }else{
                    CheckCustomerPop clearDatePop = new CheckCustomerPop(mActivity, new CheckCustomerPop.CheckCusPopCallback() {
                        @Override
                        public void submit() {
                            deleteCache();
                        }
                        @Override
                        public void cancel() {
                        }
                    });
                    clearDatePop.setTitleMessage(getResources().getString(R.string.clear_data_message)).showPop();
                }
                break;
            case R.id.service_tel_container:
                // Dashes are stripped before building the tel URI, e.g. "400-123-4567" becomes
                // "tel:4001234567".
                String num = serviceNum.replace("-", "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + num));
                startSlideActivity(intent);
                break;
            case R.id.logout_btn:
                // Confirming shows a loading dialog, sets mRequestId and sends the logout with
                // this fragment as callback; onFinish dismisses the dialog. The analytics event
                // below is logged when the dialog opens, whether or not the user confirms.
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.confrim_logout)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getHelper().showSimpleLoadDialog("登出中...");
                                mRequestId = REQUEST_ID_LOGOUT;
                                mMeScene.logout(MeFragment.this);
                            }
                        }).show();
                MobclickAgentUtils.onEvent(getActivity(), "Signout", "退出登录");
                break;
            default:
                break;
        }

    }

    /**
     * Recomputes the cache size each time the fragment becomes visible again, since files may have
     * changed while it was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            caluateFileSize();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * A response whose body reports failure is handed to onHttpFailtrue with a null Throwable, so
     * both failure paths share its handling.
     */
    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            switch (requestId) {
                case REQUEST_ID_LOGOUT:
                    // The local account is logged out first, then the messaging session; the login
                    // screen opens whether the messaging logout succeeds or fails.
                    Account.getAccount(mActivity).logout();
                    NoteApplication.getInstance()
                            .logout(new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    // isAdded stops the login screen from being started through a
                                    // fragment that is no longer attached to its activity.
                                    if (isAdded()) {
                                        Intent intent = new Intent(mActivity,
                                                LoginActivity.class);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        // NEW_TASK with CLEAR_TASK drops the existing back stack,
                                        // so the login screen becomes the only activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onProgress(int progress, String status) {
                                }

                                @Override
                                public void onError(int code, String message) {
                                    // The local account is already logged out, so the login
                                    // screen opens even when the messaging logout fails.
                                    onSuccess();
                                }
                            });
                    break;
                case REQUEST_ID_DETECT_VERSION:
                	if(responseContent.isSuccess()){
                		// parseVersion yields the download URL; an empty result means no newer
                		// version, so the flag and badge stay unchanged.
                		mSoftUrl = mMeScene.parseVersion(responseContent);
                		if(!TextUtils.isEmpty(mSoftUrl)) {
                			hasNew = true;
                			versionTag.setVisibility(View.VISIBLE);
                		}
                	}else{
                		Logger.t(mActivity, "error.");
                	}
                break;
                default:
                    
                    break;
            }
        } else {
            onHttpFailtrue(requestId, null, responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        switch (requestId) {
            case REQUEST_ID_LOGOUT:
                Toast.makeText(mActivity, "由于网络原因登出失败，请重试", Toast.LENGTH_SHORT).show();
                break;

            case REQUEST_ID_UPLOAD_AVATAR:
                Toast.makeText(mActivity, "头像上传失败.", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        if (!responseContent.isSuccess()) {
            List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
            HttpResponseBaseInfo.Error e = errors.get(0);
            String id = e.getMessgeId();
            if ("user.token.invalid".equals(id)) {
                ((NoteApplication) mActivity.getApplication()).closeAllActivity();
                MeScene mMeScene = new MeScene(mActivity);
                mMeScene.signOut(mActivity);
            }
        }
    }

    @Override
    public void onFinish(int requestId) {
        // Only the logout shows a loading dialog, so only it is dismissed; mRequestId is reset to
        // -1 after any request.
        switch (requestId) {
            case REQUEST_ID_LOGOUT:
                getHelper().dismissSimpleLoadDialog();
                break;
            default:
                break;
        }
        mRequestId = -1;
    }

    @Override
    public int getRequestId() {
        return mRequestId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored. A camera shot is read from tempPath, a gallery
        // pick from the returned URI, and both go through cropping before the crop result reaches
        // saveUserPhoto.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAPTURE_FROM_CAMERA:
                    File image = new File(tempPath);
                    Uri uri = Uri.fromFile(image);
                    cropPhoto(uri);
                    break;
                case TAKE_CAPTURE_FROM_GALLERY:
                    cropPhoto(data.getData());
                    break;
                case TAKE_CAPTURE_FROM_CORP:
                    saveUserPhoto(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCamera() {
        // The result intent of the camera is not used; the picture is taken from the file at
        // tempPath that EXTRA_OUTPUT points to.
        File image = new File(tempPath);
        Uri uri = Uri.fromFile(image);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Extra carrying the slide-in animation pair from START_ANIM.
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", START_ANIM);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_CAPTURE_FROM_CAMERA);
    }

    @Override
    public void onGallery() {
        /** 跳转到图片选取界面 */
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, TAKE_CAPTURE_FROM_GALLERY);
    }

    /**
     * Reads the cropped bitmap from the "data" extra, which exists because cropPhoto asks for
     * return-data; without it a toast is shown and nothing is uploaded.
     */
    private void saveUserPhoto(Intent data) {
        Bitmap takeBmp = null;
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null)
                takeBmp = extras.getParcelable("data");
        }
        if (takeBmp != null) {

            // On completion a failed upload toasts; otherwise the "key" from the JSON response is
            // saved as the new avatar through updateUserInfo.
            QinniuUploadHandler uploadHandler = new QinniuUploadHandler() {

                @Override
                public void progress(String key, double percent) {

                }

                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (!info.isOK()) {
                        Toast.makeText(mActivity, "头像修改失败.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String url = response.optString("key");

                    // An empty key skips the profile update silently, leaving the old avatar in
                    // place.
                    if (StringUtils.isNotEmpty(url)) {
                        mMeScene.updateUserInfo(new HttpCallback() {

                            @Override
                            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                                // After the server accepts the key, the avatar is redisplayed from
                                // the Qiniu host plus the key and the member is written to the
                                // local contacts store; a database failure is only printed.
                                if (responseContent.isSuccess()) {
                                    mUserInfo.setAvatarUrl(url);
                                    ImageLoader.getInstance().displayImage(QiniuUploadHelper.QINIU_URL+mUserInfo.getAvatarUrl(),userAvatar,options);
                                    try {
                                        contactsScene.addOrUpdateMember(mUserInfo);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(mActivity, "头像修改失败.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onHttpFailtrue(int requestId, Throwable error,
                                    HttpResponseBaseInfo responseContent) {
                                Toast.makeText(mActivity, "头像修改失败.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFinish(int requestId) {

                            }

                            @Override
                            public int getRequestId() {
                                // This inner callback reports 0 and does not touch the fragment's
                                // mRequestId.
                                return 0;
                            }
                        }, url);
                    }
                }
            };
            // A fresh UUID is used as the request identifier for each upload, with the type
            // "image".
            QinniuUploadRequest request = new QinniuUploadRequest(StringUtils.getUUID(), uploadHandler,
                    "image");
            getHelper().getQiniuUploadHelper().uploadPicture(takeBmp, request);
        } else {
            Toast.makeText(mActivity, "no crop photo.", Toast.LENGTH_SHORT).show();
        }
    }

    private void cropPhoto(Uri uri) {
        // Requests a square crop (aspect 1:1) scaled to 150 by 150 pixels, returned as a bitmap in
        // the result intent rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, TAKE_CAPTURE_FROM_CORP);
    }

    @Override
    protected int getLayoutResource() {
        // Layout the base class inflates for this fragment.
        return R.layout.me_fragment;
    }

    @Override
    public void refreshUI() {

    }

    /**
     * Set in onAttach and used to store the member after an avatar change.
     */
    ContactsScene contactsScene;

    @Override
    public void onDestroy() {
        // Unregisters from the bus so no sync event reaches a destroyed fragment.
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

}
