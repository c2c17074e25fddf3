/*
 * Form for a new approval request. The type extra picks the title, which input rows are visible,
 * their labels and hints, and the message shown when each row is empty. Time picks, approver
 * choice and photo attachments update fields in place: start and end times, the member and
 * department lists, and Qiniu upload keys. The header submit button checks the rows in screen
 * order and maps the inputs onto ApproveInfo according to the type. It posts through CalendarScene
 * and finishes with RESULT_OK only when retCode is 1.
 */
package com.bellatro.tcrm.schedule.ui;

import com.bellatro.baseframework.util.BitmapUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.frame.scenes.QinniuUploadHandler;
import com.bellatro.tcrm.frame.scenes.QinniuUploadRequest;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.ui.ApproveChooseActivity;
import com.bellatro.tcrm.schedule.adapter.MySendDatailGvAdapter;
import com.bellatro.tcrm.schedule.scenes.ApproveInfo;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.GridViewInScrollView;
import com.bellatro.tcrm.views.JTSelectPhotoDialog;
import com.bellatro.tcrm.widget.timepicker.TimeListener;
import com.bellatro.tcrm.widget.timepicker.TimePickPop;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新建审批。类型由审批首页的宫格传入（1请假 2报销 3出差 4借款 5普通 6物品领用），
 * 各类型填写的项与审批详情页显示的项一致，提交到 approve/saveApprove。
 */
public class ApproveStartActivity extends BaseActivity implements View.OnClickListener, JTSelectPhotoDialog.SelectPhotoAction {

	/**
	 * An int from 1 to 6 matching Constants' approval types; a missing extra means the normal
	 * type.
	 */
	public static final String EXTRA_TYPE = "type";

	/**
	 * Distinct request codes let onActivityResult route approver selection, camera capture and
	 * gallery pick.
	 */
	private static final int REQUEST_CODE_CHOOSE_PERSON = 1;
	private static final int TAKE_CAPTURE_FROM_CAMERA = 2;
	private static final int TAKE_CAPTURE_FROM_GALLERY = 3;

	private Context context;
	private CalendarScene scene;
	private int approveType;

	private View nameLl;
	private View typeLl;
	private View startTimeLl;
	private View endTimeLl;
	private View daysLl;
	private TextView nameTv;
	private TextView typeTv;
	private TextView daysTv;
	private TextView datailTv;
	private EditText nameEt;
	private EditText typeEt;
	private EditText daysEt;
	private EditText datailEt;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private TextView personEt;
	private GridViewInScrollView picGv;

	/**
	 * Epoch milliseconds from parseTime; null means not chosen yet, which the submit checks rely
	 * on.
	 */
	private Long startTime;
	private Long endTime;
	private ArrayList<Member> member_list;
	private ArrayList<Department> dept_list;
	/**
	 * Upload keys in the order the uploads finished, later joined by commas into picUrl.
	 */
	private List<String> picKeys = new ArrayList<String>();
	private JTSelectPhotoDialog photoDialog;
	/**
	 * Every camera capture writes to this same file, so each new photo overwrites the last one
	 * after it has been uploaded.
	 */
	private String tempPath;

	// 各项未填写时的提示
	private int nameToast;
	private int typeToast;
	private int daysToast;
	private int datailToast;

	/**
	 * Parses the picker's text in the device's default time zone, so the stored milliseconds
	 * depend on that zone.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_office_approve_start;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		scene = new CalendarScene(this);
		approveType = getIntent().getIntExtra(EXTRA_TYPE, Constants.APPROVE_NORMAL);
		// Falls back to internal cache when external storage is unavailable and
		// getExternalCacheDir returns null.
		tempPath = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "approve_temp.jpg").getPath();
		// initView must run first, because setShowModel writes to the views it looks up.
		initView();
		setShowModel(approveType);
	}

	private void initView() {
		// Types are 1-based and the title array 0-based, so type 1 reads index 0; a type outside 1
		// to the array length throws here.
		setHeaderTitle(Constants.APPROVE_TYPES[approveType - 1]);
		setHeaderLeftButtonAsBack();
		// The right header button is the submit action, handled in onHeaderRightClick.
		setHeaderRightButton(R.string.submit);

		nameLl = findViewById(R.id.approve_name_ll);
		typeLl = findViewById(R.id.approve_type_ll);
		startTimeLl = findViewById(R.id.approve_start_time_ll);
		endTimeLl = findViewById(R.id.approve_end_time_ll);
		daysLl = findViewById(R.id.approve_days_ll);
		nameTv = (TextView) findViewById(R.id.approve_name_tv);
		typeTv = (TextView) findViewById(R.id.approve_type_tv);
		daysTv = (TextView) findViewById(R.id.approve_days_tv);
		datailTv = (TextView) findViewById(R.id.approve_datail_tv);
		nameEt = (EditText) findViewById(R.id.approve_name_et);
		typeEt = (EditText) findViewById(R.id.approve_type_et);
		daysEt = (EditText) findViewById(R.id.approve_days_et);
		datailEt = (EditText) findViewById(R.id.approve_datail_et);
		startTimeTv = (TextView) findViewById(R.id.approve_start_time_tv);
		endTimeTv = (TextView) findViewById(R.id.approve_end_time_tv);
		personEt = (TextView) findViewById(R.id.approve_preson_et);
		picGv = (GridViewInScrollView) findViewById(R.id.approve_pic_gv);

		startTimeLl.setOnClickListener(this);
		endTimeLl.setOnClickListener(this);
		findViewById(R.id.approve_preson_ll).setOnClickListener(this);
		findViewById(R.id.approve_add_pic_iv).setOnClickListener(this);

		photoDialog = new JTSelectPhotoDialog(this);
		photoDialog.setAction(this);
	}

	/**
	 * 按类型设置显示的项、标题和提示，与审批详情页的setShowModel对应
	 */
	private void setShowModel(int type) {
		// An unknown type leaves the layout's default visibility and all toast ids at 0.
		switch (type) {
		// 请假
		case Constants.APPROVE_LEAVE:
			showModel(true, false, true);
			setItem(nameTv, nameEt, R.string.approve_leave_name, R.string.approve_leave_name_hint);
			setItem(daysTv, daysEt, R.string.approve_leave_days, R.string.approve_leave_days_hint);
			setItem(datailTv, datailEt, R.string.approve_leave_datail, R.string.approve_leave_datail_hint);
			nameToast = R.string.approve_toast_leave_content;
			daysToast = R.string.approve_toast_leave_days;
			datailToast = R.string.approve_toast_leave_datail;
			break;
		// 报销
		case Constants.APPROVE_REIMBURSEMENT:
			// Reimbursement shows the type row instead of times; its first field holds the amount,
			// hence the numeric keyboard set below.
			showModel(true, true, false);
			setItem(nameTv, nameEt, R.string.approve_reimbursement_name, R.string.approve_reimbursement_name_hint);
			setItem(typeTv, typeEt, R.string.approve_reimbursement_type, R.string.approve_reimbursement_type_hint);
			setItem(datailTv, datailEt, R.string.approve_reimbursement_datail, R.string.approve_reimbursement_datail_hint);
			nameEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			nameToast = R.string.approve_toast_reimbursement_money;
			typeToast = R.string.approve_toast_reimbursement_type;
			datailToast = R.string.approve_toast_reimbursement_datail;
			break;
		// 出差
		case Constants.APPROVE_EVECTION:
			// For business trips the first field is the destination, which submit stores as area
			// rather than content.
			showModel(true, false, true);
			setItem(nameTv, nameEt, R.string.approve_evection_name, R.string.approve_evection_name_hint);
			setItem(daysTv, daysEt, R.string.approve_evection_days, R.string.approve_evection_days_hint);
			setItem(datailTv, datailEt, R.string.approve_evection_datail, R.string.approve_evection_datail_hint);
			nameToast = R.string.approve_toast_evection_content;
			daysToast = R.string.approve_toast_evection_days;
			datailToast = R.string.approve_toast_evection_datail;
			break;
		// 借款
		case Constants.APPROVE_BORROW:
			showModel(true, false, false);
			setItem(nameTv, nameEt, R.string.approve_borrow_name, R.string.approve_borrow_name_hint);
			setItem(datailTv, datailEt, R.string.approve_borrow_datail, R.string.approve_borrow_datail_hint);
			nameEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			nameToast = R.string.approve_toast_borrow_money;
			datailToast = R.string.approve_toast_borrow_datail;
			break;
		// 普通
		case Constants.APPROVE_NORMAL:
			showModel(true, false, false);
			setItem(nameTv, nameEt, R.string.approve_normal_name, R.string.approve_normal_name_hint);
			setItem(datailTv, datailEt, R.string.approve_normal_datail, R.string.approve_normal_datail_hint);
			nameToast = R.string.approve_toast_normal_content;
			datailToast = R.string.approve_toast_normal_datail;
			break;
		// 物品领用
		case Constants.APPROVE_USE:
			showModel(true, false, false);
			setItem(nameTv, nameEt, R.string.approve_use_name, R.string.approve_use_name_hint);
			setItem(datailTv, datailEt, R.string.approve_use_datail, R.string.approve_use_datail_hint);
			nameToast = R.string.approve_toast_use_content;
			datailToast = R.string.approve_toast_use_datail;
			break;
		default:
			break;
		}
	}

	/**
	 * One flag toggles start, end and days together, so the days row's visibility alone tells
	 * submit whether times apply.
	 */
	private void showModel(boolean showName, boolean showType, boolean showTime) {
		nameLl.setVisibility(showName ? View.VISIBLE : View.GONE);
		typeLl.setVisibility(showType ? View.VISIBLE : View.GONE);
		startTimeLl.setVisibility(showTime ? View.VISIBLE : View.GONE);
		endTimeLl.setVisibility(showTime ? View.VISIBLE : View.GONE);
		daysLl.setVisibility(showTime ? View.VISIBLE : View.GONE);
	}

	private void setItem(TextView title, EditText edit, int titleRes, int hintRes) {
		title.setText(titleRes);
		edit.setHint(hintRes);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.approve_start_time_ll:
			new TimePickPop(this, new TimeListener() {
				@Override
				public void onShowTime(String time) {
					Long picked = parseTime(time);
					if (picked != null) {
						startTime = picked;
						startTimeTv.setText(time);
						// Keeps end no earlier than start. If the end was 10:00 and the new start
						// is 11:00, the end is cleared and must be picked again.
						if (endTime != null && endTime < picked) {
							endTime = null;
							endTimeTv.setText("");
						}
					}
				}

				@Override
				public void showDate(int year, int month, int day) {
				}
			}, TimePickPop.Minute).show();
			break;
		case R.id.approve_end_time_ll:
			// The end picker compares against startTime, so it stays closed until a start exists.
			if (startTime == null) {
				ToastUtil.makeText(context, R.string.approve_toast_before_choose_start_time);
				break;
			}
			new TimePickPop(this, new TimeListener() {
				@Override
				public void onShowTime(String time) {
					Long picked = parseTime(time);
					if (picked == null) {
						return;
					}
					// An end equal to the start is accepted; only a strictly earlier one is
					// refused and the old end kept.
					if (picked < startTime) {
						ToastUtil.makeText(context, R.string.approve_toast_before_start_time);
					} else {
						endTime = picked;
						endTimeTv.setText(time);
					}
				}

				@Override
				public void showDate(int year, int month, int day) {
				}
			}, TimePickPop.Minute).show();
			break;
		case R.id.approve_preson_ll:
			Intent intent = new Intent(this, ApproveChooseActivity.class);
			// Passes the current selection so the chooser can show it; both lists are null before
			// the first choice.
			intent.putParcelableArrayListExtra("extra_member_array", member_list);
			intent.putParcelableArrayListExtra("extra_dept_array", dept_list);
			startSlideUpActivityResult(intent, REQUEST_CODE_CHOOSE_PERSON);
			break;
		case R.id.approve_add_pic_iv:
			photoDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when the text does not match the pattern, and both pickers then ignore the
	 * pick.
	 */
	private Long parseTime(String time) {
		try {
			return format.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onHeaderRightClick() {
		String name = nameEt.getText().toString().trim();
		String type = typeEt.getText().toString().trim();
		String days = daysEt.getText().toString().trim();
		String datail = datailEt.getText().toString().trim();
		// For reimbursement and loans the first field is an amount, not text.
		boolean isMoney = approveType == Constants.APPROVE_REIMBURSEMENT || approveType == Constants.APPROVE_BORROW;
		// Derived from the days row because showModel toggles the start, end and days rows
		// together.
		boolean hasTime = daysLl.getVisibility() == View.VISIBLE;
		Double money = null;
		if (isMoney) {
			try {
				// Must parse as a double: "12.5" gives 12.5, while "abc" leaves money null, which
				// triggers the first field's message.
				money = Double.valueOf(name);
			} catch (NumberFormatException e) {
				money = null;
			}
		}

		// 按显示顺序检查，只提示第一个未填写的项
		if (TextUtils.isEmpty(name) || (isMoney && money == null)) {
			ToastUtil.makeText(context, nameToast);
		} else if (typeLl.getVisibility() == View.VISIBLE && TextUtils.isEmpty(type)) {
			ToastUtil.makeText(context, typeToast);
		} else if (hasTime && startTime == null) {
			ToastUtil.makeText(context, R.string.approve_toast_start_time);
		} else if (hasTime && endTime == null) {
			ToastUtil.makeText(context, R.string.approve_toast_end_time);
		} else if (hasTime && TextUtils.isEmpty(days)) {
			ToastUtil.makeText(context, daysToast);
		} else if (TextUtils.isEmpty(datail)) {
			ToastUtil.makeText(context, datailToast);
		} else if (member_list == null || member_list.size() == 0) {
			ToastUtil.makeText(context, R.string.approve_toast_person);
		} else {
			ApproveInfo info = new ApproveInfo();
			info.setApprovalType(approveType);
			// Money types put the amount in money and the type row's text in content. For a loan
			// the type row is hidden, so content gets whatever that field holds.
			if (isMoney) {
				info.setMoney(money);
				info.setContent(type);
			} else if (approveType == Constants.APPROVE_EVECTION) {
				info.setArea(name);
			} else {
				info.setContent(name);
			}
			// Non-timed types leave the start, end and days fields null.
			if (hasTime) {
				info.setStartTime(startTime);
				info.setEndTime(endTime);
				info.setDays(days);
			}
			info.setDatail(datail);
			// Keys joined in upload order: keys a and b give a,b.
			info.setPicUrl(TextUtils.join(",", picKeys));
			List<String> ids = new ArrayList<String>();
			// Only member ids are sent; the department list is kept just to hand back to the
			// chooser.
			for (Member m : member_list) {
				ids.add(m.id);
			}
			info.setApproveUserIds(ids);

			// The dialog opens before the request, and onFinish closes it whatever the outcome.
			getHelper().showSimpleLoadDialog();
			scene.addApprove(info, new BaseHttpCallBack(context) {
				@Override
				public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
					super.onHttpSuccess(requestId, responseContent);
					// Only retCode 1 counts as success; any other code leaves the form filled so
					// the user can resubmit.
					if (responseContent.getRetCode() == 1) {
						ToastUtil.makeText(context, "提交成功");
						// RESULT_OK tells the launching screen that a new approval was created.
						setResult(RESULT_OK);
						finish();
					}
				}

				@Override
				public void onFinish(int requestId) {
					getHelper().dismissSimpleLoadDialog();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing; a cancelled camera capture uploads nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_PERSON:
			// Replaces the whole previous selection with what the chooser returned.
			member_list = data.getParcelableArrayListExtra("extra_member_array");
			dept_list = data.getParcelableArrayListExtra("extra_dept_array");
			String names = "";
			if (member_list != null) {
				for (int i = 0; i < member_list.size(); i++) {
					// Builds a comma-separated name list, for example A,B for two members, with no
					// leading comma.
					names += (i == 0 ? "" : ",") + member_list.get(i).getFullName();
				}
			}
			personEt.setText(names);
			break;
		case TAKE_CAPTURE_FROM_CAMERA:
			// The camera returns no data Intent content here; the photo is read from tempPath,
			// which onCamera passed as EXTRA_OUTPUT.
			uploadPicture(Uri.fromFile(new File(tempPath)));
			break;
		case TAKE_CAPTURE_FROM_GALLERY:
			// The gallery returns the chosen image's Uri in data; a missing Uri is ignored.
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
		// Directs the full-size photo into tempPath instead of returning a thumbnail.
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
	 * 图片缩小到长边不超过1280后上传，上传成功的key加入附件
	 */
	private void uploadPicture(Uri uri) {
		// Null when the image cannot be decoded, in which case nothing is uploaded and no dialog
		// is shown.
		Bitmap bitmap = BitmapUtil.decodeScaled(getContentResolver(), uri, 1280);
		if (bitmap == null) {
			ToastUtil.makeText(context, "图片读取失败");
			return;
		}
		getHelper().showSimpleLoadDialog();
		// A fresh UUID names each upload, while the key that is kept is the one read back from the
		// response.
		QinniuUploadRequest request = new QinniuUploadRequest(StringUtils.getUUID(), new QinniuUploadHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// Closed on every completion, success or failure, matching the show call above.
				getHelper().dismissSimpleLoadDialog();
				String url = response != null ? response.optString("key") : null;
				// Both a successful status and a non-empty returned key are needed before the
				// picture counts as attached.
				if (info.isOK() && StringUtils.isNotEmpty(url)) {
					picKeys.add(url);
					// The grid is rebuilt from the whole key list each time, so it always shows
					// every attached picture.
					picGv.setAdapter(new MySendDatailGvAdapter(context, picKeys.toArray(new String[picKeys.size()])));
				} else {
					ToastUtil.makeText(context, "图片上传失败");
				}
			}

			@Override
			public void progress(String key, double percent) {
			}
		}, QiniuUploadHelper.IMAGETYPE);
		// Starts the Qiniu upload; complete above runs when it ends.
		new QiniuUploadHelper(this).uploadPicture(bitmap, request);
	}
}
