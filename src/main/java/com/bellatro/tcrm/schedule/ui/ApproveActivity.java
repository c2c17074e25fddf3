/*
 * Approval home screen with a grid of six approval types and two rows that open MySendActivity and
 * MyApproveActivity. A red dot on each row is shown when its SharePref counter is above zero. The
 * dots are refreshed on every resume and whenever Dian_Bus_Event arrives on the Otto bus, which is
 * registered in onCreate and unregistered in onDestroy. Opening either row stores the current time
 * as that side's sync time and asks CalendarScene for new-point data.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.frame.scenes.FrameScenes;
import com.bellatro.tcrm.schedule.adapter.ApproveMainAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.OfficeHttpCallBack;
import com.squareup.otto.Subscribe;

/**
 * @desc 审批
 */
public class ApproveActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mySendDianIv;
	private ImageView myApproveDianIv;
	private RelativeLayout mySendRl;
	private RelativeLayout myApproveRl;
	
	
	private GridView gv;
	private ApproveMainAdapter adapter;
	private Context context;
	private FrameScenes scenes;
	private CalendarScene calendarScene;
	

	/**
	 * names and imgs are index-aligned for ApproveMainAdapter, so both arrays must keep the same
	 * length and order.
	 */
	private static final int[] names = { R.string.office_approve_choose_type1, R.string.office_approve_choose_type2, R.string.office_approve_choose_type3, R.string.office_approve_choose_type4, R.string.office_approve_choose_type5, R.string.office_approve_choose_type6 };

	private static final int[] imgs = { R.drawable.approve_1, R.drawable.approve_2, R.drawable.approve_3, R.drawable.approve_4, R.drawable.approve_5, R.drawable.approve_6 };
	

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_office_approve;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		scenes = new FrameScenes(context);
		calendarScene = new CalendarScene(context);
		// This registration is paired with the unregister in onDestroy.
		NoteApplication.bus.register(this);
		initView(); // 初始化控件
	}

	@Override
	protected void onResume() {
		super.onResume();
		setApproveDian();
	}

	private void setApproveDian() {
		// Each dot's visibility depends only on its stored count, so a count of 0 or below hides
		// it.
		if(SharePref.getApproveDianNum()>0){
			mySendDianIv.setVisibility(View.VISIBLE);
		} else {
			mySendDianIv.setVisibility(View.GONE);
		}
		

		if(SharePref.getNeedApproveDianNum()>0){
			myApproveDianIv.setVisibility(View.VISIBLE);
		} else {
			myApproveDianIv.setVisibility(View.GONE);
		}
	}

	/**
	 * @desc 初始化控件
	 */
	private void initView() {
		setHeaderTitle(R.string.office_work_approve);
		setHeaderLeftButtonAsBack();

		
		
		mySendDianIv = ((ImageView) findViewById(R.id.my_send_dian_iv));
		myApproveDianIv = ((ImageView) findViewById(R.id.my_approve_dian_iv));
		mySendRl = (RelativeLayout) findViewById(R.id.approve_my_send_rl);
		myApproveRl = ((RelativeLayout) findViewById(R.id.approve_my_approve_rl));

		mySendRl.setOnClickListener(this);
		myApproveRl.setOnClickListener(this);

		gv = (GridView) findViewById(R.id.gridView1);
		adapter = new ApproveMainAdapter(context, names, imgs);
		gv.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.approve_my_send_rl: // 我发起的
			intent = new Intent(context, MySendActivity.class);
			// The click time is stored before the new-point request starts, and the callback is
			// tagged REQUEST_NEW_POINT.
			SharePref.setApproveDianSyncTime(System.currentTimeMillis());
			calendarScene.hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.REQUEST_NEW_POINT));
			break;
		case R.id.approve_my_approve_rl: // 我审批的
			intent = new Intent(context, MyApproveActivity.class);
			SharePref.setNeedApproveDianSyncTime(System.currentTimeMillis());
			calendarScene.hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.REQUEST_NEW_POINT));
			break;
		default:
			break;
		}
		// Only the two rows registered in initView use this listener, so one of the two cases
		// always sets intent.
		startActivity(intent);
	}
	
	@Subscribe
	public void onBusEvent(BusEvent busEvent){
		// Other bus events are ignored. Only the dot event triggers a refresh of the dots.
		if(busEvent==BusEvent.Dian_Bus_Event){
			setApproveDian();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops bus events from reaching this activity once
		// it is being destroyed.
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}
}
