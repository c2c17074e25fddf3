/*
 * Covers the work plan screens the same way ReportTest covers reports, and holds the view helpers
 * ReportTest imports. The teammate gets twenty older plans plus one for now, so their list runs
 * past the first page. Steps find a view by its exact shown text, then climb to what a finger
 * would act on: the list row, the nearest clickable parent or the nearest long-clickable parent.
 * see waits for a text to appear and prints what was shown when it fails. topWindow returns the
 * newest window root, which is where popups and dialogs are reached.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.me.ui.EditablePlanActivity;
import com.bellatro.tcrm.schedule.ui.MessagePushListActivity;
import com.bellatro.tcrm.schedule.ui.OtherWorkPlanActivity;
import com.bellatro.tcrm.schedule.ui.WorkPlanDetailActivity;
import com.bellatro.tcrm.schedule.ui.WorkPlanListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkPlanTest {

	@Test
	public void writeEditAndOpenAMembersPlans() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		String otherUid = Driver.server().addMember(phone, other, "李四", Driver.PASSWORD);
		// Inserts plans from 20 days back up to 1 day back, oldest first. With today's plan below,
		// the teammate has 21 plans.
		for (int i = 20; i >= 1; i--) {
			Driver.postAs(phone, other, "workPlan/insert", "{\"content\":\"李四" + i + "天前的计划\",\"planDate\":"
					+ (System.currentTimeMillis() - i * 86400000L) + "}");
		}
		Driver.postAs(phone, other, "workPlan/insert", "{\"content\":\"李四的计划\",\"planDate\":" + System.currentTimeMillis() + "}");
		Activity main = Driver.startLoggedIn(phone, phone);
		WorkPlanListActivity plans = Driver.officeTile(main, 1);
		ListView list = list(plans);
		see(list, "李四的计划");

		Driver.click(plans, R.id.header_right_view);
		EditablePlanActivity write = Driver.next(plans);
		Driver.type(write, R.id.report_content, "拜访三家客户");
		Driver.click(write, R.id.header_right_view);
		Driver.waitFor(write::isFinishing);
		Driver.giveResult(plans, write);
		see(list, "拜访三家客户");

		// Tapping my own plan edits it.
		find(list, "拜访三家客户").performClick();
		// Tapping the user's own plan opens the editor with its text filled in.
		EditablePlanActivity edit = Driver.next(plans);
		assertEquals("拜访三家客户", ((EditText) edit.findViewById(R.id.report_content)).getText().toString());
		Driver.type(edit, R.id.report_content, "拜访五家客户");
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		Driver.giveResult(plans, edit);
		see(list, "拜访五家客户");
		assertFalse(Driver.texts(list).contains("拜访三家客户"));

		// The teammate's name opens the teammate's plans only.
		find(list, "李四").performClick();
		OtherWorkPlanActivity theirs = Driver.next(plans);
		// The teammate's plans screen receives the teammate's uid in extra_id.
		assertEquals(otherUid, theirs.getIntent().getStringExtra("extra_id"));
		see(list(theirs), "李四的计划");
		assertFalse(Driver.texts(list(theirs)).contains("拜访五家客户"));
		// Scrolling to the end of the first page of 20 brings the 21st, the oldest, below them.
		ListView their = list(theirs);
		// The last adapter position includes the footer, so scrolling there reaches the end of the
		// first page and asks for the next one.
		their.smoothScrollToPosition(their.getAdapter().getCount() - 1);
		Driver.waitFor(() -> {
			// Each poll lets 50 steps run for the page load. The count leaves out header and
			// footer views, and 21 means the oldest plan has arrived.
			Driver.pass(50);
			return their.getAdapter().getCount() - their.getHeaderViewsCount() - their.getFooterViewsCount() == 21;
		});

		// The list title filters by member and day: 李四, today.
		Driver.click(plans, R.id.header_title_view);
		Activity chooser = Driver.next(plans);
		Driver.chooseMember(chooser, "李四");
		Driver.pickDay(chooser, Driver.next(chooser), 0);
		Driver.giveResult(plans, chooser);
		Driver.waitFor(() -> !Driver.texts(list).contains("拜访五家客户"));
		see(list, "李四的计划");
	}

	@Test
	public void rateCommentReplyFromTheDetailAndDelete() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		Driver.server().addMember(phone, other, "李四", Driver.PASSWORD);
		// The insert reply carries the new plan's id under data, which the later server check
		// needs.
		String theirPlan = Driver.postAs(phone, other, "workPlan/insert", "{\"content\":\"李四的计划\",\"planDate\":"
				+ System.currentTimeMillis() + "}").getAsJsonObject("data").get("id").getAsString();
		Activity main = Driver.startLoggedIn(phone, phone);
		WorkPlanListActivity plans = Driver.officeTile(main, 1);
		ListView list = list(plans);
		see(list, "李四的计划");

		// Rate and comment on the teammate's plan.
		rowOf(list, "李四的计划").findViewById(R.id.btOpenPop).performClick();
		topWindow().findViewById(R.id.btComment).performClick();
		// The comment area appears only after btComment, so this waits before using its fields.
		Driver.waitFor(() -> rowOf(list, "李四的计划").findViewById(R.id.lnComment).isShown());
		((RatingBar) rowOf(list, "李四的计划").findViewById(R.id.room_ratingbar)).setRating(4);
		((EditText) rowOf(list, "李四的计划").findViewById(R.id.ed_comment)).setText("计划很周全");
		rowOf(list, "李四的计划").findViewById(R.id.bt_sure).performClick();
		see(list, "计划很周全");

		// My own comment can be deleted with a long press.
		longPress(find(list, "计划很周全"));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Driver.waitFor(() -> !Driver.texts(list).contains("计划很周全"));
		// After the long-press delete, the plan's comment list is empty on the server.
		assertTrue(Driver.api("workPlan/selectPlanById", "{\"planId\":\"" + theirPlan + "\"}").contains("\"planComments\":[]"));

		// The teammate rates my plan; the message opens my plan's detail, where I reply, then take the reply back.
		String myPlan = new org.json.JSONObject(Driver.api("workPlan/insert", "{\"content\":\"我的计划\",\"planDate\":"
				+ System.currentTimeMillis() + "}")).getJSONObject("data").getString("id");
		// The teammate rates the user's plan, which produces the message opened below.
		Driver.postAs(phone, other, "planComment/insert", "{\"id\":\"c1\",\"grade\":5,\"comment\":\"写得具体\",\"planId\":\""
				+ myPlan + "\"}");
		Driver.click(main, R.id.header_right_img);
		MessagePushListActivity messages = Driver.next(main);
		ListView rows = (ListView) messages.findViewById(R.id.listView1);
		see(rows, "写得具体");
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		WorkPlanDetailActivity detail = Driver.next(messages);
		View screen = detail.getWindow().getDecorView();
		see(screen, "写得具体");
		// The detail names the teammate who wrote the comment.
		assertTrue(Driver.texts(screen).contains("李四"));
		screen.findViewById(R.id.comments_layout).findViewById(R.id.btOpenPop).performClick();
		topWindow().findViewById(R.id.btComment).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.input_comment)).setText("谢谢指点");
		box.findViewById(R.id.btn_send).performClick();
		see(screen, "张三 回复 李四:谢谢指点");
		longPress(find(screen, "张三 回复 李四:谢谢指点"));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Driver.waitFor(() -> !Driver.texts(screen).contains("张三 回复 李四:谢谢指点"));
		assertTrue(Driver.api("workPlan/selectPlanById", "{\"planId\":\"" + myPlan + "\"}").contains("\"replies\":[]"));
	}

	/** The list row that shows the text. */
	static View rowOf(ListView list, String text) {
		// Climbs from the text view until its parent is the list itself, which is the row. The
		// text must be shown in the list: otherwise find returns null and getParent throws.
		View v = find(list, text);
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the view or the nearest parent that takes taps, as a finger on the text would. */
	static void tap(View v) {
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Taps the list row that shows the text. */
	static void tapRow(ListView list, String text) {
		View row = rowOf(list, text);
		// getPositionForView counts header views too, so the position and id match what the
		// adapter gives the item click listener.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Long-presses the view or the nearest parent that takes long presses. */
	static void longPress(View v) {
		while (!v.isLongClickable()) {
			// Climbs up until a view takes long presses. The comment's own dialog is raised from
			// there.
			v = (View) v.getParent();
		}
		v.performLongClick();
	}

	static ListView list(Activity screen) {
		// The inner ListView of the pull-to-refresh widget, whose first children are its header
		// views.
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The window opened last (a popup menu or a dialog). */
	static View topWindow() {
		// WindowManagerGlobal keeps root views in the order they were added, so the last one is
		// the newest popup or dialog.
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		return views.get(views.size() - 1);
	}

	static void see(View screen, String text) {
		try {
			Driver.waitFor(() -> Driver.texts(screen).contains(text));
		} catch (AssertionError e) {
			// The rethrow replaces the waiting error with the texts that were on screen.
			throw new AssertionError(text + " not in " + Driver.texts(screen));
		}
	}

	static View find(View root, String text) {
		// Only a shown TextView whose whole text equals the search counts, with no partial
		// matches. Button and EditText are TextViews, so they can match too. The search goes depth
		// first in child order and returns the first hit, or null.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
