/*
 * Shows a list in a bottom-anchored, full-width dialog with a cancel button. Callers supply rows
 * through setListAdapter and handle row taps through setOnItemClickListener. The cancel button or
 * a tap outside closes the dialog.
 */
package com.bellatro.baseframework.app;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.baseframework.R;

public class JTSelectableDialog extends Dialog implements View.OnClickListener {

	private ListView mSelectableView;

	public JTSelectableDialog(Context context) {
		super(context, R.style.SelectPhotoDialog);
		setContentView(R.layout.dialog_select_view);
		mSelectableView = (ListView) findViewById(R.id.selectable_id);
		findViewById(R.id.select_cancel).setOnClickListener(this);

		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);

		setCanceledOnTouchOutside(true);
	}

	public void setListAdapter(SelectableAdapter<?> adapter) {
		mSelectableView.setAdapter(adapter);
	}

	/**
	 * Only the cancel view is registered with this listener, so every click it receives closes the
	 * dialog.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * Row clicks go straight to this listener; the dialog does not dismiss itself on them.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mSelectableView.setOnItemClickListener(onItemClickListener);
	}

}
