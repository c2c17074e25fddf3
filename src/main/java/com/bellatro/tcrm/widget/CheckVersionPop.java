/*
 * Shows a full-window confirmation popup with a title, a message and two buttons, all taken from
 * one layout inflated in the constructor. The setters return the popup, so text can be chained
 * before one of the two show methods centers it. Either button closes the popup. Only the submit
 * button first passes its click to the caller's callback, when one was given.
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

public class CheckVersionPop extends PopupWindow{

	private Context context;
	private View v;
	private TextView contentTv;
	private TextView titleTv;
	private Button cancleBtn;
	private Button submitBtn;
	
	/**
	 * submitCallback may be null, and then submit only dismisses. It is captured by the submit
	 * listener, so it cannot be swapped after construction.
	 */
	public CheckVersionPop(Context context, final SubmitClick submitCallback) {
		this.context = context;
		this.v = View.inflate(context, R.layout.pop_version, null);
		
		contentTv = (TextView) v.findViewById(R.id.content_tv);
		titleTv = (TextView) v.findViewById(R.id.title_tv);
		cancleBtn = (Button) v.findViewById(R.id.cancle_btn);
		submitBtn = (Button) v.findViewById(R.id.submit_btn);
		
		cancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				dismiss();
			}
		});
		
		submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it receives the clicked button while the
				// popup is still showing.
				if (submitCallback != null) {
					submitCallback.onClick(v);
				}
				dismiss();
			}
		});
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// The drawable comes from a color resource and fills the whole window behind the inflated
		// layout, because width and height are MATCH_PARENT.
		setBackgroundDrawable(context.getResources().getDrawable(R.color.text_aphl_color));
		setOutsideTouchable(false);
		setContentView(v);
	}
	
	
	public CheckVersionPop setContentMessage(String message) {
		contentTv.setText(message);
		return this;
	}
	
	public CheckVersionPop setSubmitText(String str) {
		submitBtn.setText(str);
		return this;
	}
	
	public CheckVersionPop setCancelText(String str) {
		cancleBtn.setText(str);
		return this;
	}
	
	
	public CheckVersionPop setTitleText(String str) {
		titleTv.setText(str);
		return this;
	}
	
	public void showPop(View parent) {
		super.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	
	public void showPop() {
		// The context is cast to Activity, so this overload needs an Activity context. Skipping
		// the show while the activity is finishing avoids attaching a window to an activity that
		// is going away.
		if (!((Activity)context).isFinishing()) {
			super.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	
	
	/**
	 * Receives the submit button view when it is clicked.
	 */
	public interface SubmitClick{
		void onClick(View view);
	}

}
