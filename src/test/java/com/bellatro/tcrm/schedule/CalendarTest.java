/*
 * Robolectric test of the calendar screen's task flow. It opens the calendar, taps tomorrow's cell
 * and creates a task from the header button. It then checks the task in the day's list, on the
 * server and in the whole-schedule list, and that both lists open it in the task editor. Last it
 * deletes the task by a long press and waits for it to leave both the list and the server.
 */
package com.bellatro.tcrm.schedule;

import static com.bellatro.tcrm.schedule.WorkPlanTest.find;
import static com.bellatro.tcrm.schedule.WorkPlanTest.see;
import static com.bellatro.tcrm.schedule.WorkPlanTest.tapRow;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.schedule.ui.AllScheduleListActivity;
import com.bellatro.tcrm.schedule.ui.CalendarActivity;
import com.bellatro.tcrm.task.ui.TaskEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@Test
	public void newTaskOnADayShowsThereAndInTheScheduleListAndOpensTheEditor() throws Exception {
		Activity main = Driver.startLoggedIn();
		CalendarActivity calendar = Driver.officeTile(main, 4);
		Driver.waitFor(() -> true);
		Calendar day = Calendar.getInstance();
		// Tomorrow, so the chosen day differs from the one the calendar starts on.
		day.add(Calendar.DATE, 1);
		tapDay(calendar, day);
		Driver.click(calendar, R.id.header_right_view);
		TaskEditActivity task = Driver.next(calendar);
		// The new task is on the chosen day.
		assertTrue(Driver.texts(task.getWindow().getDecorView()).toString(),
				Driver.texts(task.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(String.format("%tF ", day))));
		Driver.type(task, R.id.task_biz_desc_edit, "给王总回电话");
		Driver.click(task, R.id.header_right_view);
		// The editor finishing is the sign that the save went through.
		Driver.waitFor(task::isFinishing);
		ListView events = (ListView) calendar.findViewById(android.R.id.list);
		see(events, "给王总回电话");
		// The server copy may arrive later than the local list, so this waits rather than asserts.
		Driver.waitFor(() -> serverTasks().contains("给王总回电话"));

		// The day's task opens the task editor with the task.
		tapRow(events, "给王总回电话");
		TaskEditActivity open = Driver.next(calendar);
		assertEquals("给王总回电话", ((android.widget.EditText) open.findViewById(R.id.task_biz_desc_edit)).getText().toString());

		// The whole schedule lists it too and opens the same editor.
		Driver.click(calendar, R.id.btn_all);
		AllScheduleListActivity all = Driver.next(calendar);
		// The sticky-header view wraps a plain ListView, which is what the shared row helpers work
		// on.
		ListView sticky = ((StickyListHeadersListView) all.findViewById(R.id.sticky_list)).getWrappedList();
		see(sticky, "给王总回电话");
		tapRow(sticky, "给王总回电话");
		assertEquals(TaskEditActivity.class, Driver.next(all).getClass());

		// A long press on the day's task deletes it here and on the server.
		View row = WorkPlanTest.rowOf(events, "给王总回电话");
		// The long-click listener is called directly with the row's adapter position, standing in
		// for a real long press.
		events.getOnItemLongClickListener().onItemLongClick(events, row, events.getPositionForView(row), 0);
		// Picks the first entry of the menu dialog the long press opens.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Driver.waitFor(() -> !Driver.texts(events).contains("给王总回电话"));
		Driver.waitFor(() -> !serverTasks().contains("给王总回电话"));
	}

	/** The tasks the next sync of this account brings down. */
	static String serverTasks() {
		try {
			// A sync from time 0 returns every task of the account, so a plain substring check
			// tells whether the task exists.
			return Driver.api("businessTask/syncData", "{\"lastSyncTime\":0}");
		} catch (Exception e) {
			// Wrapped as an AssertionError so the method needs no throws clause and fits inside
			// waitFor lambdas.
			throw new AssertionError(e);
		}
	}

	/** Taps the calendar cell of the given day with a finger. */
	static void tapDay(Activity calendar, Calendar day) throws Exception {
		View cell = Driver.dayCell(calendar, day);
		long t = SystemClock.uptimeMillis();
		// Down and up share the down time t and point (5, 5) inside the cell, 50 ms apart, so the
		// cell sees one short tap.
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Driver.waitFor(() -> true);
	}
}
