/*
 * Hub for instructions: three rows open the received list, the sent list and the new-instruction
 * editor. Two dot icons show whether received or sent instructions have unread items. The dots
 * read their counts from SharePref and are refreshed on every onResume and on four bus events, so
 * the activity registers on the shared bus in onCreate and unregisters in onDestroy. Opening
 * either list first stores the current time as that list's sync time and sends a new-point
 * request, then starts the screen.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.OfficeHttpCallBack;
import com.squareup.otto.Subscribe;

/**
 * 指令管理：我收到的指令、我发送的指令、新建指令
 */
public class InstructActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private CalendarScene calendarScene;
	private ImageView recvDianIv;
	private ImageView sendDianIv;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_instruct;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		calendarScene = new CalendarScene(context);
		// Paired with the unregister in onDestroy; without it the bus would keep delivering events
		// to a finished activity.
		NoteApplication.bus.register(this);
		initView();
	}

	private void initView() {
		setHeaderTitle(R.string.office_work_instruct);
		setHeaderLeftButtonAsBack();
		recvDianIv = (ImageView) findViewById(R.id.recv_dian_iv);
		sendDianIv = (ImageView) findViewById(R.id.send_dian_iv);
		findViewById(R.id.instruct_recv_rl).setOnClickListener(this);
		findViewById(R.id.instruct_send_rl).setOnClickListener(this);
		findViewById(R.id.instruct_new_rl).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each return, since the counts can change while another screen is on top.
		setInstructDian();
	}

	/**
	 * 有未读数时显示小红点
	 */
	private void setInstructDian() {
		recvDianIv.setVisibility(SharePref.getInstructRecvDianNum() > 0 ? View.VISIBLE : View.GONE);
		sendDianIv.setVisibility(SharePref.getInstructSendDianNum() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.instruct_recv_rl: // 我收到的
			intent = new Intent(context, MyRecvInstructActivity.class);
			// Records when the received list was last opened before the new-point request is sent.
			SharePref.setInstructRecvSyncTime(System.currentTimeMillis());
			calendarScene.hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.REQUEST_NEW_POINT));
			break;
		case R.id.instruct_send_rl: // 我发送的
			intent = new Intent(context, MySendInstructActivity.class);
			SharePref.setInstructSendSyncTime(System.currentTimeMillis());
			calendarScene.hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.REQUEST_NEW_POINT));
			break;
		case R.id.instruct_new_rl: // 新建指令
			intent = new Intent(context, InstructEditActivity.class);
			break;
		default:
			// Any other view returns here, so intent is never null when startActivity runs.
			return;
		}
		startActivity(intent);
	}

	@Subscribe
	public void onBusEvent(BusEvent busEvent) {
		// Only these four events affect the dots; all others are ignored.
		if (busEvent == BusEvent.Dian_Bus_Event || busEvent == BusEvent.Instruct_RecvBus_Event
				|| busEvent == BusEvent.Instruct_SendBus_Event || busEvent == BusEvent.Instruct_SendFinish_Event) {
			setInstructDian();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no event arrives while the activity is being torn
		// down.
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}
}
