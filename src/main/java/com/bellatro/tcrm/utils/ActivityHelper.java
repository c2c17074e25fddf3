/*
 * Bundles the UI services a screen needs around one Context: a reusable loading dialog, toasts and
 * alert dialogs, boolean settings, soft keyboard control, list height measuring and reading the
 * device contacts. The loading dialog, the InputMethodManager and the upload helper are created on
 * first use and then kept in fields, so repeated calls on one instance share them. showDialog
 * reports the user's choice through a ShowDialogCallback, with true for the positive button and
 * false for the negative one.
 */
package com.bellatro.tcrm.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.baseframework.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.contacts.scenes.Contact;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面帮助类：加载框、提示、软键盘、本地配置等，每个界面（BaseActivity/BaseFragment）各持有一个。
 * Settings go to the app's shared preferences (SharedPreferencesUtil).
 */
public class ActivityHelper {

	/**
	 * 对话框"取消"按钮：只关闭对话框
	 */
	public static final DialogInterface.OnClickListener ALERT_DIALOG_CANCEL_CLICK = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * 加载动画的帧，依次循环
	 */
	private static final int[] LOADING_FRAMES = { R.drawable.customprogress1, R.drawable.customprogress2,
			R.drawable.customprogress3, R.drawable.customprogress4, R.drawable.customprogress5,
			R.drawable.customprogress6, R.drawable.customprogress7, R.drawable.customprogress8,
			R.drawable.customprogress9, R.drawable.customprogress10, R.drawable.customprogress11 };

	/**
	 * Every dialog, string, system service and content resolver call goes through this context.
	 */
	private Context mContext;
	/**
	 * Built by the first showSimpleLoadDialog call and then kept; dismissSimpleLoadDialog only
	 * hides it, so later calls reuse the same dialog and animation.
	 */
	private Dialog mLoadDialog;
	private InputMethodManager mInputMethodManager;
	private QiniuUploadHelper mQiniuUploadHelper;

	public ActivityHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * 根据进程id取进程名，找不到时返回null
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		// A null process list and a list without the pid both fall through to null.
		if (infos != null) {
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	public void showSimpleLoadDialog() {
		// A null message shows the animation with no text line.
		showSimpleLoadDialog(null);
	}

	public void showSimpleLoadDialog(int resId) {
		showSimpleLoadDialog(mContext.getString(resId));
	}

	/**
	 * 显示加载框，message为空时只显示动画。已显示时只更新文字。
	 */
	public void showSimpleLoadDialog(String message) {
		// The dialog is built only once: its frames are loaded, set to loop and started. Later
		// calls skip this block and only change the text.
		if (mLoadDialog == null) {
			mLoadDialog = new Dialog(mContext, R.style.common_dialog_style);
			mLoadDialog.setContentView(R.layout.loading_dialog);
			mLoadDialog.setCancelable(false);
			ImageView imageView = (ImageView) mLoadDialog.findViewById(R.id.loading_dialog_imageview);
			AnimationDrawable animation = new AnimationDrawable();
			for (int frame : LOADING_FRAMES) {
				// Each frame is shown for 100 ms, so the 11 frames loop every 1.1 s.
				animation.addFrame(mContext.getResources().getDrawable(frame), 100);
			}
			animation.setOneShot(false);
			imageView.setImageDrawable(animation);
			animation.start();
		}
		TextView textView = (TextView) mLoadDialog.findViewById(R.id.loading_dialog_textview);
		textView.setText(message);
		// When StringUtils.isEmpty reports the message empty, the text view is removed from layout
		// and only the animation shows.
		textView.setVisibility(StringUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		// Skipping show on a dialog that is already visible means that repeated calls only update
		// the text.
		if (!mLoadDialog.isShowing()) {
			mLoadDialog.show();
		}
	}

	public void dismissSimpleLoadDialog() {
		// The null check lets this be called before any loading dialog was ever shown.
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}

	public void toast(int resId) {
		ToastUtil.makeText(mContext, resId);
	}

	public void toast(String message) {
		ToastUtil.makeText(mContext, message);
	}

	/**
	 * 显示一条只有"确定"按钮的提示
	 */
	public void showMessage(int resId) {
		new AlertDialog.Builder(mContext).setMessage(resId)
				.setPositiveButton(com.bellatro.tcrm.R.string.confirm, ALERT_DIALOG_CANCEL_CLICK).show();
	}

	/**
	 * 确定/取消对话框，结果交给callback（true为确定）
	 */
	public void showDialog(String title, String message, String positiveBtn, String negativeBtn,
			final ShowDialogCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// Both buttons dismiss first and then call the callback, so callback must be non-null
		// whichever button is pressed.
		builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.callback(true);
			}
		});
		builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.callback(false);
			}
		});
		builder.show();
	}

	public boolean getConfig(String key, boolean defValue) {
		return SharedPreferencesUtil.getInstance().getBool(mContext, key, defValue);
	}

	public void saveConfig(String key, boolean value) {
		SharedPreferencesUtil.getInstance().put(mContext, key, value);
	}

	/**
	 * 当前登录的帐号
	 */
	public Account getCurrentUser() {
		return Account.getAccount(mContext);
	}

	public QiniuUploadHelper getQiniuUploadHelper() {
		// Created on first request and reused for the life of this helper.
		if (mQiniuUploadHelper == null) {
			mQiniuUploadHelper = new QiniuUploadHelper(mContext);
		}
		return mQiniuUploadHelper;
	}

	public InputMethodManager getInputMethodManager() {
		if (mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return mInputMethodManager;
	}

	public void hideSoftInput(View inputView) {
		// A null view is ignored; the keyboard is hidden for the window that holds the view.
		if (inputView != null) {
			getInputMethodManager().hideSoftInputFromWindow(inputView.getWindowToken(), 0);
		}
	}

	public void showSoftInputs(View inputView) {
		// The view is focused first because the input method only shows for the focused view.
		inputView.requestFocus();
		getInputMethodManager().showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 软键盘显示时隐藏，隐藏时显示
	 */
	public void showAndHideSoftInputs() {
		// Flips the keyboard between shown and hidden; with HIDE_NOT_ALWAYS, a keyboard forced
		// open by the user is not hidden.
		getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 输入框获得焦点时不弹出软键盘（保留光标）
	 */
	public void disableShowSoftInput(EditText editText) {
		editText.setShowSoftInputOnFocus(false);
	}

	/**
	 * 本应用的系统设置页（权限设置）
	 */
	public Intent getAppDetailSettingIntent() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package data URI selects this app's details page, and NEW_TASK lets the intent start
		// from a non-Activity context.
		intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 列表全部行（含分隔线）的高度
	 */
	public int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view and measured with unspecified specs
			// (0, 0), which gives its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// Dividers sit only between rows, so n rows add n-1 divider heights. For example, 3 rows
		// of 40 px with a 1 px divider give 120 + 2 = 122. An empty adapter gives 0.
		return totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
	}

	/**
	 * Setting the params back is what makes the new height take effect at the next layout. The
	 * list must already carry layout params.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, int height) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}

	/**
	 * 读取手机通讯录：姓名、电话（去掉+86，只留数字）、邮箱。需在后台线程调用。
	 */
	public List<Contact> getContacts() {
		// Keying by contact id merges the provider's many data rows for each person into one
		// Contact, and the LinkedHashMap keeps first-seen order.
		Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
		ContentResolver resolver = mContext.getContentResolver();
		// One query over every data row, reading only contact id, MIME type and DATA1; a null
		// cursor gives an empty list.
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
				null, null, null);
		if (cursor == null) {
			return new ArrayList<Contact>();
		}
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String type = cursor.getString(1);
			String data1 = cursor.getString(2);
			Contact contact = contacts.get(id);
			if (contact == null) {
				contact = new Contact();
				contact.id = id;
				contacts.put(id, contact);
			}
			// Rows of other MIME types still create the entry but set no field. For repeated rows
			// of one kind the last one read wins, so a contact with two phones keeps only one.
			if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
				contact.displayName = data1;
			} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
				contact.email = data1;
			} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type) && data1 != null) {
				// For example, "+86 139-1234-5678" becomes "13912345678": the +86 is removed
				// wherever it appears, then every non-digit is removed.
				contact.phone = data1.replace("+86", "").replaceAll("\\D", "");
			}
		}
		cursor.close();
		return new ArrayList<Contact>(contacts.values());
	}
}
