/*
 * Schedules reminders through AlarmManager and shows birthday notifications. Each
 * remindEventAtTime method except the birthday one builds a broadcast Intent with a
 * LocationService action, puts a "type" code and usually a "data" payload in it, and sets a
 * wake-up alarm. The business, task and contract variants use only the first item from a new
 * ReminderScene. Birthdays get no alarm: they are notified at once, guarded by a per-day flag in
 * SharePref.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.location.service.LocationService;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;

import java.util.List;

public class RemindManager {

	/**
	 * Codes placed in each Intent's "type" extra, one per kind of reminder.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_BIZ = 1;
	public static final int TYPE_BIRTHDAY = 2;
	public static final int TYPE_TASK = 3;
	public static final int TYPE_CONTRACT = 4;
	public static final int TYPE_LOCATION = 5;


	/**
	 * 日期 时间提醒
	 * 
	 * @param context
	 * @param msg
	 *            提示消息
	 * @param time
	 *            提醒时间戳
	 */
	public static void remindEventAtTime(Context context, String msg, long time) {

		Intent intent = new Intent(LocationService.useraction);
		intent.putExtra("type", TYPE_STRING);
		intent.putExtra("data", msg);
		// PendingIntent matching ignores extras, so request code 0 with FLAG_CANCEL_CURRENT
		// replaces any earlier text reminder: only the latest call's time stays scheduled.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// time is an absolute wall-clock timestamp in milliseconds; RTC_WAKEUP wakes the device
		// when it is reached.
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
	}

	/**
	 * 商机 时间提醒
	 * 
	 * @param context
	 */
	public static void remindEventAtTimeBiz(Context context) {

		ReminderScene remindScene = new ReminderScene(context);
		List<Biz> bizs = remindScene.getBizEvents();
		// Only the first Biz is scheduled, at its remindTime; with a null or empty list no alarm
		// is set and any earlier alarm for this action stays in place.
		if (bizs != null && bizs.size() > 0) {
			Intent intent = new Intent(LocationService.bizaction);
			intent.putExtra("type", TYPE_BIZ);
			intent.putExtra("data", bizs.get(0));
			PendingIntent sender = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			am.set(AlarmManager.RTC_WAKEUP, bizs.get(0).remindTime, sender);
		}
	}

	/**
	 * 任务 时间提醒
	 * 
	 * @param context
	 */
	public static void remindEventAtTimeTask(Context context) {

		ReminderScene remindScene = new ReminderScene(context);
		Intent intent = new Intent(LocationService.taskaction);
		List<Task> tasks = remindScene.getTaskEvents();
		if (tasks != null && tasks.size() > 0) {
			intent.putExtra("type", TYPE_TASK);
			intent.putExtra("data", tasks.get(0));
			PendingIntent sender = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			// Same first-item pattern as the business reminder, timed by the task's getRemindTime.
			am.set(AlarmManager.RTC_WAKEUP, tasks.get(0).getRemindTime(), sender);
			Logger.d("kami", "task = " + tasks.get(0).getTaskDesc()
					+ ", remindTime = " + DateUtil.convertDateToFormat(tasks.get(0).getRemindTime()));
		}
	}

	public static void remindEventAtTimeBirthDayInfo(Context context) {
		// The key is today's date as formatted by DateUtil.formatToChinaDate, so the guard starts
		// over when the date changes.
		if (!SharePref.getBirthRemind(DateUtil
				.formatToChinaDate(System.currentTimeMillis()))) {

			ReminderScene remindScene = new ReminderScene(context);
			List<BirthDayInfo> infos = remindScene.getBirthEvents();

			if (infos != null && infos.size() > 0) {
				// The flag is set before notifying and only when at least one birthday exists; on
				// a day with none, later calls query ReminderScene again.
				SharePref.setBirthRemind(DateUtil
						.formatToChinaDate(System.currentTimeMillis()), true);

				for (BirthDayInfo birthDayInfo : infos) {
					notifBirthDay(context, birthDayInfo);
				}
			}
		}
	}

	/**
	 * 合同拜访 分时提醒
	 * 
	 * @param context
	 */
	public static void remindEventAtTimeContract(Context context) {
		Intent intent = new Intent(LocationService.contractaction);
		ReminderScene remindScene = new ReminderScene(context);
		List<Contract> contracts = remindScene.getContractEvents();
		if (contracts != null && contracts.size() > 0) {
			intent.putExtra("type", TYPE_CONTRACT);
			intent.putExtra("data", contracts.get(0));
			PendingIntent sender = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			// Each contract call replaces the previous contract alarm, as with the other actions
			// sharing request code 0.
			am.set(AlarmManager.RTC_WAKEUP, contracts.get(0).getRemindTime(),
					sender);
		}
	}
	
	public static void remindEventRepeatService(Context context, long time) {
		Intent intent = new Intent(LocationService.locaction);
		intent.putExtra("type", TYPE_LOCATION);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Unlike the other alarms this uses setExact, which asks the system not to shift or batch
		// the time; each call replaces the previous location alarm.
		am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
	}


	private static void notifBirthDay(Context mContext, BirthDayInfo info) {
		// Formats the contact's display name into the birthday text; the ticker text below
		// prefixes it with the title and a colon.
		String notifText = mContext.getString(R.string.text_event_birthday,
				info.displayName);
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(
				R.drawable.ic_launcher,
				new StringBuilder(mContext
						.getString(R.string.title_birthday_remind)).append(":")
						.append(notifText).toString(),
				System.currentTimeMillis());

		// DEFAULT_ALL requests the default sound, vibration and lights.
		n.defaults = Notification.DEFAULT_ALL;

		// Auto-cancel removes the notification once the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		// Tapping opens the contact's entry, whose URI is built by appending contactId to the
		// Contacts content URI.
		Uri personUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
				info.contactId);

		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);

		intent.setData(personUri);

		// Needed to start an activity from a context that may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, Notification.FLAG_AUTO_CANCEL);

		n.setLatestEventInfo(mContext,
				mContext.getString(R.string.title_birthday_remind), notifText,
				contentIntent);

		// Tagged by contactId, so each contact's birthday notification is shown separately.
		mNotificationManager.notify(info.contactId, 0, n);
	}

}
