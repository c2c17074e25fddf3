/*
 * Covers the work report screens, using the view helpers of WorkPlanTest. The first test writes a
 * report linked to a shared business and one reader, then edits it. It then opens a teammate's
 * reports and filters the list by member and day. The second test rates, comments, replies and
 * deletes from the list and the detail, checking the server through workDaily endpoints. The third
 * starts OthersReportActivity directly and checks its layout sizes. Teammate fixtures go through
 * Driver.postAs and the user's own calls through Driver.api. Views are found by their shown text,
 * so each step waits with see before it taps.
 */
package com.bellatro.tcrm.schedule;

import static com.bellatro.tcrm.schedule.WorkPlanTest.find;
import static com.bellatro.tcrm.schedule.WorkPlanTest.longPress;
import static com.bellatro.tcrm.schedule.WorkPlanTest.rowOf;
import static com.bellatro.tcrm.schedule.WorkPlanTest.topWindow;
import static com.bellatro.tcrm.schedule.WorkPlanTest.list;
import static com.bellatro.tcrm.schedule.WorkPlanTest.see;
import static com.bellatro.tcrm.schedule.WorkPlanTest.tap;
import static com.bellatro.tcrm.schedule.WorkPlanTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.schedule.ui.EditWorkDailyActivity;
import com.bellatro.tcrm.schedule.ui.MessagePushListActivity;
import com.bellatro.tcrm.schedule.ui.OtherWorkDailyActivity;
import com.bellatro.tcrm.schedule.ui.SelectBizActivity;
import com.bellatro.tcrm.schedule.ui.WorkDailyActivity;
import com.bellatro.tcrm.schedule.ui.WorkDailyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Test
	public void writeWithBizAndReadersThenEditAndOpenAMembersReports() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		String otherUid = Driver.server().addMember(phone, other, "李四", Driver.PASSWORD);
		Driver.postAs(phone, other, "workDaily/insert", "{\"id\":\"w1\",\"content\":\"李四的周报\",\"dailyType\":2}");
		Activity main = Driver.startLoggedIn(phone, phone);
		// The business is shared with the logged-in user's uid, known only after startLoggedIn, so
		// it is posted after login.
		Driver.postAs(phone, other, "v11/business/save", "{\"id\":\"b1\",\"bizName\":\"华东大单\",\"shareUserIds\":\""
				+ Account.getAccount(main).getUid() + "\"}");
		WorkDailyActivity reports = Driver.officeTile(main, 2);
		ListView list = list(reports);
		see(list, "李四的周报");

		Driver.click(reports, R.id.header_right_view);
		// The header button opens a dialog, and its tx_day item leads to the editor.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tx_day).performClick();
		EditWorkDailyActivity edit = Driver.next(reports);
		Driver.type(edit, R.id.ed_content, "今天拜访了两家客户");
		Driver.click(edit, R.id.ll_relate_biz);
		SelectBizActivity bizs = Driver.next(edit);
		View screen = bizs.getWindow().getDecorView();
		see(screen, "华东大单");
		// tap climbs from the text to the nearest clickable parent, as a finger on the row would.
		tap(find(screen, "华东大单"));
		Driver.click(bizs, R.id.header_right_view);
		Driver.giveResult(edit, bizs);
		// The count shows the one linked business that came back from the chooser.
		assertEquals("1", ((TextView) edit.findViewById(R.id.tv_relate_biz_count)).getText().toString());
		Driver.click(edit, R.id.ll_who_look);
		Activity readers = Driver.next(edit);
		see(readers.getWindow().getDecorView(), "李四");
		// The reader list reacts to item clicks, so the row is selected through the list and not
		// through a view click.
		tapRow((ListView) readers.findViewById(R.id.item_lv), "李四");
		Driver.click(readers, R.id.header_right_view);
		Driver.giveResult(edit, readers);
		assertEquals("1", ((TextView) edit.findViewById(R.id.tv_who_look_count)).getText().toString());
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		Driver.giveResult(reports, edit);
		see(list, "今天拜访了两家客户");
		assertTrue(Driver.texts(list).contains("华东大单"));
		String stored = Driver.api("workDaily/queryForPage", "{\"pageNo\":1,\"pageSize\":20}");
		// The stored report lists exactly the teammate's uid as its reader.
		assertTrue(stored, stored.contains("\"selectedUids\":[\"" + otherUid + "\"]"));

		// Tapping my own report edits it, with its business and readers kept.
		tap(find(list, "今天拜访了两家客户"));
		// Tapping the user's own report opens the editor again, not a detail screen.
		EditWorkDailyActivity change = Driver.next(reports);
		assertEquals("1", ((TextView) change.findViewById(R.id.tv_relate_biz_count)).getText().toString());
		assertEquals("1", ((TextView) change.findViewById(R.id.tv_who_look_count)).getText().toString());
		Driver.type(change, R.id.ed_content, "今天拜访了三家客户");
		Driver.click(change, R.id.header_right_view);
		Driver.waitFor(change::isFinishing);
		Driver.giveResult(reports, change);
		see(list, "今天拜访了三家客户");
		// The old text is gone, so saving replaced the report instead of adding one.
		assertFalse(Driver.texts(list).contains("今天拜访了两家客户"));

		// The teammate's name opens the teammate's reports only.
		tap(find(list, "李四"));
		// Tapping the teammate's name opens that member's reports, with the uid in extra_id.
		OtherWorkDailyActivity theirs = Driver.next(reports);
		assertEquals(otherUid, theirs.getIntent().getStringExtra("extra_id"));
		see(list(theirs), "李四的周报");
		assertFalse(Driver.texts(list(theirs)).contains("今天拜访了三家客户"));

		// The list title filters by member and day: 李四, today.
		Driver.click(reports, R.id.header_title_view);
		// The title opens a chooser. A member is picked there, then day index 0 on the next
		// screen, and the result goes back to the list.
		Activity chooser = Driver.next(reports);
		Driver.chooseMember(chooser, "李四");
		Driver.pickDay(chooser, Driver.next(chooser), 0);
		Driver.giveResult(reports, chooser);
		// Waiting for the user's own report to vanish first proves the filter is applied before
		// the teammate's report is checked.
		Driver.waitFor(() -> !Driver.texts(list).contains("今天拜访了三家客户"));
		see(list, "李四的周报");
	}

	@Test
	public void rateCommentReplyFromTheDetailAndDelete() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		Driver.server().addMember(phone, other, "李四", Driver.PASSWORD);
		Driver.postAs(phone, other, "workDaily/insert", "{\"id\":\"m1\",\"content\":\"李四的月报\",\"dailyType\":3}");
		Activity main = Driver.startLoggedIn(phone, phone);
		WorkDailyActivity reports = Driver.officeTile(main, 2);
		ListView list = list(reports);
		see(list, "李四的月报");

		// Rate and comment on the teammate's report, then delete the comment with a long press.
		rowOf(list, "李四的月报").findViewById(R.id.btOpenPop).performClick();
		// topWindow is the popup raised by btOpenPop, and its btComment button opens the comment
		// area inside the row.
		topWindow().findViewById(R.id.btComment).performClick();
		Driver.waitFor(() -> rowOf(list, "李四的月报").findViewById(R.id.lnComment).isShown());
		((RatingBar) rowOf(list, "李四的月报").findViewById(R.id.room_ratingbar)).setRating(3);
		((EditText) rowOf(list, "李四的月报").findViewById(R.id.ed_comment)).setText("数据再细一些");
		// Rows are found again by text each time because the list can rebuild its views.
		rowOf(list, "李四的月报").findViewById(R.id.bt_sure).performClick();
		see(list, "数据再细一些");
		// The rating of 3 is stored as the comment's grade on the server.
		assertTrue(Driver.api("workDaily/selectDailyById", "{\"dailyId\":\"m1\"}").contains("\"grade\":3"));
		longPress(find(list, "数据再细一些"));
		// The long press raises a dialog, and its item at index 1 removes the comment.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Driver.waitFor(() -> !Driver.texts(list).contains("数据再细一些"));
		// On the server the report's comment list is empty again.
		assertTrue(Driver.api("workDaily/selectDailyById", "{\"dailyId\":\"m1\"}").contains("\"dailayComments\":[]"));

		// The teammate rates my report; the message opens its detail, where I reply, then take the reply back.
		Driver.api("workDaily/insert", "{\"id\":\"d1\",\"content\":\"我的日报\",\"dailyType\":1}");
		// The teammate rates the user's report d1, which produces a message for the user.
		Driver.postAs(phone, other, "dailyComment/insert", "{\"id\":\"c1\",\"grade\":5,\"comment\":\"很充实\",\"dailyId\":\"d1\"}");
		// The header image of the main screen opens the message list.
		Driver.click(main, R.id.header_right_img);
		MessagePushListActivity messages = Driver.next(main);
		ListView rows = (ListView) messages.findViewById(R.id.listView1);
		see(rows, "很充实");
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		WorkDailyDetailActivity detail = Driver.next(messages);
		View screen = detail.getWindow().getDecorView();
		see(screen, "很充实");
		// btOpenPop is looked up inside comments_layout, so the button in the comment section is
		// the one pressed.
		screen.findViewById(R.id.comments_layout).findViewById(R.id.btOpenPop).performClick();
		topWindow().findViewById(R.id.btComment).performClick();
		// The reply is typed into the latest dialog, the one btComment just opened.
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.input_comment)).setText("明天继续");
		box.findViewById(R.id.btn_send).performClick();
		// A reply line names the replier, then the teammate, then the text after the colon.
		see(screen, "张三 回复 李四:明天继续");
		longPress(find(screen, "张三 回复 李四:明天继续"));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Driver.waitFor(() -> !Driver.texts(screen).contains("张三 回复 李四:明天继续"));
		// Taking the reply back empties replies on the server.
		assertTrue(Driver.api("workDaily/selectDailyById", "{\"dailyId\":\"d1\"}").contains("\"replies\":[]"));
	}

	/** No screen opens OthersReportActivity; started directly, its calendar shows each week of the month at full height,
	 * and today's report shows its comment row across the width. */
	@Test
	public void othersReportShowsTheWholeMonth() throws Exception {
		// The member and report are built in the test and passed as intent extras, since no screen
		// leads here.
		com.bellatro.tcrm.contacts.scenes.Member member = new com.bellatro.tcrm.contacts.scenes.Member();
		member.setName("李四");
		com.bellatro.tcrm.me.scenes.ReportInfo today = new com.bellatro.tcrm.me.scenes.ReportInfo();
		today.createTime = System.currentTimeMillis();
		today.setContent("拜访三家客户");
		// One comment, dated with the report's own createTime, so it belongs to today's report.
		today.setDailyComment("[{\"comment\":\"写得很好\",\"createBy\":\"王五\",\"grade\":4,\"createTime\":" + today.createTime + "}]");
		java.util.ArrayList<android.os.Parcelable> reports = new java.util.ArrayList<>(java.util.Collections.singletonList(today));
		Activity report = Driver.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				com.bellatro.tcrm.me.ui.OthersReportActivity.class).putExtra("bellatro.intent.extra.CONTACT", member)
				.putParcelableArrayListExtra("bellatro.intent.extra.REPORT_DATA_ARRAY", reports));
		// Lets the screen lay out, so widths and heights can be read.
		Driver.pass(50);
		android.view.ViewGroup comments = (android.view.ViewGroup) report.findViewById(R.id.add_row);
		assertEquals(1, comments.getChildCount());
		// The comment row has exactly one child, as wide as its container, and its content fits on
		// one line.
		assertEquals(comments.getWidth(), comments.getChildAt(0).getWidth());
		assertEquals(1, ((TextView) comments.getChildAt(0).findViewById(R.id.comment_content)).getLineCount());
		android.view.ViewGroup weeks = (android.view.ViewGroup) report.findViewById(R.id.calendar_cell_layout);
		for (int i = 1; i < weeks.getChildCount(); i++) { // the day names, then the weeks: each as high as its cells are wide
			// Each week row's height must equal the width of its first cell.
			assertEquals(((android.view.ViewGroup) weeks.getChildAt(i)).getChildAt(0).getWidth(), weeks.getChildAt(i).getHeight());
		}
	}
}
