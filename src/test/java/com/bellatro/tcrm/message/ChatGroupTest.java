/*
 * Exercises group chat under Robolectric: creating a group from the member chooser, sending a
 * message in it, and how the owner and a member manage the group from its detail screen. Each test
 * registers a company, adds members on the test server and logs in. groupList reaches the group
 * list through the customer tab, and choose plays the chooser screen the app opened for a result.
 * Robolectric only records started intents, so every screen started for a result is launched with
 * Driver.start. Its result code and intent are then delivered back with receiveResult.
 * SendNoticeTest reuses groupList and clickRow.
 */
package com.bellatro.tcrm.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.message.ui.MessageDetailActivity;
import com.bellatro.tcrm.message.ui.MessageGroupDetailActivity;
import com.bellatro.tcrm.message.ui.MessageGroupListActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {

	/** Each test is a new app process: screens earlier tests left open must not hear this one's events. */
	@org.junit.Before
	public void newProcess() {
		// Replacing the static bus drops every subscriber that screens from earlier tests
		// registered on the old one.
		com.bellatro.tcrm.app.NoteApplication.bus = new com.squareup.otto.Bus();
	}

	/** The customer tab's member page, then its header button: the group chat list. */
	static MessageGroupListActivity groupList(Activity main) throws Exception {
		String uid = com.bellatro.tcrm.app.Account.getAccount(main).getUid();
		// The tab's member page needs the logged-in user's own record, so it waits until the local
		// contacts store holds it.
		Driver.waitFor(() -> com.bellatro.tcrm.contacts.scenes.ContactsScene.getInstance(main).queryMemberById(uid) != null);
		Driver.click(main, R.id.main_tab_customer);
		Driver.waitFor(() -> main.findViewById(R.id.contact_member) != null);
		Driver.click(main, R.id.contact_member);
		Driver.pass(100);
		// Looking the button up inside main_container limits the search to the tab's content.
		View header = main.findViewById(R.id.main_container).findViewById(R.id.header_right_view);
		assertTrue(header.performClick());
		return Driver.next(main);
	}

	static void clickRow(AbsListView list, String text) {
		View v = Driver.row(list, text);
		// performItemClick is given the row's adapter position and id, as a real tap would pass
		// them to the item listener.
		int position = list.getPositionForView(v);
		assertTrue(list.performItemClick(v, position, list.getItemIdAtPosition(position)));
	}

	/** Picks the named members in the chooser the screen opened for a result, and hands the choice back. */
	static void choose(Activity from, String... names) throws Exception {
		// Pops the oldest for-result start, so choose must follow directly after the click that
		// opens the chooser.
		IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		Activity chooser = Driver.start(asked.intent);
		for (String name : names) {
			clickRow((AbsListView) chooser.findViewById(R.id.item_lv), name);
		}
		Driver.click(chooser, R.id.header_right_view);
		// The chooser's own result code and intent are delivered under the request the caller
		// made.
		shadowOf(from).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		Driver.pass(10);
	}

	/** Once the grid shows its cells and the members' avatar loads have ended, + and − show their signs, no avatar. */
	static void signsShow(ViewGroup grid, int cells) throws InterruptedException {
		Driver.settle(() -> grid.getChildCount() == cells);
		// The fixed sleep lets avatar loads running off the main thread end; a settled child count
		// alone does not show they have.
		Thread.sleep(500);
		Driver.pass(10);
		// The add and remove cells are the last two: with 4 cells they are children 2 and 3.
		assertNull(((ImageView) grid.getChildAt(cells - 2).findViewById(R.id.iv_avatar)).getDrawable());
		assertNull(((ImageView) grid.getChildAt(cells - 1).findViewById(R.id.iv_avatar)).getDrawable());
	}

	@Test
	public void newGroupOpensItsChatWhereAMessageIsSent() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.server().addMember(phone, phone + "1", "李四", Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(phone, phone);
		MessageGroupListActivity groups = groupList(main);
		Driver.click(groups, R.id.header_right_view);
		choose(groups, "李四");
		// awaitNext is used because the chat opens only once the group has been created.
		MessageDetailActivity chat = Driver.awaitNext(groups);
		assertEquals("李四", ((TextView) chat.findViewById(R.id.header_title_view)).getText().toString());
		Driver.type(chat, R.id.et_sendmessage, "大家好");
		Driver.click(chat, R.id.btn_send);
		View sent = Driver.row((AbsListView) chat.findViewById(R.id.list), "大家好");
		// The status view on the sent row must be hidden for the send to pass.
		assertFalse(sent.findViewById(R.id.msg_status).isShown());

		// The list shows the new group; a tap opens its chat again.
		MessageGroupListActivity again = groupList(main);
		clickRow((AbsListView) again.findViewById(R.id.messages), "李四");
		MessageDetailActivity reopened = Driver.next(again);
		Driver.row((AbsListView) reopened.findViewById(R.id.list), "大家好");
	}

	@Test
	public void ownerAddsAndRemovesMembersRenamesMutesAndDisbands() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.server().addMember(phone, phone + "1", "李四", Driver.PASSWORD);
		Driver.server().addMember(phone, phone + "2", "王五", Driver.PASSWORD);
		Driver.server().addMember(phone, phone + "3", "赵六", Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(phone, phone);
		MessageGroupListActivity groups = groupList(main);
		Driver.click(groups, R.id.header_right_view);
		choose(groups, "李四");
		MessageDetailActivity chat = Driver.awaitNext(groups);
		Driver.click(chat, R.id.header_right_view);
		IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
		MessageGroupDetailActivity detail = Driver.start(opened.intent);
		TextView count = (TextView) detail.findViewById(R.id.tx_group_member_count);
		// 2/200 counts the owner and 李四.
		Driver.waitFor(() -> "2/200".contentEquals(count.getText()));
		ViewGroup grid = (ViewGroup) detail.findViewById(R.id.gridview);

		// The owner's grid ends with the add and the remove buttons; the avatars load as in the app and fail (none is set).
		signsShow(grid, 4);
		// With four cells, the members are at 0 and 1, so index 2 is the add button.
		assertTrue(grid.getChildAt(2).findViewById(R.id.button_avatar).performClick());
		choose(detail, "王五");
		Driver.waitFor(() -> "3/200".contentEquals(count.getText()));
		signsShow(grid, 5);
		// After one add there are five cells, and the add button has moved to index 3.
		assertTrue(grid.getChildAt(3).findViewById(R.id.button_avatar).performClick());
		choose(detail, "赵六");
		Driver.waitFor(() -> "4/200".contentEquals(count.getText()));
		signsShow(grid, 6);
		// Index 5 of six is the remove button. After its tap, 王五's cell offers the delete badge
		// used next.
		assertTrue(grid.getChildAt(5).findViewById(R.id.button_avatar).performClick());
		Driver.pass(10);
		assertTrue(Driver.row((AbsListView) grid, "王五").findViewById(R.id.badge_delete).performClick());
		Driver.waitFor(() -> "3/200".contentEquals(count.getText()));
		signsShow(grid, 5);
		// The group id travels in the detail screen's extra_id. The chat library's record must
		// agree with the grid: the owner, 李四 and 赵六.
		EMGroup group = EMGroupManager.getInstance().getGroup(detail.getIntent().getStringExtra("extra_id"));
		assertEquals(3, group.getMembers().size());

		Driver.click(detail, R.id.ln_change_group_name);
		IntentForResult rename = shadowOf(detail).getNextStartedActivityForResult();
		Activity edit = Driver.start(rename.intent);
		Driver.type(edit, R.id.ed_content, "项目群");
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		// The rename screen's result is delivered by hand, and only then does the detail show the
		// new name in both the view and the group record.
		shadowOf(detail).receiveResult(rename.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("项目群", ((TextView) detail.findViewById(R.id.tx_group_name)).getText().toString());
		assertEquals("项目群", group.getGroupName());

		Driver.click(detail, R.id.img_block);
		// The null check guards the muted list before contains is called; the wait ends once the
		// group's id is in it.
		Driver.waitFor(() -> {
			List<String> muted = EMChatManager.getInstance().getChatOptions().getGroupsOfNotificationDisabled();
			return muted != null && muted.contains(group.getId());
		});

		Driver.click(detail, R.id.btn_exitdel_grp);
		Driver.waitFor(detail::isFinishing);
		// Handing the disband result to the chat makes the chat finish as well. The group then
		// disappears from the library and from the list.
		shadowOf(chat).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(chat.isFinishing());
		assertNull(EMGroupManager.getInstance().getGroup(group.getId()));
		AbsListView list = (AbsListView) groups.findViewById(R.id.messages);
		Driver.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void memberSeesTheGroupAndLeavesIt() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.server().addMember(phone, phone + "1", "李四", Driver.PASSWORD);
		Activity owner = Driver.startLoggedIn(phone, phone);
		MessageGroupListActivity groups = groupList(owner);
		Driver.click(groups, R.id.header_right_view);
		choose(groups, "李四");
		Driver.awaitNext(groups);

		// Each call removes one queued start, so the empty loop drains the owner's queue before
		// the member logs in.
		while (shadowOf(owner).getNextStartedActivity() != null) {
			// the screens the owner opened are done with
		}
		// The second login uses the member account, phone plus "1", in the same company.
		Activity main = Driver.startLoggedIn(phone, phone + "1");
		MessageGroupListActivity mine = groupList(main);
		clickRow((AbsListView) mine.findViewById(R.id.messages), "李四");
		MessageDetailActivity chat = Driver.next(mine);
		Driver.click(chat, R.id.header_right_view);
		IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
		MessageGroupDetailActivity detail = Driver.start(opened.intent);
		View exit = detail.findViewById(R.id.btn_exit_grp);
		Driver.waitFor(exit::isShown);
		// A member gets only the exit button; the disband button is not shown.
		assertFalse(detail.findViewById(R.id.btn_exitdel_grp).isShown());
		assertTrue(exit.performClick());
		Driver.waitFor(detail::isFinishing);
		shadowOf(chat).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		AbsListView list = (AbsListView) mine.findViewById(R.id.messages);
		Driver.waitFor(() -> list.getAdapter().getCount() == 0);
		// After the exit, the group record held by the chat library lists one member.
		assertEquals(1, EMGroupManager.getInstance().getGroup(detail.getIntent().getStringExtra("extra_id")).getMembers().size());
	}
}
