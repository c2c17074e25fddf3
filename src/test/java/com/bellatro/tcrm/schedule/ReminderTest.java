/*
 * Checks that reminders become notifications. Before login the server gets a business with a
 * remind time one hour ahead and a customer whose birthday falls on today. After the home sync,
 * the birthday notification must be present and the business alarm scheduled. A task made from the
 * calendar then schedules a task alarm. Alarms are fired by sending their PendingIntents, and
 * notifications are read from the shadow NotificationManager. Robolectric only records services
 * the app asks to start, so startLocationService creates them before any alarm is fired.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.location.service.ListenerLocationService;
import com.bellatro.tcrm.location.service.LocationService;
import com.bellatro.tcrm.schedule.ui.CalendarActivity;
import com.bellatro.tcrm.task.ui.TaskEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void birthdayBizAndTaskRemindersRaiseNotifications() throws Exception {
		String phone = Driver.registerOnServer();
		// 3600000 ms is one hour. The exact value is compared with the alarm's trigger time below.
		long inAnHour = System.currentTimeMillis() + 3600000L;
		Driver.postAs(phone, phone, "v11/business/save", "{\"id\":\"b1\",\"bizName\":\"华东大单\",\"remindTime\":" + inAnHour + "}");
		// %tm-%<td formats today's month and day, two digits each, both taken from one timestamp.
		// Only the year is fixed.
		Driver.postAs(phone, phone, "v11/customer/save", "{\"id\":\"c1\",\"chName\":\"王总\",\"birthday\":\"1980-"
				+ String.format("%tm-%<td", System.currentTimeMillis()) + "\"}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.awaitSync();
		// At most three extra pull-and-sync rounds, stopping as soon as the birthday notification
		// is there.
		for (int i = 0; i < 3 && !texts().contains("生日提醒:王总的生日"); i++) { // a sync that missed the customer is pulled again
			Driver.pullHome();
			Driver.awaitSync();
		}
		startLocationService();

		// The sync raises today's birthdays at once and sets the alarm of the next biz reminder.
		assertTrue(texts().toString(), texts().contains("生日提醒:王总的生日"));
		ShadowAlarmManager.ScheduledAlarm biz = alarm(LocationService.bizaction);
		assertEquals(inAnHour, biz.getTriggerAtMs());
		// Sending the PendingIntent plays the alarm firing, which should produce the business
		// notification.
		biz.operation.send();
		Driver.waitFor(() -> texts().contains("商机提醒:商机提醒:华东大单"));
		// The notification's content intent must open the business editor.
		Intent open = shadowOf(notification("华东大单").contentIntent).getSavedIntent();
		assertEquals(BizEditActivity.class.getName(), open.getComponent().getClassName());

		// A new task with a reminder at its time, written in the calendar, sets the task alarm.
		CalendarActivity calendar = Driver.officeTile(main, 4);
		// Tomorrow is tapped, so the task and its reminder lie in the future.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		CalendarTest.tapDay(calendar, tomorrow);
		Driver.click(calendar, R.id.header_right_view);
		TaskEditActivity task = Driver.next(calendar);
		Driver.type(task, R.id.task_biz_desc_edit, "给王总回电话");
		((Spinner) task.findViewById(R.id.remind_offset_time)).setSelection(1);
		// Lets the spinner selection reach its listener before saving.
		Driver.pass(10);
		Driver.click(task, R.id.header_right_view);
		// The alarm is set once the server has taken the task.
		Driver.waitFor(() -> find(LocationService.taskaction) != null);
		ShadowAlarmManager.ScheduledAlarm at = alarm(LocationService.taskaction);
		// The trigger must lie more than 12 hours ahead of now.
		assertTrue(at.getTriggerAtMs() > System.currentTimeMillis() + 12 * 3600000L);
		at.operation.send();
		Driver.waitFor(() -> texts().toString().contains("给王总回电话"));
	}

	/**
	 * Like find, but fails with the action in the message when no alarm matches.
	 */
	static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		ShadowAlarmManager.ScheduledAlarm a = find(action);
		if (a == null) {
			throw new AssertionError("no alarm for " + action);
		}
		return a;
	}

	/**
	 * Matches on the action of the intent saved in each PendingIntent's shadow and returns the
	 * first match in scheduled order. Returns null when none matches.
	 */
	static ShadowAlarmManager.ScheduledAlarm find(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Returns the first notification whose content text contains the given text. String.valueOf
	 * turns a missing text into "null", so the check cannot throw.
	 */
	static Notification notification(String text) {
		for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (String.valueOf(shadowOf(n).getContentText()).contains(text)) {
				return n;
			}
		}
		throw new AssertionError("no notification with " + text);
	}

	/** The home screen keeps the location service alive (through its watcher service), which listens for the reminders. */
	static void startLocationService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		// Reads the queue of requested service starts in order. The watcher service is built and
		// started when it comes up. The loop stops right after the location service starts.
		// Intents without a component give an empty name and are passed over. An empty queue ends
		// in the AssertionError.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
			if (name.equals(ListenerLocationService.class.getName())) {
				Robolectric.buildService(ListenerLocationService.class, next).create().startCommand(0, 1);
			} else if (name.equals(LocationService.class.getName())) {
				Robolectric.buildService(LocationService.class, next).create().startCommand(0, 1);
				return;
			}
		}
		throw new AssertionError("the location service was not started");
	}

	/**
	 * Lists the alarms recorded by the shadow AlarmManager; find searches them.
	 */
	static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Each notification becomes "title:text". Missing parts show as "null" through string
	 * concatenation.
	 */
	static List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			out.add(shadowOf(n).getContentTitle() + ":" + shadowOf(n).getContentText());
		}
		return out;
	}
}
