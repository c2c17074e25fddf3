/*
 * Full-screen, centred popup with one message and a single confirm button, which calls the
 * optional SubmitClick and then dismisses. The no-message constructor takes its text from the
 * application's resources and passes no callback. Outside touches are off, so the button is how
 * the popup closes.
 */
package com.bellatro.tcrm.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.NoteApplication;

public class CantChooseCustomerPop extends PopupWindow {

	private Button submitBtn ;
	Context  context;
	private View v;
	private TextView MessageText;
	
	public CantChooseCustomerPop(Context context) {
		super();
		this.context = context;
		String message = NoteApplication.getInstance().getResources().getString(R.string.filting);
		initView(context, message,null );
	}

	public CantChooseCustomerPop(Context context,String message,SubmitClick submitCallback){
		this.context = context;
		initView(context,message,submitCallback );
	}
	
	private void initView(Context context,String message,
			final SubmitClick submitCallback){
		v = View.inflate(context, R.layout.pop_cant_choose_customer, null);
		submitBtn = (Button)v.findViewById(R.id.submit_btn);
		MessageText = (TextView)v.findViewById(R.id.title_tv);
		MessageText.setText(message);
		submitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The callback receives the button view and runs before dismissal.
				if(submitCallback!=null)
					submitCallback.onClick(v);
				dismiss();
			}
		});
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.text_aphl_color));
		setOutsideTouchable(false);
		setContentView(v);
	}

	public void showPop(){
		// Skips showing while the activity is finishing, so no popup is attached to a window that
		// is closing; the context must be an Activity for these casts.
		if (!((Activity) context).isFinishing()) {
			super.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	
	public interface SubmitClick{
		public void onClick(View v);
	}
}
