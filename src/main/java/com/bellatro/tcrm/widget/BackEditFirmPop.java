/*
 * Full-screen, centred popup with a title and cancel and submit buttons whose texts can be set by
 * chained setters. Cancel notifies the optional CheckCusPopCallback. Submit notifies the optional
 * BackResponser first and then the callback. Both buttons dismiss the popup afterwards. Each extra
 * constructor sets only one of the two listeners, so a given popup has at most one of them.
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

public class BackEditFirmPop extends PopupWindow {

	private CheckCusPopCallback callback ;
	private Button cancleBtn ;
	private Button submitBtn ;
	private Context context ;
	private View v ;
	private TextView title ;
	private Opportunity opp ;
	private BackResponser responser ;

	public BackEditFirmPop(Context context) {
		super();
		this.context = context ;
		v = View.inflate(context, R.layout.pop_edit_firm, null);
		cancleBtn = (Button)v.findViewById(R.id.cancle_btn);
		submitBtn = (Button)v.findViewById(R.id.submit_btn);
		title = (TextView)v.findViewById(R.id.title_tv);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.text_aphl_color));
		// With a match-parent size and outside touches turned off, the popup is closed through its
		// buttons.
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
				if(responser!=null)
					responser.back();
				if(callback!=null)
					callback.submit();
				dismiss();
			}
		});
	}

	public BackEditFirmPop(Context context,CheckCusPopCallback checkPopCallback) {
		this(context);
		callback = checkPopCallback ;
	}
	
	/**
	 * Returns this, so the title, submit and cancel texts can be set in one chain before showPop.
	 */
	public BackEditFirmPop setTitleMessage(String message){
		title.setText(message);
		return this;
	}
	
	public BackEditFirmPop setSubmitText(String text){
		submitBtn.setText(text);
		return this;
	}
	
	public BackEditFirmPop setCancelText(String text){
		cancleBtn.setText(text);
		return this;
	}
	

	public BackEditFirmPop(Context context,BackResponser responser) {
		this(context);
		this.responser = responser ;
	}

	public void showPop(View v){
		super.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * The context must be an Activity or this cast fails; the popup is centred on its decor view.
	 */
	public void showPop(){
		super.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public interface CheckCusPopCallback{
		public void cancel();
		public void submit();
	}
	
	public interface BackResponser{
		public void back();
	}
	
}
