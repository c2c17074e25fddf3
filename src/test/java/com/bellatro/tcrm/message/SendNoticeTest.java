/*
 * Tests the notice sender, and the member chooser it shares with group chat, against the test
 * server. Both tests build a company in which only 李四 is given to the 销售部 department and 王五 is
 * not. Both log in as the boss and reuse ChatGroupTest's row and group-list helpers. The first
 * test sends a notice from the office tab and reads each recipient's messages from the server. The
 * second walks the chooser and checks the chat it opens.
 */
package com.bellatro.tcrm.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.Customers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SendNoticeTest {

	@org.junit.Before
	public void newProcess() {
		// As in ChatGroupTest, a new bus keeps screens left open by earlier tests from handling
		// this test's events.
		com.bellatro.tcrm.app.NoteApplication.bus = new com.squareup.otto.Bus();
	}

	/** The office's message list sends a notice to a department and a member; each of them gets it as a message. */
	@Test
	public void noticeToADepartmentAndAMember() throws Exception {
		String phone = Driver.registerOnServer();
		// addMember returns the member's id, which addDepartment takes to place 李四 in the
		// department.
		String li = Driver.server().addMember(phone, phone + "1", "李四", Driver.PASSWORD);
		Driver.server().addMember(phone, phone + "2", "王五", Driver.PASSWORD);
		Driver.server().addDepartment(phone, "销售部", li);
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.click(main, R.id.main_tab_office);
		// The header image is tapped only once the function permissions are stored locally.
		Driver.waitFor(() -> !com.bellatro.tcrm.db.SharePref.getFunctionPermission().isEmpty());
		assertTrue(Customers.shown(main, R.id.header_right_img).performClick());
		Activity messages = Driver.next(main);
		Driver.click(messages, R.id.header_right_view);
		Activity notice = Driver.next(messages);

		Driver.click(notice, R.id.executor_layout);
		IntentForResult asked = shadowOf(notice).getNextStartedActivityForResult();
		Activity chooser = Driver.start(asked.intent);
		AbsListView rows = (AbsListView) chooser.findViewById(R.id.item_lv);
		// Ticking the department's checkbox chooses its member. The names line then shows 李四 from
		// the department and 王五 chosen by row.
		assertTrue(Driver.row(rows, "销售部").findViewById(R.id.cb).performClick());
		ChatGroupTest.clickRow(rows, "王五");
		Driver.click(chooser, R.id.header_right_view);
		Driver.giveResult(notice, chooser);
		assertEquals("李四,王五", ((TextView) notice.findViewById(R.id.names)).getText().toString());

		Driver.type(notice, R.id.notice_theme_et, "周会");
		Driver.type(notice, R.id.notice_content_et, "周五下午三点开会");
		Driver.click(notice, R.id.header_right_view);
		Driver.waitFor(notice::isFinishing);
		for (String account : new String[] { phone + "1", phone + "2" }) {
			// Each recipient's new-message check since time 0 must contain the notice text, so the
			// department was expanded to its member on the server too.
			String got = Driver.postAs(phone, account, "v215/check/newList", "{\"lastCheckTime\":0}").toString();
			assertTrue(got, got.contains("周五下午三点开会"));
		}
	}

	/** The member chooser: into a department and back by its path, a pinyin search, and a choice dropped from the chosen strip. */
	@Test
	public void chooserWalksDepartmentsSearchesAndDropsAChoice() throws Exception {
		String phone = Driver.registerOnServer();
		String li = Driver.server().addMember(phone, phone + "1", "李四", Driver.PASSWORD);
		Driver.server().addMember(phone, phone + "2", "王五", Driver.PASSWORD);
		Driver.server().addDepartment(phone, "销售部", li);
		Activity main = Driver.startLoggedIn(phone, phone);
		Activity groups = ChatGroupTest.groupList(main);
		Driver.click(groups, R.id.header_right_view);
		IntentForResult asked = shadowOf(groups).getNextStartedActivityForResult();
		Activity chooser = Driver.start(asked.intent);
		AbsListView rows = (AbsListView) chooser.findViewById(R.id.item_lv);
		android.view.ViewGroup path = (android.view.ViewGroup) chooser.findViewById(R.id.dept_item_hlv);
		android.view.ViewGroup chosen = (android.view.ViewGroup) chooser.findViewById(R.id.choosed_hlv);

		ChatGroupTest.clickRow(rows, "销售部");
		// The path strip lists the root and the opened department.
		Driver.waitFor(() -> Driver.texts(path).equals(java.util.Arrays.asList("全部部门", "销售部")));
		ChatGroupTest.clickRow(rows, "李四");
		// Tapping the first path entry returns to the root, where 王五, outside the department, is
		// listed.
		assertTrue(path.getChildAt(0).performClick());
		Driver.row(rows, "王五");

		Driver.click(chooser, R.id.tv_search);
		// A pinyin search leaves the single matching row.
		Driver.type(chooser, R.id.address_search, "wangwu");
		Driver.waitFor(() -> rows.getChildCount() == 1);
		ChatGroupTest.clickRow(rows, "王五");
		Driver.waitFor(() -> chosen.getChildCount() == 2);
		// The chosen strip holds 李四 then 王五. Tapping the first drops 李四, so the chat opens with 王五
		// alone and is titled with that name.
		assertTrue(((android.widget.AdapterView<?>) chosen).performItemClick(chosen.getChildAt(0), 0, 0));
		Driver.waitFor(() -> chosen.getChildCount() == 1);

		Driver.click(chooser, R.id.header_right_view);
		// Each call pops one plain start recorded on groups, so the starts left after the result
		// begin with the chat.
		while (shadowOf(groups).getNextStartedActivity() != null) {
			// the chooser's own start
		}
		Driver.giveResult(groups, chooser);
		Activity chat = Driver.awaitNext(groups);
		assertEquals("王五", ((TextView) chat.findViewById(R.id.header_title_view)).getText().toString());
	}
}
