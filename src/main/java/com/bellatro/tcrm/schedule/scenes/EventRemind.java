/*
 * Turns alarm broadcasts into status-bar notifications. The int extra type decides how the data
 * extra is read and which screen the notification opens. For business, task and contract
 * reminders, it then asks RemindManager to schedule the next one of that kind. The location type
 * only starts LocationService and shows nothing. Every notification goes through notify, which
 * uses one id as both the PendingIntent request code and the notification id.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.frame.WelcomeActivity;
import com.bellatro.tcrm.location.service.LocationService;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.task.scenes.Task;

/**
 * 提醒广播接收者，LocationService注册。RemindManager设置的闹钟到点后在这里发出通知：
 * "type"说明"data"的内容（RemindManager.TYPE_*）。商机、任务、合同提醒发出后，
 * 再为下一条提醒设置闹钟；TYPE_LOCATION保证LocationService在运行。
 */
public class EventRemind extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing type gives -1, which falls to the default branch and does nothing.
		int type = intent.getIntExtra("type", -1);
		switch (type) {
		case RemindManager.TYPE_STRING:
			// The notification id is the type constant, so a newer plain-text reminder replaces an
			// earlier one still showing.
			notify(context, type, context.getString(R.string.app_name), intent.getStringExtra("data"),
					homeIntent(context));
			break;
		case RemindManager.TYPE_BIZ:
			Biz biz = intent.getParcelableExtra("data");
			if (biz != null) {
				String title = context.getString(R.string.title_biz_remind);
				Intent bizIntent = new Intent(context, BizEditActivity.class);
				bizIntent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
				// The id is derived from the business item's id hash, so different items get
				// separate notifications and separate PendingIntents, each carrying its own item.
				notify(context, biz.id.hashCode(), title, title + ":" + biz.getName(), bizIntent);
			}
			// Runs even when the extra is missing, so the reminder chain keeps going after an
			// empty broadcast.
			RemindManager.remindEventAtTimeBiz(context);
			break;
		case RemindManager.TYPE_TASK:
			Task task = intent.getParcelableExtra("data");
			if (task != null) {
				// Uses the fixed type id, so a later task reminder overwrites an earlier one
				// rather than stacking beside it.
				notify(context, type, context.getString(R.string.title_calender_remind),
						context.getString(R.string.text_calendar_remind_1, task.getTaskDesc()), homeIntent(context));
			}
			RemindManager.remindEventAtTimeTask(context);
			break;
		case RemindManager.TYPE_CONTRACT:
			Contract contract = intent.getParcelableExtra("data");
			if (contract != null) {
				notify(context, type, context.getString(R.string.contract_remind_title),
						String.format(context.getString(R.string.contract_remind_content), contract.getContractName()),
						new Intent(context, MainActivity.class));
			}
			// As with the other kinds, the next contract reminder is scheduled whether or not this
			// one had data.
			RemindManager.remindEventAtTimeContract(context);
			break;
		case RemindManager.TYPE_LOCATION:
			context.startService(new Intent(context, LocationService.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 已登录时打开主界面，否则打开欢迎页
	 */
	private Intent homeIntent(Context context) {
		// A non-empty stored token counts as logged in; with an empty or missing token the user
		// lands on the welcome page instead.
		boolean logined = !TextUtils.isEmpty(Account.getAccount(context).getToken());
		return new Intent(context, logined ? MainActivity.class : WelcomeActivity.class);
	}

	private void notify(Context context, int id, String title, String text, Intent contentIntent) {
		// Required because the activity is launched from a receiver context, which has no task of
		// its own.
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code take the new
		// Intent's extras instead of keeping the old ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, contentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker(text);
		builder.setWhen(System.currentTimeMillis());
		// The notification disappears once tapped; DEFAULT_ALL on the next line adds the default
		// sound, vibration and lights.
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentTitle(title);
		builder.setContentText(text);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}
}
