/*
 * Shows a full-window confirmation popup with an optional left-hand area. Which listeners fire
 * depends on the constructor. The two-argument one sets a CheckCusPopCallback that hears cancel
 * and submit. The four-argument one stores an Opportunity, a Contact and a CheckCustomerResponser
 * that receives both on submit. Both call the base constructor, which inflates the layout and
 * wires the buttons. The listeners read the fields at click time, so values assigned after
 * this(context) are seen. Setters return the popup for chaining before showPop.
 */
package com.bellatro.tcrm.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Contact;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.widget.CheckCustomerPop.CheckCusPopCallback;
import com.bellatro.tcrm.widget.CheckCustomerPop.CheckCustomerResponser;

public class CustomerReportPop extends PopupWindow{
	private Context context;
	private View v;
	
	private Button cancleBtn;
	private Button submitBtn;
	private ViewGroup leftLayout;
	private TextView title;
	private Opportunity opp;
	private String message = null;
	private Contact contact;
	
	private CheckCusPopCallback callback;

	private CheckCustomerResponser responser;
	
	public CustomerReportPop(Context context) {
		this.context = context;
		this.v = View.inflate(context, R.layout.pop_customer_report, null);
		
		cancleBtn = (Button) v.findViewById(R.id.cancle_btn);
		submitBtn = (Button) v.findViewById(R.id.submit_btn);
		leftLayout = (ViewGroup) v.findViewById(R.id.left_layout);
		title = (TextView) v.findViewById(R.id.title_tv);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.text_aphl_color));
		setOutsideTouchable(false);
		setContentView(v);
		
		// Cancel tells only the callback, never the responser, and then closes.
		cancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (callback !=  null) {
					callback.cancel();
				}
				dismiss();
			}

		});
		
		
		submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order on submit: the responser gets the opportunity and then the contact, next
				// callback.submit runs, then dismiss. Each step is skipped when its listener is
				// null. opp and contact stay null when the single-argument constructor was used.
				if (responser != null) {
					responser.filling(opp);
					responser.fillingContact(contact);
				}
				
				if (callback != null) {
					callback.submit();
				}
				
				dismiss();
			}
		});
		
	}
	
	public CustomerReportPop(Context context, CheckCusPopCallback callback) {
		this(context);
		this.callback = callback;
	}
	
	
	public CustomerReportPop setTitleMessage(String message) {
		title.setText(message);
		return this;
	}
	
	
	public CustomerReportPop setSubmitText(String str) {
		submitBtn.setText(str);
		return this;
	}
	
	public CustomerReportPop setCancelText(String str) {
		cancleBtn.setText(str);
		return this;
	}
	
	/**
	 * GONE rather than INVISIBLE takes the left area out of layout, so the remaining content can
	 * use its space.
	 */
	public CustomerReportPop setHaveLeft(boolean isHave) {
		if (isHave) {
			leftLayout.setVisibility(View.VISIBLE);
		} else {
			leftLayout.setVisibility(View.GONE);
		}
		return this;
	}
	
	
	/**
	 * The opportunity and contact are handed back unchanged on submit. No callback is set here, so
	 * cancel only dismisses.
	 */
	public CustomerReportPop(Context context, Opportunity opp, Contact contact, CheckCustomerResponser responser) {
		this(context);
		this.opp = opp;
		this.contact = contact;
		this.responser = responser;
	}
	
	
	public void showPop(View parent) {
		super.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public void showPop() {
		// Casts the context to Activity and centers the popup on that activity's decor view.
		super.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	
}
