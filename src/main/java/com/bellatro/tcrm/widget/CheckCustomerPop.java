/*
 * Full-screen, centred confirmation popup. On submit it hands a stored Opportunity and Contact
 * back to a CheckCustomerResponser and then notifies the CheckCusPopCallback; cancel notifies only
 * the callback. Both buttons dismiss the popup after their listeners return. The title and button
 * texts are set through chained setters, and the popup is shown over a given view or over the
 * activity's decor view.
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
import com.bellatro.tcrm.contacts.scenes.Contact;
import com.bellatro.tcrm.contacts.scenes.Opportunity;

public class CheckCustomerPop extends PopupWindow {
	
	private CheckCusPopCallback callback ;
	private Button cancleBtn ;
	private Button submitBtn ;
	private Context context ;
	private View v ;
	private TextView title ;
	private Opportunity opp ;
	private CheckCustomerResponser responser ;
	private String message = null;
	private Contact contact ;

	public CheckCustomerPop(Context context) {
		super();
		this.context = context ;
		v = View.inflate(context, R.layout.pop_check_customer, null);
		cancleBtn = (Button)v.findViewById(R.id.cancle_btn);
		submitBtn = (Button)v.findViewById(R.id.submit_btn);
		title = (TextView)v.findViewById(R.id.title_tv);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.text_aphl_color));
		// With outside touches off and a full-screen size, only the buttons close the popup.
		setOutsideTouchable(false);
		setContentView(v);
		cancleBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(callback!=null)
					callback.cancel();
				dismiss();
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both responser calls run, filling before fillingContact, each with whatever the
				// four-argument constructor stored, null values included.
				if(responser!=null){
					responser.filling(opp);
					responser.fillingContact(contact);
				}
					
				if(callback!=null)
					callback.submit();
				dismiss();
			}
		});
	}

	/**
	 * Sets only the callback, so responser stays null and submit skips both filling calls.
	 */
	public CheckCustomerPop(Context context,CheckCusPopCallback checkPopCallback) {
		this(context);
		callback = checkPopCallback ;
	}
	
	public CheckCustomerPop setTitleMessage(String message){
		title.setText(message);
		return this;
	}
	
	public CheckCustomerPop setSubmitText(String text){
		submitBtn.setText(text);
		return this;
	}
	
	public CheckCustomerPop setCancelText(String text){
		cancleBtn.setText(text);
		return  this;
	}
	
	/**
	 * The only constructor that sets opp, contact and responser; the callback stays null here, so
	 * submit skips callback.submit.
	 */
	public CheckCustomerPop(Context context, Opportunity opp,Contact contact,CheckCustomerResponser responser) {
		this(context);
		this.opp = opp ;
		this.contact = contact;
		this.responser = responser ;
	}

	public void showPop(View v){
		super.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	public void showPop(){
		// Casts the context to Activity, so a non-Activity context fails here.
		super.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	public interface CheckCusPopCallback{
		public void cancel();
		public void submit();
	}
	
	public interface CheckCustomerResponser {
		public void filling(Opportunity o);
		public void fillingContact(Contact o);
	}

}
