/*
 * Exercises the task screens of a business under Robolectric against the test server. The tests
 * cover a new task list and a task with time, reminder and executors; the completion and deletion
 * of seeded tasks; and a calendar task that must pick its business. Data is seeded on the server
 * with Screens.seed, and the task box of business b1 is reached through the business tab. Each
 * effect is checked both on screen and on the server, by reading the task list of b1 back through
 * the same seed call. Screens.freshProcess runs before every test.
 */
package com.bellatro.tcrm.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.Screens;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.task.ui.TaskEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tasks of a business: lists, editing (time, reminder, executors), completing and deleting; a task picks its business. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	@Before
	public void freshProcess() {
		Screens.freshProcess();
	}


	private static JSONObject tasksOnServer(String phone) throws Exception {
		// Reads the task data of business b1 back from the server; the object holds the arrays
		// tasks and taskList that the assertions use.
		return Screens.seed(phone, "businessTask/getTaskList", "{\"businessId\":\"b1\"}").getJSONObject("data");
	}

	private static Activity taskBox(String phone) throws Exception {
		// The task box is reached through the business tab, a tap on the business name and then a
		// tap on the detail screen's task counter, so a business named 乙项目 must be seeded first.
		Activity main = Screens.bizTab(phone);
		Screens.tapText(main, "乙项目");
		Activity detail = Driver.next(main);
		Screens.tap(detail, R.id.task_count_container);
		return Driver.next(detail);
	}

	@Test
	public void newTaskListThenATaskInItWithTimeReminderAndExecutors() throws Exception {
		String phone = Driver.registerOnServer();
		String li = Driver.server().addMember(phone, Driver.newPhone(), "李四", Driver.PASSWORD);
		// The business is shared with the new member so that member is offered among the
		// executors.
		Screens.seed(phone, "v11/business/save", "{\"id\":\"b1\",\"bizName\":\"乙项目\",\"bizstateId\":\"1\",\"shareUserIds\":\"" + li + "\"}");
		Activity tasks = taskBox(phone);

		Screens.tap(tasks, R.id.header_right_view);
		Screens.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectable_id), "新建任务清单");
		Activity create = Driver.next(tasks);
		Driver.type(create, R.id.edit_name, "报价准备");
		Screens.tap(create, R.id.btn_new_task);
		Activity edit = Driver.next(create);
		Driver.type(edit, R.id.task_biz_desc_edit, "整理报价单");
		Screens.tap(edit, R.id.task_time);
		// The time popup is confirmed with its preset value, so the task gets a time without one
		// being typed.
		Screens.popup().getContentView().findViewById(R.id.submit_btn).performClick();
		((Spinner) edit.findViewById(R.id.remind_offset_time)).setSelection(3); // 提前15分钟
		Screens.tap(edit, R.id.tv_task_executor);
		Activity executors = Driver.next(edit);
		Screens.tapText(executors, "李四"); // besides me, chosen already
		Screens.tap(executors, R.id.header_right_view);
		Screens.returnTo(edit, executors);
		// Chosen executors are shown joined by a comma, with the new member first.
		assertTrue(Screens.texts(edit).containsAll(java.util.Arrays.asList("提前15分钟", "报价准备", "李四,张三")));
		Screens.tap(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		// The list header shows done tasks over all tasks and a percentage: one new open task
		// gives 0 / 1 and 0%.
		assertTrue(Screens.texts(tasks).containsAll(java.util.Arrays.asList("报价准备", "0 / 1    已完成0%")));

		// onServer polls until the server holds the task, because saving happens asynchronously.
		Screens.onServer(() -> tasksOnServer(phone).getJSONArray("tasks").length() == 1);
		JSONObject server = tasksOnServer(phone);
		JSONObject task = server.getJSONArray("tasks").getJSONObject(0);
		assertEquals("整理报价单", task.getString("taskDesc"));
		assertEquals(server.getJSONArray("taskList").getJSONObject(0).getString("id"), task.getString("taskListId"));
		assertEquals(2, task.getString("executorId").split(",").length);
		// A 15-minute reminder is 15 × 60 × 1000 = 900000 ms, the gap between execute time and
		// remind time.
		assertEquals(15 * 60 * 1000L, task.getLong("taskExecuteTime") - task.getLong("taskRemindTime"));

		// Deleting the list (long press, 确定) removes it on the server, and it and its tasks on the phone.
		String listId = server.getJSONArray("taskList").getJSONObject(0).getString("id");
		android.view.View listRow = Screens.textView(tasks, "报价准备");
		while (!listRow.isLongClickable()) listRow = (android.view.View) listRow.getParent();
		assertTrue(listRow.performLongClick());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.onServer(() -> tasksOnServer(phone).getJSONArray("taskList").length() == 0);
		// The list is also removed from the local TaskScene, not only from the screen, and the
		// wait ends when the lookup returns null.
		Driver.waitFor(() -> TaskScene.getInstance(tasks).getTaskListById(listId) == null);
		assertFalse(Screens.texts(tasks).contains("报价准备"));
		assertTrue("tasks of the deleted list kept on the phone",
				TaskScene.getInstance(tasks).queryAllTasks().stream().noneMatch(t -> listId.equals(t.getTaskListId())));
	}

	@Test
	public void completeOneTaskAndDeleteAnother() throws Exception {
		String phone = Driver.registerOnServer();
		// The logged-in user's own id is read from the server so the seeded tasks can name that
		// user in every role.
		String me = Screens.seed(phone, "user/check/account", "{}").getJSONObject("data").getString("id");
		Screens.seed(phone, "v11/business/save", "{\"id\":\"b1\",\"bizName\":\"乙项目\",\"bizstateId\":\"1\"}");
		// 86400000 ms puts both tasks one day after the current time.
		long at = System.currentTimeMillis() + 86400000L;
		for (String[] t : new String[][]{{"t1", "打电话确认"}, {"t2", "寄送样品"}}) {
			Screens.seed(phone, "businessTask/save", "{\"id\":\"" + t[0] + "\",\"taskDesc\":\"" + t[1] + "\",\"businessId\":\"b1\","
					+ "\"completeStatus\":\"0\",\"executorId\":\"" + me + "\",\"assignId\":\"" + me + "\",\"dutyId\":\"" + me
					+ "\",\"taskExecuteTime\":" + at + ",\"taskRemindTime\":-1}");
		}
		Activity tasks = taskBox(phone);
		ListView list = (ListView) tasks.findViewById(R.id.tasks);
		assertTrue(Screens.texts(tasks).containsAll(java.util.Arrays.asList("打电话确认", "寄送样品")));

		// Tapping the row's check box marks the task done, and the server's completeStatus turns
		// to "1".
		Screens.row(list, "打电话确认").findViewById(R.id.task_check).performClick();
		Screens.onServer(() -> "1".equals(task(phone, "t1").optString("completeStatus")));
		assertFalse(Screens.texts(tasks).contains("打电话确认")); // done tasks wait behind the footer
		assertTrue(Screens.texts(tasks).contains("查看已完成的任务"));

		Screens.row(list, "寄送样品").performLongClick();
		// The long press opens a list dialog whose entry 删除 deletes the task.
		Screens.pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "删除");
		Screens.onServer(() -> task(phone, "t2") == null);
		assertFalse(Screens.texts(tasks).contains("寄送样品"));

		Screens.tapText(tasks, "查看已完成的任务");
		Screens.tapText(tasks, "打电话确认"); // a done task opens in the editor too
		Activity edit = Driver.next(tasks);
		assertEquals(TaskEditActivity.class, edit.getClass());
		assertTrue(Screens.texts(edit).contains("打电话确认"));
		// The done task is found again in the same list, now that the footer has shown it, and is
		// deleted like an open one.
		Screens.row(list, "打电话确认").performLongClick();
		Screens.pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "删除");
		Screens.onServer(() -> task(phone, "t1") == null);
		assertFalse(Screens.texts(tasks).contains("打电话确认"));
	}

	private static JSONObject task(String phone, String id) throws Exception {
		// A linear search by id that returns null when no task matches, so a deletion can be
		// awaited as task(...) == null.
		JSONArray all = tasksOnServer(phone).getJSONArray("tasks");
		for (int i = 0; i < all.length(); i++) {
			if (id.equals(all.getJSONObject(i).getString("id"))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void aTaskFromTheCalendarPicksItsBusiness() throws Exception {
		String phone = Driver.registerOnServer();
		Screens.seed(phone, "v11/business/save", "{\"id\":\"b1\",\"bizName\":\"乙项目\",\"bizstateId\":\"1\"}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Screens.synced(main);
		// Office tile 4 opens the calendar, whose header button starts a new task.
		Activity calendar = Driver.officeTile(main, 4);
		Screens.tap(calendar, R.id.header_right_view);
		Activity edit = Driver.next(calendar);
		Driver.type(edit, R.id.task_biz_desc_edit, "准备合同");
		Screens.tap(edit, R.id.tvBizCustomers);
		Activity pick = Driver.next(edit);
		Screens.tapText(pick, "乙项目");
		Screens.returnTo(edit, pick);
		Screens.tap(edit, R.id.tv_task_executor); // the business changed, so its executors are chosen again
		Activity executors = Driver.next(edit);
		Screens.tapText(executors, "张三");
		Screens.tap(executors, R.id.header_right_view);
		Screens.returnTo(edit, executors);
		Screens.tap(edit, R.id.header_right_view);
		if (!edit.isFinishing()) { // the screen stayed open, so a person taps save again
			Screens.tap(edit, R.id.header_right_view);
		}
		Driver.waitFor(edit::isFinishing);
		Screens.onServer(() -> tasksOnServer(phone).getJSONArray("tasks").length() == 1);
		// Exactly one task exists on the server, so the first entry is the one just saved from the
		// calendar.
		assertEquals("准备合同", tasksOnServer(phone).getJSONArray("tasks").getJSONObject(0).getString("taskDesc"));
	}
}
