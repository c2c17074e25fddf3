/*
 * Shows a full-window popup with a firm's last check-in date and last call date, fetched from the
 * server when the popup is constructed. The constructor shows the host activity's loading dialog
 * and starts the getFirmMsg request. The inner callback parses the JSON payload into
 * LastCheckinAndCall, fills the views through setData, and closes the dialog in onFinish. Because
 * the request starts before showPop, data can arrive before or after the popup appears, and the
 * views exist from construction either way. The context must be a BaseActivity.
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
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.firm.scenes.LastCheckinAndCall;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.GsonUtil;

public class FirmMsgPop extends PopupWindow{
	private Context context;
	private View v; 
	private Button submitBtn;
	private String firmId;
	
	private TextView lastCheckinTv;
	private TextView lastCallTv;
	private TextView lastCheckinTitleTv;
	private TextView lastCallTitleTv;
	private TextView lastEmptyTv;
	
	public FirmMsgPop(Context context, String firmId) {
		this.context = context;
		this.firmId = firmId;
		
		this.v = View.inflate(context, R.layout.pop_firm_msg, null);
		submitBtn = (Button) v.findViewById(R.id.submit_btn);
		lastCheckinTv = (TextView) v.findViewById(R.id.last_checkin_tv);
		lastCallTv = (TextView) v.findViewById(R.id.last_call_tv);
		
		lastCheckinTitleTv = (TextView) v.findViewById(R.id.last_checkin_title_tv);
		lastCallTitleTv = (TextView) v.findViewById(R.id.last_call_title_tv);
		lastEmptyTv = (TextView) v.findViewById(R.id.empty_tv);
		
		((BaseActivity)context).getHelper().showSimpleLoadDialog();
		ContactsScene.getInstance(context).getFirmMsg(firmId, new FormMsgHttpCallback());
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.half_alph));
		setOutsideTouchable(false);
		setContentView(v);
		
		submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	
	public void showPop(View parent) {
		super.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public void showPop() {
		super.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * A zero timestamp is read as no record, so that date's title and value rows are hidden. For
	 * example, a check-in of 0 with a nonzero call date hides only the check-in rows. When both
	 * are 0, both titles are hidden and the empty label appears.
	 */
	private void setData(LastCheckinAndCall lcc) {
		
		if (lcc.getLastCheckInDate() == 0) {
			lastCheckinTitleTv.setVisibility(View.GONE);
			lastCheckinTv.setVisibility(View.GONE);
		}
		
		if (lcc.getLastCallDate() == 0) {
			lastCallTitleTv.setVisibility(View.GONE);
			lastCallTv.setVisibility(View.GONE);
		}
		
		// The empty label appears only when both title rows are hidden.
		if (lastCallTitleTv.getVisibility() != View.VISIBLE && lastCheckinTitleTv.getVisibility() != View.VISIBLE) {
			lastEmptyTv.setVisibility(View.VISIBLE);
		}
		
		// Text is set even for hidden rows, and those rows stay GONE.
		lastCheckinTv.setText(DateUtil.formatToDate(lcc.getLastCheckInDate()));
		lastCallTv.setText(DateUtil.formatToDate(lcc.getLastCallDate()));
		
		
	}
	
	/**
	 * An inner, non-static class, so it uses the outer popup's context and calls its setData.
	 */
	private class FormMsgHttpCallback extends BaseHttpCallBack {

		public FormMsgHttpCallback() {
			super(context);
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			// A response that fails isSuccess leaves the views as inflated. The cast expects a
			// string payload holding the JSON.
			if ( responseContent.isSuccess()) {
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				LastCheckinAndCall lcc = GsonUtil.json2obj(info.getData(), LastCheckinAndCall.class);
				
				setData(lcc);
			}
		}

		@Override
		public void onFinish(int requestId) {
			super.onFinish(requestId);
			((BaseActivity)context).getHelper().dismissSimpleLoadDialog();
		}
	}

}
