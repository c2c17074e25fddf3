/*
 * Full-screen, centred confirmation popup that carries a Member supplied by the caller. Submit
 * passes that member to the ChangeFirmResponser and then notifies the CheckCusPopCallback. Cancel
 * notifies only the callback. Both buttons dismiss afterwards. The title and button texts are set
 * through chained setters before the popup is shown over a given view or the activity's decor
 * view.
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
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.scenes.Opportunity;

public class ChangeFirmPop extends PopupWindow {

	private CheckCusPopCallback callback ;
	private Button cancleBtn ;
	private Button submitBtn ;
	private Context context ;
	private View v ;
	private TextView title ;
	private Opportunity opp ;
	private ChangeFirmResponser responser ;
	private Member m ;

	public ChangeFirmPop(Context context) {
		super();
		this.context = context ;
		v = View.inflate(context, R.layout.pop_change_firm, null);
		cancleBtn = (Button)v.findViewById(R.id.cancle_btn);
		submitBtn = (Button)v.findViewById(R.id.submit_btn);
		title = (TextView)v.findViewById(R.id.title_tv);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.text_aphl_color));
		// Outside touches don't close it, and it covers the whole screen, so the buttons are how
		// it closes.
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
				// m and responser are set together only by the three-argument constructor, so
				// change gets null only when the caller passed null.
				if(responser!=null)
					responser.change(m);
				if(callback!=null)
					callback.submit();
				dismiss();
			}
		});
	}

	/**
	 * Sets only the callback, leaving responser null, so submit calls just callback.submit.
	 */
	public ChangeFirmPop(Context context,CheckCusPopCallback checkPopCallback) {
		this(context);
		callback = checkPopCallback ;
	}
	
	public ChangeFirmPop setTitleMessage(String message){
		title.setText(message);
		return this;
	}
	
	public ChangeFirmPop setSubmitText(String text){
		submitBtn.setText(text);
		return this;
	}
	
	public ChangeFirmPop setCancelText(String text){
		cancleBtn.setText(text);
		return  this;
	}
	
	
	public ChangeFirmPop(Context context,Member m, ChangeFirmResponser responser) {
		this(context);
		this.responser = responser ;
		this.m = m ;
	}
	
	public void showPop(View v){
		super.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	public void showPop(){
		// Needs an Activity context for the decor view; showPop(View) anchors to a given view
		// instead.
		super.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	public interface CheckCusPopCallback{
		public void cancel();
		public void submit();
	}
	
	public interface ChangeFirmResponser {
		public void change(Member m);
	}

}
