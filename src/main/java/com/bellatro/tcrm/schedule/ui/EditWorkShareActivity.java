/*
 * Collects a work share's text, pictures and share members, then posts them through
 * CalendarScene.pushWorkShare when the header's right button is pressed. Each picture comes from
 * the camera, which writes into a fixed cache file, or from the gallery. It is scaled down and
 * uploaded, and only the key returned by the upload is kept in picKeys, which both the picture
 * grid and the final request read. The member and department lists go to IndexChooseActivity and
 * come back, so a reopened chooser can start from the current selection. Sending requires only
 * non-empty trimmed text; pictures and members may be empty.
 */
package com.bellatro.tcrm.schedule.ui;

import com.bellatro.baseframework.util.BitmapUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.frame.scenes.QinniuUploadHandler;
import com.bellatro.tcrm.frame.scenes.QinniuUploadRequest;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.ui.IndexChooseActivity;
import com.bellatro.tcrm.schedule.adapter.MySendDatailGvAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.GridViewInScrollView;
import com.bellatro.tcrm.views.JTSelectPhotoDialog;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 写工作分享：内容、图片（最多8张，与列表能显示的张数相同）和共享人，通过 workshare/save 发布，成功后返回RESULT_OK
 */
public class EditWorkShareActivity extends BaseActivity implements View.OnClickListener, JTSelectPhotoDialog.SelectPhotoAction {

	/**
	 * Request codes that tell the three results handled in onActivityResult apart.
	 */
	private static final int REQUEST_CODE_CHOOSE_SHARE = 1;
	private static final int TAKE_CAPTURE_FROM_CAMERA = 2;
	private static final int TAKE_CAPTURE_FROM_GALLERY = 3;
	/**
	 * Once picKeys reaches this count the add button is hidden, so no further picture can be
	 * picked.
	 */
	private static final int MAX_PIC = 8;

	private Context context;
	private CalendarScene calendarScene;
	private EditText edContent;
	private GridViewInScrollView picGv;
	private View addPicIv;
	private TextView shareCountTv;
	private JTSelectPhotoDialog photoDialog;
	/**
	 * File the camera writes into; every capture reuses it, so a new photo overwrites the previous
	 * one before it is read back in onActivityResult.
	 */
	private String tempPath;

	/**
	 * Upload keys in upload order; the request joins them with commas, so ["a","b"] is sent as
	 * "a,b" and an empty list as an empty string.
	 */
	private List<String> picKeys = new ArrayList<String>();
	/**
	 * Starts empty so the count shows 0 and the send loop works before anything is chosen;
	 * dept_list stays null until the chooser returns.
	 */
	private ArrayList<Member> member_list = new ArrayList<Member>();
	private ArrayList<Department> dept_list;

	@Override
	protected int getLayoutResource() {
		return R.layout.edit_work_share_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		calendarScene = new CalendarScene(this);
		// Falls back to the internal cache directory because getExternalCacheDir returns null when
		// external storage is unavailable.
		tempPath = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "share_temp.jpg").getPath();

		setHeaderTitle(R.string.office_work_write_share);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.button_send);

		edContent = (EditText) findViewById(R.id.ed_share_content);
		picGv = (GridViewInScrollView) findViewById(R.id.share_pic_gv);
		addPicIv = findViewById(R.id.share_add_pic_iv);
		shareCountTv = (TextView) findViewById(R.id.tv_share_count);
		addPicIv.setOnClickListener(this);
		findViewById(R.id.ll_share_who).setOnClickListener(this);
		shareCountTv.setText(member_list.size() + "");

		photoDialog = new JTSelectPhotoDialog(this);
		photoDialog.setAction(this);

		// The keyboard is requested 200 ms later rather than at once, because during onCreate the
		// window is not yet shown and focused.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getHelper().showSoftInputs(edContent);
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_add_pic_iv:
			// Hides the keyboard so it does not sit under the photo dialog.
			getHelper().hideSoftInput(edContent);
			photoDialog.show();
			break;
		case R.id.ll_share_who:
			Intent intent = new Intent(this, IndexChooseActivity.class);
			// The current members and departments are passed in so the chooser can start from
			// them.
			intent.putParcelableArrayListExtra("extra_member_array", member_list);
			intent.putParcelableArrayListExtra("extra_dept_array", dept_list);
			intent.putExtra("extra_is_show_all_member", true);
			// 不选共享人时分享对所有人可见
			intent.putExtra("extra_must_select_member", false);
			startSlideActivityResult(intent, REQUEST_CODE_CHOOSE_SHARE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHeaderRightClick() {
		// Trimmed, so text made only of spaces counts as empty and is rejected with a toast.
		String content = edContent.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			ToastUtil.makeText(context, R.string.share_content_hint);
			return;
		}
		getHelper().hideSoftInput(edContent);
		getHelper().showSimpleLoadDialog(R.string.share_save);
		// Only member ids are sent; dept_list is kept for reopening the chooser but is not posted.
		List<String> userIds = new ArrayList<String>();
		for (Member m : member_list) {
			userIds.add(m.id);
		}
		calendarScene.pushWorkShare(content, userIds, TextUtils.join(",", picKeys), new BaseHttpCallBack(context) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				// Only retCode 1 sets RESULT_OK and closes the screen; any other code keeps the
				// form open with its content.
				if (responseContent.getRetCode() == 1) {
					ToastUtil.makeText(context, R.string.share_save_success);
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
				ToastUtil.makeText(context, R.string.share_save_faild);
			}

			@Override
			public void onFinish(int requestId) {
				// The loading dialog opened before the request is closed here rather than in the
				// success or failure branch.
				getHelper().dismissSimpleLoadDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser, camera or gallery leaves picKeys and the selection unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_SHARE:
			// The chooser's result replaces both lists wholesale; a missing member array becomes
			// an empty list so the count and the send loop still work.
			member_list = data.getParcelableArrayListExtra("extra_member_array");
			dept_list = data.getParcelableArrayListExtra("extra_dept_array");
			if (member_list == null) {
				member_list = new ArrayList<Member>();
			}
			shareCountTv.setText(member_list.size() + "");
			break;
		case TAKE_CAPTURE_FROM_CAMERA:
			// With EXTRA_OUTPUT set, the camera saves to tempPath instead of returning the image
			// in data, so the photo is read from there.
			uploadPicture(Uri.fromFile(new File(tempPath)));
			break;
		case TAKE_CAPTURE_FROM_GALLERY:
			// The gallery returns the picked image's content Uri; without one nothing is uploaded.
			if (data != null && data.getData() != null) {
				uploadPicture(data.getData());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath)));
		startActivityForResult(intent, TAKE_CAPTURE_FROM_CAMERA);
	}

	@Override
	public void onGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, TAKE_CAPTURE_FROM_GALLERY);
	}

	/**
	 * 图片缩小到长边不超过1280后上传，上传成功的key加入分享图片
	 */
	private void uploadPicture(Uri uri) {
		Bitmap bitmap = BitmapUtil.decodeScaled(getContentResolver(), uri, 1280);
		// A null bitmap means the Uri could not be decoded; this is reported, and no dialog is
		// opened and nothing is uploaded.
		if (bitmap == null) {
			ToastUtil.makeText(context, "图片读取失败");
			return;
		}
		getHelper().showSimpleLoadDialog();
		QinniuUploadRequest request = new QinniuUploadRequest(StringUtils.getUUID(), new QinniuUploadHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				getHelper().dismissSimpleLoadDialog();
				// Keeps the key reported in the response body, not the key passed to complete; a
				// missing response or an empty key counts as a failure.
				String url = response != null ? response.optString("key") : null;
				if (info.isOK() && StringUtils.isNotEmpty(url)) {
					picKeys.add(url);
					// The adapter is rebuilt from a fresh array after each successful upload, so
					// the grid shows every key in picKeys in upload order.
					picGv.setAdapter(new MySendDatailGvAdapter(context, picKeys.toArray(new String[picKeys.size()])));
					// For example, after the 7th key 7 < 8 keeps the button; after the 8th, 8 < 8
					// is false and it is hidden.
					addPicIv.setVisibility(picKeys.size() < MAX_PIC ? View.VISIBLE : View.GONE);
				} else {
					ToastUtil.makeText(context, "图片上传失败");
				}
			}

			@Override
			public void progress(String key, double percent) {
			}
		}, QiniuUploadHelper.IMAGETYPE);
		new QiniuUploadHelper(this).uploadPicture(bitmap, request);
	}
}
