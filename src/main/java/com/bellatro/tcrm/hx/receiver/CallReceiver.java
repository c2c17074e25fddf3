/*
 * Handles an incoming-call broadcast: if the chat helper reports a logged-in session it reads the
 * caller's username and call type from the intent extras and writes a debug log line, and
 * otherwise it returns at once.
 */
package com.bellatro.tcrm.hx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.bellatro.tcrm.hx.TcrmHXSDKHelper;

/**
 * 电话拨入
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!TcrmHXSDKHelper.getInstance().isLogined()) {
			return;
		}

		// 拨打方username
		String from = intent.getStringExtra("from");
		// call type
		String type = intent.getStringExtra("type");
		EMLog.d("CallReceiver", "app received a incoming call");
	}

}
