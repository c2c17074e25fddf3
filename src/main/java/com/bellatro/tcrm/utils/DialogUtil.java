/*
 * Builds two approval dialogs and hands the confirmed action to CalendarScene, which submits it
 * and reports through the given HttpCallback. Cancel in either dialog only closes it and sends
 * nothing.
 */
package com.bellatro.tcrm.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;

/**
 * 审批的对话框
 *
 */
public class DialogUtil {

	/** 审批状态：同意 */
	private static final int STATUS_AGREE = 3;

	/**
	 * 同意或拒绝审批：填写审批意见后提交 approve/saveApproveResult，结果交给 callback
	 *
	 * @param status 3 同意，4 拒绝
	 */
	public static void showApproveDialog(final Context context, final String approveId, final int status,
			final HttpCallback callback) {
		// Inflated without a parent because the dialog supplies its own container; the EditText is
		// read only when confirm is pressed.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_approve, null);
		final EditText contentEt = (EditText) view.findViewById(R.id.approve_content_et);
		// Any status other than 3 gets the refuse title, while the status itself is passed on
		// unchanged.
		new AlertDialog.Builder(context)
				.setTitle(status == STATUS_AGREE ? R.string.my_send_approve_agree : R.string.my_send_approve_refuse)
				.setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The opinion is trimmed, and an empty opinion is still submitted. A new
						// CalendarScene is made on each click with the dialog's context.
						new CalendarScene(context).approve(approveId, status, contentEt.getText().toString().trim(), callback);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * 撤回审批：确认后提交 approve/revokeApprove，结果交给 callback
	 */
	public static void showReBackApproveDialog(final Context context, final String approveId, final HttpCallback callback) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.my_send_approve_reback)
				.setMessage(R.string.approve_reback_confirm)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new CalendarScene(context).reBackApprove(approveId, callback);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
