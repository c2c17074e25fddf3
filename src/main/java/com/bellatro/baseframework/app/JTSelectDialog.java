/*
 * Bottom-anchored, full-width dialog in the SelectPhotoDialog theme that closes on an outside tap.
 */
package com.bellatro.baseframework.app;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.bellatro.baseframework.R;

public class JTSelectDialog extends Dialog  {

	public JTSelectDialog(Context context) {
		super(context, R.style.SelectPhotoDialog);
		
	}

	@Override
	public void setContentView(int resId) {
		super.setContentView(resId);
		
		// Only the layout-id overload applies these window settings; a View passed to
		// setContentView keeps the theme's defaults.
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		window.setGravity(Gravity.BOTTOM);
		
		setCanceledOnTouchOutside(true);
	}
}
