/*
 * Shows a full-window confirmation popup before a firm is deleted. The Firm constructor stores the
 * firm and a DeleteFirmResponser, and the callback constructor stores a CheckCusPopCallback. Both
 * start from the base constructor, which inflates the layout and wires the buttons. On submit, the
 * responser receives the stored firm before the callback hears submit, and the popup then closes.
 * Cancel tells only the callback. The nested CheckCusPopCallback is declared in this class and is
 * a separate type from any interface with that name elsewhere.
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
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.firm.scenes.Firm;

public class DeleteFirmPop extends PopupWindow{
	private Context context;
	private View v;
	
	private Button cancleBtn;
	private Button submitBtn;
	private TextView title;
	private Opportunity opp;
	
	private Firm f;
	
	private CheckCusPopCallback callback;

	private DeleteFirmResponser responser;
	
	public DeleteFirmPop(Context context) {
		this.context = context;
		this.v = View.inflate(context, R.layout.pop_delete_firm, null);
		
		cancleBtn = (Button) v.findViewById(R.id.cancle_btn);
		submitBtn = (Button) v.findViewById(R.id.submit_btn);
		title = (TextView) v.findViewById(R.id.title_tv);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.text_aphl_color));
		setOutsideTouchable(false);
		setContentView(v);
		
		cancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancel notifies the callback, when set, before closing. The responser is not
				// called.
				if (callback !=  null) {
					callback.cancel();
				}
				dismiss();
			}

		});
		
		
		submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The firm stored at construction is passed back as is. The popup itself deletes
				// nothing, so the responser decides what deletion means.
				if (responser != null) {
					responser.delete(f);
				}
				
				if (callback != null) {
					callback.submit();
				}
				
				dismiss();
			}
		});
		
	}
	
	public DeleteFirmPop(Context context, CheckCusPopCallback callback) {
		this(context);
		this.callback = callback;
	}
	
	
	public DeleteFirmPop setTitleMessage(String message) {
		title.setText(message);
		return this;
	}
	
	
	public DeleteFirmPop setSubmitText(String str) {
		submitBtn.setText(str);
		return this;
	}
	
	public DeleteFirmPop setCancelText(String str) {
		cancleBtn.setText(str);
		return this;
	}
	
	
	
	/**
	 * Fields are assigned after this(context) has wired the listeners. That works because the
	 * listeners read responser and f only when clicked.
	 */
	public DeleteFirmPop(Context context, Firm f, DeleteFirmResponser responser) {
		this(context);
		this.responser = responser;
		this.f  = f;
	}
	
	public void showPop(View parent) {
		super.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public void showPop() {
		// The context must be an Activity, and the popup is centered on that activity's decor
		// view.
		super.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Notified after a cancel or submit click, just before the popup closes.
	 */
	public interface CheckCusPopCallback{
		public void cancel();
		
		public void submit();
	}
	
	/**
	 * Receives the firm given to the constructor when submit is clicked.
	 */
	public interface DeleteFirmResponser{
		public void delete(Firm f);
	}
	
}
