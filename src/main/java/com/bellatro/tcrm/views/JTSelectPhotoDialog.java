/*
 * Shows a dialog offering camera, gallery or cancel. Any tap first dismisses the dialog, then
 * calls the matching SelectPhotoAction method; cancel only dismisses.
 */
package com.bellatro.tcrm.views;

import android.content.Context;
import android.view.View;

import com.bellatro.baseframework.app.JTSelectDialog;
import com.bellatro.tcrm.R;

/**
 * 选择拍照或相册选择
 */
public class JTSelectPhotoDialog extends JTSelectDialog implements View.OnClickListener {

	private SelectPhotoAction action;

	/**
	 * 点击后的动作
	 */
	public interface SelectPhotoAction {
		void onCamera();
		void onGallery();
	}

	public JTSelectPhotoDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_select_photo);

		findViewById(R.id.take_photo_by_camera).setOnClickListener(this);
		findViewById(R.id.take_photo_by_gallery).setOnClickListener(this);
		findViewById(R.id.take_photo_cancel).setOnClickListener(this);

	}

	public void setAction(SelectPhotoAction action) {
		this.action = action;
	}
	
	public SelectPhotoAction getAction() {
		return action;
	}
	
	@Override
	public void onClick(View v) {
		// Dismissing comes first, so the dialog is already closing when the action runs.
		dismiss();
		switch (v.getId()) {
		case R.id.take_photo_by_camera: // 照相机
			// setAction must be called before camera or gallery is tapped; otherwise action is
			// null here.
			action.onCamera();
			break;
		case R.id.take_photo_by_gallery: // 相册
			action.onGallery();
			break;
		case R.id.take_photo_cancel: // 取消
			break;
		default:
			break;
		}
	}
}
